package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of what the requesting user did with an idea: the rating given ("" or "1" to "5")
 * and whether it was flagged.
 */
public class IdeasViewer implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("rating")
    private String rating;
    @SerializedName("flag")
    private int flag;

    public String getRating() {
        return rating;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
