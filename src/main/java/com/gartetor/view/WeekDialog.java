/*
 * Full-screen popup holding three number pickers over a translucent backdrop: year (2010 up to the
 * current year), month (1 to 12) and week of month (1 to 4). Each picker works on zero-based
 * indexes, which the shared change listener copies into yearv, monthv and weekv. The OK button
 * turns them back into a year, month and week number and hands them to the click listener, while
 * cancel calls notdata. setclickLisenter must be called before either button is tapped.
 */
package com.gartetor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.gartetor.R;
import com.gartetor.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WeekDialog extends PopupWindow {
	private View conentView;
	private Context context;
	private ClickListenerInterface clickListenerinterface;
	private String data;
	private List<Map<String, Object>> data_week = new ArrayList<Map<String, Object>>();

	/**
	 * Zero-based picker indexes: year minus 2010, month minus 1, week minus 1.
	 */
	private int yearv, monthv, weekv;

	@SuppressWarnings("deprecation")
	public WeekDialog(final Activity context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.numpick_item_week, null);

		context.getWindowManager().getDefaultDisplay().getHeight();
		context.getWindowManager().getDefaultDisplay().getWidth();

		this.setContentView(conentView);
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		this.setHeight(WindowManager.LayoutParams.FILL_PARENT);

		// 设置可触
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();

		// 设置半透明背景
		ColorDrawable dw = new ColorDrawable(0x90000000);
		this.setBackgroundDrawable(dw);

		// 设置动画
		this.setAnimationStyle(R.style.AnimationPreview);

		// The formatted text splits on '-' into year, month and a day-plus-weekday part; only the
		// first two parts are read.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd EEE");
		Date curDate = new Date(System.currentTimeMillis());
		// 获取当前时间
		String str = formatter.format(curDate);

		List<String> year = new ArrayList<String>();

		String date[] = str.split("-");

		int year_cur = Integer.valueOf(date[0]);
		int month_cur = Integer.valueOf(date[1]);

		yearv = year_cur - 2010;
		monthv = month_cur - 1;
		// Week index 1 preselects the second week.
		weekv = 1;

		// Runs from 2010 through the current year inclusive, so index 0 is 2010 and the current
		// year is the last index.
		for (int i = 2010; i < year_cur + 1; i++) {

			year.add(String.valueOf(i));
		}

		List<String> month = new ArrayList<String>();

		for (int i = 1; i < 13; i++) {

			month.add(String.valueOf(i));
		}

		// Always four entries, whatever month is passed in.
		List<String> week = monthToWeek(month_cur);

		// The pickers show the lists above; turning one keeps its index for ok_bt.
		NumberPicker year_pick = conentView.findViewById(R.id.year_pick);
		NumberPicker month_pick = conentView.findViewById(R.id.month_pick);
		NumberPicker week_pick = conentView.findViewById(R.id.week_pick);
		// Each max is its list size minus one, so every displayed array is exactly as long as its
		// picker range.
		setpickview(year_pick, year.size() - 1, 0, yearv, Util.listTostr(year));
		setpickview(month_pick, month.size() - 1, 0, monthv, Util.listTostr(month));
		setpickview(week_pick, week.size() - 1, 0, weekv, Util.listTostr(week));
		NumberPicker.OnValueChangeListener turned = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker.getId() == R.id.year_pick) {
					yearv = newVal;
				} else if (picker.getId() == R.id.month_pick) {
					monthv = newVal;
				} else {
					weekv = newVal;
				}
			}
		};
		year_pick.setOnValueChangedListener(turned);
		month_pick.setOnValueChangedListener(turned);
		week_pick.setOnValueChangedListener(turned);

		Button cancel_bt = conentView.findViewById(R.id.cancel_bt);
		Button ok_bt = conentView.findViewById(R.id.ok_bt);

		cancel_bt.setOnClickListener(new Clickend());
		ok_bt.setOnClickListener(new Clickend());

	}

	public String data() {
		return data;
	}

	private List<String> monthToWeek(int month) {
		List<String> month_list = new ArrayList<String>();

		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd EEE");
		Date mydate = new Date();
		List<Date> list = Util.dateToWeek(mydate);
		System.out.println("今天的日期: " + formatter.format(mydate));

		String strat_week = formatter.format(list.get(0));
		String end_week = formatter.format(list.get(6));

		String[] str = strat_week.split("-");
		String[] str2 = end_week.split("-");

		String week = str[2] + str2[2];

		// Four weeks a month: ok_bt takes week n as day 7 * n, which every month has.
		for (int i = 1; i < 5; i++) {

			month_list.add("第" + String.valueOf(i) + "周");
		}
		return month_list;

	}

	/**
	 * The range is set before the displayed texts because NumberPicker needs the texts to cover
	 * the whole range; the current value comes last so it falls within that range.
	 */
	private void setpickview(NumberPicker pick, int max, int min, int cur,
			String[] s) {

		pick.setMaxValue(max);
		pick.setMinValue(min);
		pick.setDisplayedValues(s);
		pick.setValue(cur);
		pick.setFocusable(true);
		pick.setFocusableInTouchMode(true);
	}

	public void showPopupWindow(View parent) {
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void setclickLisenter(ClickListenerInterface clickListenerinterface) {
		this.clickListenerinterface = clickListenerinterface;
	}

	public interface ClickListenerInterface {
		public void okdata(int[] data_id);

		public void notdata();
	}

	/**
	 * Shared by both buttons; neither branch calls dismiss, and both call clickListenerinterface,
	 * so setclickLisenter must have run first.
	 */
	private class Clickend implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.ok_bt:

				// Index 0 on every picker yields 2010, month 1 and week 1; each later index adds
				// one.
				int[] data_id = { yearv + 2010, monthv + 1, weekv + 1 };

				clickListenerinterface.okdata(data_id);

				break;
			case R.id.cancel_bt:

				clickListenerinterface.notdata();

				break;

			default:

				break;
			}

		}



	}

}
