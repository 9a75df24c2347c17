/*
 * Feedback form that submits a title and content for the logged-in user, while also showing a
 * contact phone number from the server. onCreate shows a loading dialog and starts initGetPhone;
 * that request's callbacks dismiss the dialog and fill tx_sugges_phone. The commit button
 * validates both fields, shows the dialog again and calls initPostSub; a reply status of 1 shows
 * the message and finishes the screen. Both requests answer status 401 with a re-login prompt.
 * dispatchTouchEvent hides the soft keyboard when the user taps outside the focused input field.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.adapter.MyLoadingDialog;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.lorsatec.bdys.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends Activity  {
	private ImageView iv_exit;
	private TextView title;
	private TextView tx_sugges_phone;
	private TextView suggestion_title;
	private TextView suggestion_content;
	private Button btn_commit;
	private String id;
	private MyLoadingDialog loaddialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request must precede setContentView, and setFeatureInt must follow it. The
		// installed title_bar layout provides R.id.title and R.id.iv_exit, which are looked up
		// further down.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_suggestion);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		id=SaveUserInfo.getInstance(this).getUserInfo("id");
		// One loading dialog is shared by both requests. It is shown here for the phone fetch and
		// again before each post, and every callback dismisses it.
		loaddialog= new MyLoadingDialog(this).builder();
		loaddialog.setText("请稍候");
		loaddialog.show();
		
		// The success callback writes to tx_sugges_phone, which is assigned a few lines below this
		// call.
		initGetPhone();
		
		tx_sugges_phone=(TextView) findViewById(R.id.tx_sugges_phone);
		
		suggestion_title=(TextView) findViewById(R.id.suggestion_title);
		
		suggestion_content=(TextView) findViewById(R.id.suggestion_content);
		btn_commit=(Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title is checked before the content. A whitespace-only value such as "  "
				// trims to "" and is rejected with a toast, and no request is sent.
				if(suggestion_title.getText().toString().trim()==null||suggestion_title.getText().toString().trim().equals("")){
					Toast.makeText(getApplicationContext(), "请输入您的反馈主题", Toast.LENGTH_SHORT).show();
				}else{
					if(suggestion_content.getText().toString().trim()==null||suggestion_content.getText().toString().trim().equals("")){
						Toast.makeText(getApplicationContext(), "请输入您的反馈内容", Toast.LENGTH_SHORT).show();
					}else{
						loaddialog.show();
						initPostSub();
					}
				}
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("意见反馈");
	    iv_exit=(ImageView) findViewById(R.id.iv_exit);
	    iv_exit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SuggestionActivity.this.finish();
				
			}
		});
	    
	    
	}
	/**
	 * Sends the same trimmed values that passed validation, along with the stored user id, under
	 * the tag "sub".
	 */
	private void initPostSub(){
		JSONObject json=new JSONObject();
		try
		{
			json.put("userid", id);
			json.put("title", suggestion_title.getText().toString().trim());
			json.put("content", suggestion_content.getText().toString().trim());
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		VolleyInfo.RequestPosts(this, Constant.URL_Sub, "sub", json, new VolleyInterface(this,VolleyInterface.listener,VolleyInterface.errorlistener) {
			
			@Override
			public void onMysuccess(JSONObject json) {
				loaddialog.dismiss();
				try {
					int status=json.getInt("status");
					String msg=json.getString("msg");
					// Any status other than 401 or 1 leaves the form open; the loading dialog has
					// already been dismissed.
					if(status==401){
						final MyExitDialog dialog=new MyExitDialog(SuggestionActivity.this).builder();
						dialog.setPositiveButton(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(SuggestionActivity.this, AgainLogin.class));
							}
						});
						dialog.show();
					}else if(status==1){
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						SuggestionActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onMyerror(VolleyError error) {
				loaddialog.dismiss();
			}
		});
	}
	private void initGetPhone(){
		// A GET with no body, under the tag "getallphone".
		VolleyInfo.RequestGets(this, Constant.URL_GetallPhone, "getallphone", null, new VolleyInterface(this,VolleyInterface.listener,VolleyInterface.errorlistener) {
			
			@Override
			public void onMysuccess(JSONObject json) {
				loaddialog.dismiss();
				try {
					JSONObject obj = new JSONObject(json.toString());
					int sta=obj.getInt("status");
					if(sta==401){
						final MyExitDialog dialog=new MyExitDialog(SuggestionActivity.this).builder();
						dialog.setPositiveButton(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(SuggestionActivity.this, AgainLogin.class));
							}
						});
						dialog.show();
						}else if(sta==1){
							// "result" is read as a string and parsed again as an object that
							// holds the "phonelist" array.
							JSONObject jo1 = new JSONObject(obj.getString("result"));
							JSONArray array = (JSONArray)jo1.get("phonelist");
							// The view ends up showing the phone of the array's first entry. An
							// empty array skips the loop and leaves the layout text.
							for(int i=0;i<array.length();i++){
								JSONObject json2=(JSONObject)array.get(0);
								String phone=json2.getString("phone");
								tx_sugges_phone.setText(phone);
								Log.i("user", ""+json2);
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onMyerror(VolleyError error) {
				loaddialog.dismiss();
				
			}
		});
	}

	/**
	 * On ACTION_DOWN it may hide the keyboard and then dispatches as usual. Every other action
	 * goes first to the window and then to onTouchEvent, which is the activity's normal dispatch
	 * path.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (isShouldHideInput(v, ev)) {

	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            if (imm != null) {
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	        }
	        return super.dispatchTouchEvent(ev);
	    }
	    // 必不可少，否则所有的组件都不会有TouchEvent了
	    if (getWindow().superDispatchTouchEvent(ev)) {
	        return true;
	    }
	    return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * bounds. For example, with the field at (20,100) and 300×50 in size, a touch at (150,120)
	 * returns false and one at (150,200) returns true. The comparisons are strict, so a touch
	 * exactly on an edge counts as outside. A null or non-EditText focus returns false.
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event) {
	    if (v != null && (v instanceof EditText)) {
	        int[] leftTop = {0, 0};
	        //获取输入框当前的location位置
	        v.getLocationInWindow(leftTop);
	        int left = leftTop[0];
	        int top = leftTop[1];
	        int bottom = top + v.getHeight();
	        int right = left + v.getWidth();
	        if (event.getX() > left && event.getX() < right
	                && event.getY() > top && event.getY() < bottom) {
	            // 点击的是输入框区域，保留点击EditText的事件
	            return false;
	        } else {
	            return true;
	        }
	    }
	    return false;
	}

	
}
