package com.selrivex.widget;

/**
 * MenuCreator, used to add {@link SwipeMenuItem} for each item in
 * {@link SwipeMenuListView}.	菜单生成器，用于每一项中加入SwipeMenuItem
 *
 */
public interface SwipeMenuCreator {
	/**
	 * create menu which can be scrolled by user.
	 * 创建菜单用来滑动
	 *
	 * @param menu
	 *            : ViewGroup which was created by system or user.
	 */
	public void create(SwipeMenu menu);
}
