// Stand-in for the Gigya socialize SDK (a sign-in service that is not rebuilt here): the answer to a call.
package com.gigya.socialize;

public class GSResponse {

    private final int mErrorCode;
    private final String mErrorMessage;
    private final GSObject mData;

    public GSResponse(int errorCode, String errorMessage, GSObject data) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mData = data;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public GSObject getData() {
        return mData;
    }
}
