/*
 * Shows the details of one message. onCreate installs a custom title bar and registers the
 * activity with MyActivityManager. It then calls initMessage before initList, and that order
 * matters because initList writes into the TextViews that initMessage looks up. The message
 * arrives as a list of strings in the "message" extra.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatec.bdys.R;

import java.util.ArrayList;

public class MessageDetailActivity extends Activity {
	private ImageView iv_exit;
	private TextView tv_title;
	private TextView messagede_title;
	private TextView messagede_content;
	private TextView messagede_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_message_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		initMessage();
		initList();
	}

	/**
	 * 头部
	 */
	private void initMessage() {
		iv_exit = (ImageView) findViewById(R.id.iv_exit);
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("消息详情");
		// The exit icon in the title bar only finishes this activity, which returns the user to
		// whatever screen started it.
		iv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		messagede_content=(TextView) findViewById(R.id.messagede_content);
		messagede_date=(TextView) findViewById(R.id.messagede_date);
		messagede_title=(TextView) findViewById(R.id.messagede_title);
	}

	/**
	 * Shows title, content and date passed in the "message" extra.
	 */
	private void initList() {
		ArrayList<String> alist=new ArrayList<String>();
		Intent intent=getIntent();
		// The extra must hold at least three strings in a fixed order: index 0 is the title, 1 the
		// content and 2 the date. The empty list made above is simply replaced by this cast
		// result.
		alist=(ArrayList<String>) intent.getSerializableExtra("message");	
		messagede_title.setText(alist.get(0));
		messagede_content.setText(alist.get(1));
		messagede_date.setText(alist.get(2));
	}
}
