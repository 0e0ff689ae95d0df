/*
 * Adds the "devices" list to the fields of BaseResponse; it stays null when the reply lacks that
 * key.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Device;

import java.util.List;

/**
 * The cameras a user can choose from.
 */
public class GetDevicesResponse extends BaseResponse {

    @SerializedName("devices")
    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }
}
