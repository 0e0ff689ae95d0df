package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Snap;

import java.util.List;

/**
 * The snaps that match a search, newest first.
 */
public class SearchSnapsResponse extends BaseResponse {

    @SerializedName("snaps")
    private List<Snap> snaps;

    public List<Snap> getSnaps() {
        return snaps;
    }
}
