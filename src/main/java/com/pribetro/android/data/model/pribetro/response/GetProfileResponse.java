/*
 * Holds a profile reply: the User, their wins list, a category list, and Ranks and Stats objects,
 * each with a count from its own "_count" key. It is Serializable, so a whole reply can pass
 * through Java serialization. That works only if every nested model type is serializable too.
 */
package com.pribetro.android.data.model.pribetro.response;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.data.model.pribetro.Category;
import com.pribetro.android.data.model.pribetro.Ranks;
import com.pribetro.android.data.model.pribetro.Stats;
import com.pribetro.android.data.model.pribetro.User;
import com.pribetro.android.data.model.pribetro.Win;

import java.io.Serializable;
import java.util.List;

public class GetProfileResponse extends BaseResponse implements Serializable{

    /**
     * Changing this value makes previously serialized replies fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 858960453774248400L;

	@SerializedName("user")
	private User user;
	/**
	 * The field name is camel case while the key is "wins_count"; the annotation alone decides the
	 * match, so renaming the field does not affect parsing.
	 */
	@SerializedName("wins_count")
	private int winsCount;
	@SerializedName("wins")
	private List<Win> wins;
    @SerializedName("categories_count")
    private int categories_count;
    @SerializedName("categories")
    private List<Category> categories;
    /**
     * Ranks and stats are single objects, yet each still has its own count; both counts are kept
     * as received and not derived from the objects.
     */
    @SerializedName("ranks_count")
    private int ranks_count;
    @SerializedName("ranks")
    private Ranks ranks;
    @SerializedName("stats_count")
    private int stats_count;
    @SerializedName("stats")
    private Stats stats;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getWinsCount() {
		return winsCount;
	}

	public void setWinsCount(int winsCount) {
		this.winsCount = winsCount;
	}

	public List<Win> getWins() {
		return wins;
	}

	public void setWins(List<Win> wins) {
		this.wins = wins;
	}

    public int getCategories_count() { return categories_count; }

    public void setCategories_count(int categories_count) {this.categories_count = categories_count;}

    public List<Category> getCategories() {return categories;}

    public void setCategories(List<Category> categories) {this.categories = categories;}

    public int getRanks_count() {return ranks_count;}

    public void setRanks_count(int ranks_count) {this.ranks_count = ranks_count;}

    public Ranks getRanks() {return ranks;}

    public void setRanks(Ranks ranks) { this.ranks = ranks; }

    public int getStats_count() {return stats_count;}

    public void setStats_count(int stats_count) {this.stats_count = stats_count;}

    public Stats getStats() {return stats;}

    public void setStats(Stats stats){ this.stats = stats; }
}
