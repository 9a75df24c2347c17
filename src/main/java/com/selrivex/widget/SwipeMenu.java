/*
 * Holds the ordered items of one row's menu; getMenuItems returns the live list, and
 * SwipeMenuListView lays out the icons in that order.
 */
package com.selrivex.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row of {@link SwipeMenuListView}: its items, from left to right.	侧滑菜单
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
