// Stand-in for the Tencent XG push SDK's XGPushManager: registration gives this install a device
// token kept on the device; no push server is reached.
package com.tencent.android.tpush;

import android.content.Context;

import com.tencent.android.tpush.service.b.a;

public class XGPushManager {
	public static void registerPush(Context context) {
		a.register(context, null);
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		a.register(context, callback);
	}
}
