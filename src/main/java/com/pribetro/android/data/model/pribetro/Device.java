package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a camera a user can name in the profile.
 */
public class Device {

    @SerializedName("device_name")
    private String device_name;

    public String getDevice_name() {
        return device_name;
    }
}
