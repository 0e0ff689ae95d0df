/*
 * Adds a translucent black tint over the image each time the view's drawable state changes to
 * pressed, and removes it when it changes back.
 */
package com.pribetro.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that darkens its image while it is pressed.
 */
public class TouchHighlightImageButton extends ImageButton {

    public TouchHighlightImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Alpha 80 of 255 darkens by about a third, and SRC_ATOP tints only the image's own
            // opaque pixels.
            setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
