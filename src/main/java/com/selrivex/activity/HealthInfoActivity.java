/*
 * Shows one health record's details, fetched by the id passed in the "healthid" intent extra, and
 * lets the user file a complaint against it. onCreate registers the activity, shows a loading
 * dialog, binds the views through initMessage and then posts the record request. The success
 * callback fills the text views and builds three horizontally sized picture grids. It also stores
 * orderId and formtype, which the complaint dialog reads later. A 401 status opens an exit dialog
 * that leads to AgainLogin. The complaint path posts the typed text with orderId and finishes the
 * activity when the server answers status 0.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selrivex.adapter.HealthInfoAdapter;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.adapter.MyLoadingDialog;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.lorsatec.bdys.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so that the back icon can use the activity as its listener;
 * the other views get anonymous listeners.
 */
public class HealthInfoActivity extends Activity implements OnClickListener {

    private TextView title;
    private ImageView ic_back;

    /**
     * Shared by both requests: it is shown in onCreate and again before a complaint is submitted,
     * and every success and error callback dismisses it.
     */
    private MyLoadingDialog loaddialog;
    /**
     * Read from the "healthid" extra, which falls back to -1 when absent, and sent to the server
     * as "recordid".
     */
    private int healthId = 0;
    /**
     * Stays null until a successful response sets it from the record; the complaint request sends
     * it as "orderid".
     */
    private String orderId=null;
    /**
     * Copied from the record's "fromType". A value of 1 hides the complaint button, 2 shows it,
     * and any other value leaves the layout's visibility unchanged.
     */
    private int formtype = 0;

    private TextView healthInfo_contacts, healthInfo_hospital, healthInfo_time,
            healthInfo_advice;
    private TextView tv_title_right;

    /**
     * These grids show, in order, the "prepic", "drugpic" and "caspic" URL arrays of the response.
     */
    private GridView info_gridView1, info_gridView2, info_gridView3;
    private HealthInfoAdapter gadapter;
    private HealthInfoAdapter gadapter2;
    private HealthInfoAdapter gadapter3;

