/*
 * Carries the text, icon and style of one tab and serves it to TabSpinnerView through the
 * SpinnerItem interface. The header becomes the first-line text, textColor and textStyle become
 * that line's color and style, and the icon becomes its left drawable. Every item reports no
 * second line and no sponsorship. tabValue is kept only for callers of getTabValue and is never
 * passed through the interface.
 */
package com.pribetro.android.data.model.local;

import android.graphics.drawable.Drawable;

import com.pribetro.android.ui.widget.TabSpinnerView;

public class SpinnerTabItem implements TabSpinnerView.SpinnerItem {

    private String tabHeader;
    private String tabValue;
    private Drawable tabIcon;
    private int textColor;
    private int textStyle;

    /**
     * Leaves every field null or 0 until set, so getFirstLineText and getFirstLineTextLeftDrawable
     * return null at first.
     */
    public SpinnerTabItem() {
        super();
    }

    public SpinnerTabItem(String tabHeader, String tabValue, Drawable tabIcon, int textColor, int textStyle) {
        super();
        this.tabHeader = tabHeader;
        this.tabValue = tabValue;
        this.tabIcon = tabIcon;
        this.textColor = textColor;
        this.textStyle = textStyle;
    }

    public String getTabHeader() {
        return tabHeader;
    }

    public void setTabHeader(String tabHeader) {
        this.tabHeader = tabHeader;
    }

    public String getTabValue() {
        return tabValue;
    }

    public void setTabValue(String tabValue) {
        this.tabValue = tabValue;
    }

    public Drawable getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(Drawable tabIcon) {
        this.tabIcon = tabIcon;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    @Override
    public String getFirstLineText() {
        return tabHeader;
    }

    @Override
    public int getFirstLineTextColor() {
        return textColor;
    }

    @Override
    public int getFirstLineTextStyle() {
        return textStyle;
    }

    @Override
    public Drawable getFirstLineTextLeftDrawable() {
        return tabIcon;
    }

    /**
     * The second line and all sponsor data are fixed: null, false, null and null for every
     * instance, whatever the fields hold.
     */
    @Override
    public String getSecondLineText() {
        return null;
    }

    @Override
    public boolean isSponsored() {
        return false;
    }

    @Override
    public String getSponsorImageUrl() {
        return null;
    }

    @Override
    public String getSponsorUrl() {
        return null;
    }
}
