package com.pribetro.android.share.tumblr;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POJO class for JSON tumblr user part
 */
public class TumblrUser {
    // number of blogs this user is following
    @SerializedName("following")
    private int mFollowing;
    @SerializedName("default_post_format")
    private String mDefaultPostFormat;
    // the user's tumblr short name
    @SerializedName("name")
    private String mName;
    // the total count of the user's likes
    @SerializedName("likes")
    private int mLikes;
    // a list of blogs that the user has (if any)
    @SerializedName("blogs")
    private List<TumblrBlogs> mBlogsList;

    public int getFollowing() {
        return mFollowing;
    }

    public void setFollowing(int mFollowing) {
        this.mFollowing = mFollowing;
    }

    public String getDefaultPostFormat() {
        return mDefaultPostFormat;
    }

    public void setDefaultPostFormat(String mDefaultPostFormat) {
        this.mDefaultPostFormat = mDefaultPostFormat;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getLikes() {
        return mLikes;
    }

    public void setLikes(int mLikes) {
        this.mLikes = mLikes;
    }

    public List<TumblrBlogs> getBlogsList() {
        return mBlogsList;
    }

    public void setBlogsList(List<TumblrBlogs> mBlogs) {
        this.mBlogsList = mBlogs;
    }
}
