// Small replacement for the SlidingMenu library: a drawer laid over the activity's window that
// holds the menu layout, slides in from its side on toggle() and reports when it closes.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;

    public interface OnCloseListener {
        void onClose();
    }

    private final View mShadow;
    private View mMenu;
    private int mMode = LEFT;
    private int mShadowWidth;
    private int mBehindOffset;
    private OnCloseListener mCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        mShadow = new View(context);
        addView(mShadow);
        setVisibility(GONE);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        // the content above the menu takes no swipe: the menu opens only through toggle()
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        setBackgroundColor((int) (degree * 255) << 24);
    }

    /**
     * The slide style is ignored in this stub, unlike SlidingMenu, where it picks whether the
     * whole window or only the content slides aside.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(mMenu);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The menu is shown or hidden at once with no slide animation in this stub, unlike
     * SlidingMenu, which scrolls the menu in and out.
     */
    public void toggle() {
        boolean open = !isMenuShowing();
        setVisibility(open ? VISIBLE : GONE);
        if (open) {
            bringToFront();
        } else if (mCloseListener != null) {
            mCloseListener.onClose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int side = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        int menuWidth = Math.max(0, width - mBehindOffset);
        if (mMenu != null) {
            mMenu.setLayoutParams(new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, side));
        }
        LayoutParams shadow = new LayoutParams(mShadowWidth, LayoutParams.MATCH_PARENT, side);
        if (mMode == RIGHT) {
            shadow.rightMargin = menuWidth;
        } else {
            shadow.leftMargin = menuWidth;
        }
        mShadow.setLayoutParams(shadow);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** A touch on the uncovered part of the window closes the menu. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isMenuShowing()) {
            toggle();
        }
        return true;
    }
}
