/*
 * Shows and edits the user's name and photo; the starting name, phone and photo URL come from
 * SaveUserInfo. Tapping the photo launches the gallery picker. The picked image is copied to a
 * cache file and uploaded on a worker thread, and on success the server path replaces icon and the
 * photo reloads through Volley. Saving posts user id, name and icon. On status 1 the new name and
 * icon are written back to SaveUserInfo and returned as a one-element UserInfo list under "info"
 * with RESULT_OK; status 401 offers a re-login dialog.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.selrivex.adapter.MyExitDialog;
import com.selrivex.bean.UserInfo;
import com.selrivex.server.BitmapCache;
import com.selrivex.server.MyAppliction;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.server.UploadUtil;
import com.selrivex.server.VolleyInfo;
import com.selrivex.server.VolleyInterface;
import com.selrivex.util.Constant;
import com.lorsatec.bdys.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息：修改姓名和头像。头像选图后上传，保存时提交姓名和头像地址，并把新信息以 "info" 返回
 */
public class PersonInfoActivity extends Activity implements OnClickListener {

	/**
	 * Request code matched in onActivityResult to recognise the answer from the gallery pick.
	 */
	private static final int PICK_PHOTO = 1;
	private TextView title;
	private ImageView iv_exit;
	private ImageView info_photo;
	private EditText info_name;
	private TextView info_phone;
	private TextView tx_user_save;
	/**
	 * Photo URL both shown and sent on save. It starts as the saved iconHttppath and is replaced
	 * only after a successful upload, so a failed upload keeps the old photo and the old value.
	 */
	private String icon;
	/**
	 * Created on the main thread with the activity, so Runnables posted to it from the upload
	 * thread run where views may be touched.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_person_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("个人信息");
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(this);
		info_photo = (ImageView) findViewById(R.id.info_photo);
		info_photo.setOnClickListener(this);
		info_name = (EditText) findViewById(R.id.info_name);
		info_phone = (TextView) findViewById(R.id.info_phone);
		tx_user_save = (TextView) findViewById(R.id.tx_user_save);
		tx_user_save.setOnClickListener(this);

		SaveUserInfo info = SaveUserInfo.getInstance(this);
		info_name.setText(info.getUserInfo("name"));
		info_phone.setText(info.getUserInfo("phone"));
		icon = info.getUserInfo("iconHttppath");
		showPhoto();
	}

	private void showPhoto() {
		// Null or "" (what SaveUserInfo returns for an unset key) shows the bundled default
		// picture without any network request.
		if (icon == null || icon.equals("")) {
			info_photo.setImageResource(R.drawable.photo);
		} else {
			// Each call makes a new ImageLoader with a new BitmapCache, so cached bitmaps do not
			// carry over between calls. Only the request queue is shared. The default picture is
			// shown while loading and on error.
			ImageLoader imageLoader = new ImageLoader(MyAppliction.getHttpQueues(), new BitmapCache());
			imageLoader.get(icon, ImageLoader.getImageListener(info_photo, R.drawable.photo, R.drawable.photo));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit:
			finish();
			break;
		case R.id.info_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			// Picks from images in external media storage; only the Uri returned in the result
			// data is used.
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		case R.id.tx_user_save:
			initPostUserInfo();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a Uri, is ignored and leaves the current photo.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			uploadPhoto(data.getData());
		}
	}

	/**
	 * Copies the picked picture to a file and uploads it with UploadUtil, off the main thread;
	 * shows it from the server's path once the upload succeeded.
	 */
	private void uploadPhoto(final Uri uri) {
		Toast.makeText(getApplicationContext(), "正在上传头像", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				String path = null;
				try {
					// The copy always has the same cache file name, so each upload overwrites the
					// previous copy.
					File file = new File(getCacheDir(), "photo.jpg");
					InputStream in = getContentResolver().openInputStream(uri);
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
					// The upload runs here, off the main thread, because Android forbids network
					// I/O on it. UploadUtil.Path is asked only when uploadPhoto returns true;
					// false or any exception leaves path null.
					if (UploadUtil.uploadPhoto(PersonInfoActivity.this, file.getAbsolutePath(), Constant.URL_UploadPhoto)) {
						path = UploadUtil.Path("1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied to a final local so the posted Runnable can capture it.
				final String uploaded = path;
				handler.post(new Runnable() {
					public void run() {
						// Null means the copy or the upload failed; the toast reports this and
						// icon keeps its old value.
						if (uploaded == null) {
							Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
						} else {
							icon = uploaded;
							showPhoto();
						}
					}
				});
			}
		}.start();
	}

	private void initPostUserInfo() {
		// Captured as final so the callback saves exactly the name that was sent.
		final String name = info_name.getText().toString().trim();
		JSONObject json = new JSONObject();
		try {
			json.put("userid", SaveUserInfo.getInstance(this).getUserInfo("id"));
			json.put("name", name);
			json.put("icon", icon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyInfo.RequestPosts(this, Constant.URL_UploadUserInfo, "updateuserinfo", json, new VolleyInterface(this, VolleyInterface.listener, VolleyInterface.errorlistener) {

			@Override
			public void onMysuccess(JSONObject json) {
				try {
					int status = json.getInt("status");
					if (status == 401) {
						final MyExitDialog dialog = new MyExitDialog(PersonInfoActivity.this).builder();
						dialog.setPositiveButton(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(PersonInfoActivity.this, AgainLogin.class));
							}
						});
						dialog.show();
					} else if (status == 1) {
						// Written locally only after the server confirmed, so the stored name and
						// icon match what the server accepted.
						SaveUserInfo.getInstance(PersonInfoActivity.this).setUserInfo("name", name);
						SaveUserInfo.getInstance(PersonInfoActivity.this).setUserInfo("iconHttppath", icon);
						UserInfo userinfo = new UserInfo();
						userinfo.setName(name);
						// The phone comes from the read-only phone field, which holds the saved
						// value; only name and icon change on this screen.
						userinfo.setPhone(info_phone.getText().toString());
						userinfo.setIcon(icon);
						ArrayList<UserInfo> list = new ArrayList<UserInfo>();
						list.add(userinfo);
						Intent intent = new Intent();
						// Travels as a Serializable extra, which works because both ArrayList and
						// UserInfo are Serializable.
						intent.putExtra("info", list);
						setResult(RESULT_OK, intent);
						PersonInfoActivity.this.finish();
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
}