    /**
     * Each list is recreated on every successful response, so URLs never pile up across loads.
     */
    private List<String> list1;
    private List<String> list2;
    private List<String> list3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // comes after it, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_health_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar);
        // Adds this activity to the shared MyActivityManager instance.
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(HealthInfoActivity.this);
        healthId = getIntent().getIntExtra("healthid", -1);
        loaddialog = new MyLoadingDialog(HealthInfoActivity.this).builder();
        loaddialog.setText("请稍候");
        loaddialog.show();
        // The views must be bound before the request starts, because the response callbacks write
        // straight into these fields.
        initMessage();
        initGetHealthInfo();

    }

    /**
     * Posts the record id and routes the reply either to the 401 re-login dialog or to filling the
     * screen; on a network error it only shows a toast.
     */
    private void initGetHealthInfo() {
        JSONObject json = new JSONObject();
        try {
            // put only fails on an invalid value, and an int key value is accepted, so the request
            // is always sent.
            json.put("recordid", healthId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The "healthinfo" string is passed to VolleyInfo along with the URL and body; the
        // anonymous VolleyInterface receives the result through onMysuccess or onMyerror.
        VolleyInfo.RequestPosts(HealthInfoActivity.this,
                Constant.URL_Healthinfo, "healthinfo", json,
                new VolleyInterface(this, VolleyInterface.listener,
                        VolleyInterface.errorlistener) {

                    @Override
                    public void onMyerror(VolleyError error) {
                        // Dismissed first on both paths, so the spinner never outlives the
                        // request.
                        loaddialog.dismiss();
                        Toast.makeText(getApplicationContext(), "请检查网络设置", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onMysuccess(JSONObject result) {
                        loaddialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            int sta = json.getInt("status");
                            // For status 401 the exit dialog's positive button starts AgainLogin,
                            // and this activity is left running underneath it.
                            if (sta == 401) {
                                final MyExitDialog dialog = new MyExitDialog(
                                        HealthInfoActivity.this).builder();
                                dialog.setPositiveButton(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(
                                                HealthInfoActivity.this,
                                                AgainLogin.class));
                                    }
                                });
                                dialog.show();
                            } else if (sta == 1) {
                                // "result" and "record" are read as strings and parsed again as
                                // objects. A missing key throws JSONException, which stops filling
                                // at that step and is caught below.
                                JSONObject jsonResult = new JSONObject(
                                        json.getString("result"));
                                JSONObject record = new JSONObject(
                                        jsonResult.getString("record"));
                                // get returns Object, so the arrays are cast. If a key holds a
                                // non-array, the cast throws ClassCastException, which the
                                // JSONException catch does not cover.
                                JSONArray picarray1 = (JSONArray) jsonResult
                                        .get("prepic");
                                JSONArray picarray2 = (JSONArray) jsonResult
                                        .get("drugpic");
                                JSONArray picarray3 = (JSONArray) jsonResult
                                        .get("caspic");
                                healthInfo_contacts.setText(record
                                        .getString("patientName"));
                                healthInfo_hospital.setText(record
                                        .getString("hospitalName"));
                                formtype=record.getInt("fromType");
                                orderId=record.getString("orderId");
                                if(formtype==1){
                                    tv_title_right.setVisibility(View.INVISIBLE);
                                }else if(formtype==2){
                                    tv_title_right.setVisibility(View.VISIBLE);
                                    tv_title_right.setText("投诉");
                                }
                                // An empty doctor advice string shows "无" instead of a blank
                                // field.
                                if (record.getString("doctorAdvice").equals("")) {
                                    healthInfo_advice.setText("无");
                                } else {
                                    healthInfo_advice.setText(record
                                            .getString("doctorAdvice"));
                                }
                                healthInfo_time.setText(record
                                        .getString("creationTime"));
                                // showAddIcon runs after each URL is added, so the grid ends up
                                // sized for the whole list. For an empty array it is never called
                                // and the grid keeps its layout size.
                                list1 = new ArrayList<String>();
                                for (int i = 0; i < picarray1.length(); i++) {
                                    // Each element is cast to String, so the arrays are expected
                                    // to hold plain URL strings.
                                    String url1 = (String) picarray1.get(i);
                                    list1.add(url1);
                                    showAddIcon(list1);
                                }
                                list2 = new ArrayList<String>();
                                for (int i = 0; i < picarray2.length(); i++) {
                                    String url2 = (String) picarray2.get(i);
                                    list2.add(url2);
                                    showAddIcon2(list2);
                                }
                                list3 = new ArrayList<String>();
                                for (int i = 0; i < picarray3.length(); i++) {
                                    String url3 = (String) picarray3.get(i);
                                    list3.add(url3);
                                    showAddIcon3(list3);
                                }
                                // The listener is set whatever formtype is. With fromType 1 the
                                // view is INVISIBLE and receives no clicks.
                                tv_title_right.setOnClickListener(new OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                        showNameAlert();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged; the loading dialog was already
                            // dismissed above.
                            e.printStackTrace();
                        }

                    }
                });
    }
    /**
     * Opens a dialog with a text field, and on confirm posts the complaint text for the current
     * orderId. Empty input keeps the dialog open.
     */
    private void showNameAlert() {
        final AlertDialog dlg = new AlertDialog.Builder(
                HealthInfoActivity.this).create();
        // The dialog is shown first, and then its window content is replaced by the
        // dialog_edittext layout.
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,dialog_edittext.xml文件中定义view内容
        window.setContentView(R.layout.dialog_edittext);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside an AlertDialog bring up the soft
        // keyboard.
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
        // 为确认按钮添加事件,提交投诉
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty; the toast
                // appears and the dialog stays open.
                String newName = ed_name.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(getApplicationContext(),
                            "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The loading dialog is reused here and dismissed by either callback below.
                    loaddialog.show();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("orderid", orderId);
                        json.put("content", newName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The "health" string is passed to VolleyInfo with the complaint URL and the
                    // orderid/content body.
                    VolleyInfo.RequestPosts(
                            HealthInfoActivity.this,
                            Constant.URL_HealthSub,
                            "health",
                            json,
                            new VolleyInterface(HealthInfoActivity.this,
                                    VolleyInterface.listener,
                                    VolleyInterface.errorlistener) {

                                @Override
                                public void onMysuccess(JSONObject result) {
                                    loaddialog.dismiss();
                                    try {
                                        JSONObject js = new JSONObject(
                                                result.toString());
                                        int sta = js.getInt("status");
                                        String msg = js.getString("msg");
                                        // This endpoint uses status 0 for success, unlike the
                                        // status 1 of the record request. Its msg is toasted and
                                        // the activity closes. Any other status only dismisses the
                                        // spinner.
                                        if (sta == 0) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    msg, Toast.LENGTH_SHORT).show();
                                            finish();
                                        } 
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } 
                                    
                                }

                                @Override
                                public void onMyerror(VolleyError error) {
                                    loaddialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "请检查网络设置", Toast.LENGTH_SHORT).show();
                                }
                            });
                    // The input dialog closes as soon as the request is queued, without waiting
                    // for the reply.
                    dlg.cancel();
                }
            }
        });
        // 关闭alert对话框架
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }
    /**
     * Sizes the third grid as one row of list3.size() columns, each 80 dp wide plus 4 dp of room,
     * converted to pixels by the screen density.
     */
    protected void showAddIcon3(List<String> list3) {
        final int grid_column = list3.size();
        // 每个列的宽
        final float wid = 80;
        int gvWidth = 0;
        int colWidth = 0;
        int stretchWidth = 0;
        stretchWidth = 1;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Worked example: 3 pictures at density 2.0 give (3 × 84) × 2 = 504 px for the grid and 80
        // × 2 = 160 px per column. An empty list gives 0 px.
        gvWidth = (int) ((grid_column * (wid + 4)) * density);
        colWidth = (int) (wid * density);
        LinearLayout.LayoutParams liears = new LinearLayout.LayoutParams(gvWidth, LinearLayout.LayoutParams.FILL_PARENT);
        info_gridView3.setLayoutParams(liears);
        info_gridView3.setColumnWidth(colWidth);
        // stretchWidth is 1, so columns sit 1 px apart and NO_STRETCH keeps them at colWidth.
        info_gridView3.setHorizontalSpacing(stretchWidth);
        info_gridView3.setStretchMode(GridView.NO_STRETCH);
        // 确定列书
        info_gridView3.setNumColumns(grid_column);
        // The adapter takes an array, so the list is copied into one in order.
        String[] mUrl = new String[list3.size()];
        for (int i = 0; i < list3.size(); i++) {
            mUrl[i] = list3.get(i);
        }
        gadapter3 = new HealthInfoAdapter(HealthInfoActivity.this,
                mUrl);
        // A transparent selector hides the pressed highlight on the pictures.
        info_gridView3.setSelector(new ColorDrawable(Color.TRANSPARENT));
        info_gridView3.setAdapter(gadapter3);
    }

    /**
     * Works like showAddIcon3 but for the second grid: 80 dp columns and one column per URL in
     * list2.
     */
    protected void showAddIcon2(List<String> list2) {
        final int grid_column = list2.size();
        // 每个列的宽
        final float wid = 80;
        int gvWidth = 0;
        int colWidth = 0;
        int stretchWidth = 0;
        stretchWidth = 1;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Example: 2 pictures at density 1.5 give (2 × 84) × 1.5 = 252 px, and the column width is
        // (int)(120.0) = 120 px.
        gvWidth = (int) ((grid_column * (wid + 4)) * density);
        colWidth = (int) (wid * density);
        LinearLayout.LayoutParams liears = new LinearLayout.LayoutParams(gvWidth, LinearLayout.LayoutParams.FILL_PARENT);
        info_gridView2.setLayoutParams(liears);
        info_gridView2.setColumnWidth(colWidth);
        info_gridView2.setHorizontalSpacing(stretchWidth);
        info_gridView2.setStretchMode(GridView.NO_STRETCH);
        // 确定列书
        info_gridView2.setNumColumns(grid_column);
        String[] mUrl = new String[list2.size()];
        for (int i = 0; i < list2.size(); i++) {
            mUrl[i] = list2.get(i);
        }
        gadapter2 = new HealthInfoAdapter(HealthInfoActivity.this,
                mUrl);
        info_gridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        info_gridView2.setAdapter(gadapter2);
    }

    /**
     * Works like the other two grid builders but for the first grid, with 85 dp columns. For 3
     * pictures at density 2.0 the grid is (3 × 89) × 2 = 534 px and each column is 170 px. No
     * column count is set here.
     */
    protected void showAddIcon(List<String> list1) {
        final int grid_column = list1.size();
        // 每个列的宽
        final float wid = 85;
        int gvWidth = 0;
        int colWidth = 0;
        int stretchWidth = 0;
        stretchWidth = 1;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        gvWidth = (int) ((grid_column * (wid + 4)) * density);
        colWidth = (int) (wid * density);
        LinearLayout.LayoutParams liears = new LinearLayout.LayoutParams(gvWidth,LinearLayout.LayoutParams.FILL_PARENT);
        info_gridView1.setLayoutParams(liears);
        info_gridView1.setColumnWidth(colWidth);
        info_gridView1.setHorizontalSpacing(stretchWidth);
        info_gridView1.setStretchMode(GridView.NO_STRETCH);
        String[] mUrl = new String[list1.size()];
        for (int i = 0; i < list1.size(); i++) {
            mUrl[i] = list1.get(i);
        }
        gadapter = new HealthInfoAdapter(HealthInfoActivity.this,
                mUrl);
        info_gridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        info_gridView1.setAdapter(gadapter);
    }

    /**
     * Binds every view used by the callbacks, sets the title text and makes the back icon close
     * the screen through onClick.
     */
    private void initMessage() {
        title = (TextView) findViewById(R.id.title);
        title.setText("健康档案详情");
        ic_back = (ImageView) findViewById(R.id.iv_exit);
        ic_back.setOnClickListener(this);
        healthInfo_contacts = (TextView) findViewById(R.id.healthInfo_contacts);
        healthInfo_hospital = (TextView) findViewById(R.id.healthInfo_hospital);
        healthInfo_time = (TextView) findViewById(R.id.healthInfo_time);
        healthInfo_advice = (TextView) findViewById(R.id.healthInfo_advice);
        info_gridView1 = (GridView) findViewById(R.id.info_gridView1);
        info_gridView2 = (GridView) findViewById(R.id.info_gridView2);
        info_gridView3 = (GridView) findViewById(R.id.info_gridView3);
        // The right-hand title view is the complaint button; the response decides its visibility.
        tv_title_right=(TextView) findViewById(R.id.tv_title_right);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is routed here; other ids fall through to default and are ignored.
        switch (v.getId()) {
        case R.id.iv_exit:
            finish();
            break;

        default:
            break;
        }
    }
}
