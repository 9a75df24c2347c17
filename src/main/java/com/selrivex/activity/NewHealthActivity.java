/*
 * Collects a new health record (patient, hospital, visit time, advice) from text fields and posts
 * it as JSON through VolleyInfo.RequestPosts to the health-update URL. The title bar's right-hand
 * text acts as the save button, and saving needs a non-blank patient name. The server's integer
 * status decides what follows: 401 opens an exit dialog whose positive button opens AgainLogin.
 * Status 1 shows the server's message, sets RESULT_OK and finishes, so the caller can reload.
 * Other statuses and network errors leave the screen unchanged.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.lorsatec.bdys.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增健康档案：就诊人、医院、就诊时间、医嘱
 */
public class NewHealthActivity extends Activity implements OnClickListener {

	private TextView title;
	private TextView tv_save;
	private ImageView iv_exit;
	private TextView tx_newhealth_contacts;
	private TextView tx_newhealth_hospital;
	private TextView tx_newhealth_time;
	private TextView edit_newhealth_advice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_new_health);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("新增健康档案");
		tv_save = (TextView) findViewById(R.id.tv_title_right);
		tv_save.setText("保存");
		// The activity is the click listener for both title-bar views; onClick tells them apart by
		// view id.
		tv_save.setOnClickListener(this);
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(this);
		tx_newhealth_contacts = (TextView) findViewById(R.id.tx_newhealth_contacts);
		tx_newhealth_hospital = (TextView) findViewById(R.id.tx_newhealth_hospital);
		tx_newhealth_time = (TextView) findViewById(R.id.tx_newhealth_time);
		edit_newhealth_advice = (TextView) findViewById(R.id.edit_newhealth_advice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit:
			finish();
			break;
		case R.id.tv_title_right:
			// Only the patient name is checked. Trimming means "   " counts as empty, while the
			// other fields may go out as empty strings.
			if (tx_newhealth_contacts.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入就诊人姓名", Toast.LENGTH_SHORT).show();
			} else {
				initPostHealth();
			}
			break;
		}
	}

	private void initPostHealth() {
		JSONObject json = new JSONObject();
		try {
			// The user id comes from SaveUserInfo, which returns "" for a key never saved.
			json.put("userid", SaveUserInfo.getInstance(this).getUserInfo("id"));
			json.put("patientname", tx_newhealth_contacts.getText().toString().trim());
			json.put("hospitalname", tx_newhealth_hospital.getText().toString().trim());
			json.put("visittime", tx_newhealth_time.getText().toString().trim());
			json.put("doctoradvice", edit_newhealth_advice.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyInfo.RequestPosts(this, Constant.URL_Healthupdate, "healthupdate", json, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorlistener) {

			@Override
			public void onMysuccess(JSONObject json) {
				try {
					// The reply is read only through its integer "status" field; a missing field
					// throws JSONException, which is printed and otherwise ignored.
					int status = json.getInt("status");
					if (status == 401) {
						final MyExitDialog dialog = new MyExitDialog(NewHealthActivity.this).builder();
						dialog.setPositiveButton(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// AgainLogin opens on top, and this screen stays open underneath
								// it.
								startActivity(new Intent(NewHealthActivity.this, AgainLogin.class));
							}
						});
						dialog.show();
					} else if (status == 1) {
						Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
						// RESULT_OK carries no data; it only tells the caller that a record was
						// added.
						setResult(RESULT_OK);
						NewHealthActivity.this.finish();
					}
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
