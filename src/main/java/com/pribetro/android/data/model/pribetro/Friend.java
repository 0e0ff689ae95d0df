/*
 * Describes one friend entry, which Gson fills from JSON or which code builds with the
 * six-argument constructor, and which sorts by first name through compareTo. The relationship
 * fields followed_user, following_me, invited and friend are kept as ints as delivered.
 * socialNetwork has no @SerializedName, so Gson matches it only to a key spelled exactly
 * socialNetwork.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

// Making this comparable directly to compare first name
public class Friend implements Comparable 
{
	/**
	 * Leaves every field null or 0 until setters or Gson fill them.
	 */
	public Friend() { }
	
	/**
	 * Sets only the six given fields; user_id and pic_small_with_logo stay null and the four
	 * relationship ints stay 0.
	 */
	public Friend(String mSocialNetwork, String mFirstName, String mLastName, String mUID,
			String mUsername, String mAvatarUrlM) {
		super();
		this.socialNetwork = mSocialNetwork;
		this.first_name = mFirstName;
		this.last_name= mLastName;
		this.uid = mUID;
		this.username = mUsername;
		this.avatar_url_m=mAvatarUrlM;
	}
	private String socialNetwork;
	
	@SerializedName("first_name")
	private String first_name;
	
	@SerializedName("followed_user")
	private int followed_user;
	
	@SerializedName("following_me")
    private int following_me;
	
	@SerializedName("invited")
    private int invited;
	
	@SerializedName("friend")
	private int friend;
	
	@SerializedName("last_name")
    private String last_name;
	
	@SerializedName("user_id")
    private String user_id;
	
	@SerializedName("uid")
    private String uid;
	
	@SerializedName("username")
    private String username;
	
	@SerializedName("pic_small_with_logo")
    private String pic_small_with_logo;
	
	@SerializedName("avatar_url_m")
    private String avatar_url_m;	
	
	
	
	public String getSocialNetwork() {
		return socialNetwork;
	}
	public void setSocialNetwork(String mSocialNetwork) {
		this.socialNetwork = mSocialNetwork;
	}
	
	public String getFirstName() {
		return first_name;
	}
	public void setFirstName(String mFirstName) {
		this.first_name = mFirstName;
	}
	public int getFollowedUser() {
		return followed_user;
	}
	public void setFollowedUser(int followed_user) {
		this.followed_user = followed_user;
	}	
	public int getFollowingMe() {
		return following_me;
	}
	public void setFollowingMe(int following_me) {
		this.following_me = following_me;
	}
	public int getInvited() {
		return invited;
	}
	public void setInvited(int invited) {
		this.invited = invited;
	}
	public int getFriend() {
		return friend;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}

	public String getLastName() {
		return last_name;
	}
	public void setLastName(String mLastName) {
		this.last_name= mLastName;
	}
	
	public String getUserId() {
		return user_id;
	}
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	
	public String getUID() {
		return uid;
	}
	public void setUID(String uid) {
		this.uid = uid;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPicSmallWithLogo() {
		return pic_small_with_logo;
	}
	public void setPicSmallWithLogo(String mPicSmallWithLogo) {
		this.pic_small_with_logo = mPicSmallWithLogo;
	}
	public String getAvatarUrlM() {
		return avatar_url_m;
	}
	public void setAvatarUrlM(String mAvatarUrlM) {
		this.avatar_url_m = mAvatarUrlM;
	}
	/**
	 * Orders by first name with String.compareTo, which is case-sensitive and compares UTF-16 code
	 * units, so "Zoe" sorts before "adam" because 'Z' is 90 and 'a' is 97. A non-Friend argument
	 * returns 0, so it counts as equal to any friend. Both first names must be non-null, since a
	 * null on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(Object another) {
		if(!(another instanceof Friend)) {
			return 0;
		}
		
		Friend that = (Friend)another;
		
		return (this.first_name.compareTo(that.getFirstName()));
	}
}
