/*
 * Holds the id the server assigns to a new snap together with a link string, read from "snap_id"
 * and "link".
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;

public class NewSnapIdResponse extends BaseResponse {

    /**
     * A long, so ids beyond int range parse without overflow.
     */
    @SerializedName("snap_id")
    private long mSnapId;

    @SerializedName("link")
    private String mLink;

    public long getSnapId() {
        return mSnapId;
    }

    public void setSnapId(long snapId) {
        mSnapId = snapId;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
