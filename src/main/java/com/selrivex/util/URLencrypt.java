/*
 * Builds an AES token for a request by appending the saved account and the constant 1 to the URL's
 * path, then encrypting it with the saved access key.
 */
package com.selrivex.util;

import android.content.Context;

import com.selrivex.server.SaveUserInfo;

public class URLencrypt {

	private static Integer type = 1;
	private static String phone;
	public static String Url(String url,Context context){
		phone = SaveUserInfo.getInstance(context)
				.getUserInfo("account");
		String key = SaveUserInfo.getInstance(context)
				.getUserInfo("access_key");

		// 去掉URL的服务器地址部分
		String url_data = url.replaceFirst(Constant.URL_outer, "");
		String data = url_data + phone + type;
		return AESUtil.encrypt(data, key);

	}

}
