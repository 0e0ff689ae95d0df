package com.pribetro.android.ui.widgets.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views a WheelView shows. Observers registered here are told when the item data
 * changes.
 */
public interface WheelViewAdapter {
	/**
     * Register an observer that is called when changes happen
     * to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /** Returns the number of items in the wheel options */
    int getItemsCount();

    /**
     * convertView may be an earlier item view offered for reuse.
     */
    View getItem(int index, View convertView, ViewGroup parent);
    View getEmptyItem(View convertView, ViewGroup parent);

}
