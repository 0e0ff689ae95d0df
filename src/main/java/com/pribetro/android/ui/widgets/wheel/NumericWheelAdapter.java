package com.pribetro.android.ui.widgets.wheel;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter {
}
