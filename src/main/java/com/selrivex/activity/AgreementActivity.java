/*
 * Shared web page screen: the int extra xieyi picks which page URL the WebView loads and which
 * title the custom title bar shows, and the back icon closes it.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.bdys.R;
import com.selrivex.util.Constant;

/**
 * 用户协议 版权信息 软件许可协议等公用页面
 * 
 * @status 0 用户协议
 * @status 1 版权信息
 * @status 2 软件许可协议
 * @status 3 关于我们
 * @status 4 服务说明
 *
 */
public class AgreementActivity extends Activity {

	private TextView title;
	private ImageView ic_back;
	private WebView webview;
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// afterwards, or the title bar views cannot be found.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_agreement);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		initView();
	}

	private void initView() {

		title = (TextView) findViewById(R.id.title);
		ic_back = (ImageView) findViewById(R.id.iv_exit);
		webview = (WebView) findViewById(R.id.webview);
		// Without the extra, status is -1 and no branch matches, so nothing loads and the title
		// keeps its layout text. Status 4 only sets a title and loads no page.
		status = this.getIntent().getIntExtra("xieyi", -1);
		if (status == 0) {
			webview.loadUrl(Constant.URL_Agreement);
			title.setText("用户协议");
		} 
		if (status == 1) {
			webview.loadUrl(Constant.URL_CopyRight);
			title.setText("版权信息");
		}
		if (status == 2) {
			webview.loadUrl(Constant.URL_SoftwarePer);
			title.setText("软件许可协议");
		}
		if (status == 3) {
			webview.loadUrl(Constant.URL_About);
			title.setText("关于我们");
		}
		if (status == 4) {
			title.setText("陪医伴伴服务说明");
		}
		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AgreementActivity.this.finish();
			}
		});

	}

}
