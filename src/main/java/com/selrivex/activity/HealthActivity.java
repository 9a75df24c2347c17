/*
 * Shows the signed-in user's health records as a swipeable list, with a horizontal row of patient
 * names above it that filters the list. Records come from a POST to the health-list endpoint,
 * keyed by the user id that onCreate reads from saved user info. The results are parsed into
 * HealthBean objects in the shared mlist, which OrderListAdapter draws. Swiping a row opens a
 * delete button that posts a delete request and drops that bean when the server reports success.
 * Pull-to-refresh, the "all" label and each name chip clear mlist and fetch again, and a server
 * status of 401 always leads to a re-login dialog.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.adapter.MyLoadingDialog;
import com.selrivex.bean.HealthBean;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.selrivex.widget.SwipeMenu;
import com.selrivex.widget.SwipeMenuCreator;
import com.selrivex.widget.SwipeMenuItem;
import com.selrivex.widget.SwipeMenuListView;
import com.selrivex.widget.SwipeMenuListView.OnMenuItemClickListener;
import com.lorsatec.bdys.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthActivity extends Activity implements OnClickListener{
	private ImageView ic_back;
	private TextView title,enter;
	private SwipeMenuListView listview;
	private OrderListAdapter adapter;
	private RadioGroup radiogroup;
	private GridView add_gridview;
	private TextView tv_msg;
	private LinearLayout add_linear;
	private String userid;
	/**
	 * The one backing list for OrderListAdapter; the full fetch, the name filter and the delete
	 * callback all change it, and each refetch clears it first because the parsers only append.
	 */
	private List<HealthBean> mlist = new ArrayList<HealthBean>();
	private MyLoadingDialog loaddialog;
	/**
	 * Patient-name rows for the grid's SimpleAdapter; it stays null until the first successful
	 * list response reaches initTextview, which is why onRefresh checks it before clearing.
	 */
	private ArrayList<Map<String,Object>> array;
	private SimpleAdapter simpleAdapter;
	private TextView textView;
	private SwipeRefreshLayout id_swipe_health;
	private TextView tv_all;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be installed with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_health);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		MyActivityManager mam  =  MyActivityManager.getInstance();
		mam.pushOneActivity(HealthActivity.this);
		userid = SaveUserInfo.getInstance(HealthActivity.this).getUserInfo("id");
		loaddialog  = new MyLoadingDialog(HealthActivity.this).builder();
		loaddialog.setText("请稍候");
		// Only the callbacks of initGetHealth dismiss this dialog, so it stays up until the first
		// list request succeeds or fails.
		loaddialog.show();
		// The views are bound before the request is sent, because its callback writes to tv_msg,
		// tv_all, listview and the grid; initListView creates adapter, which that callback also
		// uses.
		initMessage();
		initGetHealth();
		initListView();
	}
	private  void initMessage() {
		tv_msg = (TextView)findViewById(R.id.tv_msg);
		add_linear = (LinearLayout)findViewById(R.id.add_linear);
		add_gridview = (GridView)findViewById(R.id.add_gridview);
		tv_all = (TextView)findViewById(R.id.tv_all);
		// Clears any name filter by emptying the list and sending the request without a patient
		// name, which also rebuilds the name row.
		tv_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mlist.clear();
				adapter.notifyDataSetChanged();
				initGetHealth();
				
			}
		});
		id_swipe_health = (SwipeRefreshLayout)findViewById(R.id.id_swipe_health);
		listview = (SwipeMenuListView)findViewById(R.id.swipe_listView);
		ic_back = (ImageView)findViewById(R.id.iv_exit);
		title = (TextView)findViewById(R.id.title);
		enter = (TextView)findViewById(R.id.tv_title_right);
		title.setText("健康档案");
		enter.setText("新增");
		ic_back.setOnClickListener(this);
		enter.setOnClickListener(this);
		id_swipe_health.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Empties both the record list and the name rows so that stale entries don't show while
		// the new request is in flight.
		id_swipe_health.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				mlist.clear();
				adapter.notifyDataSetChanged();
				if (array != null) {
					array.clear();
					simpleAdapter.notifyDataSetChanged();
				}
				initGetHealth();
				// Message 1 goes to mHandler after 3000 ms and stops the spinner at that time,
				// whether or not the response has arrived.
				mHandler.sendEmptyMessageDelayed(1, 3000);//延时三秒执行
				}
		});
	}
	private void initListView() {
		
		adapter = new OrderListAdapter();
		adapter.notifyDataSetChanged();
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This always holds for this list, because OrderListAdapter.getItemId returns the
				// position itself.
				if (position == id) {
					Intent intent = new Intent(HealthActivity.this,
							HealthInfoActivity.class);
					intent.putExtra("healthid",
							mlist.get(position).getHealthId());
					startActivity(intent);
				}
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item width
				deleteItem.setWidth(dp2px(60));
				// set a icon
				deleteItem.setIcon(R.drawable.account_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listview.setMenuCreator(creator);

		// listener item click event
		listview.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				mlist.get(position).getOrderId();
				int id = mlist.get(position).getHealthId();
				// The bean is captured now so that the success callback removes this exact object;
				// removing by index could hit a different row if mlist changed during the request.
				final HealthBean health = mlist.get(position);
				JSONObject json = new JSONObject();
				try {
					json.put("userid", userid);
					json.put("recordid", id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				VolleyInfo.RequestPosts(
						HealthActivity.this,
						Constant.URL_Healthdelete,
						"healthdelete",
						json,
						new VolleyInterface(HealthActivity.this,
								VolleyInterface.listener,
								VolleyInterface.errorlistener) {

							@Override
							public void onMysuccess(JSONObject json) {
								try {
									JSONObject obj = new JSONObject(json
											.toString());
									int sta = obj.getInt("status");
										// Status 401 opens a dialog whose positive button starts
										// AgainLogin; status 1 means success, and any other status
										// shows the server's "msg" text.
										if (sta == 401) {
											final MyExitDialog dialog = new MyExitDialog(
													HealthActivity.this).builder();
											dialog.setPositiveButton(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													startActivity(new Intent(HealthActivity.this,
															AgainLogin.class));
												}
											});
											dialog.show();
										} else if (sta == 1) {
											// Removes the captured bean by object rather than by
											// position, then redraws the list.
											mlist.remove(health);
											adapter.notifyDataSetChanged();
										} else {
											Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
										}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onMyerror(VolleyError e) {
								Toast.makeText(getApplicationContext(), "请检查网络设置", Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
	}
	/*
	* 获取健康档案列表信息
	* */
		private void initGetHealth() {
		// Only userid is sent, so the server returns every record for this user; the name-chip
		// request sends the same endpoint an extra patientname.
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyInfo.RequestPosts(HealthActivity.this,
				Constant.URL_Healthlist,
				"healthlist", json, new VolleyInterface(HealthActivity.this,
						VolleyInterface.listener,
						VolleyInterface.errorlistener) {

					@Override
					public void onMysuccess(JSONObject json) {
						// This is the callback that clears the loading dialog from onCreate, on
						// either outcome.
						loaddialog.dismiss();
						try {
							JSONObject obj = new JSONObject(json.toString());
							int sta = obj.getInt("status");
							if (sta == 401) {
								MyExitDialog dialog = new MyExitDialog(
										HealthActivity.this).builder();
								dialog.setPositiveButton(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										startActivity(new Intent(HealthActivity.this,AgainLogin.class));
									}
								});
								dialog.show();
							} else if (sta == 1) {
								// The "result" field is read as a string and parsed again into an
								// object that holds "patient" (the names) and "recordlist" (the
								// records).
								JSONObject obj1 = new JSONObject(obj.getString("result"));
								JSONArray patient1 = obj1.getJSONArray("patient");
								// The name grid is rebuilt on each full fetch, so added or removed
								// patients show up after a refresh.
								initTextview(patient1);
								JSONArray array = (JSONArray) obj1.get("recordlist");
								// An empty record list shows the tv_msg notice and hides the "all"
								// label.
								if (array.length()==0) {
									tv_msg.setVisibility(View.VISIBLE);
									tv_all.setVisibility(View.GONE);
								}else {
									tv_msg.setVisibility(View.GONE);
								// Beans are appended to mlist; every caller clears mlist first, so
								// nothing is duplicated.
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj2 = (JSONObject) array.get(i);
									HealthBean health = new HealthBean();
									health.setHealthId(obj2.getInt("id"));
									health.setUserid(userid);
									health.setOrderId(obj2.getString("orderId"));
									health.setFromType(obj2.getString("fromType"));
									health.setPatientName(obj2.getString("patientName"));
									health.setHospitalName(obj2.getString("hospitalName"));
									health.setCreationTime(obj2.getString("creationTime"));
									health.setVisitingTime(obj2.getString("visitingTime"));
									health.setDoctorAdvice(obj2.getString("doctorAdvice"));
									health.setDescription(obj2.getString("description"));
									health.setStatus(obj2.getInt("status"));
									mlist.add(health);
									if (mlist != null) {
										tv_all.setVisibility(View.VISIBLE);
									}
								}
							}
							}
							// Setting the adapter again after each parse makes the list show the
							// current contents of mlist.
							listview.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onMyerror(VolleyError e) {
						loaddialog.dismiss();
						Toast.makeText(
								getApplicationContext(),
								"请检查网络设置", Toast.LENGTH_SHORT).show();
					}

				}); 

		}
		private void initTextview(JSONArray patient1) {
		// A new list replaces the old one here, so the grid only shows the names from the latest
		// response.
		array = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < patient1.length(); i++) {
			try {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("text",patient1.getString(i));
				array.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		int size = array.size(); // 长度
		int length = 55;
		DisplayMetrics dm = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0） 
		// The grid is made as wide as all of its columns, so it lays them out in one row; for
		// example, 3 names at density 2.0 give 3 × (55 + 4) × 2 = 354 px in total and 110 px for
		// each column.
		int gridviewWidth = (int) (size * (length + 4) * density); 
		int itemWidth = (int) (length * density); 
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT); 
		add_gridview.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键 
		add_gridview.setColumnWidth(itemWidth); // 设置列表项宽 
		add_gridview.setHorizontalSpacing(1); // 设置列表项水平间距 
		add_gridview.setGravity(Gravity.CENTER_VERTICAL);
		add_gridview.setStretchMode(GridView.NO_STRETCH); 
		// One column for each name keeps every chip in a single row, which the outer horizontal
		// layout can then scroll.
		add_gridview.setNumColumns(size); // 设置列数量=列表集合数 
		simpleAdapter = new SimpleAdapter(
				HealthActivity.this, 
				array,//数据来源
				R.layout.item_text,
				new String[] {"text"}, 
				new int[] {R.id.add_text}
				);
		add_gridview.setAdapter(simpleAdapter); 
		add_gridview.setSelector(R.drawable.blue_button);
		
		add_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a name sends the list request again with patientname added, so only that
				// patient's records come back.
				if (position == id) {
					String name = (String) array.get(position).get("text");
					JSONObject json = new JSONObject();
					try {
						json.put("userid", userid);
						json.put("patientname", name);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						VolleyInfo.RequestPosts(
								HealthActivity.this,
								Constant.URL_Healthlist,
								"health",
								json,
								new VolleyInterface(HealthActivity.this,
										VolleyInterface.listener,
										VolleyInterface.errorlistener) {

									@Override
									public void onMysuccess(JSONObject json) {
										try {
											// mlist is cleared only once the response arrives, so
											// the old rows stay on screen while the request is
											// pending.
											mlist.clear();
											adapter.notifyDataSetChanged();
											JSONObject obj = new JSONObject(json
													.toString());
											int sta = obj.getInt("status");
											if (sta == 401) {
												MyExitDialog dialog = new MyExitDialog(
														HealthActivity.this).builder();
												dialog.setPositiveButton(new OnClickListener() {
													
													@Override
													public void onClick(View v) {
														startActivity(new Intent(HealthActivity.this,AgainLogin.class));
													}
												});
												dialog.show();
											} else if (sta == 1) {
												JSONObject obj1 = new JSONObject(
														obj.getString("result"));
												// The patient array is read but the grid is not
												// rebuilt, so all the name chips stay visible while
												// a filter is applied.
												obj1.getJSONArray("patient");
												
												JSONArray array = (JSONArray) obj1.get("recordlist");
												
												for (int i = 0; i < array.length(); i++) {
													JSONObject obj2 = (JSONObject) array.get(i);
													HealthBean health = new HealthBean();
													health.setHealthId(obj2.getInt("id"));
													health.setOrderId(obj2.getString("orderId"));
													health.setFromType(obj2.getString("fromType"));
													health.setPatientName(obj2.getString("patientName"));
													health.setHospitalName(obj2.getString("hospitalName"));
													health.setCreationTime(obj2.getString("creationTime"));
													health.setVisitingTime(obj2.getString("visitingTime"));
													health.setDoctorAdvice(obj2.getString("doctorAdvice"));
													health.setDescription(obj2.getString("description"));
													health.setStatus(obj2.getInt("status"));
													mlist.add(health);
												}
											}
											listview.setAdapter(adapter);
										} catch (JSONException e) {
											e.printStackTrace();
										}

										Log.i("user", json.toString());
									}

									@Override
									public void onMyerror(VolleyError error) {

									}

								});
					}
				}
			});
	
								

	}
	/**
	 * Runs on the main thread; onRefresh posts message 1 to it after a delay.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Hiding the list and showing it again around notifyDataSetChanged forces the rows
				// to redraw before the refresh spinner is stopped.
				listview.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				listview.setVisibility(View.VISIBLE);
				id_swipe_health.setRefreshing(false);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Reads mlist directly on every call, so any change to mlist shows up only after
	 * notifyDataSetChanged or setAdapter.
	 */
	private class OrderListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public HealthBean getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is filled only when a new row is inflated; a recycled row gets its
			// stored holder back from the tag instead.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_health_list, null);
				holder.Order_date = (TextView) convertView
						.findViewById(R.id.order_date);
				holder.Order_name = (TextView) convertView
						.findViewById(R.id.order_name);
				holder.Order_hospital = (TextView) convertView
						.findViewById(R.id.order_hospital);
				holder.Bg_status_on = (ImageView) convertView.findViewById(R.id.bg_status_on);
				convertView.setTag(holder);

			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			HealthBean map = getItem(position);
			holder.Order_name.setText(map.getPatientName());
			holder.Order_hospital.setText(map.getHospitalName());
			holder.Order_date.setText(map.getVisitingTime());
			return convertView;
		}
	}
	class ViewHolder {
		TextView Order_name;
		TextView Order_hospital;
		TextView Order_date;
		ImageView Bg_status_on;
	}
	/**
	 * Handles the two title-bar views bound in initMessage: the right-hand text opens
	 * NewHealthActivity and the back icon closes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			startActivity(new Intent(HealthActivity.this,NewHealthActivity.class));
			break;
		case R.id.iv_exit:
			finish();
			break;
		}
	}
	/**
	 * Scales dp by the display density, so 60 dp becomes 120 px at density 2.0; the result is
	 * truncated to an int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	
}
