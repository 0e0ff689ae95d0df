/*
 * Describes one entry of a statistics list, tagged with a StatsItemType that is given at
 * construction. Its text and image fields start null or 0 and are filled through setters. A caller
 * can change the type later, and the fields keep whatever values they already hold.
 */
package com.pribetro.android.data.model.local;

public class StatsItem {

    /**
     * Five kinds of entry: SectionTitle, Snaps, Ranking, Citizenship and CareerWins.
     */
    public enum StatsItemType {
        SectionTitle,
        Snaps,
        Ranking,
        Citizenship,
        CareerWins
    }

    private StatsItemType mItemType;

    private String mSectionTitle;
    private String mLeftText;
    private String mRightText;
    private String mBottomText;
    /**
     * Stays 0 until setImageResource is called.
     */
    private int mImageResource;
    private String mImageText;


    public StatsItem(StatsItemType type) {
        mItemType = type;
    }

    public StatsItemType getItemType() {
        return mItemType;
    }

    public void setItemType(StatsItemType type) {
        mItemType = type;
    }

    public String getSectionTitle() {
        return mSectionTitle;
    }

    /**
     * Sets the value that getSectionTitle returns.
     */
    public void setSectionTitle(String sectionTitle) {
        mSectionTitle = sectionTitle;
    }

    public String getLeftText() {
        return mLeftText;
    }

    public void setLeftText(String leftText) {
        mLeftText = leftText;
    }

    public String getRightText() {
        return mRightText;
    }

    public void setRightText(String rightText) {
        mRightText = rightText;
    }

    public String getBottomText() {
        return mBottomText;
    }

    public void setBottomText(String bottomText) {
        mBottomText = bottomText;
    }

    public int getImageResource() {return mImageResource;}

    public void setImageResource(int imageResource) {
        mImageResource = imageResource;
    }

    public String getImageText() {return mImageText;}

    public void setImageText(String imageText) {
        mImageText = imageText;
    }
}
