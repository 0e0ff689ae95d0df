/*
 * Holds a friends reply split by network: three Friend lists (facebook, pribetro, twitter), each
 * paired with its own count, plus a visibility value and an error text. Gson fills every field
 * straight from the JSON key in its annotation without calling the setters. Counts are stored as
 * sent rather than computed from list sizes.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Friend;

import java.util.List;

public class GetFriendsResponse extends BaseResponse {

    @SerializedName("facebook")
    private List<Friend> facebook;

    @SerializedName("facebook_count")
    private int facebook_count;

    /**
     * Kept as text, so callers compare string values rather than test a boolean.
     */
    @SerializedName("list_is_public")
    private String list_is_public;

    @SerializedName("pribetro")
    private List<Friend> pribetro;

    @SerializedName("pribetro_count")
    private int pribetro_count;

    @SerializedName("twitter")
    private List<Friend> twitter;

    @SerializedName("twitter_count")
    private int twitter_count;

    /**
     * Null when the reply has no "request_error" key; the getter and setter keep the underscore
     * name, while the JSON mapping depends only on the annotation string.
     */
    @SerializedName("request_error")
    private String request_error;

    public List<Friend> getFacebook() {
        return facebook;
    }

    public void setFacebook(List<Friend> facebook) {
        this.facebook = facebook;
    }

    public int getFacebookCount() {
        return facebook_count;
    }

    public void setFacebookCount(int facebook_count) {
        this.facebook_count = facebook_count;
    }

    public String getListIsPublic() {
        return list_is_public;
    }

    public void setListIsPublic(String list_is_public) {
        this.list_is_public = list_is_public;
    }

    public List<Friend> getPribetro() {
        return pribetro;
    }

    public void setPribetro(List<Friend> pribetro) {
        this.pribetro = pribetro;
    }

    public int getPribetroCount() {
        return pribetro_count;
    }

    public void setPribetroCount(int pribetro_count) {
        this.pribetro_count = pribetro_count;
    }

    public List<Friend> getTwitter() {
        return twitter;
    }

    public void setTwitter(List<Friend> twitter) {
        this.twitter = twitter;
    }

    public int getTwitterCount() {
        return twitter_count;
    }

    public void setTwitterCount(int twitter_count) {
        this.twitter_count = twitter_count;
    }

    public String getRequest_error() {
        return request_error;
    }

    public void setRequest_error(String request_error) {
        this.request_error = request_error;
    }
}
