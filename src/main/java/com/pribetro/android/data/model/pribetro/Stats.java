/*
 * Holds three int counters, which Gson reads from the comments_ranked_helpful,
 * comments_ranked_hurtful and favorited_by_others keys, each with a plain getter and setter.
 * Missing keys leave 0.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Stats implements Serializable {
  /**
   * Fixed so serialized Stats objects stay loadable while the fields keep their current shape.
   */
  private static final long serialVersionUID = 164789442028074168L;
  @SerializedName("comments_ranked_helpful")
  private int commentsRankedHelpful;
  @SerializedName("comments_ranked_hurtful")
  private int commentsRankedHurtful;
  @SerializedName("favorited_by_others")
  private int favoritedByOthers;

  public int getCommentsRankedHelpful() {
    return commentsRankedHelpful;
  }

  public void setCommentsRankedHelpful(int commentsRankedHelpful) {
    this.commentsRankedHelpful = commentsRankedHelpful;
  }

  public int getCommentsRankedHurtful() {
    return commentsRankedHurtful;
  }

  public void setCommentsRankedHurtful(int commentsRankedHurtful) {
    this.commentsRankedHurtful = commentsRankedHurtful;
  }

  public int getFavoritedByOthers() {
    return favoritedByOthers;
  }

  public void setFavoritedByOthers(int favoritedByOthers) {
    this.favoritedByOthers = favoritedByOthers;
  }
}
