// Small replacement for the android-spinnerwheel library: a wheel that shows its adapter's current
// item, moves to the next or previous item when dragged sideways past a quarter of its width, and reports
// changes, scrolls and taps to its listeners.
package antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends FrameLayout {

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final GestureDetector mGestureDetector;
    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private float mDragOffset;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showCurrentItem();
        }
    };

    public AbstractWheel(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mDragOffset == 0) {
                    notifyScrollingStarted();
                }
                mDragOffset -= distanceX;
                setItemOffset(mDragOffset);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        showCurrentItem();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** An index outside the adapter's items is ignored; an animated move is reported as a scroll. */
    public void setCurrentItem(int index, boolean animated) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
            return;
        }
        if (animated) {
            notifyScrollingStarted();
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        showCurrentItem();
        if (old != index) {
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        // Unlike the library, which animates the wheel over to the new item, the item is shown at
        // once, and the end of the scroll is posted to run just after.
        if (animated) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                        listener.onScrollingFinished(AbstractWheel.this);
                    }
                }
            });
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A released drag moves at most one item, and only past a quarter of the width; the
        // library's wheel instead scrolls smoothly and can fling across several items.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragOffset != 0) {
            float size = getWidth();
            int step = Math.abs(mDragOffset) > size / 4 ? (mDragOffset < 0 ? 1 : -1) : 0;
            mDragOffset = 0;
            setItemOffset(0);
            int target = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrentItem + step));
            setCurrentItem(target, true);
        }
        return handled || super.onTouchEvent(event);
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void setItemOffset(float offset) {
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationX(offset);
        }
    }

    private void showCurrentItem() {
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        removeAllViews();
        if (mAdapter != null && mAdapter.getItemsCount() > 0) {
            mCurrentItem = Math.min(mCurrentItem, mAdapter.getItemsCount() - 1);
            View item = mAdapter.getItem(mCurrentItem, old, this);
            item.setTranslationX(0);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
