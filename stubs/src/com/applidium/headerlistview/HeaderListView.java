// Small replacement for the HeaderListView library: a list of sections, each with its header.
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Section headers scroll with their rows here; the library pins the current one on top.
 */
public class HeaderListView extends FrameLayout {

    private final ListView mListView;
    private SectionAdapter mAdapter;

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SectionAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    public SectionAdapter getSectionAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return mListView;
    }
}
