/*
 * Collects a service order (contact person, patient, phone, hospital, start time, duration,
 * service type, optional pickup) and posts it to the order endpoint. onCreate runs a fixed chain
 * of init methods that bind views and click handlers, and it starts a service-type download whose
 * reply sets the default type, price and the icon grid. Pickers return their results through
 * onActivityResult, the time dialog and the note dialog, and those results are kept in shared
 * fields. The SlideSwitch callbacks open/close set the shuttle flag that the publish handler
 * checks. The running total is recomputed by initRmb whenever the duration or the service type
 * changes.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.MyAlertDialog;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.adapter.MyLoadingDialog;
import com.selrivex.adapter.PriceAdapter;
import com.selrivex.adapter.VolleyImageListAdapter;
import com.selrivex.bean.PriceBean;
import com.selrivex.map.HospitalActivity;
import com.selrivex.map.OrderMapActivity;
import com.selrivex.map.PoiSearchActivity;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.time.JudgeDate;
import com.selrivex.time.ScreenInfo;
import com.selrivex.time.WheelMain;
import com.selrivex.util.Constant;
import com.leaking.slideswitch.SlideSwitch;
import com.lorsatec.bdys.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives open/close from the SlideSwitch so that it can turn the pickup rows on and off and set
 * the shuttle flag that is sent with the order.
 */
