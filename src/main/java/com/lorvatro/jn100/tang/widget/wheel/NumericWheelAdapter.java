/*
 * Turns an inclusive integer range into wheel rows: min 1, max 12 gives 12 rows, row 0 is "1", and
 * indexes outside 0..11 give null.
 */
package com.lorvatro.jn100.tang.widget.wheel;

/**
 * min 到 max 的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}
}
