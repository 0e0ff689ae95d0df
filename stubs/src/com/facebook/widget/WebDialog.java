// Stand-in for the Facebook SDK 3.x feed dialog (a sign-in service that is not rebuilt here). It
// shows no page: showing it posts the feed story at once and reports the post with its recipient.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

    private final Bundle mParams;
    private final OnCompleteListener mListener;

    WebDialog(Bundle params, OnCompleteListener listener) {
        mParams = params;
        mListener = listener;
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public void show() {
        Bundle values = new Bundle();
        values.putString("post_id", mParams.getString("to") + "_1");
        if (mListener != null) {
            mListener.onComplete(values, null);
        }
    }

    public static class FeedDialogBuilder {

        private final Bundle mParams;
        private OnCompleteListener mListener;

        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            mParams = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mParams, mListener);
        }
    }
}
