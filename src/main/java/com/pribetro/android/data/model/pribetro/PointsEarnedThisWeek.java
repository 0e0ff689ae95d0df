package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for the user's points, rank and ranked-user count for this week. A missing key leaves
 * 0.
 */
public class PointsEarnedThisWeek implements Serializable {

    /**
     * Pinned serialVersionUID. Changing it breaks reading previously serialized objects of this
     * class.
     */
    private static final long serialVersionUID = 5729629483844690879L;

	@SerializedName("user_points")
	private int userPoints;
	@SerializedName("users_count")
	private int usersCount;
	@SerializedName("user_rank")
	private int userRank;

	/**
	 * 
	 * @return
	 * The userPoints
	 */
	public int getUserPoints() {
		return userPoints;
	}

	/**
	 * 
	 * @param userPoints
	 * The user_points
	 */
	public void setUserPoints(int userPoints) {
		this.userPoints = userPoints;
	}

	/**
	 * 
	 * @return
	 * The usersCount
	 */
	public int getUsersCount() {
		return usersCount;
	}

	/**
	 * 
	 * @param usersCount
	 * The users_count
	 */
	public void setUsersCount(int usersCount) {
		this.usersCount = usersCount;
	}

	/**
	 * 
	 * @return
	 * The userRank
	 */
	public int getUserRank() {
		return userRank;
	}

	/**
	 * 
	 * @param userRank
	 * The user_rank
	 */
	public void setUserRank(int userRank) {
		this.userRank = userRank;
	}

}
