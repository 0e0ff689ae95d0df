/*
 * Groups a user's snaps into five sections: archived, best, favorites, live and shared. Gson
 * parses each section into its own model object from the key of the same name. Any section missing
 * from the reply stays null, so callers need to check each getter's result before use.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Archived;
import com.pribetro.android.data.model.pribetro.Best;
import com.pribetro.android.data.model.pribetro.Favorites;
import com.pribetro.android.data.model.pribetro.Live;
import com.pribetro.android.data.model.pribetro.Shared;

public class GetMySnapsResponse extends BaseResponse {

    /**
     * The field types decide how Gson parses each nested object, so changing a type changes the
     * shape expected under that key.
     */
    @SerializedName("archived")
    private Archived archived;
    @SerializedName("best")
    private Best best;
    @SerializedName("favorites")
    private Favorites favorites;
    @SerializedName("live")
    private Live live;
    @SerializedName("shared")
    private Shared shared;

    public Archived getArchived() {
        return archived;
    }

    public void setArchived(Archived archived) {
        this.archived = archived;
    }

    public Best getBest() {
        return best;
    }

    public void setBest(Best best) {
        this.best = best;
    }

    public Favorites getFavorites() {
        return favorites;
    }

    public void setFavorites(Favorites favorites) {
        this.favorites = favorites;
    }

    public Live getLive() {
        return live;
    }

    public void setLive(Live live) {
        this.live = live;
    }

    public Shared getShared() {
        return shared;
    }

    public void setShared(Shared shared) {
        this.shared = shared;
    }

}
