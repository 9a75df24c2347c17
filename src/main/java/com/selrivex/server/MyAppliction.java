/*
 * Creates the Volley RequestQueue once in onCreate and keeps it in a static field that
 * getHttpQueues returns to every caller.
 */
package com.selrivex.server;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: holds the one Volley request queue every screen sends through.
 */
public class MyAppliction extends Application {
	private static RequestQueue queues;

	@Override
	public void onCreate() {
		super.onCreate();
		queues = Volley.newRequestQueue(getApplicationContext());
	}

	public static RequestQueue getHttpQueues() {
		// Returns null if called before the Application's onCreate has run.
		return queues;
	}
}
