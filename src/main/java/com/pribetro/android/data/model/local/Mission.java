/*
 * Holds one mission that Gson fills from the JSON names in @SerializedName, and offers it to the
 * tab spinner as a SpinnerItem. The spinner gets the category as a bold first line with no icon,
 * the title as the second line, and the sponsor flag, image and link. getEndTime turns the end
 * date text into a new UTC Calendar on every call.
 */
package com.pribetro.android.data.model.local;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.pribetro.android.ui.widget.TabSpinnerView;
import com.pribetro.android.util.Utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Gson model of a mission, as the web service sends it and as the app stores it. In the missions
 * spinner the category is the first line and the title the second.
 */
public class Mission implements TabSpinnerView.SpinnerItem {

    /**
     * Gson sets these fields by reflection, so there are no setters. A field missing from the JSON
     * stays null, or false for sponsored.
     */
    @SerializedName("mission_id")
    private String mission_id;
    @SerializedName("title")
    private String title;
    @SerializedName("category_name")
    private String category_name;
    @SerializedName("primary_category_name")
    private String primary_category_name;
    /** UTC, "yyyy-MM-dd HH:mm:ss". */
    @SerializedName("end_date")
    private String end_date;
    @SerializedName("sponsored")
    private boolean sponsored;
    @SerializedName("sponsor_image_url")
    private String sponsor_image_url;
    @SerializedName("sponsor_url")
    private String sponsor_url;

    public String getMission_id() {
        return mission_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory_name() {
        return category_name;
    }

    /**
     * Not used by either spinner line; the first line shows category_name instead.
     */
    public String getPrimary_category_name() {
        return primary_category_name;
    }

    public String getEnd_date() {
        return end_date;
    }

    /**
     * The Calendar is in UTC, so its fields read in UTC. The instant is whatever
     * Utils.convertStringToDate returns for end_date with this pattern. Each call builds a fresh
     * Calendar, so a caller may change it without affecting the mission.
     */
    public Calendar getEndTime() {
        Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        endTime.setTime(Utils.convertStringToDate(end_date, "yyyy-MM-dd HH:mm:ss"));
        return endTime;
    }

    @Override
    public String getFirstLineText() {
        return category_name;
    }

    @Override
    public Drawable getFirstLineTextLeftDrawable() {
        // No icon is drawn to the left of the category line.
        return null;
    }

    @Override
    public String getSecondLineText() {
        return title;
    }

    @Override
    public boolean isSponsored() {
        return sponsored;
    }

    @Override
    public String getSponsorImageUrl() {
        return sponsor_image_url;
    }

    @Override
    public String getSponsorUrl() {
        return sponsor_url;
    }

    /** The category line is bold. */
    @Override
    public int getFirstLineTextStyle() {
        return android.graphics.Typeface.BOLD;
    }

    /** 0 keeps the layout's colour. */
    @Override
    public int getFirstLineTextColor() {
        return 0;
    }
}
