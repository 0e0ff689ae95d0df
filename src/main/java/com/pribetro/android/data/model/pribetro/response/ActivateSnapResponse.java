/*
 * Holds the parsed reply to a snap activation: Gson fills the snap, its numeric id and its points
 * from the JSON keys named in each annotation, on top of whatever BaseResponse carries.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Snap;
import com.pribetro.android.data.model.pribetro.SnapPoints;

public class ActivateSnapResponse extends BaseResponse {

    @SerializedName("snap")
    private Snap mSnap;

    /**
     * Stays 0 when the reply omits "snap_id", since Gson leaves an absent primitive at its
     * default.
     */
    @SerializedName("snap_id")
    private long mSnapId;

    @SerializedName("points")
    private SnapPoints mPoints;

    public Snap getSnap() {
        return mSnap;
    }

    public void setSnap(Snap snap) {
        mSnap = snap;
    }

    public long getSnapId() {
        return mSnapId;
    }

    public void setSnapId(long snapId) {
        mSnapId = snapId;
    }

    public SnapPoints getPoints() {
        return mPoints;
    }

    public void setPoints(SnapPoints points) {
        mPoints = points;
    }
}
