/*
 * Keeps one process-wide list of started screens. Each screen pushes itself in onCreate, and
 * finishAllActivity finishes those still running and then empties the list.
 */
package com.selrivex.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Remembers the opened screens so that they can all be closed at once (leaving the app).
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private MyActivityManager() {
	}

	/**
	 * Creates the single instance lazily; synchronized so two first callers cannot end up with two
	 * lists.
	 */
	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void pushOneActivity(Activity activity) {
		// A screen that finishes by itself stays in the list; only finishAllActivity ever shrinks
		// it.
		activityList.add(activity);
	}

	/** Finishes every pushed screen not finished yet and forgets them all. */
	public void finishAllActivity() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
