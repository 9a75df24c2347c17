/*
 * Holds an item's column width in pixels and its icon resource id; the context passed in is not
 * kept, and both values default to 0.
 */
package com.selrivex.widget;

import android.content.Context;

/**
 * One item of a {@link SwipeMenu}: an icon in a column of the given width.	菜单项
 */
public class SwipeMenuItem {
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	/** @param width in pixels */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	/** @param resId a drawable resource */
	public void setIcon(int resId) {
		this.icon = resId;
	}

	public int getIcon() {
		return icon;
	}
}
