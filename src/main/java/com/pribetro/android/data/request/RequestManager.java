/*
 * Turns Request descriptions into Volley GET, DELETE, PUT or POST calls and keeps a time-limited
 * in-memory response cache for selected request types. performRequest copies the request's URL,
 * method, headers, body and class into shared instance fields. checkCache then decides whether a
 * stored response is still fresh: a hit is replayed through RequestListenerWrapper.toggleDelivery,
 * and a miss restarts the type's timer and queues a network call. getResponseListener checks the
 * status code, shows dialogs on the current activity and passes OK responses to the wrapper, which
 * stores them through onCachingResponseReceived before notifying the caller. Multipart uploads
 * bypass both the cache and the status check.
 */
package com.pribetro.android.data.request;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pribetro.android.R;
import com.pribetro.android.config.GeneralConfig;
import com.pribetro.android.config.WSConfig;
import com.pribetro.android.data.model.pribetro.response.BaseResponse;
import com.pribetro.android.data.model.pribetro.response.GetProfileResponse;
import com.pribetro.android.infrastructure.listener.RequestListener;
import com.pribetro.android.infrastructure.network.request.GsonRequestGet;
import com.pribetro.android.infrastructure.network.request.GsonRequestPost;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.BaseFragmentActivity;
import com.pribetro.android.ui.activity.LoginFragmentActivity;
import com.pribetro.android.ui.activity.MainFragmentActivity;
import com.pribetro.android.ui.activity.OnStartApplicationFragmentActivity;
import com.pribetro.android.util.MultipartRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class RequestManager<T> implements OnCachingResponseListener {

	/**
	 * Key in extraData whose Boolean value, when true, makes checkCache treat a stored response as
	 * stale. The value must be a Boolean, because it is unboxed.
	 */
	public static final String EXTRA_DATA_SKIP_CACHE = "extraDataSkipCache";
	
	/**
	 * Freshness windows in milliseconds: 600000 ms is ten minutes, and the twenty-minute window is
	 * twice that (1200000 ms).
	 */
	private static final long TEN_MINUTES = 600000L;
	private static final long TWENTY_MINUTES = 2 * TEN_MINUTES;
	
	private static RequestManager sRMInstance = null;

	private static final String LOG_TAG = RequestManager.class.getSimpleName();

	private RequestQueue mRequestQueue;

	/**
	 * Per-call request data, written by setRequestData and read right after it in performRequest;
	 * each call overwrites the previous values.
	 */
	private Class<T> mClazz;

	private String mBodyHeader;

	private Map<String, String> mHeaders;

	private int mMethod;

	private byte[] mPostBody;

	private String mFullUrlValue;
	
	private String mUrlParams;

	/**
	 * Time in epoch milliseconds at which the last network fetch for a cache key was started. Keys
	 * are request types, or the per-tab key for snap searches.
	 */
	private Map<Integer, Long> mCacheTimers;

	/**
	 * Last successful response per cache key, written only by onCachingResponseReceived; entries
	 * are replaced but never removed.
	 */
	private Map<Integer, Object> mCachedResponses;

	// ===================================================================================
	// Constructor and Initialization
	// ===================================================================================

	private RequestManager(Context context) {
		// The queue is built from the Context given to the first from() call and is reused for the
		// life of the instance.
		mRequestQueue = Volley.newRequestQueue(context);
		mCacheTimers = new HashMap<Integer, Long>();
		mCachedResponses = new HashMap<Integer, Object>();
	}

	public static RequestManager from(Context context) {
		if (sRMInstance == null) {
			synchronized (RequestManager.class) {
				// Checked again under the lock, so two threads that both saw null create only one
				// instance.
				if (sRMInstance == null) {
					sRMInstance = new RequestManager(context);
				}
			}
		}
		return sRMInstance;
	}

	// ===================================================================================
	// Methods
	// ===================================================================================

	public RequestQueue getRequestQueue() {
		return this.mRequestQueue;
	}

	/**
	 * requestQueue is the queue the network call is added to and need not be the one from
	 * getRequestQueue. Any method other than GET, DELETE, PUT or POST sends nothing and notifies
	 * nobody.
	 */
	public void performRequest(Map<String, Object> extraData,
			Request<T> iRequest, RequestQueue requestQueue,
			RequestListener requestListener) {

		// Must run first, because the switch below reads mMethod, mFullUrlValue, mUrlParams and
		// the other fields it fills.
		setRequestData(extraData, iRequest, requestListener);

		GsonRequestGet<T> gsonRequestGet;
		GsonRequestPost<T> gsonRequestPost;
		RequestListenerWrapper requestListenerWrapper;

		switch (mMethod) {
		case Method.GET:
		case Method.DELETE:
			// The query string is appended only when it is non-empty. For example, URL
			// ".../missions" with params "page=2" becomes ".../missions?page=2". mUrlParams must
			// not be null.
			if (mUrlParams.length() > 0) {
				mFullUrlValue = mFullUrlValue + '?' + mUrlParams;
			}
			CADMLog.i(LOG_TAG, "GET Request : " + mFullUrlValue);
			// Except for the tab index on snap searches and the user checks on profiles, the cache
			// key is the request type alone, so calls of one type with different URL params share
			// an entry.
			requestListenerWrapper = checkCache(iRequest.getRequestType(),
					requestListener, extraData);
			if (requestListenerWrapper.isCached()) {
				makeCachedDelivery(extraData, iRequest,
						requestListenerWrapper);
			} else {
				// The response listener is given the wrapper, so a successful reply reaches
				// onCachingResponseReceived and then the caller.
				gsonRequestGet = new GsonRequestGet<T>(mMethod, mFullUrlValue,
						mClazz, mHeaders, getResponseListener(
								iRequest.getRequestType(), extraData,
								requestListenerWrapper), getErrorListener(
								iRequest.getRequestType(),
								requestListenerWrapper));

				requestQueue.add(gsonRequestGet);
			}
			break;
		case Method.PUT:
		case Method.POST:
			// new String(mPostBody) decodes with the platform default charset and needs a non-null
			// body.
			CADMLog.i(LOG_TAG, "POST Request : " + mFullUrlValue + " Params : "
					+ new String(mPostBody));

			// PUT and POST go through the same cache check, so a cached type is answered locally
			// without its body being sent.
			requestListenerWrapper = checkCache(iRequest.getRequestType(),
					requestListener, extraData);
			if (requestListenerWrapper.isCached()) {
				makeCachedDelivery(extraData, iRequest,
						requestListenerWrapper);
			} else {
				gsonRequestPost = new GsonRequestPost<T>(mMethod, mFullUrlValue,
						mClazz, mHeaders, mBodyHeader, mPostBody,
						getResponseListener(iRequest.getRequestType(),
								extraData, requestListenerWrapper),
						getErrorListener(iRequest.getRequestType(),
								requestListenerWrapper));

				requestQueue.add(gsonRequestPost);
			}
			break;
		}

	}

	/**
	 * checkCache flags a hit only when an entry exists under the same key, so the object replayed
	 * here is non-null. Replaying does not reset the timer.
	 */
	private void makeCachedDelivery(Map<String, Object> extraData,
			Request<T> iRequest, RequestListenerWrapper requestListenerWrapper) {
		switch (iRequest.getRequestType()) {
		case WSConfig.REQUEST_TYPE_SEARCH_SNAPS:
			// responses of this request type are cached per spinner tab
			int tabIndex = (Integer) extraData
					.get("key_mission_index_in_spinner");
			// The key is -type - tabIndex; for example, type 5 on tab 2 gives -7. checkCache and
			// onCachingResponseReceived use the same formula, and all three must stay in step.
			requestListenerWrapper.toggleDelivery(extraData, iRequest.getRequestType(), mCachedResponses.get(-WSConfig.REQUEST_TYPE_SEARCH_SNAPS - tabIndex));
			break;
		default:
			requestListenerWrapper.toggleDelivery(extraData, iRequest.getRequestType(), mCachedResponses.get(iRequest.getRequestType()));
		}
		
	}

	/**
	 * Returns a wrapper flagged as a hit when a timer exists, a response is stored, the timer is
	 * no older than the type's window (inclusive) and, for most types, no skip was requested. On a
	 * miss the timer restarts at now, before the request is sent. For example, with a fetch at 0
	 * and a ten-minute window, a call at 9 min is a hit and one at 10 min 1 s is a miss.
	 */
	private RequestListenerWrapper checkCache(int requestType,
			RequestListener requestListener, Map<String, Object> extraData) {
		RequestListenerWrapper requestListenerWrapper;
		Long requestTime;
		Object cachedObject;

		boolean skipCache = false;
		// extraData may be null. When the skip key is present, its value must be a Boolean,
		// because a null would throw on unboxing.
		if (extraData != null && extraData.containsKey(EXTRA_DATA_SKIP_CACHE)) {
			skipCache = (Boolean) extraData.get(EXTRA_DATA_SKIP_CACHE);
		}
		
		switch (requestType) {
		
		case WSConfig.REQUEST_TYPE_GET_PROFILE:
			
			requestTime = mCacheTimers.get(WSConfig.REQUEST_TYPE_GET_PROFILE);
			cachedObject = mCachedResponses.get(WSConfig.REQUEST_TYPE_GET_PROFILE);
			
			if (cachedObject != null) {
				// Asking again for the user whose profile is stored overrides a requested skip;
				// any other user, or a missing "userId", is fetched again.
				String previousId = ((GetProfileResponse)cachedObject).getUser().getUserId();
				String currentId = null;
				if (extraData != null) {
					currentId = (String) extraData.get("userId");
				}
				skipCache = !previousId.equalsIgnoreCase(currentId);
			}
			
			// For the user's own profile ("is_me" equal to "true", ignoring case), the api key
			// decides. A matching key clears skipCache, a different key sets it, and a missing key
			// keeps the earlier decision. With nothing stored, a fetch is forced.
			if (extraData != null) {
				String isMe = (String) extraData.get("is_me");
				if (isMe != null && isMe.equalsIgnoreCase("true")) {
					if (cachedObject != null) {
						String previousApiKey = ((GetProfileResponse) cachedObject).getUser()
								.getApiKey();
						String currentApiKey = (String) extraData.get("api_key");
						if (currentApiKey != null) {
							if (currentApiKey.equalsIgnoreCase(previousApiKey)) {
								skipCache = false;
							} else {
								skipCache = true;
							}
						}
					} else {
						skipCache = true;
					}
				}
			}
			
			if (requestTime != null && cachedObject != null
					&& requestTime + TEN_MINUTES >= System.currentTimeMillis()
					&& !skipCache) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				// The timer restarts when the request is sent, not when its response is stored, so
				// the window counts from the start of the fetch.
				mCacheTimers.put(WSConfig.REQUEST_TYPE_GET_PROFILE, requestTime);
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			
			break;
			
		case WSConfig.REQUEST_TYPE_GET_MISSION_IDEAS:
			
			requestTime = mCacheTimers.get(WSConfig.REQUEST_TYPE_GET_MISSION_IDEAS);
			cachedObject = mCachedResponses.get(WSConfig.REQUEST_TYPE_GET_MISSION_IDEAS);

			// Mission ideas and current missions use the twenty-minute window.
			if (requestTime != null
					&& cachedObject != null
					&& requestTime + TWENTY_MINUTES >= System
							.currentTimeMillis() && !skipCache) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				mCacheTimers.put(WSConfig.REQUEST_TYPE_GET_MISSION_IDEAS, requestTime);

				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			break;
		case WSConfig.REQUEST_TYPE_GET_CURRENT_MISSIONS:

			requestTime = mCacheTimers.get(WSConfig.REQUEST_TYPE_GET_CURRENT_MISSIONS);
			cachedObject = mCachedResponses.get(WSConfig.REQUEST_TYPE_GET_CURRENT_MISSIONS);

			if (requestTime != null
					&& cachedObject != null
					&& requestTime + TWENTY_MINUTES >= System.currentTimeMillis() && !skipCache) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				mCacheTimers.put(WSConfig.REQUEST_TYPE_GET_CURRENT_MISSIONS, requestTime);

				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			break;
		// For snap searches, extraData must be non-null and hold an Integer under
		// "key_mission_index_in_spinner", or unboxing throws before any cache lookup.
		case WSConfig.REQUEST_TYPE_SEARCH_SNAPS:

			// cache entries of this request type are kept per spinner tab
			int tabIndex = (Integer) extraData
					.get("key_mission_index_in_spinner");

			// Timer and response share the per-tab key, so each tab expires on its own
			// twenty-minute clock, and refreshing tab 0 leaves tab 1's entry untouched.
			requestTime = mCacheTimers.get(-WSConfig.REQUEST_TYPE_SEARCH_SNAPS - tabIndex);

			cachedObject = mCachedResponses.get(-WSConfig.REQUEST_TYPE_SEARCH_SNAPS - tabIndex);

			if (requestTime != null
					&& cachedObject != null
					&& requestTime + TWENTY_MINUTES >= System
							.currentTimeMillis() && !skipCache) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				mCacheTimers.put(-WSConfig.REQUEST_TYPE_SEARCH_SNAPS - tabIndex, requestTime);

				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			break;
		case WSConfig.REQUEST_TYPE_GET_CATEGORIES:

			requestTime = mCacheTimers.get(WSConfig.REQUEST_TYPE_GET_CATEGORIES);
			cachedObject = mCachedResponses.get(WSConfig.REQUEST_TYPE_GET_CATEGORIES);

			// Categories ignore skipCache, so EXTRA_DATA_SKIP_CACHE cannot force a refetch here;
			// only the twenty-minute expiry does.
			if (requestTime != null
					&& cachedObject != null
					&& requestTime + TWENTY_MINUTES >= System
							.currentTimeMillis()) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				mCacheTimers.put(WSConfig.REQUEST_TYPE_GET_CATEGORIES, requestTime);

				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			break;
		case WSConfig.REQUEST_TYPE_GET_MY_SNAPS:

			requestTime = mCacheTimers.get(WSConfig.REQUEST_TYPE_GET_MY_SNAPS);
			cachedObject = mCachedResponses.get(WSConfig.REQUEST_TYPE_GET_MY_SNAPS);

			// My snaps, leaders and winners use the ten-minute window; friends and winning snaps
			// use twenty.
			if (requestTime != null
					&& cachedObject != null
					&& requestTime
							+ TEN_MINUTES >= System.currentTimeMillis() && !skipCache) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				mCacheTimers.put(WSConfig.REQUEST_TYPE_GET_MY_SNAPS, requestTime);
				
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			break;
		case WSConfig.REQUEST_TYPE_GET_FRIENDS:

			requestTime = mCacheTimers.get(WSConfig.REQUEST_TYPE_GET_FRIENDS);
			cachedObject = mCachedResponses.get(WSConfig.REQUEST_TYPE_GET_FRIENDS);

			if (requestTime != null
					&& cachedObject != null
					&& requestTime + TWENTY_MINUTES >= System
							.currentTimeMillis() && !skipCache) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				mCacheTimers.put(WSConfig.REQUEST_TYPE_GET_FRIENDS, requestTime);

				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			break;
		case WSConfig.REQUEST_TYPE_GET_LEADERS:
			
			requestTime = mCacheTimers.get(WSConfig.REQUEST_TYPE_GET_LEADERS);
			cachedObject = mCachedResponses.get(WSConfig.REQUEST_TYPE_GET_LEADERS);
			
			if (requestTime != null && cachedObject != null
					&& requestTime + TEN_MINUTES >= System.currentTimeMillis() && !skipCache) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				mCacheTimers.put(WSConfig.REQUEST_TYPE_GET_LEADERS, requestTime);
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			break;
		case WSConfig.REQUEST_TYPE_GET_WINNERS:

			requestTime = mCacheTimers.get(WSConfig.REQUEST_TYPE_GET_WINNERS);
			cachedObject=mCachedResponses.get(WSConfig.REQUEST_TYPE_GET_WINNERS);

			if (requestTime != null
					&& cachedObject != null
					&& requestTime
							+ TEN_MINUTES >= System.currentTimeMillis() && !skipCache) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				mCacheTimers.put(WSConfig.REQUEST_TYPE_GET_WINNERS, requestTime);

				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			break;
		case WSConfig.REQUEST_TYPE_GET_WINNING_SNAPS:
			requestTime = mCacheTimers.get(WSConfig.REQUEST_TYPE_GET_WINNING_SNAPS);
			cachedObject=mCachedResponses.get(WSConfig.REQUEST_TYPE_GET_WINNING_SNAPS);

			if (requestTime != null
					&& cachedObject != null
					&& requestTime
							+ TWENTY_MINUTES >= System.currentTimeMillis() && !skipCache) {
				// requestTimer is not null, cachedConfig is not null and has
				// not expired
				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, true);
			} else {
				// either requestTimer is null or cachedConfig is null or has
				// expired
				requestTime = System.currentTimeMillis();
				mCacheTimers.put(WSConfig.REQUEST_TYPE_GET_WINNING_SNAPS, requestTime);

				requestListenerWrapper = new RequestListenerWrapper(
						requestListener, this, false);
			}
			break;
		default:
			// Other request types are never cached: with a null caching listener their responses
			// are not stored, and every call goes to the network.
			requestListenerWrapper = new RequestListenerWrapper(
					requestListener, null, false);
			break;
		}
		return requestListenerWrapper;
	}

	/**
	 * A wrapper calls this only after getResponseListener has judged the response OK, so error
	 * replies and connection failures never enter the cache. This method's type parameter T is its
	 * own, separate from the class's T.
	 */
	@Override
	public <T> void onCachingResponseReceived(int requestType, T object,
			Map<String, Object> extraData) {
		switch (requestType) {
		case WSConfig.REQUEST_TYPE_SEARCH_SNAPS:

			int tabIndex = (Integer) extraData
					.get("key_mission_index_in_spinner");

			// Stored under the same per-tab key that checkCache and makeCachedDelivery read, so
			// extraData must again carry the Integer tab index.
			mCachedResponses.put(-WSConfig.REQUEST_TYPE_SEARCH_SNAPS - tabIndex, object);
			break;
		default:
			// Any other type is stored under its request type, and a later response replaces the
			// earlier one.
			mCachedResponses.put(requestType, object);
		}
	}

	/**
	 * Sends an HttpEntity body as a multipart request, bypassing the cache, the shared request
	 * fields, the status-code check, the back-press check and any dialog. listener must be
	 * non-null, since both callbacks call it directly. Success is reported with null extraData,
	 * whatever the response's status.
	 */
	public <T> void performMultipartRequest(Class<T> clazz, String url,
			RequestQueue requestQueue, HttpEntity httpEntity,
			Map<String, String> headers, final int requestType,
			final RequestListener listener) {

		MultipartRequest<T> multipartRequest = new MultipartRequest<T>(clazz,
				url, httpEntity, headers,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T response) {
						CADMLog.i(LOG_TAG, "Success in getting Response => "
								+ response.toString());
						listener.onRequestFinished(null, requestType, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CADMLog.i(LOG_TAG, "Error in getting Response => "
								+ error.getMessage());
						// A Volley error is reported once, as a connection error.
						listener.onRequestConnectionError(requestType,
								error.getMessage());
					}
				});
		requestQueue.add(multipartRequest);
	}

	// ===================================================================================
	// Private Methods
	// ===================================================================================

	private void setRequestData(Map<String, Object> extraData,
			Request<T> iRequest, RequestListener requestListener) {

		// If a getter throws, the exception is only logged; fields not yet assigned keep the
		// previous request's values, and performRequest carries on with them.
		try {
			// Get data from request
			mFullUrlValue = iRequest.getUrl();
			mMethod = iRequest.getMethod();
			mHeaders = iRequest.getHeaders();
			mBodyHeader = iRequest.getBodyHeader();
			mPostBody = iRequest.getPostBody();
			mClazz = iRequest.getClazz();
			mUrlParams = iRequest.getUrlParams();

		} catch (Exception e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * Builds the success callback for one request. It reads the activity shown at delivery time,
	 * not at request time, and drops the response silently if that activity's back flag is set.
	 * Otherwise it routes the response to onRequestFinished, onRequestFinishedWithErrors or
	 * onRequestFinishedWithUnknownError. In performRequest, requestListener is the wrapper, so
	 * only the OK path reaches the cache.
	 */
	public Response.Listener<T> getResponseListener(final int requestType,
			final Map<String, Object> extraData,
			final RequestListener requestListener) {
		Response.Listener<T> responseListener = new Response.Listener<T>() {

			@Override
			public void onResponse(T response) {

				FragmentActivity currActivity = BaseFragmentActivity.sCurrActivity;
				String errorMessage = "";
				// isBackPressed returns false for null, so a missing activity does not stop
				// delivery at this point.
				if (!isBackPressed(currActivity)) {
					// Parsing response to a baseResponse
					BaseResponse baseResponse = (BaseResponse) response;

					// Check for baseResponse data
					if (baseResponse != null) {

						// errorMessage is the first server error, or an empty string, and it is
						// what the dialog shows when the error is not intercepted.
						if (baseResponse.getErrorStack() != null
								&& baseResponse.getErrorStack().size() > 0) {
							errorMessage = baseResponse.getErrorStack().get(0);
						}

						// Any status other than the OK code is treated as an error, even when the
						// error stack is empty.
						if (baseResponse.getStatusCode().compareTo(WSConfig.RESPONSE_CODE_STATUS_CODE_OK) != GeneralConfig.EQUAL) {
							CADMLog.i(LOG_TAG,
									"Success with errors in getting Response => "
											+ response.toString());
							// With no current activity the error path notifies nobody: no dialog
							// is shown and the listener is not called.
							if (currActivity != null) {

								String[] errorsToIntercept = currActivity
										.getResources().getStringArray(
												R.array.error_messages_for_interception);
								boolean intercept = false;
								String interceptErrorMessage = "";
								if (baseResponse.getErrorStack() != null
										&& baseResponse.getErrorStack().size() > 0) {
									// Only the first server error is compared, ignoring case, with
									// each entry of error_messages_for_interception. The first
									// match wins and suppresses the dialog, and the listener gets
									// the array's spelling of the message.
									for (int i = 0; i < errorsToIntercept.length; i++) {
										if (errorsToIntercept[i]
												.equalsIgnoreCase(baseResponse
														.getErrorStack().get(0))) {
											intercept = true;
											interceptErrorMessage = errorsToIntercept[i];
											break;
										}
									}
								}
								if (intercept && requestListener != null) {
									requestListener
											.onRequestFinishedWithErrors(
													requestType, response,
													interceptErrorMessage);
								} else {
									((BaseFragmentActivity) currActivity)
											.displayGeneralDialog(errorMessage,
													"OK");
									// A non-intercepted error shows the first server error in the
									// dialog but passes baseResponse.getMessage() to the listener,
									// so the two texts can differ.
									if (requestListener != null) {
										requestListener
												.onRequestFinishedWithErrors(
														requestType, response,
														baseResponse
																.getMessage());
									}
								}
							}
						} else {
							CADMLog.i(LOG_TAG,
									"Success in getting Response => "
											+ response.toString());

							// Through the wrapper, this stores the response in the cache before
							// the caller sees it.
							if (requestListener != null) {
								requestListener.onRequestFinished(extraData,
										requestType, response);
							}
						}
					} else {
						// A null response is reported as an unknown error with the fixed text
						// "Unknown error.".
						CADMLog.i(LOG_TAG, "Unknown error.");
						if (requestListener != null) {
							requestListener.onRequestFinishedWithUnknownError(
									requestType, response, "Unknown error.");
						}
					}
				}
			}
		};
		return responseListener;
	}

	/**
	 * Builds the Volley failure callback. The wrapper forwards it without caching, and the timer
	 * already restarted in checkCache stays as it was set.
	 */
	public Response.ErrorListener getErrorListener(final int requestType,
			final RequestListener requestListener) {
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				FragmentActivity currActivity = BaseFragmentActivity.sCurrActivity;
				// Unlike the success path, this needs a current activity; with none, or with its
				// back flag set, neither the dialog nor the listener is triggered.
				if (currActivity != null && !isBackPressed(currActivity)) {
					CADMLog.i(LOG_TAG, "Error in getting Response => "
							+ error.getMessage());
					((BaseFragmentActivity) currActivity)
							.displayGeneralDialog(
									currActivity
											.getResources()
											.getString(
													R.string.error_connection_message),
									"OK");

					if (requestListener != null) {
						requestListener.onRequestConnectionError(requestType,
								error.getMessage());
					}
				}
			}
		};
		return errorListener;
	}

	/**
	 * Reads the public mIsBackPressed flag of the three known activity types; any other activity,
	 * or null, counts as not pressed.
	 */
	private boolean isBackPressed(Activity activity) {
		boolean isBackPressed = false;

		if (activity instanceof OnStartApplicationFragmentActivity) {
			isBackPressed = ((OnStartApplicationFragmentActivity) activity).mIsBackPressed;
		} else if (activity instanceof LoginFragmentActivity) {
			isBackPressed = ((LoginFragmentActivity) activity).mIsBackPressed;
		} else if (activity instanceof MainFragmentActivity) {
			isBackPressed = ((MainFragmentActivity) activity).mIsBackPressed;
		}

		return isBackPressed;
	}
}
