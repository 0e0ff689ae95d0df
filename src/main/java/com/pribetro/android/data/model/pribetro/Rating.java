/*
 * Holds one rating record as Gson reads it from JSON. Each field is bound to its snake_case key by
 * SerializedName and has a plain getter and setter. Every field is a String, including the ids,
 * the rating value, the dates and the active flag, so any number or date parsing is left to the
 * caller. Keys missing from the JSON leave the matching field null. The class is Serializable, so
 * a whole record can go through Java serialization.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Rating implements Serializable {

  /**
   * Fixed so a serialized Rating stays readable by this class while the field layout is
   * compatible. Changing it makes earlier serialized forms fail to load with an
   * InvalidClassException.
   */
  private static final long serialVersionUID = 1087630393862078706L;
  @SerializedName("rating_id")
  private String rating_id;
  @SerializedName("snap_id")
  private String snap_id;
  @SerializedName("mission_id")
  private String mission_id;
  @SerializedName("category_id")
  private String category_id;
  @SerializedName("partner_id")
  private String partner_id;
  @SerializedName("device_id")
  private String device_id;
  @SerializedName("user_id")
  private String user_id;
  @SerializedName("type")
  private String type;
  /**
   * The score arrives as text, so callers must parse it themselves and expect null when the key is
   * missing.
   */
  @SerializedName("rating")
  private String rating;
  @SerializedName("rating_date")
  private String rating_date;
  @SerializedName("owner_id")
  private String owner_id;
  /**
   * Kept as a String rather than a boolean, so the caller decides which text values count as
   * active.
   */
  @SerializedName("active")
  private String active;
  @SerializedName("updated_date")
  private String updated_date;

  public String getActive() {
    return active;
  }

  public void setActive(String active) {
    this.active = active;
  }

  public String getCategory_id() {
    return category_id;
  }

  public void setCategory_id(String category_id) {
    this.category_id = category_id;
  }

  public String getDevice_id() {
    return device_id;
  }

  public void setDevice_id(String device_id) {
    this.device_id = device_id;
  }

  public String getMission_id() {
    return mission_id;
  }

  public void setMission_id(String mission_id) {
    this.mission_id = mission_id;
  }

  public String getOwner_id() {
    return owner_id;
  }

  public void setOwner_id(String owner_id) {
    this.owner_id = owner_id;
  }

  public String getPartner_id() {
    return partner_id;
  }

  public void setPartner_id(String partner_id) {
    this.partner_id = partner_id;
  }

  public String getRating() {
    return rating;
  }

  public void setRating(String rating) {
    this.rating = rating;
  }

  public String getRating_date() {
    return rating_date;
  }

  public void setRating_date(String rating_date) {
    this.rating_date = rating_date;
  }

  public String getRating_id() {
    return rating_id;
  }

  public void setRating_id(String rating_id) {
    this.rating_id = rating_id;
  }

  public String getSnap_id() {
    return snap_id;
  }

  public void setSnap_id(String snap_id) {
    this.snap_id = snap_id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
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
}
