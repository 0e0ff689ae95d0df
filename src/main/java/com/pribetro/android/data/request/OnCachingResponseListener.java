/*
 * Callback that hands a request's parsed response and extra data to a cache.
 */
package com.pribetro.android.data.request;

import java.util.Map;

interface OnCachingResponseListener {

	<T> void onCachingResponseReceived(int requestType, T object,
			Map<String, Object> extraData);
}
