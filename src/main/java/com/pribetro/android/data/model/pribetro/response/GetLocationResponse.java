/*
 * Holds the child Location list read from the "children" key of a location reply.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Location;

import java.util.List;

public class GetLocationResponse extends BaseResponse {
    @SerializedName("children")
    private List<Location> children;

    public List<Location> getChildren() {
        return children;
    }

    /**
     * Replaces the same children list that getChildren returns.
     */
    public void setLocation(List<Location> children) {
        this.children = children;
    }
}
