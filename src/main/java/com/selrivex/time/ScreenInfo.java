/*
 * Reads the activity's display metrics once, at construction, and exposes the screen height in
 * pixels.
 */
package com.selrivex.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕的宽高（像素）
 */
public class ScreenInfo {
	private final DisplayMetrics metrics;

	public ScreenInfo(Activity activity) {
		metrics = activity.getResources().getDisplayMetrics();
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
