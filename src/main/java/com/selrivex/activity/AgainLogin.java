/*
 * Phone-number login screen that uses an SMS verification code. It registers the device for
 * Tencent push to get a token, lets the user request a code with a 60-second resend lockout run by
 * TimeCount, then posts phone, code and token to the register URL. On a status 1 reply, login()
 * copies the returned user fields into SaveUserInfo and opens BdMapActivity, and the access key is
 * decrypted with a phone-derived key and stored too. The activity is added to MyActivityManager,
 * so a double back press can clear saved user data and close every tracked activity.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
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

public class AgainLogin extends Activity {

	private String phone;
	private String ver;
	/**
	 * Time of the last back press that showed the exit toast. Because it starts at 0, the first
	 * press is always more than 2000 ms later and only warns.
	 */
	long exitTime = 0;
	/**
	 * Push token sent with the login request. It is first read from XGPushConfig and later
	 * overwritten when the registration callback succeeds, so a login clicked before that callback
	 * sends the earlier value.
	 */
	private String token;
	private EditText et_user;
	private EditText et_password;
	private ProgressDialog pdialog;
	/**
	 * Lockout timer for the get-code button, started on each accepted code request.
	 */
	private TimeCount time;
	private Button btn_register;
	private TextView tx_xieyi;
	private Button get_sms;
	private Context context;
	@Override
	protected void onCreate(Bundle savdInstanceState) {
		super.onCreate(savdInstanceState);
		setContentView(R.layout.activity_again_login);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		context = getApplicationContext();
		XGPushManager.registerPush(context);
		token = XGPushConfig.getToken(context);
		Log.i("TPush", token + "");
		// This registration finishes asynchronously. onSuccess replaces token with the device
		// token as text, while onFail only logs and leaves the earlier value.
		XGPushManager.registerPush(context, new XGIOperateCallback() {

			@Override
			public void onSuccess(Object data, int flag) {
				Log.d("TPush", "注册成功，设备token为：" + data);
				token = data + "";
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
		});
		// initMessage must run first, because it looks up btn_register and the other views that
		// initRegister's listener uses.
		initMessage();
		initRegister();
	}

	// 获取页面对象
	private void initMessage() {

		pdialog = new ProgressDialog(this);
		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_paword);
		get_sms = (Button) findViewById(R.id.get_sms);
		btn_register = (Button) findViewById(R.id.btn_register);
		// 60000 ms in total with 1000 ms ticks, so the button stays disabled for about a minute
		// after each request.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		tx_xieyi = (TextView) findViewById(R.id.tx_xieyi_web);
		tx_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tx_xieyi.getPaint().setAntiAlias(true);// 抗锯齿
		tx_xieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgainLogin.this, AgreementActivity.class);
				// Extra value 0 makes AgreementActivity load the user agreement page with its
				// title.
				intent.putExtra("xieyi", 0);
				AgainLogin.this.startActivity(intent);
			}
		});
		// getsms only attaches a listener, so get_sms must already be assigned above.
		getsms();
	}

	// 获取验证码
	private void getsms() {

		get_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				phone = et_user.getText().toString().trim();
				// The length checks use the untrimmed text while phone is trimmed. Any input under
				// 11 characters, for example the 10-digit 1381234567, shows the toast and sends
				// nothing, and the empty test is already covered by the length test.
				boolean isEmpty = et_user.getText().length() == 0;
				boolean isRegular = et_user.getText().length() < 11;
				if (isEmpty | isRegular) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				} else {
					// The countdown starts before the request is sent, so the button is locked for
					// 60 seconds whether or not the server accepts the request.
					time.start();
					JSONObject ojson = new JSONObject();
					try {
						ojson.put("phone", phone);
						ojson.put("type", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					VolleyInfo.RequestPosts(AgainLogin.this, Constant.URL_GetCode, "login", ojson, new VolleyInterface(AgainLogin.this, VolleyInterface.listener, VolleyInterface.errorlistener) {

						@Override
						public void onMysuccess(JSONObject json) {
							Log.i("user", json + "");

							try {
								// The server's msg field is shown as-is. A reply without msg
								// throws JSONException, which is only printed, so no toast
								// appears.
								JSONObject obj1 = new JSONObject(json.toString());
								String msg = obj1.getString("msg");
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onMyerror(VolleyError error) {

						}
					});
				}

			}
		});
	}

	// 登录
	private void initRegister() {

		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The phone is read again here rather than reused from the code request, so
				// editing the field after requesting a code sends the new value.
				phone = et_user.getText().toString().trim();
				ver = et_password.getText().toString().trim();
				pdialog.setMessage("正在登录...");
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The dialog cannot be cancelled, so the code relies on the status 0, other-status
				// and error branches and on login() to dismiss it.
				pdialog.setCancelable(false);
				pdialog.show();
				JSONObject obj = new JSONObject();
				try {
					obj.put("phone", phone);
					obj.put("verifycode", ver);
					obj.put("type", 1);
					obj.put("ptype", 1);
					obj.put("token", token);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				VolleyInfo.RequestPosts(AgainLogin.this, Constant.URL_Register, "Register", obj, new VolleyInterface(AgainLogin.this, VolleyInterface.listener, VolleyInterface.errorlistener) {

					@Override
					public void onMysuccess(JSONObject json) {
						try {
							JSONObject obj = new JSONObject(json.toString());
							int status = obj.getInt("status");
							String msg = obj.getString("msg");
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							// Status 1 means success and 0 means a rejection whose msg is shown.
							// Any other value is reported as a connection failure.
							if (status == 1) {
								JSONObject result = new JSONObject(obj.getString("result"));
								JSONObject user = new JSONObject(result.getString("user"));
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								// login() saves the profile, starts BdMapActivity and finishes
								// this screen. Execution still continues here, so the access key
								// below is decrypted and stored after that.
								login(user);
								String key = result.getString("access_key");
								// Takes the characters at indexes 3 to 10 of the phone and doubles
								// them into a 16-character key. For example, 13812345678 gives
								// 12345678 and the key 1234567812345678.
								String key_phone = phone.substring(3, 11);
								String mykey = AESUtil.decrypt(key, key_phone + key_phone);
								SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("access_key", mykey);
							} else if (status == 0) {
								pdialog.dismiss();
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							} else {
								pdialog.dismiss();
								Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyerror(VolleyError error) {
						// Network or server errors from Volley land here and dismiss the spinner,
						// so the user can retry.
						pdialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Every field is read before any is saved. If one is missing, the JSONException stores
	 * nothing, dismisses the dialog and keeps the user on this screen.
	 */
	private void login(JSONObject user) {
		try {
			String id = user.getString("id");
			String account = user.getString("account");
			String name = user.getString("name");
			String password = user.getString("password");
			String userplace = user.getString("userplace");
			String birthday = user.getString("birthday");
			String icon = user.getString("icon");
			String sex = user.getString("sex");
			String phone = user.getString("phone");
			String creationTime = user.getString("creationTime");
			String status = user.getString("status");
			String lastLogin = user.getString("lastLogin");
			String longitude = user.getString("longitude");
			String latitude = user.getString("latitude");
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("id", id);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("account", account);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("name", name);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("password", password);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("userplace", userplace);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("birthday", birthday);
			// iconpath is reset to empty while the server icon address goes to iconHttppath, and
			// isOrder is always reset to 0 on each login.
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("iconpath", "");
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("sex", sex);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("phone", phone);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("creationTime", creationTime);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("status", status);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("lastLogin", lastLogin);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("longitude", longitude);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("latitude", latitude);
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("isOrder", "0");
			SaveUserInfo.getInstance(AgainLogin.this).setUserInfo("iconHttppath", icon);
		} catch (JSONException e) {
			e.printStackTrace();
			pdialog.dismiss();
			Toast.makeText(getApplicationContext(), "服务器连接失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only when every field was read and saved.
		pdialog.dismiss();
		startActivity(new Intent(AgainLogin.this, BdMapActivity.class));
		AgainLogin.this.finish();
	}

	/**
	 * 显示注册结果
	 */
	private void showSucessDialog() {

		// Shows the dialog_success layout for about 1.5 seconds. A background thread sleeps and
		// then dismisses it, and the finally block dismisses it even if the sleep is interrupted.
		final AlertDialog adlog = new AlertDialog.Builder(this).create();
		adlog.setCancelable(false);
		adlog.show();
		adlog.getWindow().setContentView(R.layout.dialog_success);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					adlog.dismiss();
				}
			}
		};
		thread.start();
	}

	/**
	 * Countdown that drives the get-code button: it disables the button on every tick and restores
	 * the label and enabled state when it finishes.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_sms.setText("获取验证码");
			get_sms.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_sms.setEnabled(false);
			// Integer division truncates, so 45300 ms left shows 45秒后获取.
			get_sms.setText(millisUntilFinished / 1000 + "秒后获取");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A first back press only warns. A second press within 2000 ms clears all saved user info
		// and finishes every activity in MyActivityManager. The event is always consumed, so the
		// default back behavior never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再次点击退出布袋医仕", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				SaveUserInfo.getInstance(AgainLogin.this).clear();
				MyActivityManager mam = MyActivityManager.getInstance();
				mam.finishAllActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
