/*
 * Singleton over the "userinfo" preferences file: the first getInstance call opens it, and every
 * later read and write goes through that one object.
 */
package com.selrivex.server;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's fields (id, account, name, phone, access_key, iconHttppath, ...) kept as
 * strings in one SharedPreferences file. A key never set reads as "".
 */
public class SaveUserInfo {
	private static SaveUserInfo instance;
	private SharedPreferences sp;

	private SaveUserInfo(Context context) {
		// Uses the application context, so the singleton does not hold on to the first Activity
		// that asked for it.
		sp = context.getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public static synchronized SaveUserInfo getInstance(Context context) {
		if (instance == null) {
			instance = new SaveUserInfo(context);
		}
		return instance;
	}

	public String getUserInfo(String key) {
		return sp.getString(key, "");
	}

	public void setUserInfo(String key, String value) {
		// commit writes synchronously, so the value is stored when this returns, and the call
		// blocks the calling thread meanwhile.
		sp.edit().putString(key, value).commit();
	}

	/** Forgets every saved field (logout). */
	public void clear() {
		sp.edit().clear().commit();
	}
}
