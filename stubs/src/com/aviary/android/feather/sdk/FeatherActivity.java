// Stand-in for the Aviary photo editor (not rebuilt here): it returns the photo it was given,
// marked as changed, so the caller takes the edited file.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.setData(getIntent().getData());
        result.putExtra("bitmap-changed", true);
        setResult(RESULT_OK, result);
        finish();
    }
}
