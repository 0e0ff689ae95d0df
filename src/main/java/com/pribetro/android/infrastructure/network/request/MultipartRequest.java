/*
 * Uploads one local file as a multipart/form-data POST over HttpURLConnection and parses the text
 * reply into an object of the request's class with Gson. The constructor copies URL, query string,
 * request type and target class from a Request and must run before performMultipartRequest, which
 * streams the file and returns the reply body. parseResponse is a separate step the caller applies
 * to that string. Non-200 status codes and messages are kept in fields for the caller to read
 * afterwards.
 */
package com.pribetro.android.infrastructure.network.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pribetro.android.infrastructure.config.NetworkConfig;
import com.pribetro.android.infrastructure.request.Request;
import com.pribetro.android.infrastructure.utils.CADMLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.SAXParseException;

public class MultipartRequest<T> {

    private static final String LOG_TAG = MultipartRequest.class.getSimpleName();
    private final Gson mGson = new Gson();
    /**
     * Set only when the server answers with a status other than 200; it stays 0 otherwise.
     */
    private int mResponseCode;
    private String mResponseMessage;

    private int mRequestType;

    private Class<T> mClazz;

    private String mUrlParams;

    private String mFullFileName;

    private String mFullUrlValue;

    public MultipartRequest(Request request, String fullFileName) {
        buildRequestData(request, fullFileName);
    }

    private void buildRequestData(Request request, String fullFileName) {

        mRequestType = request.getRequestType();
        mFullUrlValue = request.getUrl();
        mUrlParams = request.getUrlParams();
        mClazz = request.getClazz();

        mFullFileName = fullFileName;

        // A null or empty mUrlParams leaves the URL unchanged, while "a=1" appends "?a=1".
        if (mUrlParams != null && mUrlParams.length() > 0) {
            mFullUrlValue += "?" + mUrlParams;
        }
    }

    /**
     * Returns null when the string is not valid JSON for mClazz, logging the error rather than
     * throwing it; a null or empty string also yields null.
     */
    public T parseResponse(String response) throws IOException, SAXParseException {

        T parsed = null;
        try {

            CADMLog.i(LOG_TAG, "Resposne: " + response);
            parsed = mGson.fromJson(response, mClazz);
            return parsed;
        } catch (JsonSyntaxException e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        }
        return parsed;
    }

    /**
     * Returns the reply body on status 200 with each &amp; turned into &. It returns null on any
     * other status, on a connection failure, or on any other exception, which is logged.
     */
    public String performMultipartRequest() throws IOException {

        final String CRLF = "\r\n";
        final String TWO_HYPHENS = "--";
        // The same boundary string appears in the Content-Type header and frames the single part
        // in the body.
        final String BOUNDARY = "*****";
        final int MAX_BUFFER_SIZE = 1024 * 1024;

        Log.d("HTTPsss", "onSendImage started.");
        HttpURLConnection httpUrlConnection = null;
        FileInputStream fileInputStream = null;
        DataOutputStream out = null;
        String response = null;
        try {
            // open the file to upload
            fileInputStream = new FileInputStream(new File(mFullFileName));

            URL url = new URL(mFullUrlValue);

            // Open a HTTP connection to the URL
            httpUrlConnection = openConnectionByProtocol(url);

            // Allow Inputs
            httpUrlConnection.setDoInput(true);
            // Allow Outputs
            httpUrlConnection.setDoOutput(true);
            // Don't use a cached copy.
            httpUrlConnection.setUseCaches(false);
            // Use a post method.
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

            // Chunked mode sends the body in pieces of up to 1 MiB without needing its total
            // length up front.
            httpUrlConnection.setChunkedStreamingMode(MAX_BUFFER_SIZE);
            out = new DataOutputStream(httpUrlConnection.getOutputStream());

            // Part layout is the opening boundary, a Content-Disposition naming the field
            // uploadedfile with the full path as filename, a blank line, then the raw file bytes.
            out.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
            out.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
                    + mFullFileName + "\"" + CRLF);
            out.writeBytes(CRLF);

            int bytesAvailable = fileInputStream.available();
            int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // Each pass reads at most 1 MiB, capped by what available() reports, and the loop ends
            // once a read yields zero bytes or end of file.
            while (bytesRead > 0) {
                out.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            // The closing delimiter carries two trailing hyphens, marking the end of the multipart
            // body.
            out.writeBytes(CRLF);
            out.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);

            if (httpUrlConnection.getResponseCode() == 200) {
                InputStream in = httpUrlConnection.getInputStream();
                StringBuffer b = new StringBuffer();
                int ch;
                // Each byte read becomes one char in the buffer, up to the end of the stream.
                while ((ch = in.read()) != -1) {
                    b.append((char) ch);
                }
                // replace &amp; with &
                response = b.toString();
                response = response.replace("&amp;", "&");
                System.out.println("Response: " + response + "");

            } else {
                setResponseCode(httpUrlConnection.getResponseCode());
                setResponseMessage(httpUrlConnection.getResponseMessage());
            }
        } catch (ConnectException ce) {
            // A refused connection leaves the result null without logging.
            response = null;
        } catch (Exception e) {
            CADMLog.e(LOG_TAG, e.getMessage());
        } finally {

            // Runs on every path to disconnect and to close the file and output streams.
            closeConnection(httpUrlConnection);
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        }

        CADMLog.d("HTTPsss", "onSendImage ended.");
        return response;
    }

    /**
     * Returns null for schemes other than http or https, such as ftp; the caller's first setter
     * call on it then throws, and the upload ends with a null result.
     */
    private HttpURLConnection openConnectionByProtocol(URL url) {
        HttpURLConnection urlConnection = null;
        try {
            if (url.getProtocol().equalsIgnoreCase(NetworkConfig.PROTOCOL_HTTP)) {
                urlConnection = (HttpURLConnection) url.openConnection();
            } else if (url.getProtocol().equalsIgnoreCase(NetworkConfig.PROTOCOL_HTTPS)) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            }
        } catch (Exception e) {
            ProtocolException protocolException = new ProtocolException("Only http and https protocols are supported.");
        }

        return urlConnection;
    }

    public void closeConnection(HttpURLConnection urlConnection) {

        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int mResponseCode) {
        this.mResponseCode = mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public void setResponseMessage(String mResponseMessage) {
        this.mResponseMessage = mResponseMessage;
    }

}
