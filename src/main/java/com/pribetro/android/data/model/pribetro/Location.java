package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a place in the location tree: a region ("administrative_area_level_1") or a city
 * ("locality").
 */
public class Location {

    @SerializedName("location_id")
    private String locationId;
    @SerializedName("name")
    private String name;
    @SerializedName("place_type")
    private String placeType;

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getPlaceType() {
        return placeType;
    }
}
