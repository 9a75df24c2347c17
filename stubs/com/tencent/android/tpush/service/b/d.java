// Stand-in for the Tencent XG push SDK's registration outcome: the callback and the token.
package com.tencent.android.tpush.service.b;

import com.tencent.android.tpush.XGIOperateCallback;

/** A registration's outcome for its callback: the callback and the device token. */
class d {
	XGIOperateCallback b;
	String a_4;
}
