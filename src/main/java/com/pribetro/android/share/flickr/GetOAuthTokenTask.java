package com.pribetro.android.share.flickr;

import android.content.Context;
import android.os.AsyncTask;

import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.pribetro.android.R;

import java.io.IOException;

/**
 * Exchanges the request token, its secret and the verifier from the Flickr login for the access
 * token, and hands the result, or null on failure, to the callback.
 */
class GetOAuthTokenTask extends AsyncTask<String, Void, OAuth> {

	private final Context mContext;
	private final OnOauthDone mCallback;

	public GetOAuthTokenTask(Context context, OnOauthDone callback) {
		mContext = context;
		mCallback = callback;
	}

	/**
	 * @param params the request token, its secret and the verifier
	 */
	@Override
	protected OAuth doInBackground(String... params) {
		FlickrHelper flickrHelper = FlickrHelper.getInstance(mContext.getString(R.string.flickr_api_key),
				mContext.getString(R.string.flickr_secret_key));
		try {
			return flickrHelper.getFlickr().getOAuthInterface().getAccessToken(params[0], params[1], params[2]);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FlickrException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(OAuth result) {
		if (mCallback != null) {
			mCallback.onOauthDone(result);
		}
	}

	public interface OnOauthDone {
		void onOauthDone(OAuth result);
	}
}
