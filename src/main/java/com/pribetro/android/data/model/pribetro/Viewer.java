package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of what the requesting user did with a snap or a comment: the rating given ("" when
 * none), the love and flag flags, the networks it was shared with ("" when none) and the vote on
 * a comment (1, -1 or 0).
 */
public class Viewer implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("rating")
    private String rating;
    @SerializedName("favorite")
    private int favorite;
    @SerializedName("flag")
    private int flag;
    @SerializedName("shared_with")
    private String shared_with;
    @SerializedName("comment_rating")
    private int comment_rating;

    public String getRating() {
        return rating;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getFlag() {
        return flag;
    }

    public String getShared_with() {
        return shared_with;
    }

    public int getComment_rating() {
        return comment_rating;
    }

    public void setComment_rating(int comment_rating) {
        this.comment_rating = comment_rating;
    }
}
