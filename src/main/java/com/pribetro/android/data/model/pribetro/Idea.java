/*
 * Holds one idea or mission entry read by Gson, with nested User and IdeasViewer objects and an
 * average rating. Two fields, idea_type and local_rating, carry no @SerializedName. Gson matches
 * them only to keys spelled exactly like the field names; otherwise they stay null and 0 until
 * their setters assign them. Accessors pass values through without checks.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

public class Idea {
	
	/**
	 * If Gson reads this type, it matches a JSON string to a constant by name, so only "Mission"
	 * or "Idea" map and any other text gives null.
	 */
	public enum IdeaType {
		Mission,
		Idea
	}

	@SerializedName("mission_id")
	private String  mission_id;
	
	@SerializedName("title")
	private String title;
	
	@SerializedName("flagged")
	private String flagged;
	
	@SerializedName("created_date")
	private String created_date;
	
	@SerializedName("updated_date")
	private String updated_date;
	
	/**
	 * Category id and name arrive as separate strings and are not checked against each other.
	 */
	@SerializedName("primary_category_id")
	private String primary_category_id;
	
	@SerializedName("primary_category_name")
	private String primary_category_name;
	
	@SerializedName("user")
	private User user;
	
	@SerializedName("viewer")
	private IdeasViewer viewer;
	
	/**
	 * A missing key leaves 0.0, which cannot be told apart from a real average of zero.
	 */
	@SerializedName("average_rating")
	private double average_rating;
	
	private IdeaType idea_type;
	
	/**
	 * Plain int with no range check; setLocal_rating stores whatever count it is given, negative
	 * values included.
	 */
	private int local_rating;
	
	public int getLocal_rating() {
		return local_rating;
	}

	public void setLocal_rating(int numOfStars) {
		this.local_rating = numOfStars;
	}

	public String getMissionId() {
		return mission_id;
	}

	public void setMissionId(String mission_id) {
		this.mission_id = mission_id;
	}
	
	public String getTitle() {
            return title;
	}

	public void setTitle(String title) {
            this.title = title;
	}

	public String getFlagged() {
		return flagged;
	}

	public void setFlagged(String flagged) {
		this.flagged = flagged;
	}
	public String getCreatedDate() {
		return created_date;
	}
	public void setCreatedDate(String createdDate) {
		this.created_date = createdDate;
	}

	public String getUpdatedDate() {
		return updated_date;
	}
	public void setUpdatedDate(String updatedDate) {
		this.updated_date = updatedDate;
	}

	
	public String getPrimaryCategoryId() {
		return primary_category_id;
	}
	public void setPrimaryCategoryId(String primaryCategoryId) {
		this.primary_category_id = primaryCategoryId;
	}
	
	public String getPrimaryCategoryName() {
		return primary_category_name;
	}
	public void setPrimaryCategoryName(String primaryCategoryName) {
		this.primary_category_name = primaryCategoryName;
	}
	
	public User getUser() {
		return user;
	}

	
	public void setUser(User user) {
		this.user = user;
	}
	public IdeasViewer getViewer() {
		return viewer;
	}
	public void setViewer(IdeasViewer viewer) {
		this.viewer = viewer;
	}
	
	public double getAverageRating() {
		return average_rating;
	}
	public void setAverageRating(double averageRating) {
		this.average_rating = averageRating;
	}
	public IdeaType getIdeaType() {
		return idea_type;
	}
	public void setIdeaType(IdeaType idea_type) {
		this.idea_type = idea_type;
	}
	
	

}
