package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a mission the user won or placed in: its category, title, end date and rank.
 */
public class Win implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("category_name")
    private String category_name;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("mission_title")
    private String mission_title;
    @SerializedName("rank")
    private String rank;

    public String getCategory_name() {
        return category_name;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getMission_title() {
        return mission_title;
    }

    public String getRank() {
        return rank;
    }
}
