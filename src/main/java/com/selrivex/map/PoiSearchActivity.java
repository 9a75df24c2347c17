/*
 * Lets the user pick a place, either from points of interest near a given coordinate or from a
 * keyword search in a city, and hands the choice back to the activity that started it. onCreate
 * reads the "latlng" extra and starts a reverse geocode whose nearby points fill mData. The search
 * button runs a city keyword search whose results go into the same list, and emptying the search
 * box reruns the reverse geocode. mData backs listAdapter. Tapping a row finishes with RESULT_OK,
 * returning coordinates or a name depending on flag, and both search clients are released in
 * onDestroy.
 */
package com.selrivex.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.selrivex.activity.DemandActivity;
import com.selrivex.activity.MyActivityManager;
import com.selrivex.bean.LatLngTude;
import com.selrivex.bean.MapAddress;
import com.lorsatec.bdys.R;
import com.umeng.socialize.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends Activity implements
		OnGetPoiSearchResultListener {

	
	private Button btn_search;
	private EditText edit_search;
	private ImageView img_map_back;
	private PoiSearch mPoiSearch;
	private ListView listView;
	/**
	 * Single backing list for the ListView, shared by reverse-geocode rows and keyword rows; every
	 * change must be followed by notifyDataSetChanged or a new adapter.
	 */
	private ArrayList<MapAddress> mData = new ArrayList<MapAddress>();

	private String address;

	/**
	 * The coordinate passed in by the caller, kept so the reverse geocode can be rerun when the
	 * search box is emptied.
	 */
	private double lat;
	private double longit;
	
	private GeoCoder geoCoder;
	/**
	 * "0" or "1" copied from the intent; it decides what a row tap returns. If the first intent
	 * entry is neither, it stays null.
	 */
	private String flag;
	/**
	 * Scopes every keyword search; it comes from the fourth intent entry.
	 */
	private String city;

	/**
	 * The adapter is replaced as result rows are added, so the text watcher notifies whichever
	 * instance is current.
	 */
	private listAdapter adapter = new listAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_search);
		// Keeps the soft keyboard closed when the screen opens, so the nearby list is visible
		// first.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		MyActivityManager mam= MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		listView = (ListView) findViewById(R.id.list_search);
		// 根据坐标信息示地
		geoCoder = GeoCoder.newInstance();
		// GeocoderListener is a field initializer, so it is already built when onCreate runs and
		// is never null here.
		geoCoder.setOnGetGeoCodeResultListener(GeocoderListener);

		// 获得PoiSearch对象
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		ArrayList<PoiInfo> allpoi = new ArrayList<PoiInfo>();

		// 接收传入的参数
		ArrayList<String> alist = (ArrayList<String>) getIntent()
				.getSerializableExtra("latlng");

		// Both branches parse the same way and differ only in the flag they keep. Double.valueOf
		// throws NumberFormatException if a coordinate is not numeric.
		if (alist.get(0).equals("0")) {
			flag = alist.get(0);
			lat = Double.valueOf(alist.get(1));
			longit = Double.valueOf(alist.get(2));
			city = alist.get(3);
			LatLng ll = new LatLng(lat, longit);
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

		} else if (alist.get(0).equals("1")) {
			flag = alist.get(0);
			lat = Double.valueOf(alist.get(1));
			longit = Double.valueOf(alist.get(2));
			city = alist.get(3);
			LatLng ll = new LatLng(lat, longit);
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}

		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, so it shows the prompt
				// instead of searching.
				address = edit_search.getText().toString().trim();
				if (address == null || address.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入搜索项",
							Toast.LENGTH_LONG).show();
				} else {
					if (address != null) {
						// The list is cleared first so keyword rows replace the nearby rows;
						// pageCapacity(30) caps one page of results at 30 entries.
						mData.clear();
						// 搜索
						mPoiSearch.searchInCity(new PoiCitySearchOption().city(
								city).keyword(address).pageCapacity(30));
					}
				}
			}
		});
		// Binds edit_search and the back button. The click handler above reads edit_search only
		// when clicked, which is after this has run.
		initMasegge();
	}

	/**
	 * Handles geocoder callbacks. A forward-geocode result only reports failure, while a
	 * reverse-geocode result becomes the list of nearby points.
	 */
	OnGetGeoCoderResultListener GeocoderListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(getApplicationContext(), "抱歉，未能找到结果",
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(getApplicationContext(), "抱歉，未能找到结果",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Each nearby point becomes a MapAddress row appended to mData. Reattaching an adapter
			// makes the ListView reread the whole list.
			List<PoiInfo> plist = result.getPoiList();
			MapAddress map;
			for (PoiInfo poiInfo : plist) {
				map = new MapAddress();
				map.setName(poiInfo.name);
				map.setAddress(poiInfo.address);
				map.setLatlng(poiInfo.location);
				mData.add(map);
				adapter = new listAdapter();
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			// Row taps index straight into mData, so the list must not change between display and
			// tap.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// listAdapter.getItemId returns the position, so this test passes for every
					// adapter row.
					if (position == id) {
						String name = mData.get(position).getName();
						LatLng latlng = mData.get(position).getLatlng();
						// Flag "0" returns the tapped point's coordinates as a one-element
						// LatLngTude list under "poi". setResult delivers to whichever activity
						// started this one, whatever class the intent names.
						if (flag.equals("0")) {
							List<LatLngTude> mlist = new ArrayList<LatLngTude>();
							LatLngTude tude = new LatLngTude();
							tude.setLatitude(latlng.latitude);
							tude.setLongitude(latlng.longitude);
							mlist.add(tude);

							Intent intent = new Intent(PoiSearchActivity.this,
									BdMapActivity.class);
							intent.putExtra("poi", (Serializable) mlist);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else if (flag.equals("1")) {
							Intent intent = new Intent(PoiSearchActivity.this,
									DemandActivity.class);
							intent.putExtra("address", name);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				}
			});
		}
	};

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Detail lookups are requested from onGetPoiResult; this shows a short toast when one of
		// them fails.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(PoiSearchActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		// On a null or failed result the list stays as the search button left it, which is empty.
		if (poiResult == null
				|| poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(PoiSearchActivity.this, "未找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			MapAddress map;
			List<PoiInfo> plist = poiResult.getAllPoi();
			for (PoiInfo poiInfo : plist) {
				// Asks for details of each point by uid; the answers arrive one by one at
				// onGetPoiDetailResult.
				mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
						.poiUid(poiInfo.uid));
				map = new MapAddress();
				map.setName(poiInfo.name);
				map.setAddress(poiInfo.address);
				map.setLatlng(poiInfo.location);
				mData.add(map);
				adapter = new listAdapter();
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Same return rules as the nearby rows: flag "0" sends coordinates, flag "1" sends
				// the name.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == id) {
							String name = mData.get(position).getName();
							LatLng latlng = mData.get(position).getLatlng();
							if (flag.equals("0")) {
								List<LatLngTude> mlist = new ArrayList<LatLngTude>();
								LatLngTude tude = new LatLngTude();
								tude.setLatitude(latlng.latitude);
								tude.setLongitude(latlng.longitude);
								mlist.add(tude);

								Intent intent = new Intent(
										PoiSearchActivity.this,
										BdMapActivity.class);
								intent.putExtra("poi", (Serializable) mlist);
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else if (flag.equals("1")) {
								Intent intent = new Intent(
										PoiSearchActivity.this,
										DemandActivity.class);
								intent.putExtra("address", name);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Looks up the search field and back button and attaches the text watcher; onCreate calls it
	 * after the search button is wired.
	 */
	private void initMasegge() {
		edit_search = (EditText) findViewById(R.id.edit_search);
		img_map_back = (ImageView) findViewById(R.id.img_map_back);
		img_map_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("user", s.toString() + "ontextchanged");
				// When the box is emptied, for example by deleting the last character, the keyword
				// rows are dropped and nearby points are requested again for the original
				// coordinate. They refill the list when the answer arrives.
				if (s.toString().length() == 0) {
					mData.clear();
					LatLng ll = new LatLng(lat, longit);
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ll));
					// Notifying now shows the empty list until the reverse-geocode answer comes
					// back.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("user", s.toString() + "after");
			}
		});
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both clients were created in onCreate and are released when the screen goes away.
		mPoiSearch.destroy();
		geoCoder.destroy();
	}

	/**
	 * Reads mData directly rather than a copy, so it always reflects the latest search.
	 */
	private class listAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public MapAddress getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which the position == id check in the click handlers
			// relies on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is used only for a newly inflated row; a recycled row swaps it for
			// the holder stored in its tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.list_item_address, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_addr_tv1);
				holder.address = (TextView) convertView
						.findViewById(R.id.item_addr_tv2);
				// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MapAddress map = getItem(position);
			holder.name.setText(map.getName());
			holder.address.setText(map.getAddress());

			return convertView;
		}
	}

	private class ViewHolder {
		TextView name;
		TextView address;
	}
}
