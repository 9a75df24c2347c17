/*
 * Binds five WheelViews in a given view to year, month, day, hour and minute, each fed by a
 * NumericWheelAdapter, and reads the choice back as a formatted string. initDateTimePicker must
 * run before getTime, since it finds the wheels and sets startYear. The year and month wheels
 * share one listener that rebuilds the day wheel, so its length follows the chosen month. The
 * wheels hold zero-based indexes, which getTime maps back: year is startYear plus index, and month
 * and day are index plus one.
 */
package com.selrivex.time;

import java.util.Calendar;
import java.util.GregorianCalendar;

import android.view.View;

import com.lorsatec.bdys.R;

/**
 * 日期时间选择：年、月、日、时、分五个滚轮（dialog_timepicker）
 */
public class WheelMain {
	private final View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/**
	 * Screen height in pixels, set by the caller before initDateTimePicker; left at 0, the wheels
	 * keep their default text size.
	 */
	public int screenheight;
	private int startYear;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * @param month
	 *            0-based, as Calendar gives it
	 * @param years
	 *            how many years after the given year the year wheel offers
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute, int years) {
		// Year index 0 is this year, so the chosen year is always startYear + index.
		startYear = year;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(year, year + years));
		wv_year.setLabel("年");
		wv_year.setCurrentItem(0);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The 0-based month is directly the index into the items 01..12.
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(year, month), "%02d"));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(hour);

		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(minute);

		// 年、月改变时，日的个数跟着改变
		OnWheelChangedListener monthDays = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads the wheel indexes instead of the listener's values; WheelView.setAdapter
				// clamps the day, e.g. day 31 in January followed by February 2023 gives 28 days,
				// and index 30 becomes 27.
				wv_day.setAdapter(new NumericWheelAdapter(1,
						daysOf(startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem()), "%02d"));
			}
		};
		wv_year.addChangingListener(monthDays);
		wv_month.addChangingListener(monthDays);

		// 根据屏幕高度设置字体大小
		int textSize = screenheight / 100 * 3;
		if (textSize <= 0) {
			return;
		}
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
	}

	private static int daysOf(int year, int month) {
		// Calendar months are 0-based, so year 2024 with month 1 is February, giving 29 days.
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The selected time, "yyyy-MM-dd HH:mm". */
	public String getTime() {
		return String.format("%d-%02d-%02d %02d:%02d", startYear + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1,
				wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
