/*
 * Supplies a wheel with the integers from minValue to maxValue inclusive: item index i shows
 * minValue + i, formatted with the printf-style pattern when one is given, or as a plain number
 * otherwise.
 */
package com.selrivex.time;

/**
 * Numeric wheel adapter: the numbers from min to max.	数字滚轮的Adapter
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * @param format
	 *            the format string, e.g. "%02d"; null shows the plain number
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included, e.g. 1..12 gives 12 items and 0..59 gives 60.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// An index outside 0..count-1 gives null instead of a number past the range.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Takes the longer of the first and last item texts, e.g. 0..59 with "%02d" gives 2;
		// WheelView sizes its width from this.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
