package com.pribetro.android.share.flickr;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.uploader.UploadMetaData;
import com.googlecode.flickrjandroid.uploader.Uploader;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Task to share photo to Flickr
 * 
 */
class SharePhotoTask extends AsyncTask<Void, Void, Boolean> {
	/** Flickr instance */
	private final Flickr mFlickr;
	/** app context */
	private final Context mContext;
	/** call back */
	private final OnShareDone mCallback;
	
	/** oauth token key */
	private final String mToken;
	/** oauth secret key */
	private final String mSecret;
	
	/** photo title */
	private final String mImageTitle;
	/** photo uri */
	private final Uri mImageUri;

	/**
	 * Constructor for SharePhotoTask
	 * 
	 * @param flickr
	 *            Instance of Flickr to be used
	 * @param imagePath
	 *            Uri of photo to be share
	 * @param callback
	 *            Call back for status report
	 */
	public SharePhotoTask(Flickr flickr, Context context, String token, String tokenSecret, OnShareDone callback, Uri imagePath, String imageTitle) {
		// Callback and context are kept so the result is reported back to the activity that
		// started the task.
		mFlickr = flickr;
		mContext = context;
		mToken = token;
		mSecret = tokenSecret;
		mCallback = callback;
		mImageUri = imagePath;
		mImageTitle = imageTitle;
	}
	
	@Override
	protected final Boolean doInBackground(Void... params) {
		// The token is set inside doInBackground so it applies on the worker thread that performs
		// the upload.
		RequestContext requestContext = RequestContext.getRequestContext();
		OAuth auth = new OAuth();
		auth.setToken(new OAuthToken(mToken, mSecret));
		requestContext.setOAuth(auth);

		Uploader uploader = mFlickr.getUploader();
		UploadMetaData uploadMetaData = new UploadMetaData();
		uploadMetaData.setTitle(mImageTitle);
		// Asks for a synchronous upload, so the call returns only after Flickr has handled the
		// photo.
		uploadMetaData.setAsync(false);

		try {
			// start upload to flickr
			InputStream is = mContext.getContentResolver().openInputStream(mImageUri);
			uploader.upload(mImageTitle, is, uploadMetaData);

			// True only when the upload returns; I/O, Flickr and XML parsing errors yield false,
			// while other runtime exceptions are not caught.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FlickrException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		// With a null callback the result is dropped. doInBackground never returns null, so
		// unboxing the result is safe.
		if (mCallback != null) {
			if (result) {
				mCallback.onShareDone();
			} else {
				mCallback.onShareError();
			}
		}
	}

	/**
	 * interface to notify when upload is done or error
	 */
	interface OnShareDone {
		/**
		 * called when uploading is done
		 */
		void onShareDone();
		
		/**
		 * called when uploading failed
		 */
		void onShareError();
	}

}
