package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one group of my snaps: the snaps the user loved.
 */
public class Favorites {

    @SerializedName("snaps")
    private List<Snap> snaps;

    public List<Snap> getSnaps() {
        return snaps;
    }
}
