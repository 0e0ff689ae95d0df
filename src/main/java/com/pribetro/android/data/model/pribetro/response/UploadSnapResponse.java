/*
 * Holds an upload reply: the Snap and its id, read from "snap" and "snap_id". Unlike the other
 * replies, it does not extend BaseResponse, so none of that class's fields are parsed here.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Snap;

public class UploadSnapResponse {

    @SerializedName("snap")
    private Snap mSnap;

    @SerializedName("snap_id")
    private long mSnapId;

    public long getSnapId() {
        return mSnapId;
    }

    public void setSnapId(long snapId) {
        mSnapId = snapId;
    }

    public Snap getSnap() {
        return mSnap;
    }

    public void setSnap(Snap snap) {
        mSnap = snap;
    }
}
