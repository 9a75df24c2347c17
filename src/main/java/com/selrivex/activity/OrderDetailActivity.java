/*
 * Shows one order's details, passed in as a serializable list of maps under the "orderdetail"
 * extra, and lets the user open the order's health record. initView copies each map's fields into
 * the text views and turns the integer status into a label and visibility settings. Only status 8
 * shows the health-record view and the relative_order block. Tapping the health view posts the
 * record id to the health-info endpoint. A reply status of 1 opens HealthInfoActivity, 401 offers
 * re-login, and 0 shows the server message followed by promptDialog, which can lead on to
 * complainDialog.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.lorsatec.bdys.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity {
	
	private ImageView Ic_back;
	private TextView Order_contact,Order_phone,
	Order_hospital,Order_health,Order_name,Order_begin_time,Order_end_time,Order_finish_time;
	//就诊人姓名 ,就诊开始时间,就诊结束时间,就诊完成时间
	private TextView Order_sort,Order_money,Order_score=null;
	//看病类型,费用,评分
	private RatingBar order_ratingBar;
	private List<Map<String,Object>> array;
	/**
	 * Taken from the "healthRecord" key and sent as "recordid". It is also parsed with
	 * Integer.valueOf, so it must be a numeric string when the server answers with status 1.
	 */
	private String healthid;//健康档案记录id
	//订单完成关闭界面提示框
	private Button Dialog_cancle;//取消
	private Button Complain_cancel;
	private Button Complain_commit;
	private Button Dialog_complain;
	private String userid;
	private RelativeLayout relative_order;
	private TextView tx_status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		userid=SaveUserInfo.getInstance(this).getUserInfo("id");
		
		Ic_back=(ImageView) findViewById(R.id.ic_back);
		Ic_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderDetailActivity.this.finish();
				
			}
		});
		
		
		
		// Runs after setContentView because every lookup in initView needs the inflated layout.
		initView();
	}
	private void initView(){
		Order_health=(TextView) findViewById(R.id.order_health);
		Order_contact=(TextView) findViewById(R.id.order_contact);
		Order_phone=(TextView) findViewById(R.id.order_phone);
		Order_hospital=(TextView) findViewById(R.id.order_hospital);
		Order_name=(TextView) findViewById(R.id.order_name);
		Order_begin_time=(TextView) findViewById(R.id.order_begin_time);
		Order_end_time=(TextView) findViewById(R.id.order_end_time);
		Order_sort=(TextView) findViewById(R.id.order_sort);
		Order_money=(TextView) findViewById(R.id.order_money);
		Order_score=(TextView) findViewById(R.id.order_score);
		order_ratingBar=(RatingBar) findViewById(R.id.order_ratingBar);
		relative_order=(RelativeLayout) findViewById(R.id.relative_order);
		tx_status=(TextView) findViewById(R.id.tx_status);
		
		Intent intent=getIntent();
		array=new ArrayList<Map<String,Object>>();
		// The extra must be present. Every value read below must be a String, except "status",
		// which must be an Integer; any other type throws ClassCastException at its cast.
		array=(List<Map<String, Object>>)intent.getSerializableExtra("orderdetail");
		// Each map overwrites the same views and healthid, so with several maps the last one is
		// what stays on screen. An empty list leaves the layout text in place and healthid null.
		for(Map<String,Object> map:array)
		{
			String name = (String)map.get("name");//姓名
			String phone=(String)map.get("phone");//电话
			String money=(String) map.get("money");//费用
			String hospital=(String) map.get("hospital");//医院
			String servicetypename=(String) map.get("servicetypename");//看病类型
			String patientname=(String) map.get("patientname");
			int status = (Integer)map.get("status");
			String rating=(String) map.get("userRating");
			String starttime=(String) map.get("startTime");
			String endtime=(String)map.get("endtime");
			
			healthid=(String)map.get("healthRecord");
			Order_contact.setText(name);
			Order_phone.setText(phone);
			Order_money.setText(money);
			Order_hospital.setText(hospital);
			Order_sort.setText(servicetypename);
			Order_name.setText(patientname);
			Order_begin_time.setText(starttime);
			Order_end_time.setText(endtime);
			// rating must be non-null. An empty rating shows "0" and leaves the rating bar at its
			// layout value. For example, "4.5" sets 4.5 stars and shows "4.5".
			if(rating.equals("")){
				Order_score.setText("0");
			}else{
				float rat=Float.parseFloat(rating);
				order_ratingBar.setRating(rat);
				Order_score.setText(rating);
			}
			// Hides the health view for every status except 8; the status 8 branch below sets it
			// visible again.
			if(status!=8){
				Order_health.setVisibility(View.GONE);
			}
			// Statuses 1–7 and 9–11 each set a label and keep relative_order INVISIBLE, so it
			// still takes layout space. A code outside 1–11 leaves both the label and
			// relative_order as the layout defines them.
			if(status==1){
				tx_status.setText("刚发布");
				relative_order.setVisibility(View.INVISIBLE);
			}else if(status==2){
				tx_status.setText("已接单");
				relative_order.setVisibility(View.INVISIBLE);
			}else if(status==3){
				tx_status.setText("已付款");
				relative_order.setVisibility(View.INVISIBLE);
			}else if(status==4){
				tx_status.setText("已开始服务");
				relative_order.setVisibility(View.INVISIBLE);
			}else if(status==5){
				tx_status.setText("服务结束");
				relative_order.setVisibility(View.INVISIBLE);
			}else if(status==6){
				tx_status.setText("等待结账");
				relative_order.setVisibility(View.INVISIBLE);
			}else if(status==7){
				tx_status.setText("等待评价");
				relative_order.setVisibility(View.INVISIBLE);
			}else if(status==8){
				Order_health.setVisibility(View.VISIBLE);
				tx_status.setText("订单完成");
				relative_order.setVisibility(View.VISIBLE);
			}else if(status==9){
				relative_order.setVisibility(View.INVISIBLE);
				tx_status.setText("订单取消");
			}else if(status==10){
				tx_status.setText("未在规定时间内付款");
				relative_order.setVisibility(View.INVISIBLE);
			}else if(status==11){
				tx_status.setText("等待接单超时");
				relative_order.setVisibility(View.INVISIBLE);
			}
		}
		
		Order_health.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject json=new JSONObject();
				try
				{
					
					json.put("recordid", healthid);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				// Posts {"recordid": healthid} under the tag "healthinfo". The reply arrives in
				// onMysuccess, while network failures go to onMyerror, which does nothing.
				VolleyInfo.RequestPosts(OrderDetailActivity.this, Constant.URL_Healthinfo, "healthinfo", json, new VolleyInterface(OrderDetailActivity.this,VolleyInterface.listener,VolleyInterface.errorlistener) {
					
					@Override
					public void onMysuccess(JSONObject json) {
						try {
							// status and sta both hold the response's "status" field. 401 and 1
							// are tested on sta, and 0 on status.
							JSONObject obj=new JSONObject(json.toString());
							int status=obj.getInt("status");
							String msg=obj.getString("msg");
							int sta=obj.getInt("status");
							if(sta==401){
								final MyExitDialog dialog=new MyExitDialog(OrderDetailActivity.this).builder();
								dialog.setPositiveButton(new OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(OrderDetailActivity.this, AgainLogin.class));
									}
								});
								dialog.show();
							}else if(sta==1){
								Intent intent=new Intent(OrderDetailActivity.this,HealthInfoActivity.class);
								// The record id is forwarded as an int extra named "healthid".
								int healid=Integer.valueOf(healthid);
								intent.putExtra("healthid", healid);
								startActivity(intent);
								
							}else if(status==0){
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								promptDialog();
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
		});
	}
	/**
	 * Builds a dialog that can't be cancelled by back or by tapping outside. setContentView on its
	 * window comes after show() because AlertDialog installs its own content while showing, which
	 * would replace a layout set earlier.
	 */
	private void promptDialog(){
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_order_prompt);
		// The buttons are looked up in the dialog window, not the activity. They are stored in
		// fields that every call of this method reassigns.
		Dialog_cancle=(Button) window.findViewById(R.id.dialog_cancel);
		Dialog_complain=(Button) window.findViewById(R.id.dialog_complain);
		Dialog_complain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The complaint dialog is opened before this prompt is dismissed, so the user
				// never sees a gap between them.
				complainDialog();
				dialog.dismiss();
			}
		});
		Dialog_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Uses the same show-then-setContentView order as promptDialog. requestWindowFeature has to
	 * come before show(), because window features can't be requested once content has been added.
	 */
	public void complainDialog(){
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		dialog.show();
		Window window = dialog.getWindow();
		//允许对话框中的输入框弹出软键盘
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
		window.setContentView(R.layout.dialog_order_complain);
		EditText text=(EditText) dialog.findViewById(R.id.complain_content);
		
		Complain_cancel=(Button) window.findViewById(R.id.complain_cancel);
		Complain_commit=(Button) window.findViewById(R.id.complain_commit);
		Complain_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Complain_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}

}
