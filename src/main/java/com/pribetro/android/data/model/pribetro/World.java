/*
 * Carries points, a users count and a rank as ints, which Gson binds to the user_points,
 * users_count and user_rank keys. It mirrors SkillLevel and State field for field, and keys
 * missing from the JSON leave 0.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class World implements Serializable {
  private static final long serialVersionUID = 7485834701803668340L;
  @SerializedName("user_points")
  private int userPoints;
  @SerializedName("users_count")
  private int usersCount;
  @SerializedName("user_rank")
  private int userRank;

  public int getUserPoints() {
    return userPoints;
  }

  public void setUserPoints(int userPoints) {
    this.userPoints = userPoints;
  }

  public int getUsersCount() {
    return usersCount;
  }

  public void setUsersCount(int usersCount) {
    this.usersCount = usersCount;
  }

  public int getUserRank() {
    return userRank;
  }

  public void setUserRank(int userRank) {
    this.userRank = userRank;
  }
}
