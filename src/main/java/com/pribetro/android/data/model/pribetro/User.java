/*
 * Holds a player record as Gson fills it from the annotated JSON keys. Most values, including the
 * average score, skill level and notification rank, are kept as the raw strings the server sent;
 * only the follow flags and snap count are ints. Just the friends-list setting, notification
 * preferences and followed flag have setters, so these are the only fields the app can change on a
 * parsed record. It is Serializable, so a whole record can go through Java serialization.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a player. The logged-in user's own record also carries the api key, e-mail and
 * notification settings; another user's record carries the follow flags relative to the viewer.
 */
public class User implements Serializable {

    /**
     * Fixed, so a record serialized earlier still reads back after the field list changes.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("user_id")
    private String userId;
    @SerializedName("api_key")
    private String apiKey;
    @SerializedName("username")
    private String username;
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("avatar_url_m")
    private String avatarUrlM;
    @SerializedName("avatar_url_l")
    private String avatarUrlL;
    @SerializedName("avatar_url_xl")
    private String avatarUrlXL;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("state_id")
    private String stateId;
    @SerializedName("country")
    private String country;
    @SerializedName("country_id")
    private String countryId;
    @SerializedName("location_id")
    private String locationId;
    @SerializedName("location_name")
    private String locationName;
    @SerializedName("activities")
    private String activities;
    @SerializedName("busy_doing")
    private String busyDoing;
    @SerializedName("motto")
    private String motto;
    @SerializedName("tags")
    private String tags;
    @SerializedName("devices")
    private String devices;
    @SerializedName("skill_level")
    private String skillLevel;
    /**
     * Kept as text; a caller that needs a number must parse it and handle an empty or missing
     * value.
     */
    @SerializedName("score_avg_career")
    private String scoreAvgCareer;
    @SerializedName("created_date")
    private String createdDate;
    /**
     * A string, not a boolean; setFriendsListPublic stores whatever text it is given without
     * checking it.
     */
    @SerializedName("friends_list_public")
    private String friendsListPublic;
    @SerializedName("notification_minimum_rank")
    private String notificationMinimumRank;
    /** A JSON array written as text, e.g. "[\"mission_wins\"]". */
    @SerializedName("notification_prefs")
    private String notificationPrefs;
    /**
     * Ints used as flags; when a key is missing Gson leaves them at 0, the same as a sent 0.
     */
    @SerializedName("following_me")
    private int followingMe;
    @SerializedName("followed_user")
    private int followedUser;
    /**
     * Zero when the key is absent, so a 0 here does not prove the player has no snaps.
     */
    @SerializedName("total_snaps")
    private int totalSnaps;

    public String getUserId() {
        return userId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatarUrlM() {
        return avatarUrlM;
    }

    public String getAvatarUrlL() {
        return avatarUrlL;
    }

    public String getAvatarUrlXL() {
        return avatarUrlXL;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getStateId() {
        return stateId;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getActivities() {
        return activities;
    }

    public String getBusyDoing() {
        return busyDoing;
    }

    public String getMotto() {
        return motto;
    }

    public String getTags() {
        return tags;
    }

    public String getDevices() {
        return devices;
    }

    public String getSkillLevel() {
        return skillLevel;
    }

    public String getScoreAvgCareer() {
        return scoreAvgCareer;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getFriendsListPublic() {
        return friendsListPublic;
    }

    public void setFriendsListPublic(String friendsListPublic) {
        this.friendsListPublic = friendsListPublic;
    }

    public String getNotificationMinimumRank() {
        return notificationMinimumRank;
    }

    public String getNotificationPrefs() {
        return notificationPrefs;
    }

    /**
     * Stored as given with no check, so the value must keep the JSON-array text form that the
     * field holds.
     */
    public void setNotificationPrefs(String notificationPrefs) {
        this.notificationPrefs = notificationPrefs;
    }

    public int getFollowingMe() {
        return followingMe;
    }

    public int getFollowedUser() {
        return followedUser;
    }

    /**
     * Changes the flag only in this object; nothing here tells the server.
     */
    public void setFollowedUser(int followedUser) {
        this.followedUser = followedUser;
    }

    public int getTotalSnaps() {
        return totalSnaps;
    }
}
