// Stand-in for the Alipay SDK's PayTask: no Alipay client or cashier here, so a payment ends as
// cancelled by the user (6001); a test may call answerNextPaid() to have the next one succeed.
package com.alipay.sdk.app;

import java.util.concurrent.atomic.AtomicBoolean;

import android.app.Activity;

public class PayTask {
	private static final AtomicBoolean nextPaid = new AtomicBoolean(false);

	/**
	 * Ignores the activity, which the real PayTask uses to open its cashier.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: the next pay() answers 9000 (paid). */
	public static void answerNextPaid() {
		nextPaid.set(true);
	}

	/** Blocking, as the SDK's: call it off the main thread. */
	public String pay(String orderInfo, boolean showLoading) {
		if (nextPaid.getAndSet(false)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
