/*
 * Builds an about screen: a custom title bar, three rows that each open AgreementActivity with a
 * different "xieyi" value, the installed version name, and a QR image fetched from the server.
 * onCreate wires the views and then calls initVersion and initqrcord. The QR request posts
 * {"type":1}. A status of 401 shows a dialog leading to AgainLogin, and a status of 1 loads
 * result.path into the image through a Volley ImageLoader. Tapping the image opens a share board
 * for the two WEIXIN platforms, and onActivityResult passes results back to the share SDK.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.server.BitmapCache;
import com.selrivex.server.MyAppliction;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.lorsatec.bdys.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity {
    private ImageView iv_exit;
    private TextView title;
    private RelativeLayout banquan;
    private RelativeLayout xieyi;
    private TextView versionName;
    private RelativeLayout relative_about;
    private ImageView ic_qrcord;
    /**
     * Rebuilt from the logo resource each time a platform is picked on the share board.
     */
    private UMImage image;
    /**
     * URL of the QR image, set only when the server answers with status 1.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws; setFeatureInt
        // after it then inflates title_bar into the custom title area.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题栏
        setContentView(R.layout.activity_about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        MyActivityManager mam = MyActivityManager.getInstance();
        // Registers this activity with the MyActivityManager singleton.
        mam.pushOneActivity(this);
        title= (TextView) findViewById(R.id.title);
        title.setText("");
        iv_exit= (ImageView) findViewById(R.id.iv_exit);
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

        banquan= (RelativeLayout) findViewById(R.id.banquan);
        banquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,AgreementActivity.class);
                // This row passes 1 under "xieyi", while the rows below pass 2 and 3, so the same
                // target activity can tell which row was tapped.
                intent.putExtra("xieyi",1);
                startActivity(intent);

            }
        });
        xieyi= (RelativeLayout) findViewById(R.id.xieyi);
        versionName= (TextView) findViewById(R.id.versionName);

        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,AgreementActivity.class);
                intent.putExtra("xieyi",2);
                startActivity(intent);
            }
        });
        relative_about= (RelativeLayout) findViewById(R.id.relative_about);
        relative_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,AgreementActivity.class);
                intent.putExtra("xieyi",3);
                startActivity(intent);
            }
        });
        // initVersion relies on versionName having been found above, so these calls must stay
        // after the findViewById lines.
        initVersion();
        initqrcord();
    }
    //动态请求二维码
    private void initqrcord() {
        ic_qrcord= (ImageView) findViewById(R.id.ic_qrcord);
        JSONObject json=new JSONObject();
        try {
            // With a constant key the put cannot fail; the catch exists only because JSONException
            // is checked.
            json.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response arrives asynchronously, so the image keeps its layout state until
        // onMysuccess runs.
        VolleyInfo.RequestPosts(AboutActivity.this, Constant.URL_Qrcord, "qrcord", json,
                new VolleyInterface(AboutActivity.this,VolleyInterface.listener,VolleyInterface.errorlistener) {
                    @Override
                    public void onMysuccess(JSONObject json)   {

                        try {
                            JSONObject obj=new JSONObject(json.toString());
                            // A missing "status" makes getInt throw, and the catch below then
                            // leaves the screen unchanged.
                            int sta = obj.getInt("status");
                            // On 401 only the dialog is shown; its positive button starts
                            // AgainLogin without finishing this activity.
                            if(sta==401){
                                final MyExitDialog exitDialog=new MyExitDialog(AboutActivity.this).builder();
                                exitDialog.setPositiveButton(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(AboutActivity.this,AgainLogin.class));
                                    }
                                });
                                exitDialog.show();
                            }else if(sta==1){
                                // getString returns a nested object's JSON text, so this parse
                                // works whether "result" is an object or a string holding JSON.
                                JSONObject obj1 =new JSONObject(obj.getString("result"));
                                path = obj1.getString("path");
                                // Uses the request queue from MyAppliction.getHttpQueues(), and
                                // the listener shows the system low-battery drawable both while
                                // loading and on failure.
                                ImageLoader mImageLoader = new ImageLoader(MyAppliction.getHttpQueues(), new BitmapCache());
                                ImageLoader.ImageListener listener = ImageLoader.getImageListener(ic_qrcord, android.R.drawable.ic_lock_idle_low_battery,
                                        android.R.drawable.ic_lock_idle_low_battery);

                                mImageLoader.get(path, listener);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onMyerror(VolleyError error) {

                    }
                });
        // Set straight away, so tapping works even before or without a loaded QR image.
        ic_qrcord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content and listener lists hold one entry per displayed platform, in the
                // same order, and the board-click callback performs the actual share.
                new ShareAction(AboutActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setContentList(new ShareContent(),new ShareContent())
                        .setShareboardclickCallback(shareBoardlistener).setListenerList(umShareListener,umShareListener).open();
            }
        });
    }
    /**
     * 分享
     */
    private UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // onResult, onError and onCancel all just toast the platform name, so the user cannot
            // tell them apart from the toast.
            Toast.makeText(AboutActivity.this,share_media+"",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(AboutActivity.this,share_media+"",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(AboutActivity.this,share_media+"",Toast.LENGTH_SHORT).show();
        }
    };
  //点击弹出窗口的监听
  private ShareBoardlistener shareBoardlistener=new ShareBoardlistener() {
      @Override
      public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
          // The logo is decoded again on every click.
          image = new UMImage(AboutActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo));
          // Shares to whichever platform was tapped, with a fixed title and text and the logo as
          // media.
          new ShareAction(AboutActivity.this).setPlatform(share_media).setCallback(umShareListener)
                  .withTitle("咱以后医院有人了！")
                  .withText("再不用担心没时间陪父母去医院，一个人去看病也不惶惑了\u2014\u2014咱在医院有人了！")
                  .withTargetUrl("")
                  .withMedia(image)
                  .share();
      }
  };

    /**
     * 获取版本号
     */
    private void initVersion() {
        PackageManager manager = this.getPackageManager();
        try {
            // Flag 0 asks for no extra package data; the lookup fails only if this app's own
            // package is not found, leaving the layout's text in place.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            // Concatenating with "" turns a null versionName into the text "null" instead of
            // throwing.
            versionName.setText(""+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the share SDK can finish the share it started and invoke
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }
}
