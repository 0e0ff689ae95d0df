package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one group of my snaps: the user's best rated snaps.
 */
public class Best {

    @SerializedName("snaps")
    private List<Snap> snaps;

    public List<Snap> getSnaps() {
        return snaps;
    }
}
