package com.pribetro.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that refreshes when it is pulled down from its top: a header tells how far to pull,
 * releasing past it calls the listener, and onRefreshComplete puts the header away. Item clicks
 * report positions in the adapter, as if there were no header.
 */
public class PullToRefreshListView extends ListView {

    /** How far, in pixels, the list must be pulled to refresh. */
    private static final int PULL_DISTANCE = 120;

    private final TextView mHeader;
    private OnRefreshListener mOnRefreshListener;
    private float mPullStartY = -1;
    private boolean mRefreshing;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText("Pull to refresh");
        addHeaderView(mHeader, null, false);
        setHeaderHeight(0);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText("Pull to refresh");
        setHeaderHeight(0);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = (getFirstVisiblePosition() == 0 && !mRefreshing) ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullStartY >= 0) {
                    int pulled = (int) Math.max(0, event.getY() - mPullStartY);
                    setHeaderHeight(pulled);
                    mHeader.setText(pulled > PULL_DISTANCE ? "Release to refresh" : "Pull to refresh");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullStartY >= 0 && event.getY() - mPullStartY > PULL_DISTANCE && mOnRefreshListener != null) {
                    mRefreshing = true;
                    mHeader.setText("Refreshing…");
                    setHeaderHeight(PULL_DISTANCE / 2);
                    mOnRefreshListener.onRefresh();
                } else if (!mRefreshing) {
                    setHeaderHeight(0);
                }
                mPullStartY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Keeps the header's own layout params, which mark it as a header for the recycler. */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        mHeader.setLayoutParams(params);
    }
}
