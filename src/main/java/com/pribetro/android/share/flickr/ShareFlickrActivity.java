/*
 * Uploads a photo, given by Uri and title in the intent extras, to Flickr, signing in first when
 * needed. If preferences already hold a token and a user, onCreate uploads straight away through
 * SharePhotoTask; otherwise OAuthTask sends the user to the browser. The browser's redirect on the
 * callback scheme re-enters the activity, where onResume exchanges the request token and verifier
 * through GetOAuthTokenTask, and onOauthDone saves the access token and user before uploading.
 * Each exit path here first records RESULT_OK as the share result on the application.
 */
package com.pribetro.android.share.flickr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.pribetro.android.R;
import com.pribetro.android.PribetroApplication;
import com.pribetro.android.config.SharedPreferencesConfig;

import java.util.Locale;

/**
 * activity that handles share photo to Flickr
 * 
 */
public class ShareFlickrActivity extends Activity implements GetOAuthTokenTask.OnOauthDone, SharePhotoTask.OnShareDone {
	
	/** log tag */
	public static final String TAG = ShareFlickrActivity.class.getSimpleName();
	/** callback scheme */
	public static final String CALLBACK_SCHEME = "flickr-pribetro-oauth";
	/** keys for activity intent */
	public static final String SHARE_PHOTO_URI = "sharePhotoPath";
	public static final String SHARE_PHOTO_TITLE = "sharePhotoTitle";

	/** application */
	private PribetroApplication mApp;
	/** photo uri and title */
	private Uri mPhotoUri;
	private String mPhotoTitle;

	@Override
	public final void onOauthDone(OAuth result) {
		// A null result means the token exchange failed, so the failure toast is shown and the
		// activity closes.
		if (result == null) {
			Toast.makeText(this, R.string.share_flickr_failed, Toast.LENGTH_SHORT).show();
			mApp.setShareActivityResult(RESULT_OK);
			finish();
		} else {
			User user = result.getUser();
			OAuthToken token = result.getToken();
			// All four values are needed: the user id marks a completed login for getOAuthToken's
			// callers, and the token pair signs the upload.
			if (user == null || user.getId() == null || token == null || token.getOauthToken() == null
					|| token.getOauthTokenSecret() == null) {
				Toast.makeText(this, R.string.share_flickr_failed, Toast.LENGTH_LONG).show();
				mApp.setShareActivityResult(RESULT_OK);
				finish();
			} else {
				String logMessage = String.format(Locale.US,
						"Authorization Succeed: user=%s, userId=%s",
						user.getUsername(), user.getId());
				Log.d(TAG, logMessage);

				// first save oauth token data
				saveOAuthToken(user.getUsername(), user.getId(), token.getOauthToken(), token.getOauthTokenSecret());
				// then share photo
				shareToFlickr(token.getOauthToken(), token.getOauthTokenSecret());
			}
		}
	}

	@Override
	public final void onShareDone() {
		// finish activity when done
		mApp.setShareActivityResult(RESULT_OK);
		finish();
	}

	@Override
	public final void onShareError() {
		Toast.makeText(this, R.string.share_flickr_failed, Toast.LENGTH_SHORT).show();
		mApp.setShareActivityResult(RESULT_OK);
		finish();
	}

	@Override
	public final void onBackPressed() {
		mApp.setShareActivityResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flickr_share_activity);
		mApp = (PribetroApplication) getApplication();
		
