package com.pribetro.android.infrastructure.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pribetro.android.infrastructure.utils.CADMLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request without a body (GET or DELETE) that parses the JSON reply into mClazz with Gson.
 */
public class GsonRequestGet<T> extends Request<T> {

    private static final String LOG_TAG = GsonRequestGet.class.getSimpleName();

    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> mListener;

    public GsonRequestGet(int method, String url, Class<T> clazz, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        mClazz = clazz;
        mHeaders = headers;
        mListener = listener;

        // The same timeout and retry as GsonRequestPost.
        setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            CADMLog.i(LOG_TAG, "Response: " + json);
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
