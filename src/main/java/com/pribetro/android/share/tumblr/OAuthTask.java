/*
 * Runs the request-token step of Tumblr's OAuth sign-in with the signpost library. onPreExecute
 * shows a progress dialog, doInBackground asks the provider for the authorisation URL off the main
 * thread, and onPostExecute closes the dialog. It then either opens that URL or, on null, ends the
 * calling activity. Cancelling the dialog cancels the task.
 */
package com.pribetro.android.share.tumblr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pribetro.android.PribetroApplication;
import com.pribetro.android.R;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;

/**
 * Gets a request token from Tumblr and opens its authorisation page, which returns to the
 * callback URL. When Tumblr cannot be reached, the share ends with a toast and the share chain
 * goes on.
 */
class OAuthTask extends AsyncTask<Void, Void, String> implements DialogInterface.OnCancelListener {

    private final Context mContext;
    private final CommonsHttpOAuthProvider mProvider;
    private final CommonsHttpOAuthConsumer mConsumer;
    private final String mCallbackUrl;
    private ProgressDialog mProgressDialog;

    public OAuthTask(Context context, CommonsHttpOAuthProvider provider, CommonsHttpOAuthConsumer consumer,
            String callbackUrl) {
        mContext = context;
        mProvider = provider;
        mConsumer = consumer;
        mCallbackUrl = callbackUrl;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Interrupts the request; AsyncTask then skips onPostExecute, so neither the browser nor
        // the finish happens.
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading));
        // Lets the back key cancel the dialog, which reaches onCancel through the listener set
        // next.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Blocks on the network, which is why it runs here; any OAuthException ends in a null
            // result.
            return mProvider.retrieveRequestToken(mConsumer, mCallbackUrl);
        } catch (OAuthException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String authorizationUrl) {
        // Guarded so that a dialog no longer on screen is not dismissed again.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (authorizationUrl != null) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl)));
        } else {
            Toast.makeText(mContext, R.string.share_tublr_failed, Toast.LENGTH_SHORT).show();
            // The context passed to the constructor must be an Activity, or this cast throws.
            Activity activity = (Activity) mContext;
            ((PribetroApplication) activity.getApplication()).setShareActivityResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
