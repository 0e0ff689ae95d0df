package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.User;

/**
 * The answer to login, new_user and the updates of the user's own record: the whole record,
 * api key included.
 */
public class LoginResponse extends BaseResponse {

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
