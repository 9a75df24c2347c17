/*
 * Shows a fixed explanation screen under the shared custom title bar. It pushes itself to
 * MyActivityManager so a global exit can finish it, and closes when the bar's exit icon is tapped.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.bdys.R;

/**
 * 服务说明（文字在 string text_explain）
 */
public class ExplainActivity extends Activity {

	private TextView title;
	private ImageView iv_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView; setFeatureInt then
		// fills that title area with title_bar, whose views are looked up below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_explain);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("服务说明");
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExplainActivity.this.finish();
			}
		});
	}
}
