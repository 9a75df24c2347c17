// Stand-in for the Tencent XG push SDK's push service: registration keeps this install's token.
package com.tencent.android.tpush.service.b;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGIOperateCallback;

/**
 * The push service's registration: the first registration makes this install's device token and
 * keeps it in the app's SharedPreferences; the callback hears of it on the main thread.
 */
public class a {
	private static final String PREFS = "tpush_service";
	private static final String KEY_TOKEN = "token";
	private static final a INSTANCE = new a();

	public static void register(Context context, XGIOperateCallback callback) {
		b request = new b();
		request.d = INSTANCE;
		request.b = context.getApplicationContext();
		request.c = callback;
		new c(request).run();
	}

	public static String token(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static void access$3800(a service, Context context, XGIOperateCallback callback) {
		service.doRegister(context, callback);
	}

	/** Tells the callback the outcome: error null means registered. */
	static void access$3900(XGIOperateCallback callback, String token, String error) {
		if (error == null) {
			callback.onSuccess(token, 0);
		} else {
			callback.onFail(token, -1, error);
		}
	}

	private void doRegister(Context context, XGIOperateCallback callback) {
		SharedPreferences sp = prefs(context);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			// A new token is a dash-free random UUID made on the device, whereas the XG SDK gets
			// its token from the push server.
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		if (callback != null) {
			d result = new d();
			result.b = callback;
			result.a_4 = token;
			new Handler(Looper.getMainLooper()).post(new e(result));
		}
	}
}
