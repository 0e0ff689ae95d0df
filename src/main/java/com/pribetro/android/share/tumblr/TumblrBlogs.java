package com.pribetro.android.share.tumblr;

import com.google.gson.annotations.SerializedName;

/**
 * POJO class for one blog of a tumblr user
 */
public class TumblrBlogs {
    // the blog's short name
    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }
}
