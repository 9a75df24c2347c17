/*
 * Shows a map centred on the device's location, lets the user pick a service city, and searches
 * around the map for hospitals or pharmacies and for nearby radar users. onCreate starts the
 * location client, binds the views, fetches the city list, sends the stored token and loads
 * messages. The first location fix sets pt, curLat and curLng, creates the radar manager,
 * recentres the map and starts the first hospital search and reverse geocode. Each time a map pan
 * ends, the same searches run around the new centre. POI results redraw the overlay and then
 * request radar markers around pt. The search button routes by the order status field, which the
 * server reply fills, and by whether addr matches locCity.
 */
package com.selrivex.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.selrivex.activity.AgainLogin;
import com.selrivex.activity.BaseActivity;
import com.selrivex.activity.DemandActivity;
import com.selrivex.activity.MessageActivity;
import com.selrivex.activity.MyActivityManager;
import com.selrivex.activity.PersonActivity;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.bean.LatLngTude;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.lorsatec.bdys.R;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search, geocode and radar replies all come back to this activity on its own callbacks, and they
 * share the fields below. Whichever reply arrives last decides what the map and the title show.
 */
public class BdMapActivity extends BaseActivity implements RadarSearchListener,
		OnGetPoiSearchResultListener {

	private MapView mMapView;
	/**
	 * Coordinate of the city chosen in the city dialog, parsed from CityLatlngMap's "lat,lng"
	 * string.
	 */
	private LatLng latcity;
	/**
	 * Centre of the map when the last pan or zoom ended; later searches use it as their centre.
	 */
	private LatLng latlngMaker;
	private BaiduMap mBaiduMap;
	/**
	 * 当前定位点
	 */
	private LatLng pt;
	/**
	 * Name of the chosen service city, or null when none has been chosen or restored. The search
	 * button and the title click both refuse to continue while it is null or empty.
	 */
	private String addr;
	/**
	 * Set only on the first location fix, then sent as strings to the child activities; until then
	 * both stay at 0.0.
	 */
	private double curLat;
	private double curLng;
	/**
	 * Last point picked in PoiSearchActivity and returned to onActivityResult.
	 */
	private LatLng latlngPoi;
	// 城市地址
	private String locCity;
	// 判断当前的订单状态
	private int status;
	/** 加载定位请求 */
	private LocationClient mLocationClient = null;
	/** 实现定位监听 */
	private bdListener listener = new bdListener();
	/**
	 * The client reports every 1000 ms, so this flag lets the recentring and first searches run
	 * only once.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	private String userId;
	/**
	 * Stays null until the first location fix calls initRadarSearch. Every use checks for null
	 * because of this.
	 */
	private RadarSearchManager mManager;
	private TextView map_city = null;
	private TextView map_title = null;
	private ImageView img_message = null;
	private ImageView img_Person = null;
	private ImageView img_search = null;
	private ImageView img_medical = null;
	private ImageView img_doctor = null;
	/**
	 * Shown only when the message list holds at least one entry with status 1.
	 */
	private ImageView img_point =null; //红点
	private ImageView img_dingwei;
	private TextView tv_doc = null;
	private Button btn_doctor = null;
	private Button btn_medical = null;
	private PoiSearch mPoiSearch;
	private SimpleAdapter Sadapter;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * 1 selects the hospital keyword and 2 selects the pharmacy keyword for the search that runs
	 * after a pan. Any other value skips that search.
	 */
	private int hospital = 1;
	// 实例化geocoder模块
	private GeoCoder geoCoder;
	/**
	 * Rows with "province" and "city" keys, filled by initGetCity. They are the data behind the
	 * city dialog's adapter, which shows only "city".
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private Bitmap bmap;
	// 检索地址返回结果监听事件
	OnGetGeoCoderResultListener GeocoderListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Handles replies for every reverse geocode started here: the first fix, a pan end, a
			// picked POI or a chosen city.
			if (result != null
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				// 传过来结果是经纬度,可以获取地址信息

				List<String> list = new ArrayList<String>();
				// The title takes the name of the first POI near the point. The loop sets
				// list.get(0) on every pass, so the first name stays.
				if (result.getPoiList() != null
						&& !result.getPoiList().equals("")) {
					for (PoiInfo poiInfo : result.getPoiList()) {
						String name = poiInfo.name;
						list.add(name);
						map_title.setText(list.get(0));
					}

				}
				// Every successful reverse geocode overwrites locCity, so it holds the city of the
				// last point geocoded. After a pan that is the map centre, not necessarily the
				// device's city.
				locCity = result.getAddressDetail().city;

			} else {
				// On failure the title and locCity keep their previous values.
				Toast.makeText(getApplicationContext(), "抱歉，未能找到结果", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// 地址转换为经纬度回调函数

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 初始化地图SDK
		SDKInitializer.initialize(getApplicationContext());
		// The SDK must be initialised and the custom title requested before this layout, which
		// holds the MapView, is inflated. The title bar layout can be set only after it.
		setContentView(R.layout.activity_map);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.map_title_bar);
		// Adds this activity to the shared activity stack.
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		// 用umeng做自动更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(BdMapActivity.this);
		// 初始化搜索模块
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// The stored user id goes into the message, token and order status requests.
		userId = SaveUserInfo.getInstance(this).getUserInfo("id");
		// 定位初始化
		initLoctionMap();
		// The views must be bound here before the first location fix and geocode replies arrive,
		// because both write to map_title.
		initView();
		initGetCity(); 
		//用户token值
		initToken(); 
		//获取消息列表
		initMessage();
	}
	//消息推送
	private void initMessage() {
		// Asks for message type 1 for this user. The reply decides whether the red dot shows.
		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);
			json.put("userid", userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		VolleyInfo.RequestPosts(this, Constant.URL_GetMessage, "GetMessage",
				json, new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorlistener) {

					@Override
					public void onMysuccess(JSONObject json) {
						try {
							JSONObject obj = new JSONObject(json.toString());
							JSONArray array = new JSONArray();
							// "result" holds a JSON string and is parsed again to reach
							// "messagelist".
							array = (JSONArray) new JSONObject(obj.getString("result")).get("messagelist");
							// Keeps only the entries whose status is 1. For example, statuses
							// [0,1,0] give [1] and show the dot, while [0,0] give an empty list
							// and hide it.
							ArrayList<Integer> list = new ArrayList<Integer>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj1 = (JSONObject) array.get(i);
								int messsta =obj1.getInt("status");
								if (messsta ==1) {
									list.add(messsta);
								}
							}
							if (list.size() ==0) {
								img_point.setVisibility(View.INVISIBLE);
							}else{
								for(Integer  integer: list){
									if(integer==1){
										img_point.setVisibility(View.VISIBLE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request leaves the dot in its previous state.
					@Override
					public void onMyerror(VolleyError error) {

					}
				});
	}
	// 发送用户的登录信息
	private void initToken() {
		// Sends the stored id and token with type 1. The reply is only logged.
		String token = SaveUserInfo.getInstance(this).getUserInfo("token");
		JSONObject json = new JSONObject();
		try {
			json.put("id", userId);
			json.put("token", token);
			json.put("type", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		VolleyInfo.RequestPosts(this, Constant.URL_Token, "token", json,
				new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorlistener) {

					@Override
					public void onMysuccess(JSONObject json) {
						Log.i("user", json.toString());
					}

					@Override
					public void onMyerror(VolleyError error) {

					}
				});
	}

	// 判断当前的订单状态
	private void initOrderStatus() {
		// The request is asynchronous, so the status field changes only when the reply arrives.
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		VolleyInfo.RequestPosts(this, Constant.URL_Stateorder, "Stateorder",
				json, new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorlistener) {

					@Override
					public void onMysuccess(JSONObject json) {
						try {
							JSONObject obj = new JSONObject(json.toString());
							// A 401 reply leaves status unchanged. A reply of 1 reads
							// result.order.status, which arrives as a nested JSON string.
							int sta = obj.getInt("status");
							if (sta == 401) {

							} else if (sta == 1) {
								String order = new JSONObject(obj.getString(
										"result").toString()).getString("order");
								JSONObject obj2 = new JSONObject(order);
								// The search button reads this value. Because the button's own
								// request has not returned yet, it sees the value from an earlier
								// reply, such as the one onResume started.
								status = obj2.getInt("status");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyerror(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络设置", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Called once, from the first location fix. It sets mManager so that pan and POI callbacks can
	 * make radar requests, and it wires the title to open PoiSearchActivity.
	 */
	private void initRadarSearch(List<LatLngTude> list) {
		
		// 初始化雷达圈
		mManager = RadarSearchManager.getInstance();
		// 添加检索监听对象
		RadarSearchManager.getInstance().addNearbyInfoListener(this);
		// 设置用户的ID搜索
		RadarSearchManager.getInstance().setUserID(null);

		for (final LatLngTude item : list) {
			// Every pass installs the same listener again, so only the last one stays. The item is
			// not read.
			map_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断如果选择城市为空的话
					if (addr != null && !addr.equals("")) {
						Intent intent = new Intent(BdMapActivity.this,
								PoiSearchActivity.class);
						ArrayList<String> alist = new ArrayList<String>();
						// Holds the first-fix coordinates, which stay fixed even after the map is
						// panned.
						String latStr = String.valueOf(curLat);
						String lngStr = String.valueOf(curLng);
						// The list is ordered: "0", latitude, longitude, city name.
						alist.add("0");
						alist.add(latStr);
						alist.add(lngStr);
						alist.add(addr);
						intent.putExtra("latlng", alist);
						// Uses request code 0. The picked points come back through
						// onActivityResult.
						startActivityForResult(intent, 0);
					} else {
						Toast.makeText(getApplicationContext(), "请先选择城市", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PoiSearchActivity and DemandActivity are both started with request code 0, so only
		// resultCode decides whether the "poi" extra is read.
		if (resultCode == RESULT_OK) {
			ArrayList<LatLngTude> list = new ArrayList<LatLngTude>();
			list = (ArrayList<LatLngTude>) data.getSerializableExtra("poi");
			// Each item clears the map and starts its own searches. With several items, the last
			// one decides the map centre.
			for (LatLngTude item : list) {
				double lat = item.getLatitude();
				double longit = item.getLongitude();
				latlngPoi = new LatLng(lat, longit);
				// Removes the old markers before the radar results for the new point add fresh
				// ones.
				mBaiduMap.clear();
				// 移动到点击地址
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(latlngPoi);
				mBaiduMap.setMapStatus(u);
				// 点击这个地址进行搜索
				RadarNearbySearchOption option = new RadarNearbySearchOption()
						.centerPt(latlngPoi).pageNum(0).radius(5000);
				mManager.nearbyInfoRequest(option);
				// 获取任意经纬度的地址
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(latlngPoi));
			}
		}
	}

	@Override
	public void onGetClearInfoState(RadarSearchError error) {

	}

	@Override
	public void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError error) {
		// Failed radar requests are ignored, so the map keeps whatever markers it already has.
		if (error == RadarSearchError.RADAR_NO_ERROR) {
			parseResultToMap(result);
		}
	}

	/**
	 * Adds one marker per nearby user. Each marker's extra bundle carries its comment under "des".
	 */
	private void parseResultToMap(RadarNearbyResult res) {
		// One icon descriptor is shared by all markers in this batch.
		BitmapDescriptor bitmapA = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_men);
		if (res != null) {
			if (res.infoList == null || res.infoList.size() <= 0) {
				return;
			}
			for (int i = 0; i < res.infoList.size(); i++) {
				MarkerOptions option = new MarkerOptions().icon(bitmapA)
						.position(res.infoList.get(i).pt);
				Bundle des = new Bundle();
				// A null or empty comment is replaced by the placeholder text, so "des" always has
				// a value.
				if (res.infoList.get(i).comments != null
						&& !res.infoList.get(i).comments.equals("")) {
					des.putString("des", res.infoList.get(i).comments);
				} else {
					des.putString("des", "没有备注");
				}
				option.extraInfo(des);
				// Markers are added without clearing the map, so they sit on top of the POI
				// overlay already drawn.
				mBaiduMap.addOverlay(option);
			}
		}

	}

	@Override
	public void onGetUploadState(RadarSearchError error) {

	}

	private void initLoctionMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Removes the MapView's child at index 1 before the other controls are configured.
		mMapView.removeViewAt(1);

		mMapView.showZoomControls(false);
		//比例尺
		mMapView.showScaleControl(false);

		// The map's own location layer must be enabled, or the later setMyLocationData calls draw
		// nothing.
		mBaiduMap = mMapView.getMap();
		// 开启定位
		mBaiduMap.setMyLocationEnabled(true);
		// 初始化坐标转换的服务
		geoCoder = GeoCoder.newInstance();
		// All reverse geocodes report to GeocoderListener, which updates map_title and locCity.
		geoCoder.setOnGetGeoCodeResultListener(GeocoderListener);

		// 设置地图的缩放比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
		mBaiduMap.setMapStatus(msu);

		// The application context keeps the client from holding onto this activity. The listener
		// is unregistered in onDestroy.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开Gps
		// 返回完整的地址信息
		option.setAddrType("all");
		// 坐标类型
		// bd09ll 编码到百度
		// gcj02 编码到原生
		option.setCoorType("bd09ll");
		// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		int span = 1000;
		// With 1000 ms, every fix updates the location dot, but only the first recentres the map.
		option.setScanSpan(span);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {

					}

					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
						// 地图状态改变结束
						// 获得地图中心点的经纬度
						latlngMaker = status.target;
						// 获取任意经纬度的地址
						geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
								.location(latlngMaker));
						// This radar request is centred on the map centre. The POI reply below
						// clears the map and then requests radar around pt, so the markers that
						// remain depend on which reply lands last.
						RadarNearbySearchOption option = new RadarNearbySearchOption()
				  		.centerPt(latlngMaker).pageNum(0).radius(5000);
						// 首次定位前不会创建mManager
						if (mManager != null) {
							mManager.nearbyInfoRequest(option);
						}
						//判断如果是医院的话，进行搜索
						if (hospital ==1 ) {
							// 开始Poi搜索
							mPoiSearch.searchNearby((new PoiNearbySearchOption()
							.location(latlngMaker).pageCapacity(15)
							.keyword("医院").radius(5000)));
						}else if (hospital ==2 ) {
						//判断如果是药店的话，进行搜索
							mPoiSearch.searchNearby((new PoiNearbySearchOption()
							.location(latlngMaker).pageCapacity(15)
							.keyword("药店").radius(5000)));
						}
				}

					@Override
					public void onMapStatusChange(MapStatus mapStatus) {

					}
				});
		img_dingwei = (ImageView) findViewById(R.id.dingwei);
		img_dingwei.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zooms to 18, then animates to pt. pt is null until the first location fix
				// arrives.
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
				mBaiduMap.setMapStatus(msu);
				MapStatusUpdate mu = MapStatusUpdateFactory.newLatLng(pt);
				mBaiduMap.animateMapStatus(mu);
			}
		});
	}

	private void initView() {
		// Binds the title bar and home views and sets their click handlers.
		img_point = (ImageView) findViewById(R.id.img_point);
		map_city = (TextView) findViewById(R.id.map_city);
		map_title = (TextView) findViewById(R.id.map_title);
		//返回上次选择的城市
		String city = SaveUserInfo.getInstance(this).getUserInfo("city");
		if(!city.equals("")){
			map_city.setText(city);
			addr = map_city.getText().toString();
		}
		// 顶部显示的城市
		map_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCitydialog();
			}
		});
		// 顶部消息的按钮
		img_message = (ImageView) findViewById(R.id.img_message);
		// 顶部用户按钮
		img_Person = (ImageView) findViewById(R.id.img_user);
		// 首页搜索
		img_search = (ImageView) findViewById(R.id.img_btn_search);
		// 首页的按钮
		img_doctor = (ImageView) findViewById(R.id.img_doctor);
		img_medical = (ImageView) findViewById(R.id.img_medical);

		tv_doc = (TextView) findViewById(R.id.tv_doc);
		btn_doctor = (Button) findViewById(R.id.btn_doctor);
		btn_medical = (Button) findViewById(R.id.btn_medical);
		// 医生点击
		btn_doctor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching modes searches around pt, the device location, not around the current
				// map centre.
				hospital =1;
				img_doctor.setVisibility(View.VISIBLE);
				img_medical.setVisibility(View.INVISIBLE);
				tv_doc.setText("陪医导诊");
				// The search button is enabled in hospital mode and disabled in pharmacy mode.
				img_search.setEnabled(true);

				
				mPoiSearch.searchNearby((new PoiNearbySearchOption()
						.location(pt).pageCapacity(15).keyword("医院").radius(5000)));

			}
		});
		// 药品点击
		btn_medical.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hospital=2;
				img_doctor.setVisibility(View.INVISIBLE);
				img_medical.setVisibility(View.VISIBLE);
				tv_doc.setText("附近药店");
				img_search.setEnabled(false);
				mPoiSearch.searchNearby((new PoiNearbySearchOption()
						.location(pt).pageCapacity(15).keyword("药店").radius(5000)));

			}
		});

		// 个人中心
		img_Person.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BdMapActivity.this,
						PersonActivity.class);
				startActivity(intent);
			}
		});
		
		// 首页搜索
			img_search.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starts a fresh status request, but the check below uses the status already
					// stored.
					initOrderStatus();
					// Refetches the city list if the first request failed or returned nothing.
					if (mData.isEmpty()) {
						initGetCity();
					}	
					// Status 0 or 8 starts a new request flow. Statuses 1 to 7 open
					// OrderMapActivity, and any other value does nothing. For example, 3 goes to
					// OrderMapActivity and 9 is ignored.
					if (status == 0|status == 8) {
						if (addr != null && !addr.equals("")) {
							if (locCity != null && !locCity.equals("")) {
									// The chosen city differs from the last geocoded city, so the
									// user must confirm it first.
									if (!addr.equals(locCity)) {
										final AlertDialog dlg = new AlertDialog.Builder(
												BdMapActivity.this).create();
										// The dialog is shown before its content is replaced,
										// because AlertDialog builds its own layout when it is
										// first shown.
										dlg.show();
										Window window = dlg.getWindow();
					
										// 设置窗口的内容页面,dialog_order_prompt.xml文件中定义view内容
										window.setContentView(R.layout.dialog_order_prompt);					
										// 为按钮绑定事件监听器
										Button ok = (Button) window
												.findViewById(R.id.dialog_complain);
										TextView textView1 = (TextView) window
												.findViewById(R.id.textView1);
										Button cancel = (Button) window
												.findViewById(R.id.dialog_cancel);
										// The chosen city and the located city are shown in red
										// through inline HTML.
										textView1.setText(Html
												.fromHtml("您选择的城市是<font color='#dc0a0c'>"
														+ addr
														+ "</font>，您当前定位所在位置为<font color='#dc0a0c'>"
														+ locCity
														+ "</font>，您是否选择<font color='#dc0a0c'>"
														+ addr + "</font>为您的就诊城市？"));
										ok.setText(addr);
										ok.setOnClickListener(new OnClickListener() {
					
											@Override
											public void onClick(View v) {
												// DemandActivity receives an ordered list: city,
												// latitude, longitude.
												Intent intent = new Intent(
														BdMapActivity.this,
														DemandActivity.class);
												// 将城市和经纬度一起传过去.
												ArrayList<String> alist = new ArrayList<String>();
												String latStr = String.valueOf(curLat);
												String lngStr = String.valueOf(curLng);
												alist.add(addr);
												alist.add(latStr);
												alist.add(lngStr);
												intent.putExtra("city", alist);
												startActivityForResult(intent, 0);
												dlg.dismiss();
											}
										});
										cancel.setOnClickListener(new OnClickListener() {
					
											@Override
											public void onClick(View v) {
												dlg.dismiss();
											}
										});
					
									} else {
										// Cities match, so the request flow opens directly with
										// the same three-item list.
										Intent intent = new Intent(BdMapActivity.this,
												DemandActivity.class);
										// 将城市和经纬度一起传过去.
										ArrayList<String> alist = new ArrayList<String>();
										String latStr = String.valueOf(curLat);
										String lngStr = String.valueOf(curLng);
										alist.add(addr);
										alist.add(latStr);
										alist.add(lngStr);
										intent.putExtra("city", alist);
										startActivityForResult(intent, 0);
								 
									}
								} else {
									// locCity is still empty because no reverse geocode has
									// returned yet.
									Toast.makeText(getApplicationContext(), "正在定位请稍候",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), "请选择城市",
										Toast.LENGTH_SHORT).show();
							}
					} else if (status > 0 && status < 9) {
						//进入到就医信息界面
						Intent intent = new Intent(BdMapActivity.this, OrderMapActivity.class);
						startActivity(intent);
					}
				}
			});
		
		// 顶部消息的按钮
		
		img_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BdMapActivity.this,MessageActivity.class);
				startActivity(intent);
			}
		});
	}

	// 显示城市
	private void showCitydialog() {
		// A new adapter is made over mData each time, so the dialog shows the current city list.
		Sadapter = new SimpleAdapter(BdMapActivity.this, mData,
				R.layout.list_item_city, new String[] { "city" },
				new int[] { R.id.item_addr });// map对象的key值，用于填充空间的id
		// 自定义布局
		View view = LayoutInflater.from(BdMapActivity.this).inflate(
				R.layout.dialog_servertype, null);
		ListView mlist = (ListView) view.findViewById(R.id.list_servertype);
		mlist.setAdapter(Sadapter);
		final Dialog dialog = new Dialog(BdMapActivity.this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button cancel = (Button) view.findViewById(R.id.myserver_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Choosing a city stores it, updates addr and may move the map there.
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// SimpleAdapter uses the position as the item id, so this check holds for every
				// row.
				if (position == id) {
					map_city.setText((String) mData.get(position).get("city"));
					addr = map_city.getText().toString();
					//将选择的城市保存到本地
					SaveUserInfo.getInstance(BdMapActivity.this).setUserInfo("city", addr);
					// The map moves only when the chosen city differs from locCity.
					if (!addr.equals(locCity)) {
						// Returns a "lat,lng" string or null. A null leaves the map where it is.
						// For example, "30.5,114.3" splits into latitude 30.5 and longitude 114.3.
						String lat = CityLatlngMap.city(addr);
						if (lat != null) {
							String[] temp = lat.split(",");
							final double lat1 = Double.valueOf(temp[0]
									.toString());
							final double lng1 = Double.valueOf(temp[1]
									.toString());
							latcity = new LatLng(lat1, lng1);
							// When this geocode returns, locCity and the title are set from the
							// chosen city's coordinate.
							geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
									.location(latcity));
							// 移动到当前选定的城市
							mBaiduMap
									.setMapStatus(MapStatusUpdateFactory
											.newLatLng(latcity));
						}
					} 
					dialog.dismiss();
				}
			}
		});
	}

	// 获取目前可以使用的城市
	private void initGetCity() {
		// A GET with no body. Its reply fills mData for the city dialog.
		VolleyInfo.RequestGets(this, Constant.URL_Getcity, "getcity", null,
				new VolleyInterface(this, VolleyInterface.listener,
						VolleyInterface.errorlistener) {

					@Override
					public void onMysuccess(JSONObject json) {
						try {
							JSONObject obj = new JSONObject(json.toString());
							int sta = obj.getInt("status");
							// A 401 reply shows the exit dialog, whose button opens AgainLogin.
							if (sta == 401) {
								// 登录状态过期，在此退出
								MyExitDialog dialog = new MyExitDialog(BdMapActivity.this)
										.builder();
								dialog.setPositiveButton(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(BdMapActivity.this, AgainLogin.class);
										startActivity(intent);
									}
								});
								dialog.show();
							} else if (sta == 1) {
								JSONArray array = new JSONArray();
								array = (JSONArray) new JSONObject(obj
										.getString("result")).get("citylist");
								// The list is cleared first, so calling this again from the search
								// button does not duplicate rows.
								mData.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj3 = (JSONObject) array.get(i);
									Map<String, Object> item = new HashMap<String, Object>();
									item.put("province", obj3.getString("province"));
									item.put("city", obj3.getString("city"));
									mData.add(item);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyerror(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络设置", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * 实现定位回调
	 */
	public class bdListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {

			// mapView 销毁后不在处理新接收的位置
			if (bdLocation == null || mMapView == null)
				return;
			// The direction is fixed at 100. Accuracy comes from the fix radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(bdLocation.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).longitude(bdLocation.getLongitude())
					.latitude(bdLocation.getLatitude()).build();
			// Runs on every fix, keeping the location dot current.
			mBaiduMap.setMyLocationData(locData);

			// The flag is cleared first, so later fixes skip this block.
			if (isFirstLoc) {
				isFirstLoc = false;
				// pt stays at this first fix and later searches centre on it, even when the device
				// moves.
				pt = new LatLng(bdLocation.getLatitude(),
						bdLocation.getLongitude());
				curLat = bdLocation.getLatitude();
				curLng = bdLocation.getLongitude();
				
				//初始化雷达图
				List<LatLngTude> list = new ArrayList<LatLngTude>();
				LatLngTude tude = new LatLngTude();
				tude.setLatitude(curLat);
				tude.setLongitude(curLng);
				list.add(tude);
				// The list holds just this one fix.
				initRadarSearch(list);
				
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pt);
				mBaiduMap.animateMapStatus(u);
				
				// 搜索附近医院并获取当前位置的地址
				mPoiSearch.searchNearby(new PoiNearbySearchOption().location(pt)
						.pageCapacity(15).keyword("医院").radius(5000));
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(pt));

			}

		}

		/**
		 * No POI handling is done on location callbacks.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// 判断当前的状态
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the intent that first started the
		// activity.
		setIntent(intent); // 这玩意必须加上
		// Reads the "cacenl" extra, defaulting to 0. onResume's order status request may overwrite
		// this value later.
		status = getIntent().getIntExtra("cacenl", 0);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView's pause and resume are driven from this activity's lifecycle.
		mMapView.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Messages and order status are fetched again each time this activity returns to the
		// front.
		initMessage();
		initOrderStatus();
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates stop before the MapView is destroyed, so no more fixes reach the map.
		super.onDestroy();
		// 关闭定位
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.unRegisterLocationListener(listener);
		mLocationClient.stop();

		mPoiSearch.destroy();
		geoCoder.destroy();
		mMapView.onDestroy();
		// 首次定位前不会创建mManager
		if (mManager != null) {
			// 移除检索监听对象
			mManager.removeNearbyInfoListener(this);
			// 释放检索实例
			mManager.clearUserInfo();
			mManager.destroy();
			// Clearing the field ties the manager's lifetime to this activity instance.
			mManager = null;
		}

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Replies to the detail search started by tapping a POI marker.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			showDetailDialog(result.getName(), result.getAddress(),
					result.getTelephone());
		}
	}

	/**
	 * Shows the name, address and phone of a POI in a custom dialog. Both buttons only close it.
	 */
	private void showDetailDialog(String name, String address, String phone) {
		final AlertDialog dlg = new AlertDialog.Builder(BdMapActivity.this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,dialog_hospital.xml文件中定义view内容
		window.setContentView(R.layout.dialog_hospital);
		TextView tv_name = (TextView) window
				.findViewById(R.id.tv_doctor_name);
		TextView tv_address = (TextView) window
				.findViewById(R.id.tv_doctor_address);
		TextView tv_phone = (TextView) window
				.findViewById(R.id.tv_doctor_phone);

		tv_name.setText(name);
		tv_address.setText(address);
		// An empty phone string shows the "no contact" text instead.
		if (phone.equals("")) {
			tv_phone.setText("暂无联系方式");
		} else {
			tv_phone.setText(phone);
		}

		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null or failed result keeps the current overlays and shows a toast.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
			return;

		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Clears every overlay, including the radar markers, before drawing the new POI set.
			mBaiduMap.clear();
			MyPoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
			overlay.setData(result);
			// The overlay handles marker taps and turns them into detail searches.
			mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.addToMap();
			// Radar markers are requested again around pt, not around the point searched.
			RadarNearbySearchOption option = new RadarNearbySearchOption()
		  		.centerPt(pt).pageNum(0).radius(5000);
			if (mManager != null) {
				mManager.nearbyInfoRequest(option);
			}
			return;
		}
	}

	/**
	 * Makes each tapped POI marker start a detail lookup.
	 */
	class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// The index refers to the POI list of the result given to setData.
			PoiInfo poiinfo = getPoiResult().getAllPoi().get(index);
			mPoiSearch.searchPoiDetail(new PoiDetailSearchOption()
					.poiUid(poiinfo.uid));
			// Returning true marks the tap as handled.
			return true;
		}

	}

}
