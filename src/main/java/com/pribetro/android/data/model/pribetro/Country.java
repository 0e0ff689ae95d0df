package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for the user's standing within a country: points, rank, number of ranked users and
 * the location id. Missing keys leave 0 or null.
 */
public class Country implements Serializable{

    private static final long serialVersionUID = 2679889442625013848L;
	
	@SerializedName("country")
	private String country;
	@SerializedName("user_points")
	private int userPoints;
	@SerializedName("users_count")
	private int usersCount;
	@SerializedName("user_rank")
	private int userRank;
	@SerializedName("location_id")
	private String  location_id;

	/**
	 * 
	 * @return
	 * The country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * 
	 * @param country
	 * The country
	 */
	public void setCountry(String country) {
		this.country = country;
	}
	
	/**
	 * 
	 * @return
	 * 		The locationId
	 * 
	 */
	public String getLocationId() {
		return location_id;
	}
	
	 /**
     * 
     * @param locationId
     *     The locationId
     */
    public void setLocationId(String locationId) {
    	this.location_id = locationId;
    }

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
