// Stand-in for the Tencent XG push SDK's registration request: service, context and callback.
package com.tencent.android.tpush.service.b;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;

/** A registration request: the service that runs it, the app's context and the caller's callback. */
class b {
	a d;
	Context b;
	XGIOperateCallback c;
}
