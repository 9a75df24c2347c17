/*
 * Wraps Volley JSON requests. Each method cancels queued requests carrying the same tag, builds a
 * JsonObjectRequest whose success and error listeners come from the given VolleyInterface, tags
 * it, and adds it to the shared queue from MyAppliction. RequestPosts and RequestGets also attach
 * "a", "u" and "t" headers. The static mJsonrequest and mContext hold only the most recent request
 * and caller context.
 */
package com.selrivex.server;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selrivex.util.URLencrypt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyInfo {
	public static Context mContext;
	public static JsonObjectRequest mJsonrequest;

	/**
     * Volley框架封装的POST请求方式
     */
	public static void RequestPost(Context context,String url,String tag,JSONObject obj,VolleyInterface vif){
		// Cancelling by tag means that, of several requests sent with one tag, only the latest
		// delivers a response.
		MyAppliction.getHttpQueues().cancelAll(tag);
		mJsonrequest=new JsonObjectRequest(Request.Method.POST, url, obj,
				vif.loadingListener(), vif.errorListener());
		mJsonrequest.setTag(tag);
		MyAppliction.getHttpQueues().add(mJsonrequest);
		MyAppliction.getHttpQueues().start();
	}

	/**
	 * Volley框架封装的POST请求方式，带请求头
	 */
	public static void RequestPosts(Context context,String url,String tag,JSONObject obj,VolleyInterface vif){
		// The key is computed once here. The account is read only when Volley asks for headers
		// while sending, using the static mContext that the most recent call set.
		final String key=URLencrypt.Url(url, context);
		mContext= context;
		MyAppliction.getHttpQueues().cancelAll(tag);
		mJsonrequest=new JsonObjectRequest(Request.Method.POST, url, obj, 
				vif.loadingListener(), vif.errorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String,String> mHeader=new HashMap<String, String>();
				String phone=SaveUserInfo.getInstance(mContext).getUserInfo("account");
				mHeader.put("a", key);
				mHeader.put("u", phone);
				mHeader.put("t", "1");
				return mHeader;
			}
		};
		mJsonrequest.setTag(tag);
		MyAppliction.getHttpQueues().add(mJsonrequest);
		MyAppliction.getHttpQueues().start();
	}
	
	/**
	 * Volley框架封装的GET请求方式，带请求头
	 */
	public static void RequestGets(Context context,String url,String tag,JSONObject obj,VolleyInterface vif){
		final String key=URLencrypt.Url(url, context);
		mContext= context;
		MyAppliction.getHttpQueues().cancelAll(tag);
		// Same steps as RequestPosts with the GET method, and obj is passed as the request body.
		mJsonrequest=new JsonObjectRequest(Request.Method.GET, url, obj, 
				vif.loadingListener(), vif.errorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String,String> mHeader=new HashMap<String, String>();
				String phone=SaveUserInfo.getInstance(mContext).getUserInfo("account");
				mHeader.put("a", key);
				mHeader.put("u", phone);
				mHeader.put("t", "1");
				return mHeader;
			}
		};
		mJsonrequest.setTag(tag);
		MyAppliction.getHttpQueues().add(mJsonrequest);
		MyAppliction.getHttpQueues().start();
	}
	
}
