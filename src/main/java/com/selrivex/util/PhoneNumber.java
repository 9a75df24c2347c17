/*
 * Checks whether a package with a fixed name is installed by asking PackageManager for its info;
 * only NameNotFoundException counts as absent.
 */
package com.selrivex.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks on the phone's installed apps.
 */
public class PhoneNumber {

	/** Whether the WeChat client (package com.tencent.mm) is installed. */
	public static boolean isWeixinAvilible(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
