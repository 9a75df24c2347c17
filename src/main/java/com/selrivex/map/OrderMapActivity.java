/*
 * Shows the map screen for the user's current order. It tracks the device on a Baidu map and polls
 * the server every five seconds for the order's state, switching panels, titles and buttons to
 * match. A Timer posts message 2 to myHandler, which runs on the main thread, sends the Stateorder
 * request and copies fields such as orderid, rmb, serphone, flag and icon out of the reply. Click
 * handlers later read those fields to cancel the order, call the service person, or start Alipay
 * or WeChat payment; Alipay results return to the same handler as messages 1 and 3. The first
 * location fix sets up radar listening and restarts polling, and onStop and onDestroy stop the
 * timer, location client, map and radar manager.
 */
package com.selrivex.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.selrivex.activity.AgainLogin;
import com.selrivex.activity.MyActivityManager;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.adapter.MyExitDialog2;
import com.selrivex.server.BitmapCache;
import com.selrivex.server.MyAppliction;
import com.selrivex.server.PayResult;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.selrivex.util.PhoneNumber;
import com.lorsatec.bdys.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view wired with setOnClickListener(this), all routed
 * through one switch on the view id. It is also the radar listener, registered with the
 * RadarSearchManager after the first location fix.
 */
public class OrderMapActivity extends Activity implements OnClickListener,
        RadarSearchListener {
    /**
     * The map view is looked up in initLocation and released with onDestroy in onDestroy.
     * mBaiduMap is taken from it once and then used for the location layer, camera moves and the
     * markers drawn from radar results.
     */
    private MapView     mMapView;
    private BaiduMap    mBaiduMap;
    /**
     * Created and started in initLocation and stopped in onDestroy. It keeps delivering fixes to
     * listener for the whole life of the activity.
     */
    private LocationClient mLocationClient = null;
    /**
     * The same instance is registered in initLocation and unregistered in onDestroy. It has to
     * stay the same object for the unregister call to match the registration.
     */
    private bdListener listener            = new bdListener();

    /**
     * Stays null until the first location fix reaches initRadarSearch, which is why onDestroy
     * checks it before tearing it down.
     */
    private RadarSearchManager mManager;

    private LatLng     ll;
    /**
     * Declared as a TextView even though the name suggests a button. It is wired in initShowDialog
     * and opens the cancel-order confirmation without checking flag.
     */
    private TextView   btn_order_cancel    = null;                                  // 取消订单
    // 地图信息
    private TextView   tx_target, tx_RMB2, tx_time;                                 // 目标医院
                                                                                    // 价格
    // 支付信息
    private TextView   tx_dialog_RMB2, tx_dialog_target, tx_dialog_time;            // 目标医院
                                                                                    // 价格
    private TextView   ser_name, ser_phone;
    /**
     * The name, phone and avatar views are filled only while icon is still true, which means once
     * per activity instance. This happens when the poll first reports status 2, 3, 4 or 6.
     */
    private ImageView  ser_icon;                                                    // 服务者信息

    /**
     * The plain Alipay and WeChat buttons send paytype 1 to pay the order money shown in tv_pay.
     * The buttons ending in 2 send paytype 2 to pay the overtime amount shown in tv_pay2 inside
     * rlout_pay2.
     */
    private Button     btn_pay_alipay, btn_pay_wechat, btn_pay_wechat2;
    private Button     btn_pay_alipay2;
    /**
     * tx_ordermap_cancel starts invisible. The poll shows it for statuses 2 and 3 and hides it
     * again for 4, 6 and 7, so the user can only cancel before service begins.
     */
    private TextView   tv_pay, tv_pay2, tx_ordermap_title, tx_ordermap_cancel;
    private ImageView  img_ser_call;
    // 布局
    private LinearLayout   lear_order;

    /**
     * These four panels are the screen states. rlout_ordermap is the waiting view, rlout_pay and
     * rlout_pay2 are the two payment panels, and rlout_serperson is the service-person card; each
     * poll reply sets their visibility.
     */
    private RelativeLayout rlout_ordermap, rlout_pay, rlout_pay2, rlout_serperson;

    /**
     * The same value is passed to registerApp in onCreate and set as appId on every PayReq. Both
     * uses have to agree for WeChat to accept the request.
     */
    private String     APPID        = "YOUR_WECHAT_APP_ID";

    /**
     * Created and registered once in onCreate. Both WeChat pay buttons send their PayReq through
     * it.
     */
    private IWXAPI     msgApi;
    /**
     * These are overwritten on every successful poll from the order object, except sername,
     * serphone and sericon, which change only while icon is true. orderid stays null until the
     * first reply arrives, and every cancel, pay and evaluate request reads it.
     */
    private String     hospital, rmb, time, orderid, sername, serphone, sericon,
                       endmoney;

    /**
     * Holds the star count from the evaluation dialog as an int, truncated from the float rating.
     * It starts at 0, and the submit button treats 0 as "not rated yet".
     */
    private int        ratting;

    /**
     * Set only when the poll sees status 2 while icon is true. parseResultToMap compares radar
     * entries against it to tag the service person's marker.
     */
    private String serid;
    
    /**
     * Guards the one-time work in bdListener: the radar setup, the poll restart and centring the
     * camera on the first fix. The location client keeps reporting every second after that.
     */
    private boolean isFirstLoc = true;
    /**
     * Read from SaveUserInfo in initMassege, so it is set before onResume starts the first poll.
     * Every request in this class sends it as "userid".
     */
    private String userId = null;
    /**
     * Stays true until service-person details have been loaded once. After that, later polls skip
     * reloading the avatar and text, so they never re-fetch the image every five seconds.
     */
    private boolean icon = true;
    /**
     * Becomes 1 when the poll reports status 3 and is never reset. From then on, tapping
     * tx_ordermap_cancel first asks the server for the cancellation fee instead of opening the
     * plain cancel dialog.
     */
    private int flag = 0;

    /**
     * Message codes for Alipay results posted back to myHandler: 1 for the order payment and 3 for
     * the overtime payment. The timer uses code 2 for polling, so the three cases never collide.
     */
    private static final int SDK_PAY_FLAG      = 1;
    private static final int SDK_PAY_FLAG2      = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_map);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(OrderMapActivity.this);

        // The view lookups must finish before polling starts, because the handler writes to
        // tx_target, tx_dialog_RMB2 and the others without null checks. onResume, which starts the
        // first poll, always runs after onCreate.
        initMassege();
        initShowDialog();
        initLocation();

        // Registering the app id here lets the later sendReq calls from the WeChat buttons be
        // handled by WeChat.
        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        msgApi.registerApp(APPID);
    }

    /**
     * 初始化监听者radar
     * 
     * @param lat
     * @param longit
     */
    private void initRadarSearch(double lat, double longit) {
        ll = new LatLng(lat, longit);
        mManager = RadarSearchManager.getInstance();
        // Registers this activity for nearby-info and clear callbacks. The results arrive in
        // onGetNearbyInfoList and onGetClearInfoState.
        mManager.addNearbyInfoListener(this);
        RadarSearchManager.getInstance().setUserID(null);
        // Called from the first location fix, so polling is restarted once more after the one
        // started by onResume. initTimerTask cancels the previous timer, so only one poll loop
        // runs at a time.
        initOrder();
    }

    @Override
    protected void onResume() {
        // Restarts polling each time the activity comes to the front, balancing the timer.cancel
        // in onStop.
        initOrder();
        super.onResume();
    }

    /**
     * 初始化百度地图类容
     */
    private void initLocation() {

        mMapView = (MapView) findViewById(R.id.Ordermap);
        mMapView.removeViewAt(1); // 去掉baidu地图图标
        mMapView.showZoomControls(false); // 去掉缩放工具
        mMapView.showScaleControl(false); // 去掉标尺工具
        // mBaiduMap must be fetched before the location client starts, because fixes from
        // bdListener are written straight into it.
        mBaiduMap = mMapView.getMap();

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Sets the starting zoom before the first fix arrives. Later camera moves in bdListener
        // only change the centre and keep this zoom.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        // Registered before start() so that the very first fix is delivered to bdListener.
        mLocationClient.registerLocationListener(listener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setAddrType("all"); // 仅设置为“all”时有地址信息
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A span of 1000 ms makes the client report repeatedly rather than once. Each report
        // refreshes the location dot, while isFirstLoc limits the camera move and radar setup to
        // the first.
        int span = 1000;
        option.setScanSpan(span); // 设置发起定位请求的间隔时间为1000ms
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 初始化信息
     */
    private void initMassege() {
        rlout_ordermap = (RelativeLayout) findViewById(R.id.rlout_ordermap);
        rlout_pay = (RelativeLayout) findViewById(R.id.rlout_pay);
        lear_order = (LinearLayout) findViewById(R.id.lear_order);
        rlout_serperson = (RelativeLayout) findViewById(R.id.rlout_serperson);
        rlout_pay2 = (RelativeLayout) findViewById(R.id.rlout_pay2);
        // 信息
        tx_target = (TextView) findViewById(R.id.tx_target);
        tx_RMB2 = (TextView) findViewById(R.id.tx_RMB2);
        tx_time = (TextView) findViewById(R.id.tx_time);
        tx_ordermap_title = (TextView) findViewById(R.id.tx_ordermap_title);
        tx_ordermap_cancel = (TextView) findViewById(R.id.tx_ordermap_cancel);
        tx_ordermap_cancel.setOnClickListener(this);
        // Hidden at first, because no order state is known yet. The poll reveals it only for
        // statuses 2 and 3.
        tx_ordermap_cancel.setVisibility(View.INVISIBLE);

        btn_pay_alipay = (Button) findViewById(R.id.btn_pay_alipay);
        btn_pay_alipay.setOnClickListener(this);
        btn_pay_wechat = (Button) findViewById(R.id.btn_pay_wechat);
        btn_pay_wechat.setOnClickListener(this);
        btn_pay_wechat2 = (Button) findViewById(R.id.btn_pay_wechat2);
        btn_pay_wechat2.setOnClickListener(this);

        btn_pay_alipay2 = (Button) findViewById(R.id.btn_pay_alipay2);
        btn_pay_alipay2.setOnClickListener(this);

        // Initial title while no poll reply has arrived. The poll replaces it as the order moves
        // between states.
        tx_ordermap_title.setText("等待接单");
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_pay2 = (TextView) findViewById(R.id.tv_pay2);
        ser_name = (TextView) findViewById(R.id.ser_name);
        ser_phone = (TextView) findViewById(R.id.ser_phone);
        img_ser_call = (ImageView) findViewById(R.id.img_ser_call);
        img_ser_call.setOnClickListener(this);
        ser_icon = (ImageView) findViewById(R.id.ser_icon);

        // Read once per creation. If no "id" is stored, userId stays whatever SaveUserInfo returns
        // and is still sent as "userid".
        userId = SaveUserInfo.getInstance(OrderMapActivity.this).getUserInfo(
                "id");
    }

    /**
     * Starts or restarts the five-second order poll. It is called from onResume and from the first
     * location fix.
     */
    private void initOrder() {
        initTimerTask();
    }

    /**
     * The field initialisers create one Timer that is never scheduled. initTimerTask replaces both
     * fields on every call, and onStop and the 401 and status-7 branches cancel whichever Timer is
     * current.
     */
    myTimerTask  timerTask = new myTimerTask();
    Timer        timer     = new Timer(true);

    private void initTimerTask() {
        // timerTask is never null here because of the field initialiser, so the current timer is
        // always cancelled. A cancelled java.util.Timer cannot accept new tasks, which is why a
        // new Timer is built right after.
        if (timerTask != null) {
            timer.cancel();
        }
        timerTask = new myTimerTask();
        timer = new Timer(true);
        // The first poll fires immediately (delay 0) and then every 5000 ms. The Timer is a
        // daemon, so its thread does not keep the process alive.
        timer.schedule(timerTask, 0, 5000);
    }

    /**
     * Runs on the Timer's background thread, so it does no UI or network work itself. It only
     * posts message 2 to myHandler.
     */
    private class myTimerTask extends TimerTask {

        @Override
        public void run() {
            // message.what = 2 selects the polling case in myHandler. Any other value would fall
            // through to the default branch and do nothing.
            Message message = new Message();
            message.what = 2;
            myHandler.sendMessage(message);
        }
    }
    
    /**
     * 支付结果回显
     */
    Handler      myHandler =  new Handler() {
      // Created as a field on the main thread, so every message is handled on the UI thread. The
      // Alipay worker threads and the polling timer post here, and all view changes for their
      // results happen here.
      @SuppressWarnings("deprecation")
      public void handleMessage(Message msg) {
          PayResult payResult;
          String resultInfo;
          String resultStatus;
          switch (msg.what) {
          // Result of the overtime payment (paytype 2). On success it hides the service-person
          // card and the overtime panel directly, without the timed success dialog.
          case SDK_PAY_FLAG2:
              payResult =new PayResult((String) msg.obj);
              Log.i("user", payResult.getResultStatus()+"---------350");
              // 同步返回需要验证的信息
              resultInfo = payResult.getResult();
              resultStatus = payResult.getResultStatus();

              // 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
              if (TextUtils.equals(resultStatus, "9000")) {
                  Toast.makeText(OrderMapActivity.this, "支付成功", Toast.LENGTH_SHORT)
                          .show();
                  // Hiding these right away gives feedback before the next poll arrives. The next
                  // status the poll reports will set the panels again anyway.
                  rlout_serperson.setVisibility(View.GONE);
                  rlout_pay2.setVisibility(View.GONE);
              } else {
                  // 判断resultStatus 为非"9000"则代表可能支付失败
                  // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                  if (TextUtils.equals(resultStatus, "8000")) {
                      Toast.makeText(OrderMapActivity.this, "支付结果确认中",
                              Toast.LENGTH_SHORT).show();

                  } else {
                      // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                      Toast.makeText(OrderMapActivity.this, "支付失败",
                              Toast.LENGTH_SHORT).show();

                  }
              }
              break;
          // Result of the main order payment (paytype 1). Only a 9000 status moves on to
          // createApaySuccess; other codes only show a toast and leave the payment panel visible.
          case SDK_PAY_FLAG: {
              payResult = new PayResult((String) msg.obj);
              Log.i("user", payResult.getResultStatus()+"---------230");
              // 同步返回需要验证的信息
              resultInfo = payResult.getResult();
              resultStatus = payResult.getResultStatus();

              // 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
              if (TextUtils.equals(resultStatus, "9000")) {
                  Toast.makeText(OrderMapActivity.this, "支付成功", Toast.LENGTH_SHORT)
                          .show();
                  createApaySuccess();
              } else {
                  // 判断resultStatus 为非"9000"则代表可能支付失败
                  // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                  if (TextUtils.equals(resultStatus, "8000")) {
                      Toast.makeText(OrderMapActivity.this, "支付结果确认中",
                              Toast.LENGTH_SHORT).show();

                  } else {
                      // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                      Toast.makeText(OrderMapActivity.this, "支付失败",
                              Toast.LENGTH_SHORT).show();

                  }
              }
              break;
          }
 
          // The polling case. It posts the user id to Stateorder and maps the returned order
          // status onto the screen: 2 means accepted and awaiting payment, 3 paid, 4 in service, 6
          // overtime owed, 7 finished, and 0 means it expired.
          case 2:
              JSONObject json = new JSONObject();
              try {
                  // With org.json, put with a null value removes the key. So when userId is null
                  // the request goes out with no "userid" at all.
                  json.put("userid", userId);
              } catch (JSONException e1) {
                  e1.printStackTrace();
              }
              VolleyInfo.RequestPosts(OrderMapActivity.this,
                      Constant.URL_Stateorder,
                      "Stateorder",
                      json,
                      new VolleyInterface(OrderMapActivity.this,   VolleyInterface.listener,
                              VolleyInterface.errorlistener) {
                          @Override
                          public void onMysuccess(JSONObject json) {
                              try {
                                  JSONObject obj = new JSONObject(
                                          json.toString());
                                  int sta = obj.getInt("status");
                                  // Status 401 stops polling first, so a new login dialog does not
                                  // stack up every five seconds. The dialog's button opens
                                  // AgainLogin and does not finish this activity.
                                  if (sta == 401) {
                                      timer.cancel();
                                      MyExitDialog byd = new MyExitDialog(
                                              OrderMapActivity.this).builder();
                                      byd.setPositiveButton(new OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              Intent intent = new Intent(OrderMapActivity.this,
                                                      AgainLogin.class);
                                              startActivity(intent);
                                          }
                                      });
                                      byd.show();
                                  } else if (sta == 1) {

                                      // The reply nests an "order" string inside a "result"
                                      // string, so each level is parsed again. A missing key
                                      // throws JSONException and the whole update is skipped by
                                      // the catch below.
                                      JSONObject obj1 = new JSONObject(
                                              obj.getString("result"));
                                      JSONObject ob2 = new JSONObject(
                                              obj1.getString("order"));
                                      int status = ob2.getInt("status");
                                      hospital = ob2.getString("hospitalName");
                                      rmb = ob2.getString("money");
                                      orderid = ob2.getString("id");
                                      time = ob2.getString("startTime");
                                      endmoney = ob2.getString("endMoney");
                                      // The order summary and the payment-dialog copies are
                                      // refreshed on every reply, whatever the status. This keeps
                                      // the amount and hospital current even if the server changes
                                      // them.
                                      tx_target.setText(hospital);
                                      tx_RMB2.setText(rmb);
                                      tx_time.setText(time);
                                      tx_dialog_RMB2.setText(rmb);
                                      tx_dialog_target.setText(hospital);
                                      tx_dialog_time.setText(time);
                                      Log.i("user", status+"-------------398");
                                      // Accepted but unpaid: it hides the waiting and overtime
                                      // views and shows the payment panel with the amount in
                                      // tv_pay. It also makes cancelling possible, with flag still
                                      // 0, so no fee is asked for.
                                      if (status == 2) { // 已接单
                                          tv_pay.setText(rmb);
                                          tx_ordermap_title.setText("陪诊人员已接单");
                                          rlout_ordermap.setVisibility(View.GONE);
                                          rlout_pay2
                                                  .setVisibility(View.GONE);
                                          lear_order
                                                  .setVisibility(View.VISIBLE);
                                          rlout_pay
                                                  .setVisibility(View.VISIBLE);
                                          rlout_serperson
                                                  .setVisibility(View.VISIBLE);
                                          tx_ordermap_cancel.setVisibility(View.VISIBLE);
                                          if(icon){
                                              // serid is read only in this branch. If the first
                                              // details load happens under status 3, 4 or 6
                                              // instead, serid stays null for the life of the
                                              // activity.
                                              serid = ob2
                                                      .getString("serviceUser");
                                              sername = ob2
                                                      .getString("sername");
                                              serphone = ob2
                                                      .getString("serphone");
                                              sericon = ob2
                                                      .getString("sericon");
                                              // A new ImageLoader with a new BitmapCache is built
                                              // for each load. The listener shows R.drawable.photo
                                              // while loading and on error.
                                              ImageLoader loader = new ImageLoader(
                                                      MyAppliction.getHttpQueues(),
                                                      new BitmapCache());
                                              ImageListener listener = ImageLoader
                                                      .getImageListener(
                                                              ser_icon,
                                                              R.drawable.photo,
                                                              R.drawable.photo);
                                              loader.get(sericon, listener);
                                              ser_name.setText(sername);
                                              ser_phone.setText(serphone);
                                              // Clearing icon makes later polls skip this block,
                                              // so the avatar is requested only once per activity
                                              // instance.
                                              icon = false;
                                          }
                                          tx_target.setText(hospital);
                                          tx_RMB2.setText(rmb);
                                          tx_time.setText(time);
                                      } else if (status == 3) {// 已支付
                                          // From here on, cancelling goes through the fee lookup
                                          // in onClick. flag is never set back to 0.
                                          flag = 1;
                                          tx_ordermap_title.setText("已付款，请与服务人员联系");
                                          rlout_ordermap.setVisibility(View.GONE);
                                          lear_order
                                                  .setVisibility(View.VISIBLE);
                                          rlout_pay.setVisibility(View.GONE);
                                          rlout_pay2.setVisibility(View.GONE);
                                          rlout_serperson
                                                  .setVisibility(View.VISIBLE);
                                          tx_ordermap_cancel
                                          .setVisibility(View.VISIBLE);
                                          if(icon){
                                              // Parses the same "order" string again. It yields
                                              // the same content as ob2 above.
                                              JSONObject obj2 = new JSONObject(
                                                      obj1.getString("order"));
                                              sername = obj2
                                                      .getString("sername");
                                              serphone = obj2
                                                      .getString("serphone");
                                              sericon = obj2
                                                      .getString("sericon");
                                              ImageLoader loader = new ImageLoader(
                                                      MyAppliction.getHttpQueues(),
                                                      new BitmapCache());
                                              ImageListener listener = ImageLoader
                                                      .getImageListener(
                                                              ser_icon,
                                                              R.drawable.photo,
                                                              R.drawable.photo);
                                              loader.get(sericon, listener);
                                              ser_name.setText(sername);
                                              ser_phone.setText(serphone);
                                              icon = false;
                                          }
                                      } else if (status == 4) {// 在服务中
                                          // During service, cancelling is hidden. The overtime
                                          // panel is not touched here, so it keeps whatever
                                          // visibility it had before.
                                          tx_ordermap_title.setText("正在服务中..");
                                          rlout_ordermap.setVisibility(View.GONE);
                                          lear_order
                                                  .setVisibility(View.VISIBLE);
                                          rlout_pay.setVisibility(View.GONE);
                                          rlout_serperson
                                                  .setVisibility(View.VISIBLE);
                                          tx_ordermap_cancel
                                                  .setVisibility(View.INVISIBLE);
                                          if(icon){
                                          JSONObject obj2 = new JSONObject(
                                                  obj1.getString("order"));
                                          sername = obj2.getString("sername");
                                          serphone = obj2
                                                  .getString("serphone");
                                          sericon = obj2.getString("sericon");
                                          ImageLoader loader = new ImageLoader(
                                                  MyAppliction.getHttpQueues(),
                                                  new BitmapCache());
                                          ImageListener listener = ImageLoader
                                                  .getImageListener(
                                                          ser_icon,
                                                          R.drawable.photo,
                                                          R.drawable.photo);
                                          loader.get(sericon, listener);
                                          ser_name.setText(sername);
                                          ser_phone.setText(serphone);
                                          icon = false;
                                          }
                                      } else if (status == 6) {// 超时待支付
                                          tx_ordermap_title.setText("请支付超时金额");
                                          // endmoney is the overtime amount from the order. Paying
                                          // it goes through the buttons ending in 2 with paytype
                                          // 2.
                                          tv_pay2.setText(endmoney);
                                          rlout_ordermap.setVisibility(View.GONE);
                                          lear_order
                                                  .setVisibility(View.VISIBLE);
                                          rlout_pay2
                                                  .setVisibility(View.VISIBLE);
                                          rlout_pay.setVisibility(View.GONE);
                                          rlout_serperson
                                                  .setVisibility(View.VISIBLE);
                                          tx_ordermap_cancel
                                                  .setVisibility(View.INVISIBLE);
                                          if(icon){
                                          JSONObject obj2 = new JSONObject(
                                                  obj1.getString("order"));
                                          sername = obj2.getString("sername");
                                          serphone = obj2
                                                  .getString("serphone");
                                          sericon = obj2.getString("sericon");
                                          ImageLoader loader = new ImageLoader(
                                                  MyAppliction.getHttpQueues(),
                                                  new BitmapCache());
                                          ImageListener listener = ImageLoader
                                                  .getImageListener(
                                                          ser_icon,
                                                          R.drawable.photo,
                                                          R.drawable.photo);
                                          loader.get(sericon, listener);
                                          ser_name.setText(sername);
                                          ser_phone.setText(serphone);
                                          icon = false;
                                          }

                                      } else if (status == 7) {// 评价7
                                          tx_ordermap_title.setText("服务完成，请评价");
                                          tx_ordermap_cancel
                                                  .setVisibility(View.INVISIBLE);
                                          rlout_ordermap.setVisibility(View.GONE);
                                          rlout_serperson
                                                  .setVisibility(View.GONE);
                                          rlout_pay2.setVisibility(View.GONE);
                                          // Polling stops before the evaluation dialog opens, so
                                          // the same dialog is not opened again every five
                                          // seconds. onResume restarts the timer, so a later
                                          // resume that still sees status 7 opens the dialog
                                          // again.
                                          timer.cancel();
                                          JSONObject obj2 = new JSONObject(
                                                  obj1.getString("order"));
                                          sername = obj2.getString("sername");
                                          sericon = obj2.getString("sericon");

                                          evaluateDialog(sername, sericon);
                                      } else if (status == 0) {// 无支付0
                                          // A status of 0 ends the screen with a toast. The user
                                          // goes back to whatever activity launched this one.
                                          Toast.makeText(
                                                  OrderMapActivity.this
                                                          .getApplicationContext(),
                                                  "由于没人接单请重新发布",
                                                  Toast.LENGTH_SHORT).show();
                                          finish();
                                      } else if (status == 0) {// 无操作0
                                          Toast.makeText(
                                                  OrderMapActivity.this
                                                          .getApplicationContext(),
                                                  "由于规定时间没有付款请重新发布",
                                                  Toast.LENGTH_SHORT).show();
                                          finish();
                                      }
                                  }

                              } catch (JSONException e) {
                                  e.printStackTrace();
                              }
                          }

                          @Override
                          public void onMyerror(VolleyError error) {
                              // A network failure only shows a toast. The timer keeps running, so
                              // the next poll tries again after five seconds.
                              Toast.makeText(
                                      OrderMapActivity.this
                                              .getApplicationContext(),
                                      "请检查您的网络设置", 2).show();
                          }
                      });
              break;
          default:
              break;
          }
          // Passed to the base Handler after every case. Its default handleMessage does nothing.
          super.handleMessage(msg);
      }
  };
  /**
   * 支付成功
   */
  private void createApaySuccess() {
      // Hides the payment panel at once, before the next poll confirms status 3.
      rlout_pay.setVisibility(View.GONE);
      View view = LayoutInflater.from(OrderMapActivity.this).inflate(
              R.layout.dialog_success, null);
      TextView text = (TextView) view.findViewById(R.id.textView1_success);
      text.setText("支付成功");
      final Dialog diag = new Dialog(OrderMapActivity.this,
              R.style.transparentFrameWindowStyle);
      diag.setContentView(view);

      diag.show();
      tx_ordermap_title.setText("请于服务人员联系..");
      // The pause runs on a plain thread so the UI thread is never blocked for 1500 ms. The
      // finally block dismisses the dialog even if the sleep is interrupted.
      new Thread() {
          public void run() {
              try {
                  Thread.sleep(1500);
              } catch (InterruptedException e) {
                  e.printStackTrace();
              } finally {
                  diag.dismiss();
              }
          };
      }.start();
  }

  /**
   * 支付成功
   */
  private void createApaySuccess2() {
      View view = LayoutInflater.from(OrderMapActivity.this).inflate(
              R.layout.dialog_success, null);
      TextView text = (TextView) view.findViewById(R.id.textView1_success);
      text.setText("支付成功");
      final Dialog diag = new Dialog(OrderMapActivity.this,
              R.style.transparentFrameWindowStyle);
      diag.setContentView(view);

      diag.show();
      new Thread() {
          public void run() {
              try {
                  Thread.sleep(1500);
              } catch (InterruptedException e) {
                  e.printStackTrace();
              } finally {
                  diag.dismiss();
              }
          };
      }.start();
  }
  
  /**
   * 订单结束后评价
   * 
   * @param name
   * @param iconUrl
   */
  private void evaluateDialog(String name, String iconUrl) {

      // Builds the rating dialog from the service person's name and avatar URL taken from the
      // status-7 order. Submitting it is the only way this screen moves on after an order
      // completes.
      View view = LayoutInflater.from(OrderMapActivity.this).inflate(
              R.layout.dialog_order_evaluate, null);

      final Dialog diag = new Dialog(OrderMapActivity.this,
              R.style.transparentFrameWindowStyle);
      diag.setContentView(view);
      // Outside taps do not close the dialog. Nothing here disables the back key, so the dialog
      // can still be cancelled that way.
      diag.setCanceledOnTouchOutside(false);
      ImageView imgser = (ImageView) view.findViewById(R.id.ser_icon);
      TextView ser = (TextView) view.findViewById(R.id.ser_name);
      // The avatar is loaded into the dialog's own ser_icon view, not the activity's, using the
      // same placeholder image for loading and for errors.
      ImageLoader loader = new ImageLoader(MyAppliction.getHttpQueues(),
              new BitmapCache());
      ImageListener listener = ImageLoader.getImageListener(imgser,
              R.drawable.photo, R.drawable.photo);
      loader.get(iconUrl, listener);
      ser.setText(name);
      Button btn = (Button) view.findViewById(R.id.btn_evaluate);
      RatingBar rating = (RatingBar) view.findViewById(R.id.order_ratingBar2);
      rating.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

          @Override
          public void onRatingChanged(RatingBar ratingBar, float rating,
                  boolean fromUser) {
              // The float rating is cut down to an int. For example 3.5 stars becomes 3, and 0.5
              // becomes 0, which the submit button rejects as unrated.
              ratting = (int) rating;
          }
      });
      btn.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
              // ratting is a field, not local to this dialog. A value from an earlier dialog in
              // the same activity would count as already rated.
              if (ratting == 0) {
                  Toast.makeText(OrderMapActivity.this
                          .getApplicationContext(), "请滑动星星进行评价哦",
                          Toast.LENGTH_SHORT).show();
              } else {
                  JSONObject json = new JSONObject();
                  try {
                      // orderid comes from the last successful poll. The rating goes out as an
                      // integer under "userrating".
                      json.put("orderid", orderid);

                      json.put("userrating", ratting);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  VolleyInfo.RequestPosts(
                          OrderMapActivity.this,
                          Constant.URL_evaluate,
                          "evaluate",
                          json,
                          new VolleyInterface(OrderMapActivity.this,  VolleyInterface.listener,
                                  VolleyInterface.errorlistener) {
                              @Override
                              public void onMysuccess(JSONObject json) {
                                  try {
                                      JSONObject obj = new JSONObject(
                                              json.toString());
                                      String msg = obj.getString("msg");
                                      int sta = obj.getInt("status");
                                      if (sta == 401) {
                                          MyExitDialog byd = new MyExitDialog(
                                                  OrderMapActivity.this)
                                                  .builder();
                                          byd.setPositiveButton(new OnClickListener() {

                                              @Override
                                              public void onClick(
                                                      View v) {
                                                  Intent intent = new Intent(
                                                          OrderMapActivity.this,
                                                          AgainLogin.class);
                                                  startActivity(intent);
                                              }
                                          });
                                          byd.show();

                                      } else if (sta == 1) {
                                          // Success closes the dialog, opens BdMapActivity and
                                          // finishes this screen, so the order flow ends here.
                                          diag.dismiss();
                                          Intent intent = new Intent(
                                                  OrderMapActivity.this,
                                                  BdMapActivity.class);
                                          startActivity(intent);
                                          finish();
                                      }
                                      // The server's msg is toasted for every status, including
                                      // 401 and failures. A status other than 1 or 401 leaves the
                                      // dialog open so the user can try again.
                                      Toast.makeText(
                                              OrderMapActivity.this
                                                      .getApplicationContext(),
                                              msg, 2)
                                              .show();
                                  } catch (JSONException e) {
                                      e.printStackTrace();
                                  }
                              }

                              @Override
                              public void onMyerror(
                                      VolleyError error) {
                                  Toast.makeText(
                                          OrderMapActivity.this
                                                  .getApplicationContext(),
                                          "请检查您的网络设置", 2).show();
                              }
                          });
              }
          }
      });
      diag.show();

  }

  private void initShowDialog() {
      // The tx_dialog_* views must be found before the first poll, because the handler writes to
      // them on every reply.
      tx_dialog_RMB2 = (TextView) findViewById(R.id.tx_dialog_RMB2);
      tx_dialog_target = (TextView) findViewById(R.id.tx_dialog_target);
      tx_dialog_time = (TextView) findViewById(R.id.tx_dialog_time);

      btn_order_cancel = (TextView) findViewById(R.id.btn_order_cancel);
      // This path always shows the plain cancel dialog, unlike tx_ordermap_cancel, which checks
      // flag first.
      btn_order_cancel.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
              cancelOrderDialog();
          }
      });
  }

  /**
   * 取消订单
   */
  private void cancelOrderDialog() {
      // Shows a yes/no dialog and, on yes, posts the cancellation. A success status sends the user
      // to BdMapActivity with extra "cacenl" set to 0 and finishes this screen.
      View view = LayoutInflater.from(OrderMapActivity.this).inflate(
              R.layout.dialog_order_prompt, null);
      TextView tv_msg = (TextView) view.findViewById(R.id.textView1);
      Button btn_enter = (Button) view.findViewById(R.id.dialog_complain);
      Button btn_cancel = (Button) view.findViewById(R.id.dialog_cancel);
      final Dialog diag = new Dialog(OrderMapActivity.this,
              R.style.transparentFrameWindowStyle);
      diag.setContentView(view);
      diag.show();
      // The body is built when the dialog opens, so it carries the orderid known at that moment.
      // If no poll has succeeded yet, orderid is null and the key is left out.
      final JSONObject json = new JSONObject();
      try {
          json.put("userid", userId);
          json.put("orderid", orderid);
      } catch (JSONException e1) {
          e1.printStackTrace();
      }
      tv_msg.setText("您要取消订单？");
      btn_cancel.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
              diag.dismiss();
          }
      });
      btn_enter.setText("确定");
      btn_enter.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
              VolleyInfo.RequestPosts(
                      OrderMapActivity.this,
                      Constant.URL_Cancelorder,
                      "cancelorder",
                      json,
                      new VolleyInterface(OrderMapActivity.this,   VolleyInterface.listener,
                              VolleyInterface.errorlistener) {
                          @Override
                          public void onMysuccess(JSONObject json) {
                              try {
                                  JSONObject obj = new JSONObject(
                                          json.toString());
                                  String msg = obj.getString("msg");
                                  int sta = obj.getInt("status");
                                  // On 401 the confirmation dialog stays open behind the login
                                  // prompt. Polling is not stopped in this path.
                                  if (sta == 401) {
                                      MyExitDialog byd = new MyExitDialog(
                                              OrderMapActivity.this)
                                              .builder();
                                      byd.setPositiveButton(new OnClickListener() {

                                          @Override
                                          public void onClick(
                                                  View v) {
                                              Intent intent = new Intent(
                                                      OrderMapActivity.this,
                                                      AgainLogin.class);
                                              startActivity(intent);
                                          }
                                      });
                                      byd.show();
                                  } else if (sta == 1) {
                                      // The order is gone on the server, so the screen closes
                                      // instead of waiting for the next poll to notice.
                                      diag.cancel();
                                      Toast.makeText(
                                              OrderMapActivity.this
                                                      .getApplicationContext(),
                                              msg, Toast.LENGTH_SHORT)
                                              .show();
                                              Intent intent = new Intent(OrderMapActivity.this,BdMapActivity.class);
                                              intent.putExtra("cacenl", 0);
                                              startActivity(intent);
                                                      finish();
                                  } else {
                                      // Any other status keeps the dialog open and shows the
                                      // server's message for longer.
                                      Toast.makeText(
                                              OrderMapActivity.this
                                                      .getApplicationContext(),
                                              msg, Toast.LENGTH_LONG).show();
                                  }
                              } catch (JSONException e) {
                                  e.printStackTrace();
                              }
                          }

                          @Override
                          public void onMyerror(VolleyError error) {
                              Toast.makeText(
                                      OrderMapActivity.this
                                              .getApplicationContext(),
                                      "请检查您的网络设置", Toast.LENGTH_LONG).show();
                          }
                      });

          }
      });
  }

  @Override
  public void onClick(View v) {
      JSONObject json;
      // One handler for all views that were given this as their listener. Each case reads the
      // order fields that the latest poll filled in.
      switch (v.getId()) {
      case R.id.tx_ordermap_cancel:
          // flag 0 means no payment has been seen yet, so cancelling skips the fee lookup.
          if(flag == 0){
              cancelOrderDialog();
          }else if(flag ==1){
              // After payment, the fee is fetched first with a parameter-less GET. Its "result"
              // value is shown as the amount the user would be charged.
              VolleyInfo.RequestGets(
                      OrderMapActivity.this,
                      Constant.URL_Deduction,
                      "dedu",
                      null,
                      new VolleyInterface(OrderMapActivity.this,    VolleyInterface.listener,
                              VolleyInterface.errorlistener) {
                          @Override
                          public void onMysuccess(JSONObject json) {
                              try {
                                  JSONObject obj = new JSONObject(
                                          json.toString());
                                  int sta = obj.getInt("status");
                                  // "result" is read before the status check, so a reply without
                                  // it throws and nothing is shown, even for 401.
                                  String result = obj.getString("result");
                                  if (sta == 401) {
                                      MyExitDialog byd = new MyExitDialog(
                                              OrderMapActivity.this)
                                              .builder();
                                      byd.setPositiveButton(new OnClickListener() {
          
                                          @Override
                                          public void onClick(
                                                  View v) {
                                              Intent intent = new Intent(
                                                      OrderMapActivity.this,
                                                      AgainLogin.class);
                                              startActivity(intent);
                                          }
                                      });
                                      byd.show();
                                  } else if (sta == 1) {
                                      Log.i("user", result);
                                      final MyExitDialog2 byd = new MyExitDialog2(
                                              OrderMapActivity.this)
                                              .builder();
                                      // The fee is put into the prompt as-is. For example a result
                                      // of "20" shows "取消订单将要扣费20元".
                                      byd.setText("取消订单将要扣费" + result + "元");
                                      byd.setCancelButton(new OnClickListener() {
          
                                          @Override
                                          public void onClick(
                                                  View v) {
                                              byd.dismiss();
                                          }
                                      });
                                      byd.setPositiveButton(new OnClickListener() {
          
                                          @Override
                                          public void onClick(
                                                  View v) {
                                              // Built when the user confirms, so it uses the
                                              // orderid current at that moment rather than the one
                                              // from when the fee was fetched.
                                              JSONObject json = new JSONObject();
                                              try {
                                                  json.put("userid", userId);
                                                  json.put("orderid", orderid);
                                              } catch (JSONException e) {
                                                  e.printStackTrace();
                                              }
                                              VolleyInfo.RequestPosts(
                                                      OrderMapActivity.this,
                                                      Constant.URL_Cancelorder,
                                                      "cancelorder",
                                                      json,
                                                      new VolleyInterface(OrderMapActivity.this,   VolleyInterface.listener,
                                                              VolleyInterface.errorlistener) {
                                                          @Override
                                                          public void onMysuccess(JSONObject json) {
                                                              try {
                                                                  JSONObject obj = new JSONObject(
                                                                          json.toString());
                                                                  String msg = obj.getString("msg");
                                                                  int sta = obj.getInt("status");
                                                                  if (sta == 401) {
                                                                      MyExitDialog byd = new MyExitDialog(
                                                                              OrderMapActivity.this)
                                                                              .builder();
                                                                      byd.setPositiveButton(new OnClickListener() {
                          
                                                                          @Override
                                                                          public void onClick(
                                                                                  View v) {
                                                                              Intent intent = new Intent(
                                                                                      OrderMapActivity.this,
                                                                                      AgainLogin.class);
                                                                              startActivity(intent);
                                                                          }
                                                                      });
                                                                      byd.show();
                                                                  } else if (sta == 1) {
                                                                      // This byd is the final MyExitDialog2 from the fee
                                                                      // prompt. The MyExitDialog named byd in the 401
                                                                      // branch is a separate local whose scope ends with
                                                                      // that branch.
                                                                      byd.dismiss();
                                                                      Toast.makeText(
                                                                              OrderMapActivity.this
                                                                                      .getApplicationContext(),
                                                                              msg, Toast.LENGTH_SHORT)
                                                                              .show();
                                                                              Intent intent = new Intent(OrderMapActivity.this,BdMapActivity.class);
                                                                              intent.putExtra("cacenl", 0);
                                                                              startActivity(intent);
                                                                                      finish();
                                                                  } else {
                                                                      Toast.makeText(
                                                                              OrderMapActivity.this
                                                                                      .getApplicationContext(),
                                                                              msg, Toast.LENGTH_SHORT).show();
                                                                  }
                                                              } catch (JSONException e) {
                                                                  e.printStackTrace();
                                                              }
                                                          }
                          
                                                          @Override
                                                          public void onMyerror(VolleyError error) {
                                                              Toast.makeText(
                                                                      OrderMapActivity.this
                                                                              .getApplicationContext(),
                                                                      "请检查您的网络设置", Toast.LENGTH_LONG).show();
                                                          }
                                                      });
          
                                          }
                                      });
                                      byd.show();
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
          break;
      case R.id.img_ser_call:
          // ACTION_CALL dials straight away instead of opening the dialer, which needs the
          // platform CALL_PHONE permission. Before any details load, serphone is null and the URI
          // becomes "tel:null".
          Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+serphone));
          startActivity(intent);
          break;
     
          
      case R.id.btn_pay_alipay:
          json = new JSONObject();
          try {
              json.put("userid", userId);
              json.put("orderid", orderid);
              // paytype 1 marks the main order payment. The Alipay result later comes back as
              // SDK_PAY_FLAG.
              json.put("paytype", 1);
          } catch (JSONException e) {
              e.printStackTrace();
          }
          VolleyInfo.RequestPosts(
                  OrderMapActivity.this,
                  Constant.URL_AliPay,
                  "pay",
                  json,
                  new VolleyInterface(OrderMapActivity.this,   VolleyInterface.listener,
                          VolleyInterface.errorlistener) {
                      @Override
                      public void onMysuccess(JSONObject json) {
                          try {
                              JSONObject obj = new JSONObject(
                                      json.toString());
                              int sta = obj.getInt("status");
                              Log.i("user", "------1"+obj);
                              // Same re-login handling as the poll. Stopping the timer keeps polls
                              // from stacking more login prompts.
                              if (sta == 401) {
                                  timer.cancel();
                                  MyExitDialog byd = new MyExitDialog(
                                          OrderMapActivity.this)
                                          .builder();
                                  byd.setPositiveButton(new OnClickListener() {

                                      @Override
                                      public void onClick(
                                              View v) {
                                          Intent intent = new Intent(
                                                  OrderMapActivity.this,
                                                  AgainLogin.class);
                                          startActivity(intent);
                                      }
                                  });
                                  byd.show();

                              } else if (sta == 1) {
                                  String result = obj
                                          .getString("result");
                                  JSONObject obj1 = new JSONObject(
                                          result);
                                  String sign = obj1
                                          .getString("sign");
                                  String ordermsg = obj1
                                          .getString("msg");
                                
                                  // Builds the string PayTask expects: the server's order string,
                                  // then the quoted sign, then the sign type. For example, msg
                                  // "a=1" with sign "S" gives a=1&sign="S"&sign_type="RSA".
                                  final String payInfo = ordermsg+"&sign=\""
                                          +sign+"\"&"
                                          +getSignType();
                                  Log.i("user", "-----"+payInfo);

                                  Runnable payRunnable = new Runnable() {

                                      @Override
                                      public void run() {
                                          // PayTask.pay blocks until the Alipay UI returns, which
                                          // is why it runs on its own thread. The raw result
                                          // string is handed to myHandler for parsing on the UI
                                          // thread.
                                          PayTask alipay = new PayTask(
                                                  OrderMapActivity.this);
                                          // 调用支付接口，获取支付结果
                                          String result = alipay
                                                  .pay(payInfo,true);

                                          Message msg = new Message();
                                          msg.what = SDK_PAY_FLAG;
                                          msg.obj = result;
                                          myHandler.sendMessage(msg);
                                      }
                                  };

                                  // 必须异步调用
                                  Thread payThread = new Thread(
                                          payRunnable);
                                  payThread.start();
                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }

                      @Override
                      public void onMyerror(VolleyError error) {
                          Toast.makeText(
                                  OrderMapActivity.this
                                          .getApplicationContext(),
                                  "请检查您的网络设置", 2).show();
                      }
                  });
          break;
     
          
      case R.id.btn_pay_wechat:
          // The availability check comes before any request, so no prepay order is created on the
          // server when WeChat is missing.
          if(PhoneNumber.isWeixinAvilible(this)){
          JSONObject weijson = new JSONObject();
          try {
              weijson.put("userid", userId);
              weijson.put("orderid", orderid);
              weijson.put("paytype", 1);
          } catch (JSONException e1) {
              e1.printStackTrace();
          }
          VolleyInfo.RequestPosts(
                  OrderMapActivity.this,
                  Constant.URL_WechatPay,
                  "wechat",
                  weijson,
                  new VolleyInterface(OrderMapActivity.this,   VolleyInterface.listener,
                          VolleyInterface.errorlistener) {
                      @Override
                      public void onMysuccess(JSONObject json) {
                          try {
                              JSONObject obj = new JSONObject(
                                      json.toString());
                              int sta = obj.getInt("status");
                              if (sta == 401) {
                                  timer.cancel();
                                  MyExitDialog byd = new MyExitDialog(
                                          OrderMapActivity.this)
                                          .builder();
                                  byd.setPositiveButton(new OnClickListener() {

                                      @Override
                                      public void onClick(
                                              View v) {
                                          Intent intent = new Intent(
                                                  OrderMapActivity.this,
                                                  AgainLogin.class);
                                          startActivity(intent);
                                      }
                                  });
                                  byd.show();
                              } else if (sta == 1) {
                                  JSONObject obj1 = new JSONObject(
                                          obj.getString("result"));
                                  String nonceStr, packageValue,partnerId,prepayId, sign, timeStamp;
                                  partnerId = obj1
                                          .getString("partnerid");
                                  prepayId = obj1.getString("prepayid");
                                  // Unlike the other PayReq values, this package value is fixed on
                                  // the client and not taken from the server reply.
                                  packageValue = "Sign=WXPay";
                                  nonceStr = obj1.getString("noncestr");
                                  timeStamp = obj1
                                          .getString("timestamp");
                                  sign = obj1.getString("sign");
                                  Log.i("user", obj1.toString());
                                  
                                  PayReq request = new PayReq();
                                  request.appId = APPID;
                                  request.partnerId = partnerId;
                                  request.prepayId= prepayId;
                                  request.packageValue = packageValue;
                                  request.nonceStr= nonceStr;
                                  request.timeStamp= timeStamp;
                                  request.sign= sign;
                                  // Hands the request to WeChat. Nothing in this class receives
                                  // the WeChat result; the screen changes only when a later poll
                                  // reports a new status.
                                  msgApi.sendReq(request);
                                  Log.i("user", request.toString());
                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }

                      }

                      @Override
                      public void onMyerror(VolleyError error) {
                          Toast.makeText(OrderMapActivity.this.getApplicationContext(), "请检查您的网络设置", Toast.LENGTH_SHORT).show();
                      }
                  });
          }else{
              Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
          }
          break;
      case R.id.btn_pay_alipay2:
          JSONObject json2 = new JSONObject();
          try {
              json2.put("userid", userId);
              json2.put("orderid", orderid);
              // paytype 2 marks the overtime payment. Otherwise this builds the same Alipay flow
              // as the main button, with its result sent back as SDK_PAY_FLAG2.
              json2.put("paytype", 2);
          } catch (JSONException e) {
              e.printStackTrace();
          }
          VolleyInfo.RequestPosts(
                  OrderMapActivity.this,
                  Constant.URL_AliPay,
                  "pay",
                  json2,
                  new VolleyInterface(OrderMapActivity.this,   VolleyInterface.listener,
                          VolleyInterface.errorlistener) {
                      @Override
                      public void onMysuccess(JSONObject json) {
                          try {
                              JSONObject obj = new JSONObject(
                                      json.toString());
                              int sta = obj.getInt("status");
                              Log.i("user", "------2"+obj);
                              if (sta == 401) {
                                  timer.cancel();
                                  MyExitDialog byd = new MyExitDialog(
                                          OrderMapActivity.this)
                                          .builder();
                                  byd.setPositiveButton(new OnClickListener() {

                                      @Override
                                      public void onClick(
                                              View v) {
                                          Intent intent = new Intent(
                                                  OrderMapActivity.this,
                                                  AgainLogin.class);
                                          startActivity(intent);
                                      }
                                  });
                                  byd.show();

                              } else if (sta == 1) {
                                  String result = obj
                                          .getString("result");
                                  JSONObject obj1 = new JSONObject(
                                          result);
                                  String sign = obj1
                                          .getString("sign");
                                  String ordermsg = obj1
                                          .getString("msg");
                                
                                  // Formatted the same way as the main payment string, only built
                                  // from this reply's msg and sign.
                                  final String payInfo = ordermsg+"&sign=\""
                                          +sign+"\"&"
                                          +getSignType();

                                  Runnable payRunnable = new Runnable() {

                                      @Override
                                      public void run() {
                                          PayTask alipay = new PayTask(
                                                  OrderMapActivity.this);
                                          // 调用支付接口，获取支付结果
                                          String result = alipay
                                                  .pay(payInfo,true);

                                          Message msg = new Message();
                                          msg.what = SDK_PAY_FLAG2;
                                          msg.obj = result;
                                          myHandler.sendMessage(msg);
                                      }
                                  };

                                  // 必须异步调用
                                  Thread payThread = new Thread(
                                          payRunnable);
                                  payThread.start();
                                  Log.i("user", sign+"--"+ordermsg+"-------562");
                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }

                      @Override
                      public void onMyerror(VolleyError error) {
                          Toast.makeText(
                                  OrderMapActivity.this
                                          .getApplicationContext(),
                                  "请检查您的网络设置", 2).show();
                      }
                  });
          break;
      case R.id.btn_pay_wechat2:
          // WeChat path for the overtime amount: the same prepay fields as the main WeChat button,
          // but sent with paytype 2.
          if(PhoneNumber.isWeixinAvilible(this)){
          JSONObject wejson = new JSONObject();
          try {
              wejson.put("userid", userId);
              wejson.put("orderid", orderid);
              wejson.put("paytype", 2);
          } catch (JSONException e1) {
              e1.printStackTrace();
          }
          VolleyInfo.RequestPosts(
                  OrderMapActivity.this,
                  Constant.URL_WechatPay,
                  "wechat",
                  wejson,
                  new VolleyInterface(OrderMapActivity.this,   VolleyInterface.listener,
                          VolleyInterface.errorlistener) {
                      @Override
                      public void onMysuccess(JSONObject json) {
                          try {
                              JSONObject obj = new JSONObject(
                                      json.toString());
                              int sta = obj.getInt("status");
                              if (sta == 401) {
                                  timer.cancel();
                                  MyExitDialog byd = new MyExitDialog(
                                          OrderMapActivity.this)
                                          .builder();
                                  byd.setPositiveButton(new OnClickListener() {

                                      @Override
                                      public void onClick(
                                              View v) {
                                          Intent intent = new Intent(
                                                  OrderMapActivity.this,
                                                  AgainLogin.class);
                                          startActivity(intent);
                                      }
                                  });
                                  byd.show();
                              } else if (sta == 1) {
                                  obj.getString("msg");
                                  JSONObject obj1 = new JSONObject(
                                          obj.getString("result"));
                                  String nonceStr, packageValue,partnerId,prepayId, sign, timeStamp;
                                  partnerId = obj1
                                          .getString("partnerid");
                                  prepayId = obj1.getString("prepayid");
                                  packageValue = "Sign=WXPay";
                                  nonceStr = obj1.getString("noncestr");
                                  timeStamp = obj1
                                          .getString("timestamp");
                                  sign = obj1.getString("sign");
                                  Log.i("user", obj1.toString());
                                  
                                  PayReq request = new PayReq();
                                  request.appId = APPID;
                                  request.partnerId = partnerId;
                                  request.prepayId= prepayId;
                                  request.packageValue = packageValue;
                                  request.nonceStr= nonceStr;
                                  request.timeStamp= timeStamp;
                                  request.sign= sign;
                                  msgApi.sendReq(request);
                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }

                      }

                      @Override
                      public void onMyerror(VolleyError error) {
                      }
                  });
          }else{
              Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
          }
          break;
      default:
          break;
      }

  }

  /**
   * 支付宝签名类型
   * 
   * @return
   */
  private String getSignType() {
      // The sign type is fixed on the client and appended last to every Alipay order string built
      // in this class.
      return "sign_type=\"RSA\"";
  }

  @Override
  protected void onStop() {
      // Stops polling whenever the activity is no longer visible. onResume builds a new Timer,
      // because a cancelled one cannot be reused.
      timer.cancel();
      super.onStop();
  }

  @Override
  protected void onDestroy() {
      // The map, location and radar resources are released after super.onDestroy. The location
      // listener is unregistered before the client stops, so no late fix reaches a destroyed map.
      super.onDestroy();
      // 关闭定位图层
      mBaiduMap.setMyLocationEnabled(false);
      mLocationClient.unRegisterLocationListener(listener);
      mLocationClient.stop();
      mMapView.onDestroy();

      // 首次定位前不会创建mManager
      if (mManager != null) {
          mManager.removeNearbyInfoListener(this);
          mManager.clearUserInfo();
          mManager.destroy();
          mManager = null;
      }
  }

  @Override
  public void onGetClearInfoState(RadarSearchError error) {
      // Reports the outcome of a request to clear this user's radar data as a long toast.
      if (error == RadarSearchError.RADAR_NO_ERROR) {
          Toast.makeText(getApplicationContext(), "清除位置成功",
                  Toast.LENGTH_LONG).show();
      } else {
          Toast.makeText(getApplicationContext(), "清除位置失败",
                  Toast.LENGTH_LONG).show();
      }
  }

  @Override
  public void onGetNearbyInfoList(RadarNearbyResult result,
          RadarSearchError error) {
      // Only error-free results reach the map. On any error the current markers are left
      // untouched.
      if (error == RadarSearchError.RADAR_NO_ERROR) {
          parseResultToMap(result);
      }
  }

  /**
   * 将获得的所有附近的人的位置以及用户信息连接并绘制在地图上
   * 
   * @param res
   */
  private void parseResultToMap(RadarNearbyResult res) {

      // One descriptor is shared by every marker in this batch.
      BitmapDescriptor bitmapA = BitmapDescriptorFactory
              .fromResource(R.drawable.icon_men); // 构建Marker图标

      // An empty or missing list returns before clear, so the last drawn markers stay on the map
      // until a non-empty result arrives.
      if (res != null && res.infoList != null && res.infoList.size() > 0) {
          // Clearing removes every overlay on the map before the fresh set of markers is added.
          mBaiduMap.clear();
          for (int i = 0; i < res.infoList.size(); i++) {

              MarkerOptions option = new MarkerOptions().icon(bitmapA).position(
                      res.infoList.get(i).pt); // 在地图上添加Marker，并显示
              Bundle des = new Bundle();
              // Only the entry whose comments match serid gets a "des" value; all others carry an
              // empty Bundle. TextUtils.equals treats two nulls as equal, so while serid is null,
              // entries with null comments are tagged too.
              if(TextUtils.equals(res.infoList.get(i).comments, serid)){
              des.putString("des", res.infoList.get(i).comments);
              }
              option.extraInfo(des);
              mBaiduMap.addOverlay(option);
          }
      }

  }

  @Override
  public void onGetUploadState(RadarSearchError error) {

  }
  
  /**
   * Receives a fix every second while the client runs. Each fix moves the location dot, and only
   * the first also starts the radar and recentres the camera.
   */
  public class bdListener implements BDLocationListener {

      @Override
      public void onReceiveLocation(BDLocation bdLocation) {
          if (bdLocation != null && mMapView != null) {
              // Accuracy comes from the fix radius. The heading is fixed at 100 instead of coming
              // from the fix.
              MyLocationData locationData = new MyLocationData.Builder()
                      .accuracy(bdLocation.getRadius())
                      .direction(100)
                      .longitude(bdLocation.getLongitude())
                      .latitude(bdLocation.getLatitude()).build();

              mBaiduMap.setMyLocationData(locationData);

              // Clearing the flag before the work ensures later fixes never restart the radar or
              // the poll.
              if (isFirstLoc) {
                  isFirstLoc = false;
                  LatLng ll = new LatLng(bdLocation.getLatitude(),
                          bdLocation.getLongitude());
                  // This local ll shadows the field of the same name. initRadarSearch sets the
                  // field itself from the same coordinates.
                  initRadarSearch(bdLocation.getLatitude(),bdLocation.getLongitude());
                  MapStatusUpdate mu = MapStatusUpdateFactory.newLatLng(ll);
                  mBaiduMap.animateMapStatus(mu);
              }
          }

      }
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
      // On a touch down, the keyboard is hidden if an EditText has focus and the touch lands
      // outside it. The event is then dispatched normally.
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
          View v = getCurrentFocus();
          if (isShouldHideInput(v, ev)) {
              InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
              if (imm != null) {
                  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
              }
          }
          return super.dispatchTouchEvent(ev);
      } else{
        // For every other action, this mirrors the default Activity dispatch: the window gets the
        // event first and onTouchEvent runs only if nothing consumed it.
        return getWindow().superDispatchTouchEvent(ev) ? true :
        onTouchEvent(ev);
      }
  }
  /**
   * Returns true only when v is an EditText and the touch lies outside its window bounds. A null
   * or non-EditText view always gives false.
   */
  public boolean isShouldHideInput(View v, MotionEvent event) {
      if (v != null && (v instanceof EditText)) {
          int[] leftTop = { 0, 0 };
          v.getLocationInWindow(leftTop);
          int left = leftTop[0];
          int top = leftTop[1];
          int bottom = top + v.getHeight();
          int right = left + v.getWidth();
          // The bounds check uses strict comparisons, so touches exactly on an edge count as
          // outside. For example, a field at left 20, top 100, size 200x50 covers 20 to 220 by 100
          // to 150: a touch at (120,130) keeps the keyboard, while (120,200) or (20,130) hides it.
          if (event.getX() > left && event.getX() < right&& event.getY() > top && event.getY() < bottom) {
              return false;
          } else {
              return true;
          }
      }
      return false;
  }
 
  
  
}