public class DemandActivity extends Activity implements SlideSwitch.SlideListener{
	private RelativeLayout rltive_ser;
	private ImageView Ic_back,img_minus,img_plus;
	private RelativeLayout rlt_time,rlt_note,rlt4;
	private RelativeLayout rlt7=null;
	private RelativeLayout rlt11,rlt12;
	private TextView tx_explain,tx_server_price;
	private TextView tx_servetime;
	private TextView tx_demand_city;
	private TextView edit_addr;
	private EditText edit_contacts;
	private TextView tx_common=null;
	private TextView tx_hospital=null;
	private TextView tx_note;
	private TextView tx_hours=null;
	private TextView tx_RMB=null;
	private Button btn_publish = null;
	private EditText ed_phone=null;
	private EditText ed_jiujiren=null;
	private WheelMain wheelMain;
	/**
	 * Id of the selected service type; 0 means none is chosen yet, and the publish handler refuses
	 * to send while it is 0.
	 */
	private int ServerId;
	private MyLoadingDialog dialog;
	/**
	 * Snapshots of the form fields, taken in the publish handler; hospital_name is instead set by
	 * onActivityResult.
	 */
	private String centacts,phone,hospital_name,times,note,demand_city;
	/**
	 * Service types from the server, in server order; the default selection and the picker dialog
	 * both index into this list.
	 */
	private ArrayList<PriceBean> mData = new ArrayList<PriceBean>();
	private PriceAdapter adapter;
	private ListView mlistview;
	private GridView gridview1;
	private VolleyImageListAdapter gadapter;
	private ArrayList<Map<String, Object>> li;
	/**
	 * Price string of the selected type; initRmb parses it, so it must hold a number when it is
	 * not empty.
	 */
	private String prices;
    /**
     * Duration in hours, in steps of 0.5; it starts at 2 and the minus button never takes it below
     * 2.
     */
    private double time=2;
    private double time2,time3;
    private String tx_rmb;
    /**
     * 1 when the pickup switch is on, otherwise 0; sent as "shuttle" and used to decide whether
     * the pickup fields are required.
     */
    private int shuttle;
    private String id;
    /**
     * Stays 0 until a hospital is picked through onActivityResult.
     */
    private int hospital_id;
    SlideSwitch slide;
    /**
     * One pattern is shared by parsing the current picker text, formatting the chosen time and the
     * 30-minute comparison, so all of them work at minute precision.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * lat, longit and citys come from the "city" extra and are passed on to the hospital and
     * place-search screens.
     */
    private String lat,longit,citys;
    private String jiuyiren,shuttle_addr=null;//接送详细地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.layout_demand);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The loading dialog is dismissed by the service-type request's success or error callback,
		// so it stays up until the first network reply.
		dialog = new MyLoadingDialog(DemandActivity.this).builder();
		dialog.setText("正在加载");
		dialog.show();
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		id = SaveUserInfo.getInstance(this).getUserInfo("id");
		// The extra must be a list with at least three entries: city name, then latitude, then
		// longitude.
		ArrayList<String> alist = (ArrayList<String>) getIntent().getSerializableExtra("city");
		citys = alist.get(0);
		lat = alist.get(1);
		longit = alist.get(2);
		// The order of these calls matters: initMassege binds rlt7, tx_RMB and rlt12, which later
		// steps and the switch callbacks use, and initHospitaladdr binds rlt11, which open/close
		// use.
		initMassege();//初始化
		initServiceTime();//服务时间
		initServerLongTime();//服务时长时间
		initServiceType();
		initNote();//输入备注
		initServerExplain();//服务说明
		initHospitaladdr();//初始化医院
		initPublish();
	}

	//初始化各种信息
	private void initMassege() {
		rltive_ser = (RelativeLayout) findViewById(R.id.rltive_ser);
		rltive_ser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemandActivity.this,AgreementActivity.class);
				intent.putExtra("xieyi", 4);
				startActivity(intent);
				
			}
		});
		tx_server_price = (TextView) findViewById(R.id.tx_server_price);
		gridview1=(GridView) findViewById(R.id.girdview1);
		tx_common =(TextView) findViewById(R.id.tx_common);
		tx_hospital = (TextView) findViewById(R.id.tx_hospital);
		tx_servetime = (TextView) findViewById(R.id.tx_servetime);
		tx_RMB = (TextView) findViewById(R.id.tx_RMB);
		tx_demand_city = (TextView) findViewById(R.id.tx_demand_city);
		edit_addr= (TextView) findViewById(R.id.edit_addr);
		edit_contacts = (EditText) findViewById(R.id.edit_contacts);
		ed_phone=(EditText) findViewById(R.id.ed_phone);
		ed_jiujiren = (EditText) findViewById(R.id.ed_jiujiren);
		// Values saved by the last publish attempt are put back into the form, so the user does
		// not have to type them again.
		String contacts = SaveUserInfo.getInstance(this).getUserInfo("ed_contacts");
		String phone = SaveUserInfo.getInstance(this).getUserInfo("ed_phone");
		String jiuyi = SaveUserInfo.getInstance(this).getUserInfo("ed_jiuyiren");
		if(!contacts.equals("")){
			edit_contacts.setText(contacts);
		}
		if(!phone.equals("")){
			ed_phone.setText(phone);
		}
		if(!jiuyi.equals("")){
			ed_jiujiren.setText(jiuyi);
		}
		rlt7 = (RelativeLayout) findViewById(R.id.rlt7);
		rlt12 = (RelativeLayout) findViewById(R.id.rlt12);
		Ic_back = (ImageView) findViewById(R.id.iv_exit);
		Ic_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DemandActivity.this.finish();
			}
		});
		slide = (SlideSwitch) findViewById(R.id.swit3);
		// The switch always starts off with shuttle 0, so the pickup fields are optional until the
		// user turns it on.
		slide.setState(false);
		shuttle = 0;
		slide.setSlideListener(this);
	}
	//计算金额
	private void initRmb() {
		double Rmb = 0;
		if(prices!=null&&!prices.equals("")){
			double price=Double.valueOf(prices);
			// The price is treated as a rate per half hour, so it is multiplied by the number of
			// half hours; for example time 2.5 and prices "30" give 2.5 × 30 × 2 = 150, shown as
			// "150.00".
			Rmb=time*price*2;
		}
		// With no price yet (an empty or null string) the total stays 0 and is shown as "0.00".
		DecimalFormat ff = new DecimalFormat("0.00");
		tx_rmb = ff.format(Rmb);
		tx_RMB.setText(tx_rmb);
	}
 //初始化选择医院
	private void initHospitaladdr() {
        rlt4 = (RelativeLayout) findViewById(R.id.rlt4);
        rlt4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent hosp = new Intent(DemandActivity.this,HospitalActivity.class);
				hosp.putExtra("hospital", citys);
				// Request code 0 sends the result to the hospital branch of onActivityResult.
				startActivityForResult(hosp,0);
			}
		});
        // Bound here but given its click listener only in open(), when the pickup switch turns on.
        rlt11 = (RelativeLayout) findViewById(R.id.rlt11);
	}
