/*
 * Fetches the signed-in Tumblr user's info with a signed POST and hands the parsed TumblrUser to
 * an OnGetUserInfo callback. onPreExecute shows a cancelable progress dialog that also serves as
 * this task's cancel listener. doInBackground loads the stored token and secret into the consumer,
 * signs and sends the request, and parses the JSON reply. onPostExecute then dismisses the dialog
 * and reports success or error. If the dialog is cancelled, the task is cancelled too, and
 * onCancelled reports the error in place of onPostExecute.
 */
package com.pribetro.android.share.tumblr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class GetUserInfoTask extends AsyncTask<Void, Void, TumblrUser> implements DialogInterface.OnCancelListener {

    public static final String TAG = GetUserInfoTask.class.getSimpleName();

    private final Context mContext;
    private ProgressDialog mProgressDialog;
    private final CommonsHttpOAuthConsumer mConsumer;

    private final OnGetUserInfo mCallback;


    public GetUserInfoTask(
            final Context context,
            final CommonsHttpOAuthConsumer consumer,
            final OnGetUserInfo callback) {
        mContext = context;
        mConsumer = consumer;
        mCallback = callback;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // cancel(true) also interrupts the background thread. AsyncTask then calls onCancelled and
        // skips onPostExecute.
        cancel(true);
    }

    @Override
    protected final void onCancelled() {
        // Cancellation is reported through the same error callback as a failed request.
        if (mCallback != null) {
            mCallback.onUserInfoReceiveError();
        }
    }

    @Override
    protected final void onPreExecute() {
        mProgressDialog = ProgressDialog.show(
                mContext,
                "", mContext.getString(R.string.getting_user_info));
        // Touching outside the dialog or pressing back cancels it, which cancels the task through
        // onCancel.
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(this);
    }

    @Override
    protected final TumblrUser doInBackground(final Void... voids) {

        final SharedPreferencesConfig spConfig =
                SharedPreferencesConfig.from(mContext);
        // Uses the access token and secret saved by GetOAuthTokenTask, so that exchange must have
        // succeeded before this request can be signed with them.
        mConsumer.setTokenWithSecret(
                spConfig.getTumblrToken(),
                spConfig.getTumblrTokenSecret());

        final String get_user_info_url = "https://api.tumblr.com/v2/user/info";
        final HttpPost getUserRequest = new HttpPost(get_user_info_url);

        try {
            // Signing adds the OAuth authorization to the request. Any signing or network failure
            // returns null, which onPostExecute turns into an error.
            mConsumer.sign(getUserRequest);
        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
            return null;
        } catch (OAuthExpectationFailedException e) {
            e.printStackTrace();
            return null;
        } catch (OAuthCommunicationException e) {
            e.printStackTrace();
            return null;
        }

        final DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse resp = null;
        try {
            resp = client.execute(getUserRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Stays null when the body is empty, when Gson yields null, or when reading the body
        // fails. A null result is reported as an error.
        TumblrUser userResult = null;
        try {
            final String response = EntityUtils.toString(resp.getEntity());
            if (response != null && !response.isEmpty()) {

                Log.d(TAG, "Get tumblr user info response: " + response);
                final Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic arguments, so Gson builds
                // TumblrUserResponse objects inside the wrapper rather than plain maps.
                final Type type = new TypeToken<TumblrApiResponse<TumblrUserResponse>>() {
                }.getType();
                final TumblrApiResponse<TumblrUserResponse> apiResponse = gson.fromJson(response, type);
                if (apiResponse != null) {
                    userResult = apiResponse.getResponse().getUser();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userResult;
    }

    @Override
    protected final void onPostExecute(final TumblrUser result) {
        // The dialog is dismissed first on both outcomes, before the callback runs.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mCallback != null) {
            if (result != null) {
                mCallback.onUserInfoReceived(result);
            }
            else {
                mCallback.onUserInfoReceiveError();
            }
        }
    }

    interface OnGetUserInfo {

        void onUserInfoReceived(final TumblrUser result);

        void onUserInfoReceiveError();
    }
}
