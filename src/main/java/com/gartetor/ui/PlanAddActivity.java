/*
 * Edits a single plan: a date picker, a time picker, and title and content text fields. The chosen
 * moment is held in mCal, and pressing OK passes it to Plan. When it is opened with a "plan"
 * extra, the fields are filled from that JSON, and saving updates the entry at the given "idx".
 * Without the extra, saving adds a new plan. Each time the screen resumes on Android M or later
 * without overlay permission, it opens the system overlay permission screen for this package.
 */
package com.gartetor.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Plan;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanAddActivity extends TitleActivity implements View.OnClickListener {
	/**
	 * Holds the chosen date and time; it starts at the current moment and is changed in place by
	 * the pickers and by an existing plan's time.
	 */
	private Calendar mCal = Calendar.getInstance();
	private Plan mPlan;
	/**
	 * -1 means a new plan is being added; any other value is the list index of the plan being
	 * edited.
	 */
	private int mIndex = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.plan_add);
		this.setTitle(R.string.plan_add_activity_title, this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		Intent i = getIntent();
		String planStr = i.getStringExtra("plan");
		TextView dateText = this.findViewById(R.id.date);
		dateText.setOnClickListener(this);
		TextView timeText = this.findViewById(R.id.time);
		timeText.setOnClickListener(this);
		if (planStr != null) {
			// The index is read only when plan JSON is present, so a missing plan extra always
			// leaves the screen in add mode.
			mIndex = i.getIntExtra("idx",-1);
			try {
				JSONObject obj = new JSONObject(planStr);
				long time = obj.getLong("time");
				mCal.setTimeInMillis(time);
				((TextView) findViewById(R.id.event_title)).setText(obj
						.getString("title"));
				((TextView) findViewById(R.id.content)).setText(obj
						.getString("content"));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		mPlan = new Plan(this);
		// Calendar months are zero-based, so one is added for display; for example, a MONTH value
		// of 0 shows as month 1.
		dateText.setText(getString(R.string.date_format, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH)+1, mCal.get(Calendar.DAY_OF_MONTH)));
		timeText.setText(getString(R.string.time_format, mCal.get(Calendar.HOUR_OF_DAY), mCal.get(Calendar.MINUTE)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Context context = getApplicationContext();
		// This runs on every resume, so the permission screen is shown again each time the user
		// returns without granting it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(context)) {
				return;
			}
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_back:
			finish();
			break;
		case R.id.act_select:
			finish();
			break;
		case R.id.date:
			showDate();
			break;
		case R.id.time:
			showTime();
			break;
		case R.id.ok:
			savePlan();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}
	private void showDate() {
		Calendar ca = mCal;
		final TextView dateText = this.findViewById(R.id.date);
		// The picker starts at mCal's current date. Its callback writes the chosen fields back
		// into mCal, and the time of day is left as it was.
		new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mCal.set(Calendar.YEAR, year);
						mCal.set(Calendar.MONTH, monthOfYear);
						mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						dateText.setText(getString(R.string.date_format, year, monthOfYear + 1, dayOfMonth));
					}
				}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH)).show();

	}

	private void showTime() {
		Calendar ca = mCal;
		final TextView timeText = this.findViewById(R.id.time);
		// The final true sets 24-hour mode, matching the HOUR_OF_DAY value shown in the label.
		new TimePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						mCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
						mCal.set(Calendar.MINUTE, minute);
						timeText.setText(getString(R.string.time_format, hourOfDay, minute));
					}
				}, ca.get(Calendar.HOUR_OF_DAY), ca.get(Calendar.MINUTE), true)
				.show();

	}

	/**
	 * Seconds and milliseconds are cleared, so the stored time is a whole minute. For example,
	 * 10:15:42.300 is saved as 10:15:00.000.
	 */
	private void savePlan() {
		mCal.set(Calendar.SECOND, 0);
		mCal.set(Calendar.MILLISECOND, 0);
System.out.println(" *****time of mCal to save is *****:" + mCal);	
		String title = ((TextView) this.findViewById(R.id.event_title))
				.getText().toString();
		String content = ((TextView) this.findViewById(R.id.content)).getText()
				.toString();
		long ltime = mCal.getTimeInMillis();
		// An empty title or empty content shows a prompt and stops the save. The title is checked
		// first, so only one prompt shows at a time.
		if (title.equals("")) {
			tos(getString(R.string.plan_title_showtxt), title);
			return;
		} else if (content.equals("")) {
			tos(getString(R.string.plan_content_showtxt), content);
			return;
		}
		// A time in the past only triggers a warning; the plan is still saved.
		if (ltime < System.currentTimeMillis()) {
			Toast.makeText(this, getString(R.string.plan_datetime_showtxt),
					Toast.LENGTH_LONG).show();
		}
		// A negative index adds a new plan; otherwise the plan at mIndex is replaced, after which
		// the screen closes.
		if (mIndex < 0) {
			mPlan.savePlan(title, mCal, content);
		} else {
			mPlan.updatePlan(mIndex, title, mCal, content);
		}
		PlanAddActivity.this.finish();
	}

	private void tos(String info, String data) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}
}
