package com.pribetro.android.ui.widgets.wheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 *
     * @param itemIndex index of the clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
