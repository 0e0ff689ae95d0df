/*
 * Shared string constants for URL scheme names and JSON content types; the class is never
 * instantiated.
 */
package com.pribetro.android.infrastructure.config;

public class NetworkConfig {

    // protocols
    public static final String PROTOCOL_HTTP = "HTTP";
    /**
     * Compared case-insensitively against URL.getProtocol() in MultipartRequest to choose the
     * connection type.
     */
    public static final String PROTOCOL_HTTPS = "HTTPS";

    // content type
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_APPLICATION_JSON_UTF_8 = "application/json; charset=utf-8";

    /**
     * Hidden constructor to disable class instantiation.
     */
    private NetworkConfig() {
    }
}
