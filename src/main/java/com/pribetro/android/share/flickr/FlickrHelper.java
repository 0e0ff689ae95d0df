package com.pribetro.android.share.flickr;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Holds the app key and secret and builds Flickr clients from them.
 */
class FlickrHelper {

	/** app api key */
	private final String mApiKey;

	/** app secret */
	private final String mSharedSecret;
	
	/** singleton instance */
	private static FlickrHelper mFlickrHelper;

	private FlickrHelper(String apiKey, String sharedSecret) {
		mApiKey = apiKey;
		mSharedSecret = sharedSecret;
	}
	
	/**
	 * singleton method
	 * @param apiKey
	 * @param sharedSecret
	 * @return the shared instance
	 */
	public static FlickrHelper getInstance(final String apiKey, final String sharedSecret) {
		// Only the first call's key and secret are used; arguments on later calls are ignored.
		if (mFlickrHelper == null) {
			synchronized (FlickrHelper.class) {
				if (mFlickrHelper == null) {
					mFlickrHelper = new FlickrHelper(apiKey, sharedSecret);
				}
			}
		}
		return mFlickrHelper;
	}

	/**
	 * Create Flickr object
	 */
	public Flickr getFlickr() {
		// Returns null when the REST transport cannot be created, so callers must check for null.
		Flickr f = null;
		try {
			f = new Flickr(mApiKey, mSharedSecret, new REST());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Create authenticated Flickr instance
	 * 
	 * @param token
	 * @param tokenSecret
	 * @return the Flickr instance, or null if it could not be created
	 */
	public Flickr getAuthenticatedFlickr(String token, String tokenSecret) {
		Flickr flickr = getFlickr();
		if (flickr == null) {
			return null;
		}
		// The token goes on the RequestContext, not on the returned Flickr object, so requests
		// that use this context carry it.
		RequestContext requestContext = RequestContext.getRequestContext();
		OAuth auth = new OAuth();
		auth.setToken(new OAuthToken(token, tokenSecret));
		requestContext.setOAuth(auth);
		return flickr;
	}
}
