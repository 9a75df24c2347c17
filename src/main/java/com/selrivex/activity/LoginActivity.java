/*
 * Signs a user in by phone number and SMS code. Pressing get_sms checks the number, starts a
 * 60-second countdown that locks the button, and posts a code request. Pressing btn_register posts
 * the phone, the code and the push token to the login endpoint. On status 1, login() copies the
 * returned user object field by field into SaveUserInfo, closes the loading dialog and replaces
 * this screen with BdMapActivity; afterwards the returned access_key is decrypted with a
 * phone-derived key and saved. The token field is filled in onCreate and may be replaced later by
 * the registration callback, so its value at click time is what gets sent.
 */
package com.selrivex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.MyLoadingDialog;
import com.selrivex.map.BdMapActivity;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.AESUtil;
import com.selrivex.util.Constant;
import com.lorsatec.bdys.R;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText et_user;
	private EditText et_password;
	private Button get_sms;
	private Button btn_register;
	private String phone;
	private String ver;
	/**
	 * Countdown for the code button; created in initMessage and started each time a code request
	 * is accepted.
	 */
	private TimeCount time;
	private Context context;
	/**
	 * Device push token, read in onCreate and overwritten when registration reports success; sent
	 * with the login request and saved locally by login().
	 */
	private String token;


	/**
	 * Loading dialog built anew on each login click; login(), the non-success status branches and
	 * the network error callback each dismiss it.
	 */
	private MyLoadingDialog dialog;
	private TextView tx_xieyi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		context = getApplicationContext();
		// 注册推送服务
		XGPushManager.registerPush(context);
		// 获取当前 APP 的设备 token
		token = XGPushConfig.getToken(context);
		Log.i("TPush", token + "");

		XGPushManager.registerPush(context, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {

				Log.d("TPush", "注册成功，设备token为：" + data);
				// Concatenating with "" turns a null result into the string "null" instead of
				// leaving token null.
				token = data + "";
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.d("TPush", "注册失败，错误码：" + errCode
						+ ",错误信息：" + msg);
			}
		});


		// initRegister uses btn_register, which initMessage looks up, so this order must hold.
		initMessage();
		initRegister();

	}

	private void initMessage() {
		et_user = (EditText)this.findViewById(R.id.et_user);
		et_password = (EditText)this.findViewById(R.id.et_paword);
		get_sms = (Button)this.findViewById(R.id.get_sms);
		btn_register = (Button)this.findViewById(R.id.btn_register);
		// 60000 ms total in 1000 ms steps, so the button counts down to zero over one minute
		// before onFinish re-enables it.
		time = new TimeCount(60000, 1000);
		tx_xieyi = (TextView)this.findViewById(R.id.tx_xieyi_web);
		tx_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );//设置下划线
		tx_xieyi.getPaint().setAntiAlias(true);//抗锯齿
		tx_xieyi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this,
						AgreementActivity.class);
				intent.putExtra("xieyi", 0);
				startActivity(intent);

			}
		});
		getsms();
	}

	private void getsms() {
		get_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取的输入的手机号码，网络传输
				phone = et_user.getText().toString().trim();
				// Any input shorter than 11 characters is rejected with a toast; the length comes
				// from the untrimmed text, so spaces count toward it while phone holds the trimmed
				// value.
				if(et_user.getText().length() == 0 | et_user.getText().length() < 11){
					Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}else{
					//调用倒数计时方法
					time.start();

					JSONObject ojson = new JSONObject();//把手机号封装成JSON数据
					try {
						ojson.put("phone", phone);
						ojson.put("type", 1);//用户端
					} catch (JSONException e) {
						e.printStackTrace();
					}

					//获取验证码网络请求

					VolleyInfo.RequestPost(LoginActivity.this, 
							Constant.URL_GetCode, "login",ojson , new VolleyInterface(LoginActivity.this, VolleyInterface.listener,
									VolleyInterface.errorlistener) {

								@Override
								public void onMysuccess(JSONObject json) {
									Log.i("user", json+"");

									try {
										// Only msg is read and shown; if it is missing, the
										// JSONException is just logged and no toast appears.
										JSONObject object = new JSONObject(json.toString());

										String  msg = object.getString("msg");


										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

									} catch (JSONException e) {
										e.printStackTrace();
									}		
								}


								// Network errors are ignored here and the countdown keeps running.
								@Override
								public void onMyerror(VolleyError error) {

								}
							});
				}
			}
		});
	}

	private void initRegister() {
		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both values are read at click time; the code is sent without any length check.
				phone = et_user.getText().toString().trim();
				ver = et_password.getText().toString().trim();

				//显示加载框
				dialog = new MyLoadingDialog(LoginActivity.this).builder();
				// Not cancelable, so the user cannot close it while the request is in flight;
				// every exit path below has to dismiss it.
				dialog.setCancelable(false);
				dialog.setText("正在登录");
				dialog.show();
				
				JSONObject obj = new JSONObject();
				//网络传输的参数转换成JSON数据
				try {
					obj.put("phone", phone);
					obj.put("verifycode", ver);
					obj.put("type", 1);//用户端登录
					obj.put("ptype", 1);
					// Sends whichever token value was assigned last: the early synchronous one or
					// the one set by the registration callback.
					obj.put("token", token);
				} catch (JSONException e) {
					e.printStackTrace();

				}	
				//登录网络请求
				VolleyInfo.RequestPost(LoginActivity.this,
						Constant.URL_Register, "Register",obj, new VolleyInterface(LoginActivity.this, VolleyInterface.listener,
								VolleyInterface.errorlistener) {

									@Override
									public void onMysuccess(JSONObject json) {
										try {
											JSONObject obj = new JSONObject(json.toString());
											int status = obj.getInt("status");
											String msg = obj.getString("msg");

											Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

											//判断登录结果，0为失败，1为成功，其他为未知错误
											if(status==1){

												JSONObject  result = new JSONObject(obj.getString("result"));

												JSONObject  user = new JSONObject(result.getString("user"));
												Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
												//调用登录类型处理方法
												login(user);
												//获取动态密钥
												String key = result.getString("access_key");
												//截取手机号中间8位数字
												String key_phone = phone.substring(3,11);
												//用手机号中间8位数字拼接两次作为密钥做AES解密
												String mykey = AESUtil.decrypt(key,key_phone+key_phone);
												//保存用户密钥
												SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("access_key", mykey);
												
											}else if(status==0){
												dialog.dismiss();
												Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
											}else{
												dialog.dismiss();
												Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();	
										}


									}


									@Override
									public void onMyerror(VolleyError error) {
										dialog.dismiss();
										Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
									}
						});

			}
		});
	}

	//登录类型处理方法
	private void login(JSONObject  user) {
		try {
			//获取后台返回的User对象的各个字段
			String id = user.getString("id");
			String account = user.getString("account");
			String name = user.getString("name");
			String password = user.getString("password");
			String userplace = user.getString("userplace");
			String birthday = user.getString("birthday");
			String icon	= user.getString("icon");
			String sex = user.getString("sex");
			// This local phone shadows the field, so the number saved is the one the server
			// returned, not the one typed.
			String phone = user.getString("phone");
			String creationTime= user.getString("creationTime");
			String status = user.getString("status");
			String lastLogin = user.getString("lastLogin");
			String longitude = user.getString("longitude");
			String latitude = user.getString("latitude");

			//把从后台获取的User用户信息保存到本地的SharedPreferences键值对里面
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("id", id);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("account", account);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("name", name);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("password", password);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("userplace", userplace);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("birthday", birthday);
			// iconpath is reset to an empty string, while the server's icon value is kept
			// separately under iconHttppath.
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("iconpath", "");
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("sex", sex);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("phone", phone);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("creationTime", creationTime);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("status", status);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("lastLogin", lastLogin);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("longitude", longitude);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("latitude", latitude);
			// Every login starts isOrder at "0", meaning no current order.
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("isOrder", "0");//当前订单状态，0为没有订单状态
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("iconHttppath", icon);
			SaveUserInfo.getInstance(LoginActivity.this).setUserInfo("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
			dialog.dismiss();
			Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
			return;
		}	
		dialog.dismiss();
		//跳转到地图界面
		startActivity(new Intent(LoginActivity.this,BdMapActivity.class));
		// Removes the login screen from the back stack, so Back from the map does not return here.
		finish();


	}

	/**
	 * Shows dialog_success for 1.5 seconds; the sleeping thread dismisses it in finally, so it
	 * closes even if the sleep is interrupted.
	 */
	private void showSucessDialog() {

		final AlertDialog adlog = new AlertDialog.Builder(LoginActivity.this).create();
		adlog.setCancelable(false);
		adlog.show();
		adlog.getWindow().setContentView(R.layout.dialog_success);
		//设置新线程不阻塞主线程，自定义dialog显示1.5秒后消失
		new Thread(){
			public void run () {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally{
					adlog.dismiss();
				}
			}}.start();
	}


	//倒数计时类，继承CountDownTimer类，并实现CountDownTimer类下面的两个方法
	private class TimeCount extends CountDownTimer {	

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		//倒计时结束调用
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the original label and enables the button for another request.
			get_sms.setText("获取验证码");
			get_sms.setEnabled(true);
		}
		//每隔countDownInterval时间调用一次
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is disabled on every tick rather than once at the start, so it stays
			// locked until onFinish; with 42000 ms left the label reads 42.
			get_sms.setEnabled(false);
			//设置TextView的文本信息
			get_sms.setText(millisUntilFinished / 1000+"秒后获取");
		}
	}

	/**
	 * Only defers to the superclass; the countdown is not cancelled here.
	 */
	@Override
	protected void onStop(){
		super.onStop();
	}

}
