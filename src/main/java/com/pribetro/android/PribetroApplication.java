package com.pribetro.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pribetro.android.config.SharedPreferencesConfig;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.util.GigyaManager;
import com.pribetro.android.util.Utils;

/**
 * Process-wide setup: multidex, image loading, the login client and cloud messaging registration
 * all run once per process start. It also holds state that activities share through the
 * application object.
 */
public class PribetroApplication extends Application {

	// LOGTAG for Application
	private static final String LOG_TAG = PribetroApplication.class
			.getSimpleName();

	// Gigya api key
	private final static String GIGYA_API_KEY = "YOUR_GIGYA_API_KEY";

	// GCM Sender ID from gooogle console
	private final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// Shared preferences config holding the registration details
	private SharedPreferencesConfig mSharedPrefsConfig;

	private GoogleCloudMessaging mGCM;
	
	private String mRegistrationId;

	public Bitmap mCurrent;
	public Bitmap mPrevious;
	
	/**
	 * volatile makes a value set on one thread visible to reads on another without locking. It
	 * stays 0 until set.
	 */
	private volatile int mShareActivityResult = 0;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// This must run here, before onCreate, so that classes in secondary dex files can load for
		// anything onCreate touches.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The config must exist before registerGCM, because checkPlayServices and
		// getCurrentRegistrationId read and write it.
		mSharedPrefsConfig = SharedPreferencesConfig
				.from(getApplicationContext());

		initImageLoader(getApplicationContext());

		GigyaManager.initialize(getApplicationContext(), GIGYA_API_KEY);

		/* Check registration ID */
		registerGCM();
	}

	public static void initImageLoader(Context context) {
		// Each memory cache limit is 2 * 1024 * 1024 = 2,097,152 bytes. Three loader threads
		// process queued tasks first in, first out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
				.memoryCache(new FIFOLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCache(new LargestLimitedMemoryCache(2 * 1024 * 1024))
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).writeDebugLogs()
				.build();
		// ImageLoader is a process-wide singleton, so init must happen before any displayImage
		// call.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Register with Google cloud messaging for if device is not registered or
	 * just update the current registration details
	 * 
	 */
	private void registerGCM() {

		/* Check supported or not first */
		if (checkPlayServices()) {

			/* Get instance and save */
			mGCM = GoogleCloudMessaging
					.getInstance(getApplicationContext());

			/* Get Current registrationID */
			mRegistrationId = getCurrentRegistrationId();

			/* Check empty or not. empty - register in backgoround */
			if (TextUtils.isEmpty(mRegistrationId)) {
				// Registration finishes asynchronously, and mRegistrationId stays null until it
				// completes.
				registerInBackground();
			} else {
				CADMLog.i(LOG_TAG, "Device registered.");
			}
		}
	}

	/**
	 * Checks if try to access play service are available or not.
	 */
	private boolean checkPlayServices() {
		// Any result other than SUCCESS skips messaging registration. Only a user-recoverable
		// error stores the flag in preferences.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				CADMLog.w(LOG_TAG, "Google Services download required");
				mSharedPrefsConfig.setRequiresPlayServices(true);
			} else {
				CADMLog.w(LOG_TAG,
						"This device is not supported for Google Messages Service");
			}
			return false;
		}
		return true;
	}

	/**
	 * Checks already existing registration id from shared preference for
	 * Registration id and app version.
	 * 
	 * @return returns registration id otherwise returns null if something
	 *         changed
	 */
	private String getCurrentRegistrationId() {

		/* check app version */
		int registeredVersion = mSharedPrefsConfig.getAppVersion();
		// A stored id is reused only if it was saved under the current app version, so an upgrade
		// forces a new registration.
		int currentVersion = Utils.getAppVersion(getApplicationContext());
		String registrationId = null;

		if (registeredVersion != currentVersion) {
			CADMLog.w(LOG_TAG, "App Version Changed");
		}

		else {
			/* get registration id from prefs */
			registrationId = mSharedPrefsConfig.getGCMRegistrationId();
			if (TextUtils.isEmpty(registrationId)) {
				CADMLog.w(LOG_TAG, "Registraition Not Found");
				// An empty stored id becomes null, so callers see null for both a missing and an
				// empty id.
				registrationId = null;
			}
		}

		return registrationId;
	}

	/**
	 * Register for google cloud messaging in the background
	 */
	private void registerInBackground() {

		// register() blocks on the network, so it runs in doInBackground off the main thread.
		// onPostExecute runs back on the main thread.
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... param) {
				String msg = "";
				try {

					// registerGCM normally sets mGCM first. This creates the instance if it is
					// still null.
					if (mGCM == null) {
						mGCM = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}

					/* get Registration ID after this */
					mRegistrationId = mGCM.register(SENDER_ID);
					// The id and the app version are saved together, so getCurrentRegistrationId
					// accepts the id only for this version.
					msg = "Device Registered";

					/* Store register id in preference */
					mSharedPrefsConfig.setGCMRegistrationId(mRegistrationId);
					mSharedPrefsConfig.setAppVersion(Utils
							.getAppVersion(getApplicationContext()));

				} catch (Exception ex) {
					// On any failure nothing is saved to preferences, so the next process start
					// tries registration again.
					msg = "Error in GCM Registration: " + ex.getMessage();
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				CADMLog.i(LOG_TAG, msg);
				// Null here means register() threw before assigning an id.
				if (mRegistrationId == null) {
					CADMLog.e(LOG_TAG, "Registration ID is Null");
				}
			}
		}.execute(null, null, null);
	}

	public final int getShareActivityResult() {
		return mShareActivityResult;
	}

	public final void setShareActivityResult(int result) {
		mShareActivityResult = result;
	}

}
