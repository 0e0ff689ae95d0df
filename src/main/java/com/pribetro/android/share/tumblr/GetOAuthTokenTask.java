/*
 * Exchanges an OAuth verifier for a Tumblr access token on a background thread and stores the
 * token and secret in shared preferences. GetUserInfoTask and SharePhotoTask read them back from
 * there. On success the result drives the OnOauthDone callback, and on failure it drives the share
 * activity's error path.
 */
package com.pribetro.android.share.tumblr;

import android.content.Context;
import android.os.AsyncTask;

import com.pribetro.android.config.SharedPreferencesConfig;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

class GetOAuthTokenTask extends AsyncTask<String, Void, Boolean> {

    private final Context mContext;
    private final CommonsHttpOAuthConsumer mConsumer;
    private final CommonsHttpOAuthProvider mProvider;
    private final OnOauthDone mCallback;

    public GetOAuthTokenTask(
            final Context context,
            final CommonsHttpOAuthConsumer consumer,
            final CommonsHttpOAuthProvider provider,
            final OnOauthDone callback) {
        mContext = context;
        mConsumer = consumer;
        mProvider = provider;
        mCallback = callback;
    }

    @Override
    protected final Boolean doInBackground(final String... params) {
        try {
            mProvider.retrieveAccessToken(mConsumer, params[0]);
            final String token = mConsumer.getToken();
            final String secret = mConsumer.getTokenSecret();

            final SharedPreferencesConfig spConfig =
                    SharedPreferencesConfig.from(mContext);
            spConfig.saveTumblrToken(token);
            spConfig.saveTumblrTokenSecret(secret);
            return true;
        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
        } catch (OAuthNotAuthorizedException e) {
            e.printStackTrace();
        } catch (OAuthExpectationFailedException e) {
            e.printStackTrace();
        } catch (OAuthCommunicationException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        // On success with no callback, nothing happens. On failure, mContext is cast to
        // ShareTumblrActivity, so the task must be built with that activity as its context or the
        // cast throws ClassCastException.
        if (result && mCallback != null) {
            mCallback.onOauthDone();
        } else if (!result) {
            // A failed exchange ends the sharing as a failed post does.
            ((ShareTumblrActivity) mContext).onShareError();
        }
    }

    public interface OnOauthDone {

        /**
         * Called on the main thread once the token and secret have been saved.
         */
        void onOauthDone();
    }
}
