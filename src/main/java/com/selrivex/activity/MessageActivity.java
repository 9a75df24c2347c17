/*
 * Shows the signed-in user's messages in a swipe list. initGetMessage posts the saved user id,
 * parses messagelist into mlist and binds MessageListAdapter, which greys out read rows. Tapping a
 * row posts a read request and, on status 1, opens MessageDetailActivity with that row's title,
 * content and time. Swiping reveals a delete button that posts a delete request and removes the
 * row on status 1. A 401 status in any of these responses shows an exit dialog that leads to
 * AgainLogin. mlist is the single data store shared by the adapter, the refresh gesture and
 * onResume; the last two clear it before fetching again.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.adapter.MyLoadingDialog;
import com.selrivex.bean.MessageBean;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements View.OnClickListener {

	private SwipeMenuListView listView;
	/**
	 * Backing list for the adapter; rebuilt by each fetch and edited in place by delete.
	 */
	private List<MessageBean> mlist = new ArrayList<MessageBean>();
	private MessageListAdapter adapter;
	private SwipeRefreshLayout message_swipe_health;
	private TextView tv_msg;
	/**
	 * Shown in onCreate and dismissed by the first fetch response, whether it succeeds or fails.
	 */
	private MyLoadingDialog dialog;
	/**
	 * The user id that the login flow saved under "id"; sent with every message fetch.
	 */
	private String userid;
	private ImageView ic_back;
	private TextView title;
	private TextView enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar to apply.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_message);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		//加载框
		dialog = new MyLoadingDialog(MessageActivity.this).builder();
		dialog.setText("正在加载");
		dialog.show();
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);

		userid = SaveUserInfo.getInstance(MessageActivity.this).getUserInfo("id");

		// The fetch callback uses adapter, which initListView creates, so initListView must have
		// run before the response is handled.
		initmessage();
		initGetMessage();
		initListView();
	}

	private void initmessage() {
		message_swipe_health = (SwipeRefreshLayout) findViewById(R.id.message_swipe_health);
		listView = (SwipeMenuListView) findViewById(R.id.message_swipe_listView);
		tv_msg = (TextView)this.findViewById(R.id.tv_msg);
		ic_back = (ImageView)this.findViewById(R.id.iv_exit);
		ic_back.setOnClickListener(this);
		title = (TextView)this.findViewById(R.id.title);
		enter = (TextView)this.findViewById(R.id.tv_title_right);
		title.setText("消息列表");


		message_swipe_health.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_blue_bright);
		message_swipe_health.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing first leaves the list empty until the new response arrives.
				mlist.clear();
				adapter.notifyDataSetChanged();
				initGetMessage();
				// mhandler stops the spinner after a fixed 3 seconds, whether or not the fetch has
				// answered.
				mhandler.sendEmptyMessageDelayed(1, 3000);
			}
		});
	}

	private void initListView() {
		adapter = new MessageListAdapter();
		adapter.notifyDataSetChanged();
		SwipeMenuCreator creator = new SwipeMenuCreator() {


			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item width
				deleteItem.setWidth(dp2px(70));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete1);

				// add to menu
				menu.addMenuItem(deleteItem);


			}
		};



		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// getItemId returns the position, so this matches for rows supplied by
				// MessageListAdapter.
				if (position == id) {

					JSONObject json = new JSONObject();

					try {
						json.put("msgid", mlist.get(position).getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					VolleyInfo.RequestPosts(MessageActivity.this, Constant.URL_ReadMessage, "read", json, new VolleyInterface(MessageActivity.this, VolleyInterface.listener, VolleyInterface.errorlistener) {
						@Override
						public void onMysuccess(JSONObject json) {
							try {
								JSONObject obj = new JSONObject(json.toString());
								int sta = obj.getInt("status");
								// A 401 offers re-login through AgainLogin; any status other than
								// 401 or 1 does nothing.
								if (sta == 401) {
									MyExitDialog dialog = new MyExitDialog(MessageActivity.this).builder();
									dialog.setPositiveButton(new OnClickListener() {

										@Override
										public void onClick(View v) {
											startActivity(new Intent(MessageActivity.this, AgainLogin.class));
										}
									});
									dialog.show();
								} else if (sta == 1) {
									// Extras go in a fixed order (title, content, time) as one
									// ArrayList under "message".
									ArrayList<String> alist = new ArrayList<String>();
									String title = mlist.get(position).getTitle();
									String content = mlist.get(position).getContent();
									String createtime = mlist.get(position).getCreateTime();
									alist.add(title);
									alist.add(content);
									alist.add(createtime);
									Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
									intent.putExtra("message", alist);
									// The row is not marked read here; onResume refetches when
									// this screen returns, and that is where a new status can
									// show.
									startActivity(intent);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onMyerror(VolleyError error) {
							Toast.makeText(getApplicationContext(), "请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});


				}
			}
		});

		// set creator
		listView.setMenuCreator(creator);

		// 定义左滑删除的点击事件
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The bean is captured as well as its id, so removal after the asynchronous reply
				// targets the same object even if positions have shifted.
				int item = mlist.get(position).getId();
				final MessageBean message = mlist.get(position);


				Log.i("json", item+"");

				JSONObject json = new JSONObject();

				try {
					json.put("msgid", item);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				VolleyInfo.RequestPosts(MessageActivity.this,Constant.URL_DeleteMessage, "deletemessage", json,
						new VolleyInterface(MessageActivity.this, VolleyInterface.listener, VolleyInterface.errorlistener) {

					@Override
					public void onMysuccess(JSONObject json) {
						try {
							JSONObject obj = new JSONObject(json.toString());
							obj.getString("msg");
							int sta = obj.getInt("status");
							if (sta == 401) {
								MyExitDialog dialog = new MyExitDialog(MessageActivity.this).builder();
								dialog.setPositiveButton(new OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivity(new Intent(MessageActivity.this, AgainLogin.class));
									}
								});
								dialog.show();
							} else if (sta == 1) {
								mlist.remove(message);
								adapter.notifyDataSetChanged();
							} else {
								// Any other status shows the server's msg text.
								Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyerror(VolleyError error) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "请检查您的网络设置", Toast.LENGTH_SHORT).show();
					}

				});





			}
		});


	}

	private void initGetMessage() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);
			json.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyInfo.RequestPosts(this, Constant.URL_GetMessage, "GetMessage", json, new VolleyInterface(MessageActivity.this, VolleyInterface.listener, VolleyInterface.errorlistener) {

			@Override
			public void onMysuccess(JSONObject json) {
				// Runs before any parsing, so the dialog closes on every response, including 401
				// and malformed replies.
				dialog.dismiss();

				try {
					JSONObject obj = new JSONObject(json.toString());
					int sta = obj.getInt("status");
					if (sta == 401) {
						MyExitDialog dialog = new MyExitDialog(MessageActivity.this).builder();
						dialog.setPositiveButton(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(MessageActivity.this, AgainLogin.class));
							}
						});
						dialog.show();
					} else if (sta == 1) {
						JSONObject obj2 = new JSONObject(obj.getString("result"));

						// The cast requires messagelist to be a JSON array.
						JSONArray array = (JSONArray) obj2.get("messagelist");

						// An empty array reveals tv_msg, and no rows are added.
						if (array.length() == 0) {
							tv_msg.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj3 = (JSONObject) array.get(i);
								MessageBean message = new MessageBean();
								message.setId(obj3.getInt("id"));
								message.setStatus(obj3.getInt("status"));
								message.setTitle(obj3.getString("title"));
								message.setContent(obj3.getString("content"));
								message.setCreateTime(obj3.getString("createTime"));
								// Rows are appended, not replaced, so callers clear mlist before
								// calling this method.
								mlist.add(message);

							}
						}
					}
					// The adapter is set on every response, including 401, so the list is bound
					// the first time any answer arrives.
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyerror(VolleyError error) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit://退出该界面
			finish();
			break;
		default:
			break;
		}
		
	}

	private class MessageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public MessageBean getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id equals the position, which the item-click check relies on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated only when no recycled view is passed in; the holder stored in the
			// tag avoids repeated findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_message_list, null);
				holder = new ViewHolder();
				holder.Order_date = (TextView) convertView.findViewById(R.id.message_date);
				holder.Order_title = (TextView) convertView.findViewById(R.id.message_title);
				holder.Order_content = (TextView) convertView.findViewById(R.id.message_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageBean item = getItem(position);
			holder.Order_title.setText(item.getTitle());
			holder.Order_content.setText(item.getContent());
			holder.Order_date.setText(item.getCreateTime());


			// 已读消息显示为灰色
			if (item.getStatus() == 2) {
				holder.Order_title.setTextColor(Color.GRAY);
				holder.Order_content.setTextColor(Color.GRAY);
				holder.Order_date.setTextColor(Color.GRAY);
			} else { // 未读消息用布局中的颜色
				holder.Order_title.setTextColor(Color.parseColor("#333333"));
				holder.Order_content.setTextColor(Color.parseColor("#333333"));
				holder.Order_date.setTextColor(Color.parseColor("#333333"));
			}


			return convertView;
		}

	}

	private class ViewHolder {
		private TextView Order_title;
		private TextView Order_content;
		private TextView Order_date;

	}

	private int dp2px(int dp) {
		// Multiplies by the screen density; for example, 70 dp at density 2.0 gives 140 px, and
		// the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Created with the activity on the main thread, so its messages run on the UI thread and can
	 * touch views.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Hiding the list, notifying and showing it again redraws it before the refresh
				// spinner is stopped.
				listView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				message_swipe_health.setRefreshing(false);
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first start issues a second fetch;
		// clearing first keeps later returns from appending onto old rows.
		mlist.clear();
		adapter.notifyDataSetChanged();
		initGetMessage();

	}
}
