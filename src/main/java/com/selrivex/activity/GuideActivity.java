/*
 * Builds a three-page swipe guide. Each page is inflated once from its own layout into a list, and
 * a PagerAdapter hands those same View objects to the ViewPager. The button on the third page
 * opens LoginActivity and finishes the guide, so Back does not return here. The screen is also
 * pushed to MyActivityManager.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lorsatec.bdys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：三页左右滑动，最后一页的按钮进入登录页
 */
public class GuideActivity extends Activity {

	private ViewPager viewpager;
	/**
	 * Pages are kept in display order; the adapter reads them by position, so the list size is the
	 * page count.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		views.add(inflater.inflate(R.layout.what_new_one, null));
		views.add(inflater.inflate(R.layout.what_new_two, null));
		View last = inflater.inflate(R.layout.what_new_three, null);
		views.add(last);
		last.findViewById(R.id.iv_start_weibo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				GuideActivity.this.finish();
			}
		});
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page View itself as the key object, so an identity
				// comparison is enough to match them.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are added and removed, never re-inflated; destroyItem must detach a page,
				// because ViewGroup.addView throws if the View still has a parent.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
