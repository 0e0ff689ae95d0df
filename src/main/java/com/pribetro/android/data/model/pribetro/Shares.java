/*
 * Records a true or false flag for each sharing target, read from JSON by Gson, with one boolean
 * field per key and an is/set accessor pair for each. The fields are primitives, so any key
 * missing from the JSON leaves its flag at false. Unlike the sibling models, this class is not
 * Serializable.
 */
package com.pribetro.android.data.model.pribetro;

import com.google.gson.annotations.SerializedName;

/**
 * Silences unused-member warnings for the whole class, which covers accessors that none of these
 * files call.
 */
@SuppressWarnings("unused")
public class Shares {
  @SerializedName("facebook")
  private boolean facebook;
  @SerializedName("twitter")
  private boolean twitter;
  @SerializedName("instagram")
  private boolean instagram;
  @SerializedName("tumblr")
  private boolean tumblr;
  @SerializedName("pinterest")
  private boolean pinterest;
  /**
   * The JSON key keeps its underscore, and so do the accessor names isGoogle_plus and
   * setGoogle_plus.
   */
  @SerializedName("google_plus")
  private boolean google_plus;
  @SerializedName("flickr")
  private boolean flickr;
  @SerializedName("email")
  private boolean email;
  @SerializedName("orkut")
  private boolean orkut;
  @SerializedName("linkedin")
  private boolean linkedin;
  @SerializedName("whatsapp")
  private boolean whatsapp;


  /**
   * Boolean getters here use the is prefix rather than get.
   */
  public boolean isFacebook() {
    return facebook;
  }

  public void setFacebook(boolean facebook) {
    this.facebook = facebook;
  }

  public boolean isTwitter() {
    return twitter;
  }

  public void setTwitter(boolean twitter) {
    this.twitter = twitter;
  }

  public boolean isInstagram() {
    return instagram;
  }

  public void setInstagram(boolean instagram) {
    this.instagram = instagram;
  }

  public boolean isTumblr() {
    return tumblr;
  }

  public void setTumblr(boolean tumblr) {
    this.tumblr = tumblr;
  }

  public boolean isPinterest() {
    return pinterest;
  }

  public void setPinterest(boolean pinterest) {
    this.pinterest = pinterest;
  }

  public boolean isGoogle_plus() {
    return google_plus;
  }

  public void setGoogle_plus(boolean google_plus) {
    this.google_plus = google_plus;
  }

  public boolean isFlickr() {
    return flickr;
  }

  public void setFlickr(boolean flickr) {
    this.flickr = flickr;
  }

  public boolean isEmail() {
    return email;
  }

  public void setEmail(boolean email) {
    this.email = email;
  }

  public boolean isOrkut() {
    return orkut;
  }

  public void setOrkut(boolean orkut) {
    this.orkut = orkut;
  }

  public boolean isLinkedin() {
    return linkedin;
  }

  public void setLinkedin(boolean linkedin) {
    this.linkedin = linkedin;
  }

  public boolean isWhatsapp() {
    return whatsapp;
  }

  public void setWhatsapp(boolean whatsapp) {
    this.whatsapp = whatsapp;
  }
}
