package com.selrivex.cityes;

/**
 * 通知并决算非正常化滚动WheelView
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始时调用.
	 * @param wheel 侦听车轮的视图
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 *  每当车轮滚动完成时调用 .
	 * @param wheel 听车轮上的视图
	 */
	void onScrollingFinished(WheelView wheel);
}
