/*
 * Describes one points entry read by Gson from JSON. It holds ids for the points row, action,
 * category, device, mission, partner, snap, user and team, plus the point value, a skill level and
 * the creation date. Each field has a plain getter and setter, and nothing here computes or checks
 * values. Unlike Rating or Snap, the class is not Serializable.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

public class SnapPoints {

  /**
   * Ids here are long, while Rating and Snap hold the same kinds of ids as Strings, so values
   * moved between them need converting.
   */
  @SerializedName("points_id")
  private long mPointsId;

  @SerializedName("action_id")
  private long mActionId;

  @SerializedName("category_id")
  private long mCategoryId;

  @SerializedName("device_id")
  private long mDeviceId;

  @SerializedName("mission_id")
  private long mMissionId;

  @SerializedName("partner_id")
  private long mPartnerId;

  @SerializedName("snap_id")
  private long mSnapId;

  @SerializedName("user_id")
  private long mUserId;

  /**
   * Held as text rather than a number, as the creation date is; every other field here is numeric.
   */
  @SerializedName("skill_level")
  private String mSkillLevel;

  @SerializedName("team_id")
  private long mTeamId;

  /**
   * An int, so a missing key leaves 0 rather than null.
   */
  @SerializedName("point_value")
  private int mPointValue;

  @SerializedName("created_date")
  private String mCreatedDate;

  public long getPointsId() {
    return mPointsId;
  }

  public void setPointsId(long pointsId) {
    this.mPointsId = pointsId;
  }

  public long getActionId() {
    return mActionId;
  }

  public void setActionId(long actionId) {
    this.mActionId = actionId;
  }

  public long getCategoryId() {
    return mCategoryId;
  }

  public void setCategoryId(long categoryId) {
    this.mCategoryId = categoryId;
  }

  public long getDeviceId() {
    return mDeviceId;
  }

  public void setDeviceId(long deviceId) {
    this.mDeviceId = deviceId;
  }

  public long getMissionId() {
    return mMissionId;
  }

  public void setMissionId(long missionId) {
    this.mMissionId = missionId;
  }

  public long getPartnerId() {
    return mPartnerId;
  }

  public void setPartnerId(long partnerId) {
    this.mPartnerId = partnerId;
  }

  public long getSnapId() {
    return mSnapId;
  }

  public void setSnapId(long snapId) {
    this.mSnapId = snapId;
  }

  public long getUserId() {
    return mUserId;
  }

  public void setUserId(long userId) {
    this.mUserId = userId;
  }

  public String getSkillLevel() {
    return mSkillLevel;
  }

  public void setSkillLevel(String skillLevel) {
    this.mSkillLevel = skillLevel;
  }

  public long getTeamId() {
    return mTeamId;
  }

  public void setTeamId(long teamId) {
    this.mTeamId = teamId;
  }

  public int getPointValue() {
    return mPointValue;
  }

  public void setPointValue(int pointValue) {
    this.mPointValue = pointValue;
  }

  public String getCreatedDate() {
    return mCreatedDate;
  }

  public void setCreatedDate(String createdDate) {
    this.mCreatedDate = createdDate;
  }
}
