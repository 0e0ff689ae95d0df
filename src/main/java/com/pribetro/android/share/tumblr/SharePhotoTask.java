/*
 * Posts one photo to a Tumblr blog as a signed form POST and reports the outcome through
 * OnShareDone. doInBackground loads the stored access token and secret into the consumer and
 * builds the form from the execute parameters and the snap's URL. It then signs and sends the
 * request, and counts the post as done only for a non-empty 2xx reply. onPostExecute maps true to
 * onShareDone and false to onShareError.
 */
package com.pribetro.android.share.tumblr;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.data.model.pribetro.Snap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SharePhotoTask extends AsyncTask<String, Void, Boolean> {

    public static final String TAG = SharePhotoTask.class.getSimpleName();

    private final Context mContext;
    private final CommonsHttpOAuthConsumer mConsumer;
    private final OnShareDone mCallback;
    private final Snap mShareSnap;


    public SharePhotoTask(
            final Context context,
            final Snap shareSnap,
            final CommonsHttpOAuthConsumer consumer,
            final OnShareDone callback) {
        mContext = context;
        mConsumer = consumer;
        mCallback = callback;
        mShareSnap = shareSnap;
    }

    @Override
    protected final Boolean doInBackground(final String... params) {

        final SharedPreferencesConfig spConfig =
                SharedPreferencesConfig.from(mContext);
        mConsumer.setTokenWithSecret(
                spConfig.getTumblrToken(),
                spConfig.getTumblrTokenSecret());

        if (params[0] == null) {
            throw new IllegalArgumentException("Blog name is not defined in execute params");
        }

        final String share_url = "https://api.tumblr.com/v2/blog/" + params[0] + "/post";

        final HttpPost postRequest = new HttpPost(share_url);
        final List<NameValuePair> nameValuePairs = new ArrayList<>(2);
        nameValuePairs.add(new BasicNameValuePair("type", "photo"));
        nameValuePairs.add(new BasicNameValuePair("state", params[1]));
        nameValuePairs.add(new BasicNameValuePair("tags", params[2]));
        nameValuePairs.add(new BasicNameValuePair("caption", params[3]));
        // The photo is sent by its URL in the source field, so no image bytes are uploaded.
        nameValuePairs.add(new BasicNameValuePair("source", mShareSnap.getUrl_l()));
        try {
            postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        // The form body is set before signing because OAuth 1.0 signatures cover url-encoded form
        // parameters, and the consumer reads them from the entity. Signing first would leave them
        // out of the signature.
        try {
            mConsumer.sign(postRequest);
        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
            return false;
        } catch (OAuthExpectationFailedException e) {
            e.printStackTrace();
            return false;
        } catch (OAuthCommunicationException e) {
            e.printStackTrace();
            return false;
        }

        final DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse resp;
        try {
            resp = client.execute(postRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            final String response = EntityUtils.toString(resp.getEntity());
            // Dividing the status code by 100 accepts the whole 2xx range: 201 gives 2 and passes,
            // while 404 gives 4 and fails. An empty body also counts as a failure.
            if (response != null && !response.isEmpty() && resp.getStatusLine().getStatusCode() / 100 == 2) {

                Log.d(TAG, "Share post response: " + response);
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    @Override
    protected final void onPostExecute(final Boolean result) {
        // With no callback, the result is dropped.
        if (mCallback != null) {
            if (result) {
                mCallback.onShareDone();
            }
            else {
                mCallback.onShareError();
            }
        }
    }

    interface OnShareDone {

        void onShareDone();

        void onShareError();
    }
}
