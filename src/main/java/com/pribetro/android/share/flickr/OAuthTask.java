/*
 * Runs the first leg of Flickr OAuth in the background. It fetches a request token for the
 * callback URI, stores the token secret in shared preferences, and builds an authorization URL
 * with write permission. Back on the UI thread it opens that URL in a browser, whose redirect to
 * the callback scheme returns the user to ShareFlickrActivity; on failure a toast is shown
 * instead.
 */
package com.pribetro.android.share.flickr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.pribetro.android.R;
import com.pribetro.android.config.SharedPreferencesConfig;

import java.io.IOException;
import java.net.URL;

class OAuthTask extends AsyncTask<Void, Integer, String> implements DialogInterface.OnCancelListener {
	/** context */
	private final Context mContext;
	/** progress dialog */
	private ProgressDialog mProgressDialog;
	/** callback url */
	private final Uri mCallbackUri;

	/**
	 * Constructor of OAuthTask
	 * 
	 * @param context
	 */
	public OAuthTask(Context context) {
		mContext = context;
		mCallbackUri = Uri.parse(ShareFlickrActivity.CALLBACK_SCHEME + "://");
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// cancel(true) interrupts the background work; a cancelled AsyncTask skips onPostExecute,
		// so neither browser nor toast follows.
		cancel(true);
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.generating_auth_token));
		mProgressDialog.setCanceledOnTouchOutside(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(this);
	}

	@Override
	protected final String doInBackground(Void... params) {
		FlickrHelper flickrHelper = FlickrHelper.getInstance(mContext.getString(R.string.flickr_api_key), 
				mContext.getString(R.string.flickr_secret_key));
		Flickr f = flickrHelper.getFlickr();
		try {
			// The request token's secret is saved before leaving the app because the browser
			// callback returns only the token and the verifier.
			OAuthToken oauthToken = f.getOAuthInterface().getRequestToken(mCallbackUri.toString());
			// store token secret locally
			SharedPreferencesConfig.from(mContext).saveFlickrTokenSecret(oauthToken.getOauthTokenSecret());
			URL oauthUrl = f.getOAuthInterface().buildAuthenticationUrl(Permission.WRITE, oauthToken);
			return oauthUrl.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FlickrException e) {
			e.printStackTrace();
		}
		// Reached only after an IO or Flickr error; null makes onPostExecute show the failure
		// toast.
		return null;
	}

	@Override
	protected final void onPostExecute(String oauthUrl) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		if (oauthUrl != null && !oauthUrl.startsWith("error")) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(oauthUrl)));
		} else {
			Toast.makeText(mContext, R.string.share_flickr_failed, Toast.LENGTH_LONG).show();
		}
	}
}
