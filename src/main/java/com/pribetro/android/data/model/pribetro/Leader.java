/*
 * Holds one board row as Gson fills it from the annotated JSON keys. Most fields have setters, so
 * the app can change a row after parsing. The class is Serializable, so a whole row can go through
 * Java serialization.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one row of the leaders or winners board. isViewer is set by the app, never by the
 * server, to mark the user's own row.
 */
public class Leader implements Serializable {

    /**
     * Fixed, so a row serialized earlier still reads back after fields are added or removed; a
     * computed id would change along with the class.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("user_id")
    private String userId;
    @SerializedName("username")
    private String username;
    @SerializedName("avatar_url_m")
    private String avatar_url_m;
    @SerializedName("location_name")
    private String locationName;
    @SerializedName("state")
    private String state;
    @SerializedName("country")
    private String country;
    /**
     * Read as a number; when the key is absent Gson leaves it at 0, so a 0 here can mean no rank
     * was sent.
     */
    @SerializedName("rank")
    private int rank;
    /**
     * Carries no annotation and starts false after parsing until setIsViewer is called; it is read
     * through getIsViewer, not isViewer.
     */
    private boolean isViewer;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar_url_m() {
        return avatar_url_m;
    }

    public void setAvatar_url_m(String avatar_url_m) {
        this.avatar_url_m = avatar_url_m;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean getIsViewer() {
        return isViewer;
    }

    public void setIsViewer(boolean isViewer) {
        this.isViewer = isViewer;
    }
}
