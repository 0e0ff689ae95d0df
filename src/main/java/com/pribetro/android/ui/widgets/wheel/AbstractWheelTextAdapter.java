/*
 * Builds each wheel row as a TextView. getEmptyItem reuses a passed TextView, or makes a new one,
 * and applies the current size, gravity and padding. getItem then fills it with the subclass's
 * text. Observers registered here are kept in one DataSetObservable.
 */
package com.pribetro.android.ui.widgets.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are lines of text. A subclass gives the number of items, the text of
 * each and the value it stands for.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private final Context mContext;
	private final DataSetObservable mObservable = new DataSetObservable();
	/**
	 * Size and gravity are read when a row is built, so changing them affects only rows built
	 * afterwards.
	 */
	private int mTextSize = 20;
	private int mTextGravity = Gravity.CENTER;

	protected AbstractWheelTextAdapter(Context context) {
		mContext = context;
	}

	protected abstract CharSequence getItemText(int index);

	protected abstract CharSequence getItemValue(int index);

	/** In scaled pixels. */
	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public void setTextGravity(int gravity) {
		mTextGravity = gravity;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = (TextView) getEmptyItem(convertView, parent);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		// Clears any text a reused view kept, so an empty item shows nothing.
		view.setText(null);
		view.setTextSize(mTextSize);
		// The caller sets the horizontal gravity; vertical centring is always added.
		view.setGravity(mTextGravity | Gravity.CENTER_VERTICAL);
		// These values are in pixels, not scaled units.
		view.setPadding(16, 8, 16, 8);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
