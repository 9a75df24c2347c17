/*
 * Adds no behaviour: both constructors pass straight to the time WheelView, so this widget acts
 * exactly like it.
 */
package com.selrivex.cityes;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 城市滚轮：与时间滚轮相同的控件（本应用没有用到城市选择）
 */
public class WheelView extends com.selrivex.time.WheelView {
	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
