package com.selrivex.time;

/**
 * Wheel adapter.	给WheelView使用的Adapter
 */

public interface WheelAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * 最大的Item的长度
	 *
	 * @return the maximum item length
	 */
	public int getMaximumLength();
}
