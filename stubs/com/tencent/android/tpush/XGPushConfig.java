// Stand-in for the Tencent XG push SDK's XGPushConfig: the device token that registration saved.
package com.tencent.android.tpush;

import android.content.Context;

import com.tencent.android.tpush.service.b.a;

public class XGPushConfig {
	/** The saved token, or null before the first registration. */
	public static String getToken(Context context) {
		return a.token(context);
	}
}
