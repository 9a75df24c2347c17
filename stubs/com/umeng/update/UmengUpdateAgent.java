// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update service, so no update is found.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/**
	 * Ignores the flag, which the Umeng SDK keeps.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
		// 没有更新服务：找不到新版本，什么也不提示
	}
}
