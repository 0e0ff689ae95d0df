/*
 * Sends a Volley POST whose body and content type come from an Apache HttpEntity, and turns the
 * JSON reply into an instance of clazz with Gson. Volley reads the headers, content type and body
 * from this request while sending, then passes the parsed object to deliverResponse.
 */
package com.pribetro.android.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pribetro.android.infrastructure.utils.CADMLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;

public class MultipartRequest<T> extends Request<T>
{

	private static final String TAG = "MultipartRequest";
	private final Gson gson            = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final HttpEntity		httpEntity;

	private final Response.Listener<T> listener;

	public MultipartRequest(Class<T> clazz, String url, HttpEntity httpEntity, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		super(Request.Method.POST, url, errorListener);
		this.httpEntity = httpEntity;
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		// Given headers replace Volley's defaults entirely rather than being merged; null falls
		// back to the defaults.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response)
	{
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			// Decodes with the charset from the response headers, then maps the JSON onto clazz;
			// cache data comes from the same headers, and encoding or syntax errors become a
			// ParseError.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			CADMLog.i( TAG, "Resposne: "+json);
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (UnsupportedEncodingException e)
		{
			return Response.error(new ParseError(e));
		}
		catch (JsonSyntaxException e)
		{
			return Response.error(new ParseError(e));
		}
	}
	
	@Override
	public String getBodyContentType()
	{
		return httpEntity.getContentType().getValue();
	}


	@Override
	public byte[] getBody() throws AuthFailureError
	{

		// Serialises the whole entity into memory; after an IOException or OutOfMemoryError the
		// error is logged and null is returned as the body.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			httpEntity.writeTo(bos);
			return bos.toByteArray();
		}
		catch (IOException e)
		{
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		catch (OutOfMemoryError e)
		{
			VolleyLog.e("OutOfMemory exception writing to output");
			e.printStackTrace();
		}
		finally
		{
			try
			{
				bos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

}
