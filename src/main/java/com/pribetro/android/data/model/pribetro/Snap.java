/*
 * Models one snap as Gson reads it from JSON, plus client-side values: whether the current user
 * rated it, that user's rating, and whether the object stands for a header row. prep() turns raw
 * fields into display values: pixel size, a location line, a time string from Utils and a rounded
 * rating. It must run after the JSON fields are filled and before the derived getters are read,
 * since those return 0 or null until then. Two snaps are equal when their snap_id matches, and
 * hashCode follows the same id.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.util.Utils;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Snap implements Serializable {

  private static final long serialVersionUID = 1L;
  @SerializedName("rating")
  private String rating;
  @SerializedName("mission_id")
  private String mission_id;
  @SerializedName("snap_id")
  private String snap_id;
  @SerializedName("snap_url_id")
  private String snap_url_id;
  @SerializedName("primary_category_name")
  private String primary_category_name;
  @SerializedName("mission_title")
  private String mission_title;
  @SerializedName("title")
  private String title;
  @SerializedName("location_name")
  private String location_name;
  @SerializedName("state")
  private String state;
  @SerializedName("country")
  private String country;
  @SerializedName("created_date")
  private String created_date;
  @SerializedName("updated_date")
  private String updated_date;
  @SerializedName("url_m")
  private String url_m;
  /**
   * Expected as width and height joined by a lower-case x, such as 640x480, which prep() splits
   * apart.
   */
  @SerializedName("size_m")
  private String size_m;
  @SerializedName("url_l")
  private String url_l;
  @SerializedName("url_tl")
  private String url_tl;
  @SerializedName("total_ratings")
  private String total_ratings;
  @SerializedName("viewer")
  private Viewer viewer;
  @SerializedName("user")
  private User user;
  @SerializedName("total_comments")
  private String total_comments;
  @SerializedName("view_count")
  private String view_count;
  /**
   * This field and userRating carry no SerializedName. They start at false and null and change
   * only through their setters.
   */
  private boolean isRatedByUser = false;
  private String userRating;
  private boolean isSnapHeader = false; // Used to check if the snap object is
                                        // for the snap itself or for snap's
                                        // header
  private int mOriginalWidth;
  private int mOriginalHeight;
  private String mLocationText;
  private String mAlarmText;
  private String mTextRatingValue;

  /**
   * Needs size_m, location_name, created_date and rating to be non-null. size_m must hold two
   * integers around an x, and rating must parse as a double. Otherwise this throws
   * NumberFormatException, an index exception or NullPointerException.
   */
  public void prep() {
    String size = size_m;
    String a[] = size.split("x");
    mOriginalWidth = Integer.valueOf(a[0]);
    mOriginalHeight = Integer.valueOf(a[1]);
    mLocationText = "";
    // An empty location_name leaves the text empty. A non-empty one is joined with state and
    // country, so Park, CA and USA give "Park, CA, USA".
    if (!location_name.isEmpty()){
      mLocationText = location_name+", "+state+", "+country;
    }
    // created_date is passed to Utils together with the layout it is expected to follow.
    mAlarmText = Utils.getActionPostTimeString(created_date,"yyyy-MM-dd HH:mm:ss");
    // Scales by ten, rounds to a whole number, then divides by 10.0 to keep one decimal. For
    // example, "3.46" gives 34.6, rounds to 35 and becomes "3.5", while "4" becomes "4.0".
    double v = Double.valueOf(getRating())*10;
    mTextRatingValue="" + Math.round(v)/10.0;
  }

  public int getOriginalWidth(){
      return mOriginalWidth;
  }

  public int getOriginalHeight(){
      return mOriginalHeight;
  }

  public String getLocationText(){
      return mLocationText;
  }

  public String getAlarmText(){
      return mAlarmText;
  }

  public String getTextRatingValue(){
      return mTextRatingValue;
  }

  public Snap(){
  }
  /**
   * Builds a header entry that carries only the category name and mission title. Its snap_id stays
   * null, so all such entries share hashCode 0.
   */
  public Snap(String primary_category_name, String mission_title, boolean isSnapHeader) {
    this.primary_category_name = primary_category_name;
    this.mission_title = mission_title;
    this.isSnapHeader = isSnapHeader;
  }
  public String getRating() {
    return rating;
  }

  public String getSnap_url_id() {
    return snap_url_id;
  }

  public void setSnap_url_id(String snap_url_id) {
    this.snap_url_id = snap_url_id;
  }

  public void setRating(String rating) {
    this.rating = rating;
  }

  public String getUrl_tl() {
    return url_tl;
  }

  public void setUrl_tl(String url_tl) {
    this.url_tl = url_tl;
  }

  public String getMission_id() {
    return mission_id;
  }

  public void setMission_id(String mission_id) {
    this.mission_id = mission_id;
  }

  public String getSnap_id() {
    return snap_id;
  }

  public void setSnap_id(String snap_id) {
    this.snap_id = snap_id;
  }

  public String getPrimary_category_name() {
    return primary_category_name;
  }

  public void setPrimary_category_name(String primary_category_name) {
    this.primary_category_name = primary_category_name;
  }

  public String getMission_title() {
    return mission_title;
  }

  public void setMission_title(String mission_title) {
    this.mission_title = mission_title;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getLocation_name() {
    return location_name;
  }

  public void setLocation_name(String location_name) {
    this.location_name = location_name;
  }

  public String getState() {
    return state;
  }

  public String getCreated_date() {
    return created_date;
  }

  public void setCreated_date(String created_date) {
    this.created_date = created_date;
  }

  public String getUpdated_date() {
    return updated_date;
  }

  public void setUpdated_date(String updated_date) {
    this.updated_date = updated_date;
  }

  public String getUrl_m() {
    return url_m;
  }

  public void setUrl_m(String url_m) {
    this.url_m = url_m;
  }

  public String getSize_m() {
    return size_m;
  }

  public void setSize_m(String size_m) {
    this.size_m = size_m;
  }

  public String getUrl_l() {
    return url_l;
  }

  public void setUrl_l(String url_l) {
    this.url_l = url_l;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getTotal_ratings() {
    return total_ratings;
  }

  public void setTotal_ratings(String total_ratings) {
    this.total_ratings = total_ratings;
  }

  public Viewer getViewer() {
    return viewer;
  }

  public void setViewer(Viewer viewer) {
    this.viewer = viewer;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public String getTotal_comments() {
    return total_comments;
  }

  public void setTotal_comments(String total_comments) {
    this.total_comments = total_comments;
  }

  public String getView_count() {
    return view_count;
  }

  public void setView_count(String view_count) {
    this.view_count = view_count;
  }

  public boolean isRatedByUser() {
    return isRatedByUser;
  }

  public void setRatedByUser(boolean isRatedByUser) {
    this.isRatedByUser = isRatedByUser;
  }

  public String getUserRating() {
    return userRating;
  }

  public void setUserRating(String userRating) {
    this.userRating = userRating;
  }

  public boolean getIsSnapHeader() {
    return isSnapHeader;
  }

  public void setIsSnapHeader(boolean isSnapHeader) {
    this.isSnapHeader = isSnapHeader;
  }

  /**
   * Identity rests on snap_id alone, so two objects with the same id but different ratings or
   * counts compare equal in list or set lookups.
   */
  @Override
  public boolean equals(Object o) {

    return o instanceof Snap && ((Snap) o).getSnap_id().equals(snap_id);
  }

  @Override
  public int hashCode() {
    // A null id hashes to 0, which stays consistent with equals, since that also looks only at
    // snap_id.
    return snap_id == null ? 0 : snap_id.hashCode();
  }
}
