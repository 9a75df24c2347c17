/*
 * Shows the signed-in user's cost records in a swipeable list that is loaded from the server and
 * can be refreshed by pulling down. onCreate reads the stored user id, shows a loading dialog,
 * binds the views, sets up the list, then posts the costlist request. The success callback
 * rebuilds the shared mlist and reattaches the adapter. Swiping a row reveals a delete button that
 * posts costdel and drops the row only when the server answers status 1. Either request answered
 * with status 401 opens an exit dialog whose button starts AgainLogin.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.adapter.MyLoadingDialog;
import com.selrivex.bean.AccountBean;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.selrivex.widget.SwipeMenu;
import com.selrivex.widget.SwipeMenuCreator;
import com.selrivex.widget.SwipeMenuItem;
import com.selrivex.widget.SwipeMenuListView;
import com.lorsatec.bdys.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener{
	private ImageView ic_exit;//退出
	private TextView tx_title,tv_msg;//标题
	private SwipeMenuListView mListView;
	private AccountAdapter mAdapter;
	private MyLoadingDialog dialog;
	private SwipeRefreshLayout account_swipe;
	/**
	 * Backing store read by the adapter, the delete handler and the load callback; the costlist
	 * callback clears and refills it on status 1, and a successful delete removes one entry.
	 */
	private List<AccountBean> mlist = new ArrayList<AccountBean>();
	/**
	 * Read once in onCreate and sent as "userid" in both the costlist and costdel request bodies.
	 */
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		//在这里往数组里加的
        MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		
		userid = SaveUserInfo.getInstance(this).getUserInfo("id");
		//request data
		dialog = new MyLoadingDialog(this).builder();
		dialog.setText("正在加载");
		// The dialog is dismissed only in the costlist callbacks, on success or error; the delete
		// request never touches it.
		dialog.show();
		// initMessage must run before initListView because it assigns mListView, which
		// initListView immediately calls setAdapter on; reversing them would throw
		// NullPointerException.
		initMessage();
		initListView();
		initGetaccount();
	}
	//初始化ListView
	private void initListView() {
		mAdapter = new AccountAdapter();
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// Converts 70 dp to pixels with the screen density, e.g. 140 px at a density of
				// 2.0.
				deleteItem.setWidth(dp2px(70));
				deleteItem.setIcon(R.drawable.account_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The entry reference is kept so the success callback removes that exact object,
				// even if mlist has changed by the time the response arrives.
				String item = mlist.get(position).getCost_id();
				final AccountBean entry = mlist.get(position);
				// Only index 0 is handled because the creator adds a single menu item.
				switch (index) {
				case 0:
					//确认删除
					JSONObject json = new JSONObject();
					try {
						json.put("userid", userid);
						json.put("expid", item);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Posts {"userid": ..., "expid": cost id} under the "costdel" tag; the row
					// stays in the list until the response comes back.
					VolleyInfo.RequestPosts(AccountActivity.this,Constant.URL_Costdel, 
							"costdel",json, new VolleyInterface(AccountActivity.this,VolleyInterface.listener, VolleyInterface.errorlistener) {						
						@Override
						public void onMysuccess(JSONObject json) {
							try {
								JSONObject obj = new JSONObject(json.toString());
								int sta = obj.getInt("status");
								if (sta==401) {
									//异地登陆
									MyExitDialog dialog = new MyExitDialog(AccountActivity.this).builder();
									dialog.setPositiveButton(new View.OnClickListener() {	
										@Override
										public void onClick(View v) {
											startActivity(new Intent(AccountActivity.this,AgainLogin.class));
										}
									});
									dialog.show();
								}else if (sta==1) {
									// The row is removed locally only on status 1; any other
									// status leaves mlist and the list unchanged.
									mlist.remove(entry);
									mAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}	
						@Override
						public void onMyerror(VolleyError error) {
							// A network failure only shows a toast; the row is kept.
							Toast.makeText(getApplicationContext(), "请检查您的网络设置", Toast.LENGTH_SHORT).show();
						}
					});
					break;
				}
			}
		});
	}
	//页面初始化设置
	private void initMessage() {
		this.ic_exit = (ImageView) findViewById(R.id.iv_exit);
		this.tx_title = (TextView) findViewById(R.id.title);
		this.tv_msg = (TextView) findViewById(R.id.tv_msg);

		this.tx_title.setText("我的账户");
		this.ic_exit.setOnClickListener(this);
		
		mListView= (SwipeMenuListView) findViewById(R.id.listView);
		account_swipe = (SwipeRefreshLayout) findViewById(R.id.account_swipe);
		//设置下拉进度的主题颜色
		account_swipe.setColorScheme(android.R.color.holo_blue_bright,
			       android.R.color.holo_green_light,
			       android.R.color.holo_orange_light,
			       android.R.color.holo_red_light);
		//账户明细，下拉刷新	
		account_swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh posts the request again and separately schedules message 1 after
				// 3000 ms, so the spinner stops after that delay whether or not the response has
				// arrived.
				initGetaccount();
				mHandler.sendEmptyMessageDelayed(1, 3000);
			}
		});

	}
	//第一次进入请求加载账户，判断是否异地登陆
	private void initGetaccount() {
		JSONObject json = new JSONObject();
		try {
			json.put("userid",userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyInfo.RequestPosts(this,Constant.URL_Costlist, 
				"costlist",json, new VolleyInterface(this,VolleyInterface.listener, VolleyInterface.errorlistener) {						
			@Override
			public void onMysuccess(JSONObject json) {
				// Runs first on every response, including refreshes where the dialog is already
				// hidden.
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(json.toString());
					int sta = obj.getInt("status");
					if (sta==401) {
						//异地登陆
						MyExitDialog dialog = new MyExitDialog(AccountActivity.this).builder();
						dialog.setPositiveButton(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								startActivity(new Intent(AccountActivity.this,AgainLogin.class));	
							}
						});
						dialog.show();
					}else if (sta==1) {
						// Expects a body shaped like
						// {"status":1,"result":{"costlist":[{"id","type","content","money","time"}]}};
						// "result" is read as a string and parsed again.
						JSONObject jsn = new JSONObject(obj.getString("result"));
						JSONArray array =(JSONArray) jsn.get("costlist");
						mlist.clear();
						// An empty array shows the tv_msg hint and leaves mlist empty.
						if (array.length()==0) {
							tv_msg.setVisibility(View.VISIBLE);
						}else{
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj2 = (JSONObject) array.get(i);
								AccountBean account = new AccountBean();
								// Every field is read with getString, so a missing key throws
								// JSONException; the catch below then leaves mlist holding only
								// the rows parsed so far and skips the setAdapter call.
								account.setCost_id(obj2.getString("id"));
								account.setCost_type(obj2.getString("type"));		
								account.setCost_content(obj2.getString("content"));
								account.setCost_money(obj2.getString("money"));
								account.setCost_time(obj2.getString("time"));
								mlist.add(account);
							}
						}
					}
					// Reattaching the adapter makes the list re-query mlist; this runs for any
					// status once parsing succeeds, including 401.
					mListView.setAdapter(mAdapter);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			@Override
			public void onMyerror(VolleyError error) {
				//隐藏加载中对话框
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "请检查您的网络设置", 2).show();
			}
		});
	}
	/**
	 * Converts density-independent pixels to whole pixels for the current display, truncating any
	 * fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	//重写点击事件
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_exit:finish();break;
		default:
			break;
	}
	
	}
	/**
	 * Handles only message 1, sent by the refresh listener, to redraw the list from mlist and stop
	 * the refresh spinner.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case 1:
				// 刷新前先隐藏列表
				mListView.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged(); // 刷新 ListView 控件 这样数据就齐了
				// 刷新完毕，显示列表
				mListView.setVisibility(View.VISIBLE);
				//刷新完毕后把旋转的圆圈也隐藏起来
				account_swipe.setRefreshing(false);
				break;
			}
        }
    };
	/**
	 * Reads mlist directly, so any change to mlist shows after notifyDataSetChanged or setAdapter;
	 * item ids are simply positions.
	 */
	private class  AccountAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mlist.size();
		}
		@Override
		public AccountBean getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// Views are looked up only when a row is inflated; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_list_app, null);
				
				holder.reduce_money = (TextView) convertView.findViewById(R.id.reduce_money);
				holder.reduce_content = (TextView) convertView.findViewById(R.id.tv1);
				holder.reduce_time = (TextView) convertView.findViewById(R.id.account_date);			
				holder.reduce_type = (TextView) convertView.findViewById(R.id.tv3);	
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}	
			AccountBean item = getItem(position);
			// The money string is parsed as a Double: "12.5" shows as "+12.5" in green, while "-3"
			// shows as "-3.0" and "0" as "0.0", both in red; a non-numeric string throws
			// NumberFormatException.
			Double in = Double.valueOf(item.getCost_money());
			if(in > 0){
				holder.reduce_money.setText("+" + in );
				holder.reduce_money.setTextColor(getResources().getColor(R.color.green));//收入
			}else{
				holder.reduce_money.setText("" + in );
				holder.reduce_money.setTextColor(getResources().getColor(R.color.red));
			}
			holder.reduce_content.setText(item.getCost_content());
			holder.reduce_time.setText(item.getCost_time());			
			holder.reduce_type.setText(item.getCost_type());
			
			return convertView;
		}
	}
    /**
     * Caches the four text views of one row so recycled rows skip findViewById.
     */
    class ViewHolder{
		TextView reduce_money,reduce_time,reduce_type,reduce_content;
	}
}
