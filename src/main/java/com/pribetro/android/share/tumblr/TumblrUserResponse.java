/*
 * Gson holder whose single field maps the JSON "user" object onto a TumblrUser.
 */
package com.pribetro.android.share.tumblr;

import com.google.gson.annotations.SerializedName;

public class TumblrUserResponse {
    @SerializedName("user")
    private TumblrUser mUser;

    public TumblrUser getUser() {
        return mUser;
    }

    public void setUser(TumblrUser mUser) {
        this.mUser = mUser;
    }
}
