package com.tencent.android.tpush.service.b;

import com.tencent.android.tpush.XGIOperateCallback;

/** A registration's outcome for its callback: the callback and the device token. */
class d {
	XGIOperateCallback b;
	String a_4;
}
