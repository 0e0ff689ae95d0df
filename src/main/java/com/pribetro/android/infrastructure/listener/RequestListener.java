/*
 * Callback contract for request outcomes, split into success, reported errors, unknown errors and
 * connection failures, each tagged with an integer request type.
 */
package com.pribetro.android.infrastructure.listener;

import java.util.EventListener;
import java.util.Map;

public interface RequestListener extends EventListener {
    <T> void onRequestFinished(Map<String, Object> extraData, int requestType, T responseObject);

    <T> void onRequestFinishedWithErrors(int requestType, T responseObject, String message);

    <T> void onRequestFinishedWithUnknownError(int requestType, T responseObject, String message);

    void onRequestConnectionError(int requestType, String message);
}
