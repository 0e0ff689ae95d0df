package com.pribetro.android.infrastructure.network.request;

import com.android.volley.Response;

import java.util.Map;

/**
 * Volley request without a body (GET or DELETE) that parses the JSON reply into the given class
 * with Gson, as GsonRequestPost does.
 */
public class GsonRequestGet<T> extends GsonRequestPost<T> {

    public GsonRequestGet(int method, String url, Class<T> clazz, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, headers, null, null, listener, errorListener);
    }
}
