package com.pribetro.android.infrastructure.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.pribetro.android.infrastructure.utils.CADMLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Represents a http request to be sent.
 */
public final class Request<T> {
	/**
	 * Tag taken from the class name, so log lines read "Request".
	 */
	private final static String LOG_TAG = Request.class.getSimpleName();

	/** UTF 8 charset */
	private static final String UTF8_CHARSET = "UTF-8";

	/** request type */
	private int mRequestType = -1;

	/** url */
	private String mUrl;

	/** http method */
	private int mMethod;

	/** headers */
	private Map<String, String> mHeaders;

	/** body header */
	private String mBodyHeader;

	/** posted body */
	private byte[] mPostBody;

	/** data type of the expected result */
	private Class<T> mClazz;

	/**
	 * Stays null when no parameters were given, or when encoding failed partway.
	 */
	private String mUrlParams = null;

	private ArrayList<BasicNameValuePair> mParameterList = null;

	/**
	 * Create an instance of {@link Request}
	 * 
	 * @param requestType
	 * @param url
	 * @param method
	 * @param headers
	 * @param bodyHeader
	 * @param postBody
	 * @param clazz
	 * @param requestParameters
	 */
	public Request(final int requestType, final String url, final int method,
			final Map<String, String> headers, final String bodyHeader,
			final byte[] postBody, final Class<T> clazz,
			final Map<String, String> requestParameters) {

		super();
		mRequestType = requestType;
		mUrl = url;
		mMethod = method;
		mHeaders = headers;
		mBodyHeader = bodyHeader;
		mPostBody = postBody;
		mClazz = clazz;
		// A null or empty map leaves both mParameterList and mUrlParams null, so callers must
		// handle null from their getters.
		if (requestParameters != null && !requestParameters.isEmpty()) {
			buildUrlParametersRequest(requestParameters);
		}
	}

	/**
	 * @return the requestType
	 */
	public int getRequestType() {
		return mRequestType;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * @return the method
	 */
	public int getMethod() {
		return mMethod;
	}

	/**
	 * @return the headers
	 */
	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	/**
	 * @return the bodyHeader
	 */
	public String getBodyHeader() {
		return mBodyHeader;
	}

	/**
	 * @return the postBody
	 */
	public byte[] getPostBody() {
		return mPostBody;
	}

	/**
	 * @return the clazz
	 */
	public Class<T> getClazz() {
		return mClazz;
	}

	/**
	 * @return the mUrlParams
	 */
	public String getUrlParams() {
		return mUrlParams;
	}

	/**
	 * @return the parameterList
	 */
	public ArrayList<BasicNameValuePair> getParameterList() {
		return mParameterList;
	}

	/**
	 * this method log the entire request/query to be processed
	 */
	public void logTheRequest() {
		try {
			if (CADMLog.canLog(Log.DEBUG)) {

				// URL
				CADMLog.d(LOG_TAG, "Request url: " + mUrl);

				// METHOD
				String methodName = "";
				// Volley's GET, POST, PUT and DELETE are named; any other value logs an empty
				// method name.
				switch (mMethod) {
				case Method.GET:

					methodName = "GET";
					break;
				case Method.POST:

					methodName = "POST";
					break;
				case Method.PUT:

					methodName = "PUT";
					break;
				case Method.DELETE:

					methodName = "DELETE";
					break;

				default:
					break;
				}
				CADMLog.d(LOG_TAG, "Method: " + methodName);

				// PARAMS
				if (mParameterList != null && !mParameterList.isEmpty()) {

					CADMLog.d(LOG_TAG, "Parameters:");

					for (int i = 0, size = mParameterList.size(); i < size; i++) {

						BasicNameValuePair p = mParameterList.get(i);
						String msg = "- \"" + p.getName() + "\" = \""
								+ p.getValue() + "\"";
						CADMLog.d(LOG_TAG, msg);
					}
					CADMLog.d(LOG_TAG, "Parameters String: \"" + mUrlParams
							+ "\"");
				}

				// post data (if exists)
				if (mPostBody != null) {

					CADMLog.d(LOG_TAG, "Post data: " + mPostBody);
				}

				// HEADERS
				if (mHeaders != null && !mHeaders.isEmpty()) {

					CADMLog.d(LOG_TAG, "Headers:");

					for (Map.Entry<String, String> entrySet : mHeaders.entrySet()) {

						CADMLog.d(LOG_TAG, "- " + entrySet.getKey() + " = "
								+ entrySet.getValue());
					}

				}
			}
		} catch (Exception e) {
			// Any exception raised while logging is caught here, so logging never fails the
			// request itself.
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * Method allows to build Url params for a request
	 * 
	 * @param requestParams
	 */
	private void buildUrlParametersRequest(
			final Map<String, String> requestParams) {

		try {
			// The list follows the map's iteration order, so the encoded string follows that order
			// too.
			mParameterList = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : requestParams.entrySet()) {
				mParameterList.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));

			}

			// For {"a":"1","b":"2"} the result is "a=1&b=2".
			StringBuilder sb = new StringBuilder();
			if (mParameterList != null && !mParameterList.isEmpty()) {

				for (int i = 0, size = mParameterList.size(); i < size; i++) {

					BasicNameValuePair p = mParameterList.get(i);
					String name = p.getName();
					String value = p.getValue();

					// Entries with a null or empty name are skipped; a null value is encoded as
					// empty, so {"q": null} yields "q=".
					if (!TextUtils.isEmpty(name)) {
						if (value == null) {

							value = "";

						}
						// Names and values are form-encoded as UTF-8, so "a b" becomes "a+b" and
						// "&" becomes "%26".
						sb.append(URLEncoder.encode(name, UTF8_CHARSET));
						sb.append("=");
						sb.append(URLEncoder.encode(value, UTF8_CHARSET));

						// Connect every parameter with the char
						// &only if it's not the last parameter
						if (i < mParameterList.size() - 1) {
							sb.append("&");

						}
					}
				}
				// Assigned only after every pair has been encoded; an UnsupportedEncodingException
				// leaves this null while mParameterList stays filled.
				mUrlParams = sb.toString();

			}
		} catch (UnsupportedEncodingException e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}
}
