/*
 * Lets a frame layout be positioned and measured in fractions of the default display size, so an
 * animator can move it by whole screen widths or heights. Each constructor reads the display size
 * once into a point, and every getter and setter divides or multiplies by that cached value. A
 * zero dimension yields 0 instead of a division by zero.
 */
package com.pribetro.android.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Subclass of FrameLayout that exposes its position and size as fractions
 * of the screen size.
 */
public class SlidingFrameLayout extends FrameLayout {

    /**
     * Display size in pixels, filled only by the constructors and not refreshed afterwards.
     */
    Point size = new Point();

    public SlidingFrameLayout(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
    }

    public SlidingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
    }

    public SlidingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
    }

    public float getXFraction() {
        final int width = size.x;
        // With a 1080-pixel-wide display and getX() of 540, this returns 0.5.
        return (width == 0) ? 0 : getX() / width;
    }

    public void setXFraction(float xFraction) {
        final int width = size.x;
        // A fraction of -1 on a 1080-pixel display places the view at -1080, one screen width to
        // the left.
        setX((width > 0) ? (xFraction * width) : 0);
    }

    public float getYFraction() {
        final int height = size.y;
        return (height == 0) ? 0 : getY() / height;
    }

    public void setYFraction(float yFraction) {
        final int height = size.y;
        setY((height > 0) ? (yFraction * height) : 0);
    }

    public float getWidthFraction(){
        final int width = size.x;
        // The float cast makes a 540-pixel view on a 1080 display give 0.5 instead of integer
        // division's 0.
        return (width == 0) ? 0 : (float)getWidth()/width;
    }

    public float getHeightFraction(){
        final int height = size.y;
        return (height == 0) ? 0 : (float)getHeight()/height;
    }
}
