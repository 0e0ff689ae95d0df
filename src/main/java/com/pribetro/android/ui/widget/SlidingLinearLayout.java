package com.pribetro.android.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Subclass of LinearLayout that exposes its horizontal position and its width as fractions of the
 * screen width, for sliding it sideways with an ObjectAnimator on "xFraction".
 */
public class SlidingLinearLayout extends LinearLayout {

    /** The default display size in pixels, read in the constructor. */
    private final Point size = new Point();

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
    }

    public float getXFraction() {
        return (size.x == 0) ? 0 : getX() / size.x;
    }

    public void setXFraction(float xFraction) {
        setX((size.x > 0) ? (xFraction * size.x) : 0);
    }

    public float getWidthFraction() {
        return (size.x == 0) ? 0 : (float) getWidth() / size.x;
    }
}
