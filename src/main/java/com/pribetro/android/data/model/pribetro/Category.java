/*
 * Holds one category's ranking entry as Gson reads it from JSON, each field bound by
 * @SerializedName to a snake_case key, and implements Serializable so instances can go through
 * Java serialization. It has only plain getters and setters with no checks, so a key missing from
 * the JSON leaves the ints at 0 and the strings at null.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable
{

	/**
	 * Fixed version id: serialized instances stay readable only while this constant is unchanged,
	 * and changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 8615578506284003558L;
	
	@SerializedName("category_id")
	private int category_id;
	@SerializedName("users_count")
	private int users_count;
	@SerializedName("user_points")
	private int user_points;	
	@SerializedName("user_rank")
	private int user_rank;	
	@SerializedName("category_name")
	private String category_name;	
	@SerializedName("name")
	private String name;
	
	
	public int getCategory_id() {
		return category_id;
	}


	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getUsers_count() {
		return users_count;
	}
	
	public void setUsers_count(int users_count) {
		this.users_count = users_count;
	}
	
	public int getUser_points() {
		return user_points;
	}
	
	public void setUser_points(int user_points) {
		this.user_points = user_points;
	}
	
	public int getUser_rank() {
		return user_rank;
	}
	
	public void setUser_rank(int user_rank) {
		this.user_rank = user_rank;
	}
	
	public String getCategory_name() {
		return category_name;
	}
	
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
