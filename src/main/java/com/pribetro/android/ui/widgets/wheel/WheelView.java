/*
 * Shows three equal rows, the current item with one neighbour on each side, and showItems rebuilds
 * them after each change. A tap picks the row under it. A drag builds up mScrollOffset and moves
 * one item for each row height dragged. Both end in setCurrentItem, which clamps the index,
 * redraws and notifies change listeners. Each listener list is copied before it is looped over, so
 * a listener may add others while it is being called.
 */
package com.pribetro.android.ui.widgets.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: it shows the current item of its adapter between the one before and the one
 * after, scrolls by dragging or by tapping an item, and reports changes, clicks and scrolling to
 * its listeners.
 */
public class WheelView extends LinearLayout {

	/** The items shown on each side of the current one. */
	private static final int SIDE_ITEMS = 1;
	private static final int CURRENT_ITEM_BACKGROUND = 0x331565C0;

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
	private final GestureDetector mGestureDetector;
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private float mScrollOffset;
	private boolean mScrolling;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// In a 300 px view, a tap at y 250 is row 2, which is the item after the current
				// one.
				int row = (int) (e.getY() / (getHeight() / (2f * SIDE_ITEMS + 1)));
				int index = mCurrentItem - SIDE_ITEMS + row;
				if (mAdapter != null && index >= 0 && index < mAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
						listener.onItemClicked(WheelView.this, index);
					}
					setCurrentItem(index);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mScrolling) {
					mScrolling = true;
					for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
						listener.onScrollingStarted(WheelView.this);
					}
				}
				// distanceY is the old y minus the new y, so dragging down makes the offset
				// positive and moves to earlier items.
				mScrollOffset -= distanceY;
				float itemHeight = getHeight() / (2f * SIDE_ITEMS + 1);
				// Casting truncates toward zero, and only whole rows leave the offset. With 100 px
				// rows, an offset of 250 moves back two items and keeps 50 for the next move.
				int steps = (int) (mScrollOffset / itemHeight);
				if (steps != 0) {
					mScrollOffset -= steps * itemHeight;
					setCurrentItem(mCurrentItem - steps);
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Detaches from the old adapter, so its data changes stop redrawing this wheel.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		// Resets to the first item without notifying change listeners.
		mCurrentItem = 0;
		showItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index outside the adapter's items is brought to the nearest item.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// With five items, -3 becomes 0 and 9 becomes 4.
		index = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, index));
		int old = mCurrentItem;
		mCurrentItem = index;
		showItems();
		// When clamping lands on the current item, the wheel still redraws but notifies nobody.
		if (old != index) {
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrolling) {
			mScrolling = false;
			// Drops the leftover part of a row, so the next drag counts from zero.
			mScrollOffset = 0;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		return true;
	}

	private void showItems() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int index = mCurrentItem - SIDE_ITEMS; index <= mCurrentItem + SIDE_ITEMS; index++) {
			// Positions past either end get an empty item, which keeps the current item in the
			// middle row.
			View item = index >= 0 && index < mAdapter.getItemsCount()
					? mAdapter.getItem(index, null, this) : mAdapter.getEmptyItem(null, this);
			item.setBackgroundColor(index == mCurrentItem ? CURRENT_ITEM_BACKGROUND : 0);
			// Height 0 with weight 1 gives each row an equal share, which the tap and drag
			// arithmetic assumes.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}
}