//初始化服务时长
	private void initServerLongTime() {
		img_minus = (ImageView) findViewById(R.id.img_minus);
		img_plus = (ImageView) findViewById(R.id.img_plus);
		tx_hours = (TextView) findViewById(R.id.tx_hours);
		img_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// time never drops below 2, so every tap adds 0.5; for example 2 → 2.5 → 3, and
				// the hours label and total refresh each time.
				if(time>=2){
					time2 = time+0.5;
				}
				tx_hours.setText(time2+"");
				time = time2;
				initRmb();
			}
		});
		img_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the 2-hour minimum the value is kept as it is, so 2.5 → 2 → 2.
				if(time>2){
				time3 = time-0.5;
				}else if(time==2){
					time3= time;
				}
				tx_hours.setText(time3+"");
				time = time3;
				initRmb();
			}
		});
	}

	private void initPublish() {
		btn_publish=(Button) findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new loading dialog replaces the field, and the request callbacks below dismiss
				// this one.
				dialog = new MyLoadingDialog(DemandActivity.this).builder();
				dialog.setCancelable(false);
				dialog.setText("正在发布");
				dialog.show();
				// The entered contact details are saved before any check, so even a rejected
				// attempt fills the form next time.
				SaveUserInfo.getInstance(DemandActivity.this).setUserInfo("ed_contacts", edit_contacts.getText().toString().trim());
				SaveUserInfo.getInstance(DemandActivity.this).setUserInfo("ed_phone", ed_phone.getText().toString().trim());
				SaveUserInfo.getInstance(DemandActivity.this).setUserInfo("ed_jiuyiren", ed_jiujiren.getText().toString().trim());
				centacts = edit_contacts.getText().toString().trim();
				phone = ed_phone.getText().toString().trim();
				jiuyiren = ed_jiujiren.getText().toString().trim();
				times = tx_servetime.getText().toString().trim();
				note = tx_note.getText().toString().trim();
				demand_city = tx_demand_city.getText().toString().trim();
				shuttle_addr = edit_addr.getText().toString().trim();
			// The JSON is built before validation, so it holds whatever was entered, including an
			// empty pickup detail when the switch is off.
			JSONObject mjson = new JSONObject();
			// If no patient name is given, the contact name is sent as the patient.
			if(jiuyiren==null || jiuyiren.length()<=0){
				jiuyiren = centacts;
			}
		    try {
		    	mjson.put("userid", id);
				mjson.put("servicetypeid", ServerId);
				mjson.put("patientname", jiuyiren);
				mjson.put("contactsname", centacts);
				mjson.put("contactsphone", phone);
				mjson.put("hospitalname", hospital_name);
				mjson.put("hospitalid", hospital_id);
				mjson.put("starttime", times);
				mjson.put("duration", time);
				mjson.put("description", note);
				mjson.put("shuttle", shuttle);
				mjson.put("shuttleplace", demand_city);
				mjson.put("shuttledetail", shuttle_addr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    // The checks run in a fixed order: contact, phone, hospital, start time, service type,
		    // then the pickup place and detail only when shuttle is 1; the first failure dismisses
		    // the dialog and shows one toast.
		    if(centacts==null || centacts.length()<=0){
		    	dialog.dismiss();
				Toast.makeText(getApplicationContext(),  "请输入联系人姓名", Toast.LENGTH_SHORT).show();	
			}
		    else if(phone==null || phone.length()<=0){
		    	dialog.dismiss();
				Toast.makeText(getApplicationContext(),  "请输入电话号码", Toast.LENGTH_SHORT).show();	
			}else if(hospital_name==null||hospital_name.length()<=0){
				dialog.dismiss();
				Toast.makeText(getApplicationContext(),  "请选择医院", Toast.LENGTH_SHORT).show();	
			}else if(times==null||times.length()<=0){
				dialog.dismiss();
				Toast.makeText(getApplicationContext(),  "请选择时间", Toast.LENGTH_SHORT).show();	
			}
		    else{
		    	// Still 0 when the service-type list came back empty or never arrived.
		    	if(ServerId==0){
		    		dialog.dismiss();
					Toast.makeText(getApplicationContext(), "请选择服务类型",
							Toast.LENGTH_SHORT).show();
					return;
		    	}
				// Both branches send the same request; the pickup branch only adds the checks that
				// the pickup place and detail are not empty.
				if(shuttle == 1){
					if(demand_city==null||demand_city.length()<=0){
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),  "请选择接送地址", Toast.LENGTH_SHORT).show();	
						return;
					}else if(shuttle_addr==null||shuttle_addr.length()<=0){
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),  "请填写详细地址", Toast.LENGTH_SHORT).show();	
						return;
					}
					// POSTs the order JSON under the tag "addorder"; the reply reaches onMysuccess
					// or onMyerror on the anonymous VolleyInterface.
					VolleyInfo.RequestPosts(DemandActivity.this, Constant.URL_Addorder, "addorder", mjson, 
							new VolleyInterface(DemandActivity.this,VolleyInterface.listener,
									VolleyInterface.errorlistener) {
								@Override
								public void onMysuccess(JSONObject json) {
									// Dismisses the field's loading dialog; the MyExitDialog
									// declared below is a separate local that hides the field only
									// inside that block.
									dialog.dismiss();
									try {
										JSONObject obj = new JSONObject(json.toString());
										String msg = obj.getString("msg");
										int sta = obj.getInt("status");
										// Status 401 offers a dialog whose positive button opens
										// AgainLogin; this screen stays open.
										if(sta == 401){
											MyExitDialog dialog= new MyExitDialog(DemandActivity.this).builder();
											dialog.setPositiveButton(new OnClickListener() {  
												@Override
												public void onClick(View v) {  
													startActivity(new Intent(DemandActivity.this,AgainLogin.class));
												}  
											}); 
											dialog.show();
										}else if(sta==1){
											JSONObject obj1 = new JSONObject(obj.getString("result"));
											String order = obj1.getString("order");
											Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();	
									    	Intent intent = new Intent(DemandActivity.this,OrderMapActivity.class);
									    	intent.putExtra("ordermap",order);
									    	startActivity(intent);
									    	finish();
										}else if(sta==0){
											Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();	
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
				}else{
					// Same request and reply handling as the pickup branch.
					VolleyInfo.RequestPosts(DemandActivity.this, Constant.URL_Addorder, "addorder", mjson, 
							new VolleyInterface(DemandActivity.this,VolleyInterface.listener,
									VolleyInterface.errorlistener) {
								@Override
								public void onMysuccess(JSONObject json) {
									dialog.dismiss();
									try {
										JSONObject obj = new JSONObject(json.toString());
										String msg = obj.getString("msg");
										int sta = obj.getInt("status");
										if(sta == 401){
											MyExitDialog dialog= new MyExitDialog(DemandActivity.this).builder();
											dialog.setPositiveButton(new OnClickListener() {  
												@Override
												public void onClick(View v) {  
													startActivity(new Intent(DemandActivity.this,AgainLogin.class));
												}  
											}); 
											dialog.show();
										}else if(sta==1){
											JSONObject obj1 = new JSONObject(obj.getString("result"));
											String order = obj1.getString("order");
											Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();	
									    	Intent intent = new Intent(DemandActivity.this,OrderMapActivity.class);
									    	intent.putExtra("ordermap",order);
									    	startActivity(intent);
									    	finish();
										}else if(sta==0){
											Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();	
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
				
		}
			}
		});
	}
	
	private void initServerExplain() {
		tx_explain = (TextView) findViewById(R.id.tv_title_right);
		tx_explain.setText("服务说明");
		tx_explain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DemandActivity.this,ExplainActivity.class));
			}
		});
	}
	private void initNote() {
		tx_note = (TextView) findViewById(R.id.tx_note);
		rlt_note = (RelativeLayout) findViewById(R.id.rlt6);
		rlt_note.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNameAlert();
			}
		});
	}
	private void showNameAlert() {
		// The dialog is shown before setContentView on its window, so the custom layout replaces
		// the default alert content.
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_edittext);
		// Clearing this flag lets the EditText inside the alert window bring up the soft keyboard.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = ed_name.getText().toString().trim();
				// Blank input keeps the dialog open with a toast; any other input becomes the note
				// that is sent as the order description.
				if(TextUtils.isEmpty(newName)){
					  Toast.makeText(getApplicationContext(), "请输入内容",
							  Toast.LENGTH_SHORT).show();
				}else{
					tx_note.setText(newName);
					dlg.cancel();
				}
				
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}


	private void initServiceType() {
		// GETs the service types once per screen; the loading dialog opened in onCreate is
		// dismissed on either outcome.
		VolleyInfo.RequestGets(this, Constant.URL_ServerType, 
				               "servertype",null,
				new VolleyInterface(this,VolleyInterface.listener,
						VolleyInterface.errorlistener) {
					@Override
					public void onMysuccess(JSONObject json) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(json.toString());
							int sta = obj.getInt("status");
							if(sta == 401){
								MyExitDialog dialog= new MyExitDialog(DemandActivity.this).builder();
								dialog.setPositiveButton(new OnClickListener() {  
									@Override
									public void onClick(View v) {  
										startActivity(new Intent(DemandActivity.this,AgainLogin.class));
									}  
								}); 
								dialog.show();
							}else if(sta==1){
								JSONObject obj1 = new JSONObject(obj.getString("result"));
								// "result" is a JSON string that holds a "servicetype" array; each
								// entry needs id, name, price and a "service" array.
								JSONArray array = (JSONArray) obj1.get("servicetype");
								for (int i = 0 ; i < array.length(); i++) {
									JSONObject obj3 = (JSONObject) array.get(i);
									// The display name joins the type name and its price followed
									// by a unit suffix, and the list dialog shows it.
									String name = obj3.getString("name")+"("+obj3.getString("price")+"元/半小时)";
									PriceBean price = new PriceBean();
									price.setId(obj3.getInt("id"));
									price.setName(name);
									price.setPrice(obj3.getString("price"));
									price.setArray(obj3.get("service"));
									mData.add(price);
									// Every pass selects entry 0 again and rebuilds its icon list,
									// so when the loop ends the first type is the default
									// selection; an empty array leaves ServerId at 0.
									tx_server_price.setText(mData.get(0).getPrice()+"元/半小时");
									tx_common.setText(mData.get(0).getName());
									ServerId  = mData.get(0).getId();
									prices = mData.get(0).getPrice();
									JSONArray array2 = mData.get(0).getArray();
									li = new ArrayList<Map<String, Object>>();
									for (int i1 = 0; i1 < array2.length(); i1++) {
										Map<String,Object> item = new HashMap<String,Object>() ;
										JSONObject ob;
										try {
											ob = (JSONObject) array2.get(i1);
											item.put("content", ob.getString("content"));
											item.put("pic", ob.getString("pic"));
											li.add(item);
										} catch(JSONException e){
											e.printStackTrace();
										}	
									}
									// Recomputes the total with the default price and the current
									// duration.
									initRmb();
									showAddIcon(li);
								}
							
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
		
		// The type picker reads mData, so it shows an empty list until this request succeeds.
		rlt7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showdialog();
			}
		});
	}
	/*
	 * 显示dialog
	 */
	protected void showdialog() {
		// A new adapter and dialog are built on each open from the current mData.
		adapter = new PriceAdapter(getApplicationContext(),mData);
		View view = LayoutInflater.from(DemandActivity.this)
				.inflate(R.layout.dialog_servertype, null);
		mlistview = (ListView) view.findViewById(R.id.list_servertype);
		mlistview.setAdapter(adapter);
		final Dialog dialog = new Dialog(DemandActivity.this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the full display height pushes the dialog to the bottom of the screen,
		// where it appears as a full-width bottom sheet.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button cancel = (Button) view.findViewById(R.id.myserver_cancel);
		cancel.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Acts only when the adapter's item id equals the position; it then copies id,
				// price and icon items from that entry, refreshes the grid and total, and closes
				// the dialog.
				if (position == id) {
					tx_common.setText(mData.get(position).getName());
					ServerId  = mData.get(position).getId();
					prices = mData.get(position).getPrice();
					tx_server_price.setText(mData.get(position).getPrice()+"元/半小时");
					JSONArray array = mData.get(position).getArray();
					li = new ArrayList<Map<String, Object>>();
					for (int i1 = 0; i1 < array.length(); i1++) {
						Map<String,Object> item = new HashMap<String,Object>() ;
						JSONObject ob;
						try {
							ob = (JSONObject) array.get(i1);
							item.put("content", ob.getString("content"));
							item.put("pic", ob.getString("pic"));
							li.add(item);
						} catch(JSONException e){
							e.printStackTrace();
						}	
					}
					showAddIcon(li);
					initRmb();
					dialog.dismiss();
				}
			}
		});
		
	}
	/**
	 * Splits each map into two parallel arrays, picture at index i and content at the same index,
	 * which the grid adapter takes together.
	 */
	protected void showAddIcon(ArrayList<Map<String, Object>> li) {
		String[] arr = new String[li.size()];
		String[] arrs = new String[li.size()];
		for (int i = 0; i <li.size(); i++) {
			arr[i] = (String) li.get(i).get("pic");
			arrs[i] = (String) li.get(i).get("content");
		}
		gadapter = new VolleyImageListAdapter(getApplicationContext() , arr,arrs);
		gridview1.setAdapter(gadapter);
	}
	//初始化服务时间
	private void initServiceTime() {
		rlt_time = (RelativeLayout) findViewById(R.id.rlt5);
		rlt_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View timepickerview = LayoutInflater.from(
						DemandActivity.this).inflate(R.layout.dialog_timepicker,
						null);
				ScreenInfo screenInfo = new ScreenInfo(DemandActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				// If the row already holds a time that parses, the picker starts from it;
				// otherwise it starts from the current time.
				String time = tx_servetime.getText().toString();
				Calendar calendar = Calendar.getInstance();
				if (JudgeDate.isDate(time, "yyyy-MM-dd hh:mm")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minu = calendar.get(Calendar.MINUTE);
				// The wheel starts 30 minutes ahead; for example 10:10 gives 10:40, and 10:45
				// gives minute 15 of the next hour.
				int minu2=minu+30;
				if(minu2>=60){
					hour = calendar.get(Calendar.HOUR_OF_DAY)+1;
					minu2=minu-30;
				}
				if(minu2==30){
					hour = calendar.get(Calendar.HOUR_OF_DAY)+1;
					minu2=minu+31;
				}
				// The last argument and the wheel's screen height are passed on to WheelMain,
				// whose code decides how they are used.
				wheelMain.initDateTimePicker(year,month,day,hour,minu2,2);
				final MyAlertDialog dialog = new MyAlertDialog(DemandActivity.this)
										.builder()
										.setTitle("选择时间")
										.setView(timepickerview)
										.setNegativeButton("取消", new OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										});
					dialog.setPositiveButton("确定", new OnClickListener() {
								@Override
								public void onClick(View v) {	
									try {
										// The round trip through dateFormat cuts "now" to whole
										// minutes, so both times compare at the same precision.
										Date d1 = dateFormat.parse(dateFormat.format(new Date()));
										Date d2 = dateFormat.parse(wheelMain.getTime());
										long diff = d2.getTime() - d1.getTime();
								        long minutes = diff / (1000 * 60);
								        // The chosen time must be at least 30 minutes ahead: with
								        // now at 10:05, 10:35 (diff 30) is accepted and 10:34
								        // (diff 29) is rejected while the dialog stays open.
								        if(minutes<=29){
								        	Toast.makeText(getApplicationContext(),  "请选择大于当前时间 30分钟", Toast.LENGTH_SHORT).show();
								        }else{
								        	tx_servetime.setText(wheelMain.getTime());
											dialog.setDismiss();
								        }
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							});
					dialog.show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker (any result other than OK) leaves the earlier hospital and address as
		// they were.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 0:
				List<Map> list=new ArrayList<Map>();
				list=(List<Map>) data.getSerializableExtra("hospitaladdr");
				// Each map in the returned list overwrites the name and id, so the last entry
				// wins; an empty list changes only the label refresh.
				for(Map map:list){
					hospital_name=(String) map.get("hospitaladdr");
					// Unboxed to int, so the map must hold an Integer under "hospitalId".
					hospital_id = (Integer)map.get("hospitalId");
				}
				tx_hospital.setText(hospital_name);
				break;
			// Result from PoiSearchActivity (request code 1); this text is sent as "shuttleplace".
			case 1:
				String address=data.getStringExtra("address");
				tx_demand_city.setText(address);
				break;
			}
		}
	 }
	@Override
	public void open() {
		// Sets the flag that makes the pickup place and detail required on publish.
		shuttle = 1;
		rlt12.setEnabled(true);
		rlt11.setEnabled(true);
		// Listeners are installed again each time the switch opens, and each call replaces the
		// previous one.
		rlt12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dlg = new AlertDialog.Builder(DemandActivity.this).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.dialog_edittext);
				dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				Button ok = (Button) window.findViewById(R.id.btn_ok);
				final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
				ed_name.setHint("请输入详细地址");
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String newName = ed_name.getText().toString().trim();
						if(TextUtils.isEmpty(newName)){
							  Toast.makeText(getApplicationContext(), "请输入内容",
									  Toast.LENGTH_SHORT).show();
						}else{
							edit_addr.setText(newName);
							dlg.cancel();
						}
						
					}
				});
				Button cancel = (Button) window.findViewById(R.id.btn_cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
			}
		});
		// Opens place search with a list of a "1" marker, latitude, longitude and city; the pick
		// comes back as request code 1.
		rlt11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(DemandActivity.this,PoiSearchActivity.class);
				ArrayList<String> alist = new ArrayList<String>();
				alist.add("1");
				alist.add(lat);
				alist.add(longit);
				alist.add(citys);
				intent.putExtra("latlng", alist);
				startActivityForResult(intent,1);
			}
		});
	}
	@Override
	public void close() {
		 // The rows are disabled but their text stays, so any earlier pickup detail is still read
		 // and sent with shuttle 0.
		 shuttle = 0;
		 rlt11.setEnabled(false);
		 rlt12.setEnabled(false);
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	      // On each touch-down the keyboard is hidden when the focused EditText is not the view
	      // that was touched, and the event is still passed on as usual.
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
	   public boolean isShouldHideInput(View v, MotionEvent event) {
	      // Only a focused EditText can cause hiding; a null or non-EditText focus always returns
	      // false.
	      if (v != null && (v instanceof EditText)) {
	         int[] leftTop = { 0, 0 };
	         v.getLocationInWindow(leftTop);
	         int left = leftTop[0];
	         int top = leftTop[1];
	         int bottom = top + v.getHeight();
	         int right = left + v.getWidth();
	         // The bounds are strict and use window coordinates; for an EditText at (20, 300)
	         // sized 400×100, a touch at (100, 350) keeps the keyboard, and one at (100, 500)
	         // hides it.
	         if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
	            // 保留点击EditText的事件
	            return false;
	         } else {
	            return true;
	         }
	      }
	      return false;
	   }

}
