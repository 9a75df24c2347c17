/*
 * Personal-centre screen that shows the saved user's name, phone and avatar above a five-cell menu
 * grid. The grid rows come from the parallel icon and iconName arrays. Grid taps are routed by
 * position, and header taps are routed by view id. Both the avatar and the info row open
 * PersonInfoActivity with request code 0. Its result, a list of UserInfo under "info", refreshes
 * the header in onActivityResult.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.selrivex.bean.UserInfo;
import com.selrivex.server.BitmapCache;
import com.selrivex.server.MyAppliction;
import com.selrivex.server.SaveUserInfo;
import com.lorsatec.bdys.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonActivity extends Activity implements OnItemClickListener,OnClickListener{

	private Context mcontext;
	
	private GridView gView;
    private SimpleAdapter sim_adapter;
    private List<Map<String, Object>> data_list;

	private ImageView Message;
	private RelativeLayout My_info;
	private TextView Name;
	private TextView Phone;
	private ImageView photo;
	private ImageView Ic_back;
	private Handler handler=new Handler();
	
	/**
	 * icon and iconName are parallel arrays: index i of each forms grid cell i. That same index is
	 * the position onItemClick switches on, so reordering one means reordering the other and those
	 * branches. iconName must be at least as long as icon.
	 */
	private int[] icon = { R.drawable.my_wallet, R.drawable.my_order,
				R.drawable.my_health, R.drawable.my_about, R.drawable.my_feedback };
		private String[] iconName = { "我的账户", "历史订单", "健康档案","关于", "反馈" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		mcontext=this;
		// Must run before the header code below, because it assigns Name, Phone and photo.
		initMassage();
		String name=SaveUserInfo.getInstance(this).getUserInfo("name");
		final String phone=SaveUserInfo.getInstance(this).getUserInfo("phone");//当前登录人的电话号码
		String iconHttppath=SaveUserInfo.getInstance(this).getUserInfo("iconHttppath");
		// The stored path must be non-null. An empty path uses the bundled placeholder. Otherwise
		// Volley's ImageLoader fetches the image through the app's shared queue, and
		// R.drawable.photo serves as both the loading image and the error image.
		if(iconHttppath.equals("")){
			photo.setImageResource(R.drawable.photo);
		}else{
			ImageLoader imageLoader = new ImageLoader(MyAppliction
					.getHttpQueues(), new BitmapCache());
			ImageListener listener = ImageLoader.getImageListener(photo,
					R.drawable.photo, R.drawable.photo);
			imageLoader.get(iconHttppath, listener);
		}
		Name.setText(name);
		Phone.setText(phone);
		
		data_list = new ArrayList<Map<String, Object>>();
		// Fills data_list in place before the adapter wraps it. SimpleAdapter binds the Integer
		// "image" value as an image resource on R.id.image and the "text" value on R.id.text.
		getData();  
	    String [] from ={"image","text"};  
	    int [] to = {R.id.image,R.id.text};  
	    sim_adapter = new SimpleAdapter(this, data_list, R.layout.gridview_item, from, to);  
		
	    gView.setAdapter(sim_adapter);  
	    gView.setOnItemClickListener(this);
	    
	}
	private void initMassage() {
		Name = (TextView) findViewById(R.id.my_name);
		Phone = (TextView) findViewById(R.id.my_phone);
		
		Ic_back=(ImageView) findViewById(R.id.ic_back);
		Ic_back.setOnClickListener(this);
		
		Message=(ImageView) findViewById(R.id.my_message);
		Message.setOnClickListener(this);
		photo=(ImageView) findViewById(R.id.my_photo);
		photo.setOnClickListener(this);
		My_info=(RelativeLayout) findViewById(R.id.my_info);
		My_info.setOnClickListener(this);
		
		gView= (GridView) findViewById(R.id.gview);
		gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Appends one map per icon to data_list and returns that same list. A second call would append
	 * again, for example giving 10 cells instead of 5.
	 */
	public List<Map<String, Object>> getData(){  
	  
	    for(int i=0;i<icon.length;i++){  
	        Map<String, Object> map = new HashMap<String, Object>();  
	        map.put("image", icon[i]);   
	        map.put("text", iconName[i]);   
	        data_list.add(map);  
	    }  
	    return data_list;
	}  
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0–4 match the array order; any other position does nothing.
		if(position==0){//我的账户
			startActivity(new Intent(this,AccountActivity.class));
		}else if(position==1){//历史订单
			startActivity(new Intent(this,OrderActivity.class));
		}else if(position==2){//健康档案
			startActivity(new Intent(this,HealthActivity.class));
		}else if(position==3){//关于
			startActivity(new Intent(this,AboutActivity.class));
		}else if(position==4){//意见反馈
			startActivity(new Intent(this,SuggestionActivity.class));
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_back:
			PersonActivity.this.finish();
			break;
		case R.id.my_message:
			startActivity(new Intent(PersonActivity.this,MessageActivity.class));
			break;
		case R.id.my_photo:
			// Request code 0 is the only code onActivityResult handles.
			startActivityForResult(new Intent(this,PersonInfoActivity.class), 0);
			break;
		case R.id.my_info:
			startActivityForResult(new Intent(this,PersonInfoActivity.class), 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on RESULT_OK with request code 0. It expects "info" to hold a List<UserInfo>.
		// Each entry overwrites the header, so the last entry wins. An empty or null icon keeps
		// the current photo.
		if(resultCode==RESULT_OK){
			switch(requestCode){
				case 0:
					String name;
					String phone;
					String icon;
					List<UserInfo> list=new ArrayList<UserInfo>();
					list = (List<UserInfo>) data.getSerializableExtra("info");
					for(UserInfo userinfo:list){
						name=userinfo.getName();
						phone=userinfo.getPhone();
						icon=userinfo.getIcon();
						 Name.setText(name);
						 Phone.setText(phone);
						 if(icon==null||icon.equals("")){
							
						}else{
							ImageLoader imageLoader = new ImageLoader(MyAppliction.getHttpQueues(), new BitmapCache());
							ImageListener listener = ImageLoader.getImageListener(photo,
									R.drawable.photo, R.drawable.photo);
							imageLoader.get(icon, listener);
						}
					}
					break;
			}
		 }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
