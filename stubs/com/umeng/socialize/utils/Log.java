// Stand-in for the Umeng SDK's Log helper: forwards to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
