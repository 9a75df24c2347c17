/*
 * Adapts Volley callbacks to the onMysuccess and onMyerror methods that subclasses implement.
 * listener and errorlistener are static, so constructing any instance or calling either factory
 * method replaces them for every instance.
 */
package com.selrivex.server;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * volley回调接口
 *
 */
public abstract class VolleyInterface {
	public Context context;
	public static Response.Listener<JSONObject> listener;
	public static Response.ErrorListener errorlistener;

	public VolleyInterface(Context mCotext,Response.Listener<JSONObject> mlistener,Response.ErrorListener mErrorListener){
		this.context=mCotext;
		this.listener=mlistener;
		this.errorlistener=mErrorListener;
	}
	public abstract void onMysuccess(JSONObject result);
	
	public abstract void onMyerror(VolleyError error);
	
	/**
	 * Builds a new listener on each call that forwards to this instance's onMysuccess, overwriting
	 * the static listener set by the constructor; VolleyInfo passes the returned listener to each
	 * request.
	 */
	public Response.Listener<JSONObject> loadingListener(){
		listener=new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				onMysuccess(response);
				
			}
		};
		return listener;
	}
	
	/**
	 * Like loadingListener, but forwards failures to onMyerror.
	 */
	public Response.ErrorListener errorListener(){
		errorlistener=new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onMyerror(error);
			}
		};
		return errorlistener;
	}
	
}
