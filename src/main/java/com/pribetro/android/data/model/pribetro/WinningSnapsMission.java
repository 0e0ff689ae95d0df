package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.local.Mission;

import java.util.List;

/**
 * Gson model of an ended mission with its winning snaps.
 */
public class WinningSnapsMission {

    @SerializedName("mission")
    private Mission mission;
    @SerializedName("snaps")
    private List<Snap> snaps;

    public Mission getMission() {
        return mission;
    }

    public List<Snap> getSnaps() {
        return snaps;
    }
}
