/*
 * Lets the user pick a hospital in a city and returns that choice to the calling activity.
 * onCreate reads a city name from the "hospital" extra, converts it to a numeric id through
 * CityLatlngMap.Cityid, and posts the id to the by-city endpoint. A successful response fills
 * mData from result.hospitallist and binds HosListAdapter, while status 401 shows a dialog that
 * leads to the login screen. Tapping a row packs the hospital's name and id into the result intent
 * and finishes the activity.
 */
package com.selrivex.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selrivex.activity.AgainLogin;
import com.selrivex.activity.DemandActivity;
import com.selrivex.activity.MyActivityManager;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.bean.MapAddress;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.lorsatec.bdys.R;
import com.umeng.socialize.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalActivity extends Activity {

    private ImageView img_addr_back;
    private ListView listView;
    private ArrayList<MapAddress> mData = new ArrayList<>();
    private HosListAdapter adapter;
    private String city;
    private int cityid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);
        // Keeps the soft keyboard hidden, since this screen only shows a list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        img_addr_back =(ImageView)findViewById(R.id.img_map_back);
        img_addr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView)findViewById(R.id.list_addr_search);
        city =getIntent().getStringExtra("hospital");
        // Auto-unboxing: a missing extra or an unlisted city makes Cityid return null, and this
        // line then throws NullPointerException before any request is sent.
        cityid = CityLatlngMap.Cityid(city);
        initGethospital();
    }

    /**
     * Builds the body {"cityid": id}, for example {"cityid":2010} for 杭州市, and sends it through
     * VolleyInfo.RequestPosts with the tag "bycity". The reply arrives later in onMysuccess. The
     * row click listener is attached at once, while the list is still empty.
     */
    private void initGethospital() {
        JSONObject object = new JSONObject();
        try {
            object.put("cityid",cityid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyInfo.RequestPosts(this,Constant.URL_Bycity,"bycity",object,new VolleyInterface(this, VolleyInterface.listener,VolleyInterface.errorlistener) {
            @Override
            public void onMysuccess(JSONObject result) {
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // 401 opens the re-login dialog, 1 fills the list, and any other status is
                    // ignored, which leaves the list empty.
                    int sta = object.getInt("status");
                    if (sta==401){
                        // The OK button starts AgainLogin without finishing this activity.
                        // MyExitDialog.show() makes the dialog non-cancelable, so OK is the only
                        // way to close it.
                        MyExitDialog dialog = new MyExitDialog(HospitalActivity.this).builder();
                        dialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(HospitalActivity.this, AgainLogin.class));
                            }
                        });
                        dialog.show();
                    }else if (sta==1){
                        // "result" is read as a string and parsed again, which works both when the
                        // server nests an object and when it sends a JSON-encoded string.
                        JSONObject object1 = new JSONObject(object.getString("result"));
                        JSONArray array = (JSONArray) object1.get("hospitallist");
                        // An entry without "name" or "id" makes getString or getInt throw, which
                        // stops the loop, but entries already added stay in mData. A new adapter
                        // is set on every pass, so after the loop all entries show. With an empty
                        // array no adapter is ever set.
                        for (int i=0;i<array.length();i++){
                            JSONObject obj = (JSONObject)array.get(i);
                            MapAddress map = new MapAddress();
                            map.setAddress(obj.getString("name"));
                            map.setId(obj.getInt("id"));
                            mData.add(map);
                            Log.i("user", "" + obj);
                            adapter = new HosListAdapter();
                            listView.setAdapter(adapter);
                            listView.setTextFilterEnabled(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyerror(VolleyError error) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // HosListAdapter.getItemId returns the position, so this check holds for every
                // row.
                if (position==id){
                    String addr = mData.get(position).getAddress();
                    Integer hospitalId =mData.get(position).getId() ;
                    initHospitaladdr(hospitalId,addr);
                }

            }
        });
    }

    /**
     * Wraps the choice as a one-element list holding one map with keys "hospitaladdr" (the name)
     * and "hospitalId". The list is passed as a Serializable under the "hospitaladdr" extra.
     * ArrayList and HashMap are both serializable. The caller receives it with RESULT_OK once
     * finish() closes this screen.
     */
    protected void initHospitaladdr( Integer hospitalId, String hospitalName){
        List<Map> mlist = new ArrayList<>();
        Map<String,Object> map = new HashMap<>();
        map.put("hospitaladdr",hospitalName);
        map.put("hospitalId",hospitalId);
        mlist.add(map);
        Intent intentHospital = new Intent(HospitalActivity.this, DemandActivity.class);
        intentHospital.putExtra("hospitaladdr", (Serializable) mlist);
        setResult(RESULT_OK, intentHospital);
        finish();
    }

    /**
     * Reads the enclosing activity's mData directly, so it always shows whatever entries the
     * response loop has added so far.
     */
    private class HosListAdapter extends BaseAdapter
    {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // On the recycled path this new holder is dropped in favour of the one stored in the
            // tag.
            ViewHolder viewholder =new ViewHolder();
            if (convertView==null){
                // Rows are inflated with the application context rather than the activity.
                convertView = View.inflate(getApplicationContext(),R.layout.list_item_city,null);
                viewholder.addr = (TextView)convertView.findViewById(R.id.item_addr);
                convertView.setTag(viewholder);
            }else {
                viewholder = (ViewHolder)convertView.getTag();
            }
            MapAddress map = getItem(position);
            viewholder.addr.setText(map.getAddress());
            return convertView;
        }
    }
    private class ViewHolder{
        TextView addr;
    }
}
