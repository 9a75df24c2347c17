/*
 * Splash screen that plays the raw splash GIF and waits 3.5 seconds on a background thread. It
 * then opens BdMapActivity if a phone number is saved in SaveUserInfo, or GuideActivity if not,
 * and finishes itself either way.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrivex.map.BdMapActivity;
import com.selrivex.server.SaveUserInfo;
import com.selrivex.util.GifView;
import com.lorsatec.bdys.R;

public class GifActivity extends Activity {

	private GifView gif1;
	/**
	 * 延迟3.5秒
	 */
	private final int SPLASH_DISPLAY_LENGHT = 3500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif);

		gif1 = (GifView) findViewById(R.id.gif1);
		gif1.setMovieResource(R.raw.splash);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // 3.5秒之后，如果存在就不跳转登录界面；启动页已关闭或已跳转则不再跳转
        new Thread() {
            public void run() {
                String mPhone = SaveUserInfo.getInstance(GifActivity.this).getUserInfo("phone");
                // A missing or empty saved phone means no stored login, so the user is sent to the
                // guide screen.
                if (mPhone == null || mPhone.length() == 0) {
                    try {
                        Thread.sleep(SPLASH_DISPLAY_LENGHT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Navigation is skipped if the activity was finished or destroyed during the
                    // wait, so no screen is opened from a splash screen that has already closed.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Intent intent = new Intent(GifActivity.this, GuideActivity.class);
                    startActivity(intent);
                    GifActivity.this.finish();
                } else {
                    try {
                        Thread.sleep(SPLASH_DISPLAY_LENGHT);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Intent intent = new Intent(GifActivity.this, BdMapActivity.class);
                    startActivity(intent);
                    GifActivity.this.finish();
                }
            };
        }.start();
    }

}
