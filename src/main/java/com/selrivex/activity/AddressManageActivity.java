/*
 * Lists addresses with swipe-to-delete, filled in onCreate with one generated address. The adapter
 * reads Ulist directly, so deleting is just removing the entry and calling notifyDataSetChanged;
 * nothing is persisted. The add button opens AddressAddActivity with request code 0, and the back
 * icon finishes the activity. A long press only shows a toast with the row position.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivex.bean.UserBean;
import com.selrivex.widget.SwipeMenu;
import com.selrivex.widget.SwipeMenuCreator;
import com.selrivex.widget.SwipeMenuItem;
import com.selrivex.widget.SwipeMenuListView;
import com.lorsatec.bdys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地址管理
 * */
public class AddressManageActivity extends Activity {
	private ImageView Ic_back;
	private TextView Add_address;
	private SwipeMenuListView OlistView;
	private OrderListAdapter adapter;
	private List<UserBean> Ulist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		// Binds the back and add buttons before the list is set up; it does not depend on Ulist.
		initmassege();
		OlistView = (SwipeMenuListView) findViewById(R.id.addrlistView);
		//示例地址数据
		Ulist = new ArrayList<UserBean>();
		// The loop runs only for i = 1, so Ulist starts with exactly one entry whose address ends
		// in unit 1.
		for (int i = 1; i < 2; i++) {
			UserBean newslistBean = new UserBean();
			newslistBean.setAddress("示例市样板路演示大厦"+i+"单元");
			Ulist.add(newslistBean);
		}
		//从这儿拉进listview，进去 getCount()获取数据数目
		adapter = new OrderListAdapter();
		OlistView.setAdapter(adapter);
		//为每个Item添加菜单:创建菜单列表
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			//拖出来调用
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// Each swipe menu gets one 80 dp delete button, so index 0 below is the only
				// possible index.
				deleteItem.setWidth(dp2px(80));
				deleteItem.setIcon(R.drawable.account_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		OlistView.setMenuCreator(creator);
		OlistView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				UserBean bean = Ulist.get(position);
				switch (index) {
				case 0:
					// Removing by position shifts later rows up by one; notifyDataSetChanged then
					// redraws from the shortened list.
					Ulist.remove(position);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});
		OlistView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}

		});
		OlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed, so the view system may
				// continue handling it.
				return false;
			}
		});
	}
/**
 * 初始化Message：点击事件，控件
 */
	private void initmassege() {
		Ic_back = (ImageView) findViewById(R.id.ic_back);
		Ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Add_address = (TextView) findViewById(R.id.add_address);
		//跳入地址添加页面
		Add_address.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Starts AddressAddActivity with request code 0; that activity sets no result.
				startActivityForResult(new Intent(AddressManageActivity.this,AddressAddActivity.class),0);
			}
		});
	}
 /** 
      * dp转换为px 
      */  
	 private int dp2px(int dp) {  
	        // Converts dp to whole pixels with the display density, truncating the fraction; e.g.
	        // 80 dp becomes 240 px at density 3.0.
	        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,  
	                getResources().getDisplayMetrics());  
	    } 
	/**
	 * Only the detail text is filled from each UserBean; name, sex, phone and the edit icon are
	 * looked up but keep their inflated content.
	 */
	class OrderListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return Ulist.size();
		}
		@Override
		public UserBean getItem(int position) {
			return Ulist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are found only when a row is inflated; a recycled row reuses the holder stored
			// in its tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_address_list, null);
				holder.Address_name = (TextView) convertView.findViewById(R.id.address_name);
				holder.Address_sex = (TextView) convertView.findViewById(R.id.address_sex);
				holder.Address_phone = (TextView) convertView.findViewById(R.id.address_phone);
				holder.Address_detail = (TextView) convertView.findViewById(R.id.address_detail);
				holder.Address_editor = (ImageView) convertView.findViewById(R.id.address_editor);
				
				convertView.setTag(holder);
			}else{
				holder	= (ViewHolder)	convertView.getTag();
			}
			UserBean item = getItem(position);
		
			holder.Address_detail.setText(item.getAddress());
			
			return convertView;
		}	
	}
	/**
	 * Holds the row's views so getView can skip findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView Address_name,Address_sex,Address_phone,Address_detail;
		ImageView Address_editor;
	}
}
