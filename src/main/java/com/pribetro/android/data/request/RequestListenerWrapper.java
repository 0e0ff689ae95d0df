/*
 * Sits between RequestManager and a caller's RequestListener. A successful response goes first to
 * the caching callback and then to the caller, while the three error callbacks reach only the
 * caller. The flag fixed at construction tells performRequest whether to replay a stored response
 * instead of sending a request. Either listener may be null, and its calls are then skipped.
 */
package com.pribetro.android.data.request;

import com.pribetro.android.infrastructure.listener.RequestListener;

import java.util.Map;

class RequestListenerWrapper implements RequestListener {

	private final boolean mIsCached;
	private final RequestListener mOriginalRequestListener;
	private final OnCachingResponseListener mCachingListener;

	public RequestListenerWrapper(RequestListener originalRequestListener,
			OnCachingResponseListener cachingListener, boolean isCached) {
		mOriginalRequestListener = originalRequestListener;
		mCachingListener = cachingListener;
		mIsCached = isCached;
	}

	@Override
	public <T> void onRequestFinished(Map<String, Object> extraData,
			int requestType, T object) {
		// The cache is fed before the caller is told, so a caller that asks again for the same
		// type from inside its callback already finds the new entry.
		if (mCachingListener != null) {
			mCachingListener.onCachingResponseReceived(requestType, object,
					extraData);
		}
		if (mOriginalRequestListener != null) {
			mOriginalRequestListener.onRequestFinished(extraData, requestType,
					object);
		}
	}

	@Override
	public <T> void onRequestFinishedWithErrors(int requestType, T object,
			String errorMessage) {
		if (mOriginalRequestListener != null) {
			mOriginalRequestListener.onRequestFinishedWithErrors(requestType,
					object, errorMessage);
		}
	}

	@Override
	public <T> void onRequestFinishedWithUnknownError(int requestType,
			T object, String errorMessage) {
		if (mOriginalRequestListener != null) {
			mOriginalRequestListener.onRequestFinishedWithUnknownError(
					requestType, object, errorMessage);
		}
	}

	@Override
	public void onRequestConnectionError(int requestType, String errorMessage) {
		if (mOriginalRequestListener != null) {
			mOriginalRequestListener.onRequestConnectionError(requestType,
					errorMessage);
		}
	}

	/**
	 * Replays a stored response to the caller only, bypassing the caching callback so the stored
	 * entry is not rewritten.
	 */
	public final <T> void toggleDelivery(final Map<String, Object> extraData,
			final int requestType, T cachedResponse) {
		System.err.println("Toggle delivery called for: " + requestType);
		if (mOriginalRequestListener != null) {
			mOriginalRequestListener.onRequestFinished(extraData, requestType,
					cachedResponse);
		}
	}

	public final boolean isCached() {
		return mIsCached;
	}

}
