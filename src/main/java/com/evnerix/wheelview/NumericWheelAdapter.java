/*
 * Gives WheelView the decimal text of min plus an index, for every value from min to max.
 */
package com.evnerix.wheelview;

/**
 * Wheel items min..max as decimal numbers.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int mMinValue;
	private final int mMaxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	@Override
	public int getMaximumLength() {
		// Counts characters, the minus sign included: -5..120 gives 3.
		return Math.max(String.valueOf(mMinValue).length(), String.valueOf(mMaxValue).length());
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1..12 gives 12.
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(mMinValue + index);
		}
		// null outside 0..count-1; WheelView skips items that are null.
		return null;
	}
}