		// get photo path/title and start login
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			// Both extras must be present, otherwise there is nothing to upload and the activity
			// closes at once.
			if (bundle.containsKey(SHARE_PHOTO_URI) && bundle.containsKey(SHARE_PHOTO_TITLE)) {
				mPhotoUri = (Uri) bundle.getParcelable(SHARE_PHOTO_URI);
				mPhotoTitle = bundle.getString(SHARE_PHOTO_TITLE);
				
				// if exists, load token info and share photo to flickr
				OAuth oauth = getOAuthToken();
				// A stored user marks a finished login; after OAuthTask has run, preferences may
				// hold only the request token secret, which getOAuthToken still turns into a
				// non-null OAuth without a user.
				if (oauth != null && oauth.getUser() != null) {
					shareToFlickr(oauth.getToken().getOauthToken(), oauth.getToken().getOauthTokenSecret());
				} else {
					// perform oauth
					OAuthTask oauthTask = new OAuthTask(this);
					oauthTask.execute();
				}
				
			} else {
				Log.d(TAG, "No photo path or photo title in intent extras!");
				mApp.setShareActivityResult(RESULT_OK);
				finish();
			}
		} else {
			mApp.setShareActivityResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in onResume would keep returning the launch intent and the
		// browser callback would never be seen.
		setIntent(intent);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		OAuth oauth = getOAuthToken();
		// This also runs on the first resume after onCreate; an intent without the callback scheme
		// is ignored, so only a browser return during an unfinished login gets through.
		if (CALLBACK_SCHEME.equals(scheme) && (oauth == null || oauth.getUser() == null)) {

			// if scheme is correct, we are back from oauth login, so exchange
			// the request token for the access token
			Uri uri = intent.getData();
			if (uri != null) {
				String query = uri.getQuery();
				if (query != null) {
					Log.d(TAG, "Returned Query: " + query);
					String[] data = query.split("&");
					if (data != null && data.length == 2) {
						// Assumes exactly two pairs, token first and verifier second, taking the
						// text after each first '='; for "oauth_token=abc&oauth_verifier=xyz" this
						// yields "abc" and "xyz". Any other count of pairs is silently ignored.
						String oauthToken = data[0].substring(data[0].indexOf("=") + 1);
						String oauthVerifier = data[1].substring(data[1].indexOf("=") + 1);

						// retrieve again token secret
						oauth = getOAuthToken();
						// The request token secret saved by OAuthTask is needed to sign the
						// exchange; without it no task starts and the activity stays open.
						if (oauth != null && oauth.getToken() != null && oauth.getToken().getOauthTokenSecret() != null) {
							// then okay to exchange with the real token
							GetOAuthTokenTask getOAuthTokenTask = new GetOAuthTokenTask(this, this);
							getOAuthTokenTask.execute(oauthToken, oauth.getToken().getOauthTokenSecret(), oauthVerifier);
						}
					}
				}
			}
		}
	}

	/**
	 * Retrieve token info from shared preference
	 * @return {@link OAuth} object with user and token info, or null
	 */
	private OAuth getOAuthToken() {
		SharedPreferencesConfig spConfig = SharedPreferencesConfig.from(this);
		
		String oauthTokenString = spConfig.getFlickrOauthToken();
		String tokenSecret = spConfig.getFlickrTokenSecret();
		OAuth oauth = null;
		// Null only when both token and secret are absent; if either exists an OAuth is built,
		// with a user attached only when a user id is stored.
		if (oauthTokenString == null && tokenSecret == null) {
			Log.d(TAG, "No oauth token retrieved");
		} else {
			oauth = new OAuth();
			String userName = spConfig.getFlickrUsername();
			String userId = spConfig.getFlickrUserId();
			if (userId != null) {
				User user = new User();
				user.setUsername(userName);
				user.setId(userId);
				oauth.setUser(user);
			}
			OAuthToken oauthToken = new OAuthToken();
			oauth.setToken(oauthToken);
			oauthToken.setOauthToken(oauthTokenString);
			oauthToken.setOauthTokenSecret(tokenSecret);
			Log.d(TAG, "Retrieved token from preference store");
		}
		return oauth;
	}

	/**
	 * Save OAuth user and token info to shared preference
	 */
	private void saveOAuthToken(String userName, String userId, String oauthToken, String oauthTokenSecret) {
		SharedPreferencesConfig spConfig = SharedPreferencesConfig.from(this);
		
		spConfig.saveFlickrOauthToken(oauthToken);
		spConfig.saveFlickrTokenSecret(oauthTokenSecret);
		spConfig.saveFlickrUsername(userName);
		spConfig.saveFlickrUserId(userId);
	}

	/**
	 * Start share photo to flickr
	 */
	private void shareToFlickr(String token, String tokenSecret) {
		FlickrHelper flickrHelper = FlickrHelper.getInstance(getString(R.string.flickr_api_key), 
				getString(R.string.flickr_secret_key));
		Flickr flickr = flickrHelper.getFlickr();
		SharePhotoTask shareTask = new SharePhotoTask(flickr, this, token, tokenSecret, this, mPhotoUri, mPhotoTitle);
		// The result arrives on onShareDone or onShareError, both of which finish the activity.
		shareTask.execute();
	}
}
