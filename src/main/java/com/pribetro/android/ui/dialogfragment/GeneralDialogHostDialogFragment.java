/*
 * Hosts a prebuilt Dialog: setDialog must be called before showing, or onCreateDialog returns the
 * default one. onDestroy drops the reference, so a recreated instance gets the default dialog.
 */
package com.pribetro.android.ui.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class GeneralDialogHostDialogFragment extends DialogFragment {

    private Dialog mDialog = null;

    public void setDialog(final Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (mDialog != null)
            return mDialog;
        else
            return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        this.mDialog = null;

        super.onDestroy();
    }

}
