/*
 * Holds one comment record as Gson reads it from JSON, together with the commenting user's profile
 * fields and a nested Viewer object, and implements Serializable. Nearly every field is kept as a
 * String, even where the key suggests a number, date or flag, so callers parse those values
 * themselves. The exceptions are total_friends as a boolean and total_ratings as an int. Accessors
 * pass values straight through without checks, so a missing key leaves its field null, false or 0.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable
{

	/**
	 * Java serialization compares this constant when reading an instance back, so changing it
	 * breaks reading of instances written before the change.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stored as the raw JSON text; nothing here turns it into a boolean, so callers compare the
	 * string themselves.
	 */
	@SerializedName("active")
	private String  active;
	
	@SerializedName("approved")
	private String  approved;
	
	@SerializedName("approved_by")
	private String  approved_by;
	
	@SerializedName("approved_date")
	private String  approved_date;
	
	@SerializedName("avatar")
	private String  avatar;
	
	/**
	 * Four avatar URL variants under the suffixes l, m, s and xl are mapped independently, and any
	 * of them may be null when its key is absent.
	 */
	@SerializedName("avatar_url_l")
	private String  avatar_url_l;
	
	@SerializedName("avatar_url_m")
	private String  avatar_url_m;
	
	@SerializedName("avatar_url_s")
	private String  avatar_url_s;
	
	@SerializedName("avatar_url_xl")
	private String  avatar_url_xl;
	
	@SerializedName("city")
	private String  city;
	
	@SerializedName("comment")
	private String  comment;
	
	@SerializedName("comment_id")
	private String  comment_id;
	
	@SerializedName("country")
	private String  country;
	
	@SerializedName("created_by")
	private String  created_by;
	
	@SerializedName("created_date")
	private String  created_date;
	
	@SerializedName("first_name")
	private String  first_name;
	
	@SerializedName("flagged")
	private String  flagged;
	
	/**
	 * Held as a String, so a count arrives as text and must be parsed by the caller before any
	 * arithmetic.
	 */
	@SerializedName("flag_count")
	private String  flag_count;
	
	@SerializedName("flag_notified")
	private String  flag_notified;
	
	@SerializedName("ipaddress")
	private String  ipaddress;
	
	@SerializedName("last_name")
	private String  last_name;
	
	@SerializedName("skill_level")
	private String  skill_level;
	
	@SerializedName("snap_id")
	private String  snap_id;
	
	/**
	 * Like every non-transient field, this one is written out whenever the object goes through
	 * Java serialization.
	 */
	@SerializedName("social_access_token")
	private String  social_access_token;
	
	@SerializedName("social_user_id")
	private String  social_user_id;
	
	@SerializedName("state")
	private String  state;
	
	/**
	 * Unlike its neighbours this is a boolean, so Gson needs a JSON boolean here; a number under
	 * this key makes parsing of the whole comment fail.
	 */
	@SerializedName("total_friends")
	private boolean total_friends;
	
	/**
	 * Gson reads an int here and also accepts a numeric string, but a value that is not a whole
	 * number makes parsing fail; an absent key leaves 0.
	 */
	@SerializedName("total_ratings")
	private int total_ratings;
	
	@SerializedName("total_snaps")
	private String  total_snaps;
	
	@SerializedName("updated_date")
	private String  updated_date;
	
	@SerializedName("user_id")
	private String  user_id;
	
	@SerializedName("username")
	private String  username;
	
	/**
	 * Gson builds this nested object recursively and leaves it null when the key is absent;
	 * because Comment is Serializable, a non-null Viewer must be Serializable too, or writing the
	 * comment throws NotSerializableException.
	 */
	@SerializedName("viewer")
	private Viewer  viewer;
	
	@SerializedName("rating")
	private String  rating;

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getApproved() {
		return approved;
	}

	public void setApproved(String approved) {
		this.approved = approved;
	}

	public String getApproved_by() {
		return approved_by;
	}

	public void setApproved_by(String approved_by) {
		this.approved_by = approved_by;
	}

	public String getApproved_date() {
		return approved_date;
	}

	public void setApproved_date(String approved_date) {
		this.approved_date = approved_date;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar_url_l() {
		return avatar_url_l;
	}

	public void setAvatar_url_l(String avatar_url_l) {
		this.avatar_url_l = avatar_url_l;
	}

	public String getAvatar_url_m() {
		return avatar_url_m;
	}

	public void setAvatar_url_m(String avatar_url_m) {
		this.avatar_url_m = avatar_url_m;
	}

	public String getAvatar_url_s() {
		return avatar_url_s;
	}

	public void setAvatar_url_s(String avatar_url_s) {
		this.avatar_url_s = avatar_url_s;
	}
	
	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
	
	public String getAvatar_url_xl() {
		return avatar_url_xl;
	}

	public void setAvatar_url_xl(String avatar_url_xl) {
		this.avatar_url_xl = avatar_url_xl;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public String getCreated_date() {
		return created_date;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getFlagged() {
		return flagged;
	}

	public void setFlagged(String flagged) {
		this.flagged = flagged;
	}

	public String getFlag_count() {
		return flag_count;
	}

	public void setFlag_count(String flag_count) {
		this.flag_count = flag_count;
	}

	public String getFlag_notified() {
		return flag_notified;
	}

	public void setFlag_notified(String flag_notified) {
		this.flag_notified = flag_notified;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getSkill_level() {
		return skill_level;
	}

	public void setSkill_level(String skill_level) {
		this.skill_level = skill_level;
	}

	public String getSnap_id() {
		return snap_id;
	}

	public void setSnap_id(String snap_id) {
		this.snap_id = snap_id;
	}

	public String getSocial_access_token() {
		return social_access_token;
	}

	public void setSocial_access_token(String social_access_token) {
		this.social_access_token = social_access_token;
	}

	public String getSocial_user_id() {
		return social_user_id;
	}

	public void setSocial_user_id(String social_user_id) {
		this.social_user_id = social_user_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isTotal_friends() {
		return total_friends;
	}

	public void setTotal_friends(boolean total_friends) {
		this.total_friends = total_friends;
	}

	public int getTotal_ratings() {
		return total_ratings;
	}

	public void setTotal_ratings(int total_ratings) {
		this.total_ratings = total_ratings;
	}

	public String getTotal_snaps() {
		return total_snaps;
	}

	public void setTotal_snaps(String total_snaps) {
		this.total_snaps = total_snaps;
	}

	public String getUpdated_date() {
		return updated_date;
	}

	public void setUpdated_date(String updated_date) {
		this.updated_date = updated_date;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public Viewer getViewer() {
		return viewer;
	}

	public void setViewer(Viewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Static, so it reports the class constant and not anything about an instance; it returns 1
	 * every time.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
