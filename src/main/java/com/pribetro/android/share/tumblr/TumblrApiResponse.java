/*
 * Generic Gson envelope for Tumblr API replies: the "meta" object maps to TumblrMeta, and the
 * "response" object maps to the type argument T chosen per endpoint.
 */
package com.pribetro.android.share.tumblr;

import com.google.gson.annotations.SerializedName;

public class TumblrApiResponse<T> {
    @SerializedName("meta")
    private TumblrMeta mMeta;

    @SerializedName("response")
    private T mResponse;

    public TumblrMeta getMeta() {
        return mMeta;
    }

    public void setMeta(TumblrMeta mMeta) {
        this.mMeta = mMeta;
    }

    public T getResponse() {
        return mResponse;
    }

    public void setResponse(T mResponse) {
        this.mResponse = mResponse;
    }
}
