package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.local.Mission;

import java.util.List;

/**
 * The missions open now, in the order the missions spinner shows them.
 */
public class GetCurrentMissionsResponse extends BaseResponse {

    @SerializedName("missions")
    private List<Mission> missions;

    public List<Mission> getMissions() {
        return missions;
    }
}
