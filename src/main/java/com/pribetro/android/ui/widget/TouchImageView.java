/*
 * Draws the image through one matrix. fitImage resets that matrix to a centred fit whenever the
 * drawable or the view size changes. A pinch scales the matrix around the fingers, and a
 * one-finger drag moves it. mZoom is the zoom relative to that fit, so pinching can be kept
 * between 1 and MAX_ZOOM and dragging works only while zoomed in.
 */
package com.pribetro.android.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view, zooms it with two fingers (up to four times) and
 * pans the zoomed image with one.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final PointF mLastTouch = new PointF();
    private final ScaleGestureDetector mScaleDetector;
    private float mZoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only the ratio to the current zoom is applied. At zoom 3.5 with a factor of 1.5,
                // the product 5.25 is clamped to 4, and the matrix scales by 4 / 3.5, about 1.14.
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                float factor = zoom / mZoom;
                mZoom = zoom;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mZoom > 1f) {
                    mMatrix.postTranslate(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
                    setImageMatrix(mMatrix);
                }
                // Updated on every move, even when not panning, so a drag that follows a pinch
                // does not jump.
                mLastTouch.set(event.getX(), event.getY());
                break;
            default:
                break;
        }
        // Claims every event, so the following moves of the gesture keep arriving here.
        return true;
    }

    /** Scales the image to fit the view, centred, at zoom 1. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the width is 0. onSizeChanged calls this again once the size is known.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // The smaller ratio fits the whole image. A 2000×1000 image in a 1000×1000 view scales by
        // 0.5 and is moved down by 250.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - scale * drawable.getIntrinsicWidth()) / 2,
                (getHeight() - scale * drawable.getIntrinsicHeight()) / 2);
        mZoom = 1f;
        setImageMatrix(mMatrix);
    }
}
