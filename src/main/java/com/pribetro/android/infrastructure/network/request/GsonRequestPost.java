/*
 * Volley request that sends a caller-supplied body with a caller-supplied content type and turns
 * the response into an object of a given class with Gson. Headers fall back to Volley's defaults
 * when none are passed. Successes go to the given listener, and parse failures become ParseError
 * results routed to the error listener.
 */
package com.pribetro.android.infrastructure.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pribetro.android.infrastructure.utils.CADMLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequestPost<T> extends Request<T> {

    private static final String LOG_TAG = GsonRequestPost.class.getSimpleName();

    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final String mBodyHeader;
    private final byte[] mPostBody;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> mListener;

    /**
     * Make a POST request and return a parsed object from JSON.
     *
     * @param url    URL of the request to make
     * @param clazz  Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     */
    public GsonRequestPost(int method, String url, Class<T> clazz, Map<String, String> headers, String bodyHeader,
                           byte[] postBody, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        mClazz = clazz;
        mHeaders = headers;
        mBodyHeader = bodyHeader;
        mPostBody = postBody;
        mListener = listener;

        // Ten-second timeout, one retry and a backoff multiplier of 1.0; Volley grows the timeout
        // by itself times the multiplier, so the retry waits 20 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(10000, 1, 1.0f);
        setRetryPolicy(policy);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map means no custom headers, and Volley's base implementation then supplies its
        // default empty map.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return mBodyHeader;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mPostBody;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsedResponse = null;
        try {
            // Decodes using the charset named in the response Content-Type header, which Volley's
            // parser defaults to ISO-8859-1 when it is absent.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            CADMLog.i(LOG_TAG, "Resposne: " + json);
            T parsed = mGson.fromJson(json, mClazz);
            // Cache metadata comes from the response headers, so Volley can store the parsed
            // result under its own cache rules.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            parsedResponse = Response.success(parsed, cacheEntry);
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            parsedResponse = Response.error(new ParseError(e));
        }
        return parsedResponse;
    }
}
