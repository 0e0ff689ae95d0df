package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * What every web-service response carries: the status ("OK" or "ERROR"), the error texts and a
 * message.
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("status_code")
    private String statusCode;

    @SerializedName("error_stack")
    private List<String> errorStack;

    @SerializedName("message")
    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    public List<String> getErrorStack() {
        return errorStack;
    }

    public String getMessage() {
        return message;
    }
}
