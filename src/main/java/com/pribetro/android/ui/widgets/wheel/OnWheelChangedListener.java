package com.pribetro.android.ui.widgets.wheel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when current item changed
	 *
     * @param oldValue No Of the previous item before the selection changed
     * @param newValue No of the newly–selected item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
