/*
 * Lists the signed-in user's escort orders, which it fetches by a POST request and shows in a
 * swipe-menu list. A tap opens an order, a swipe deletes it, and a pull refreshes the list.
 * onCreate shows a loading dialog and looks up views, then initOrderlist starts the request, and
 * initItem builds the adapter and listeners before any reply can arrive. mlist is the one store
 * shared by the adapter, the click handlers and the refresh path, and the user id read in
 * initOrderlist is reused by delete requests. Server replies use status 1 for success and 401 to
 * open the AgainLogin screen.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.adapter.MyLoadingDialog;
import com.selrivex.bean.OrderListBean;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.selrivex.widget.SwipeMenu;
import com.selrivex.widget.SwipeMenuCreator;
import com.selrivex.widget.SwipeMenuItem;
import com.selrivex.widget.SwipeMenuListView;
import com.lorsatec.bdys.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity {

	// 控件
	private OrderListAdapter adapter;


	private SwipeRefreshLayout swipelayout;
	private TextView title;
	private ImageView iv_exit;
	/**
	 * The adapter reads this list live. The fetch callback appends to it, delete removes from it
	 * and refresh clears it, and each change must be followed by a redraw of the adapter.
	 */
	private List<OrderListBean> mlist = new ArrayList<OrderListBean>();
	private SwipeMenuListView listView;
	private MyLoadingDialog dialog;
	/**
	 * Set from SaveUserInfo in initOrderlist and sent again as "userid" in every delete request.
	 */
	private String id;
	/**
	 * Made visible only when the server returns an empty orderlist. Nothing in this class hides it
	 * again.
	 */
	private TextView tv_msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_order);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		// The success and error callbacks of initOrderlist both dismiss this dialog. A
		// pull-to-refresh calls initOrderlist again without showing the dialog, so those later
		// dismiss calls act on a dialog that is already closed.
		dialog = new MyLoadingDialog(this).builder();
		dialog.setText("正在加载");
		dialog.show();
		initView();
		// initMessage has to run before initItem, because initItem uses listView, which is
		// assigned at the end of initMessage. The fetch callbacks use adapter; initItem creates it
		// synchronously, before the asynchronous reply can arrive.
		initMessage();
		initOrderlist();
		initItem();
	}
	private void initView() {
		tv_msg=(TextView) findViewById(R.id.tv_msg);
		
	}
	private void initItem() {
		adapter = new OrderListAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the position, so position and id match for rows from this
				// adapter. The chosen order's fields are copied into a one-entry list of maps and
				// passed as the "orderdetail" extra.
				if (position == id) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("hospital", mlist.get(position).getOrder_hospital());
					item.put("name", mlist.get(position).getOrder_name());
					item.put("phone", mlist.get(position).getPhone());
					item.put("money", mlist.get(position).getMoney());
					item.put("servicetypename", mlist.get(position).getServiceTypeName());
					item.put("patientname", mlist.get(position).getPatientName());
					item.put("status", mlist.get(position).getOrder_status());
					item.put("userRating", mlist.get(position).getUserRating());
					item.put("startTime", mlist.get(position).getOrder_startTime());
					item.put("endtime", mlist.get(position).getOrder_endtime());
					item.put("healthRecord", mlist.get(position).getHealthRecord());
					Log.i("json", item + "");
					list.add(item);
					Intent intent = new Intent(OrderActivity.this,
							OrderDetailActivity.class);
					// The cast works because ArrayList and HashMap are serializable, but every
					// value put into the map must be serializable too.
					intent.putExtra("orderdetail", (Serializable) list);
					startActivity(intent);
				}
			}
		});
		// step 1. create a MenuCreator
				SwipeMenuCreator creator = new SwipeMenuCreator() {
					@Override
					public void create(SwipeMenu menu) {
						// create "delete" item
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getApplicationContext());
						// set item width
						deleteItem
								.setWidth(dp2px(60));
						// set a icon
						deleteItem.setIcon(R.drawable.account_delete);
						// add to menu
						menu.addMenuItem(deleteItem);
					}
				};
				// set creator
				listView.setMenuCreator(creator);
				// step 2. listener menu item click event
				listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu, int index) {
						String item = mlist.get(position).getOrder_id();
						// The bean is captured as a final variable, so the success callback
						// removes that same object with remove(Object). This holds even if the
						// list has changed since the swipe.
						final OrderListBean order = mlist.get(position);
						JSONObject json = new JSONObject();
						try {
							json.put("userid", id);
							json.put("orderid", item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						VolleyInfo
								.RequestPosts(
										OrderActivity.this,
										Constant.URL_Deleteorder,
										"deleteorder",
										json,
										new VolleyInterface(
												OrderActivity.this,
												VolleyInterface.listener,
												VolleyInterface.errorlistener) {
											@Override
											public void onMysuccess(JSONObject json) {
												try {
													JSONObject obj = new JSONObject(
															json.toString());
													obj.getString("msg");
													int sta = obj.getInt("status");
													// On 401 a dialog offers a fresh login, and on 1 the
													// row is dropped from the list only, with no
													// refetch. Any other status shows the server's msg
													// text.
													if (sta == 401) {
														MyExitDialog dialog = new MyExitDialog(
																OrderActivity.this)
																.builder();
														dialog.setPositiveButton(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																startActivity(new Intent(
																		OrderActivity.this,
																		AgainLogin.class));
															}
														});
														dialog.show();
													} else if (sta == 1) {
														mlist.remove(order);
														adapter.notifyDataSetChanged();
													} else {
														Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onMyerror(VolleyError error) {
												Toast.makeText(
														getApplicationContext(),
														"请检查您的网络设置",
														Toast.LENGTH_SHORT).show();
											}
										});
					}
				});
	}
	

	private void initOrderlist() {
		// The request body carries the stored user id and an empty createtime.
		id = SaveUserInfo.getInstance(OrderActivity.this).getUserInfo("id");
		JSONObject json = new JSONObject();
		try {
			json.put("userid", id);
			json.put("createtime", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyInfo.RequestPosts(OrderActivity.this,
				Constant.URL_GetOrderlist, "GetOrderlist", json,
				new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorlistener) {
					@Override
					public void onMysuccess(JSONObject json) {
						// The dialog is dismissed first, so it closes whatever status the reply
						// carries or whether parsing fails.
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(json.toString());
							int sta = obj.getInt("status");
							if ((sta == 401)) {
								MyExitDialog dialog = new MyExitDialog(
										OrderActivity.this).builder();
								dialog.setPositiveButton(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(
												OrderActivity.this,
												AgainLogin.class));
									}
								});
								dialog.show();
							} else if (sta == 1) {
								JSONObject result = new JSONObject(obj
										.getString("result"));
								JSONArray array = (JSONArray) result
										.get("orderlist");
								int length=array.length();
								// Each object in the array becomes a bean appended to mlist. If a
								// key is missing, getString throws JSONException, the loop stops,
								// and the beans added so far stay in mlist without the adapter
								// being set again.
								if(length==0){
									tv_msg.setVisibility(View.VISIBLE);
								}else{
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj2 = (JSONObject) array.get(i);
									OrderListBean orderbean = new OrderListBean();
									orderbean.setOrder_id(obj2.getString("id"));
									orderbean.setOrder_name(obj2
											.getString("contactsName"));
									orderbean.setOrder_creationTime(obj2
											.getString("creationTime"));
									orderbean.setOrder_status(obj2
											.getInt("status"));
									orderbean.setOrder_hospital(obj2
											.getString("hospitalName"));
									orderbean.setPhone(obj2.getString("contactsPhone"));
									orderbean.setMoney(obj2.getString("money"));
									orderbean.setServiceTypeName(obj2.getString("serviceTypeName"));
									orderbean.setPatientName(obj2.getString("patientName"));
									orderbean.setUserRating(obj2.getString("userRating"));
									orderbean.setOrder_startTime(obj2.getString("startTime"));
									orderbean.setOrder_endtime(obj2.getString("endtime"));
									orderbean.setHealthRecord(obj2.getString("healthRecord"));
									mlist.add(orderbean);
								}
								}
								// Setting the same adapter again makes the list re-read mlist,
								// which draws the new rows.
								listView.setAdapter(adapter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyerror(VolleyError error) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "请检查您的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 头部
	 */
	private void initMessage() {
		title = (TextView) findViewById(R.id.title);
		title.setText("陪诊订单");
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		swipelayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		swipelayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// A refresh clears the list and redraws it at once, then fetches again. After 3000 ms,
		// message 1 redraws the list and stops the spinner, whether or not the reply has arrived.
		swipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mlist.clear();
				adapter.notifyDataSetChanged();
				initOrderlist();
				mHandler.sendEmptyMessageDelayed(1, 3000);
			}
		});
		listView = (SwipeMenuListView) findViewById(R.id.listView);
	}

	// Redraws the list and ends the refresh animation
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				swipelayout.setRefreshing(false);
				break;
			}

		}
	};


	/**
	 * Reads mlist directly on every call, so the count and the items always match the shared list.
	 * An item's id is its position.
	 */
	private class OrderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public OrderListBean getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// For a recycled row, this new holder is replaced by the one stored as the tag, so the
			// view lookups happen only once per inflated row.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(OrderActivity.this.getApplicationContext(),
						R.layout.item_order_list, null);
				holder.Order_date = (TextView) convertView
						.findViewById(R.id.order_date);
				holder.Order_name = (TextView) convertView
						.findViewById(R.id.order_name);
				holder.Order_hospital = (TextView) convertView
						.findViewById(R.id.order_hospital);
				holder.Order_status_on = (TextView) convertView
						.findViewById(R.id.status_on);
				holder.Order_status_off = (TextView) convertView
						.findViewById(R.id.status_off);
				holder.Bg_status_on = (ImageView) convertView
						.findViewById(R.id.bg_status_on);
				holder.Bg_status_off = (ImageView) convertView
						.findViewById(R.id.bg_status_off);
				holder.Bg_status_cancel = (ImageView) convertView
						.findViewById(R.id.bg_status_cancel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrderListBean item = getItem(position);
			holder.Order_name.setText(item.getOrder_name());
			holder.Order_hospital.setText(item.getOrder_hospital());

			holder.Order_date.setText(item.getOrder_creationTime() + "");

			// Status 1 to 6 shows the "on" image, 8 shows "off", and anything above 8 shows
			// "cancel"; for example, 3 shows on and 9 shows cancel. A status of 7, 0 or below
			// changes none of the three images.
			boolean on = item.getOrder_status() > 0 & item.getOrder_status() < 7;
			if (on) {
				Log.i("user", "orderstatus" + item.getOrder_status());
				holder.Bg_status_on.setVisibility(View.VISIBLE);
				holder.Bg_status_off.setVisibility(View.GONE);
				holder.Bg_status_cancel.setVisibility(View.GONE);
			} else if (item.getOrder_status() == 8) {
				holder.Bg_status_on.setVisibility(View.GONE);
				holder.Bg_status_off.setVisibility(View.VISIBLE);
				holder.Bg_status_cancel.setVisibility(View.GONE);
			} else if (item.getOrder_status() > 8) {
				holder.Bg_status_on.setVisibility(View.GONE);
				holder.Bg_status_off.setVisibility(View.GONE);
				holder.Bg_status_cancel.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's views and is stored as the row's tag. getView reads both status TextViews
	 * but never sets them.
	 */
	class ViewHolder {
		ImageView Bg_status_on;
		ImageView Bg_status_off;
		ImageView Bg_status_cancel;
		TextView Order_name;
		TextView Order_hospital;
		TextView Order_status_on;
		TextView Order_status_off;
		TextView Order_date;
	}
	
	private int dp2px(int dp) {
		// Converts dp to pixels using the display density, and the cast truncates toward zero; for
		// example, 60 dp at a density of 1.5 gives 90.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
