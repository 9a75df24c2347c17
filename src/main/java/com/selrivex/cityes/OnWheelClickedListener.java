package com.selrivex.cityes;

/**
 * 轮子点击事件侦听器
 */
public interface OnWheelClickedListener {
	/**
	 * 每当车轮项目被单击通知。
	 * @param wheel	 车轮视图的侦听器
	 * @param itemIndex 已单击项
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
