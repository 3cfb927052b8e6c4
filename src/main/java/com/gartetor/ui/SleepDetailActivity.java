/*
 * Shows one month of sleep levels as a 31-bar histogram, plus a panel with the sleep level and
 * sleep time for one selected day. Buttons step the day within the month, and step the month
 * between January 2000 and the month the activity was created in. onCreate only binds a
 * FitManagerService through the inner wrapper; nothing is drawn until serviceConnected adds the
 * chart and panel views and calls afterViewAdded. afterViewAdded wires the buttons and runs
 * updateCurMonthText, which loads the month's OneDaySleepInfo list from the service database,
 * redraws the chart, refreshes the panel and sets maxDate.
 */
package com.gartetor.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitManagerService.OneDaySleepInfo;
import com.gartetor.bluetooth.FitManagerService.ServiceCallBack;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.util.Tools;
import com.gartetor.view.HistogramView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SleepDetailActivity extends TitleActivity implements
		ServiceCallBack, View.OnClickListener {

	private FitManagerService fit_service = null;
	private HistogramView mHistogramView;
	
	private RelativeLayout sleepDetailRootView;
	private LinearLayout mSleepDetailViewBelow;
	private RelativeLayout sleepTitleLayout;
	
	private TextView sleepMonthText;
	private ImageView monthPreImg;
	private ImageView monthNextImg;
	
	/**
	 * Bound in onCreate and unbound in onDestroy; fit_service is non-null only between
	 * serviceConnected and serviceDisconnected.
	 */
	private FitService service_wapper;
	
	/**
	 * curCalDate is the selected day, read and changed by every click handler and refresh method;
	 * nowCalDate is taken once in onCreate and marks "today" and the latest month reachable.
	 */
	private Calendar curCalDate;
	private Calendar nowCalDate;
	
	/**
	 * Labels run from 5 down to 0 to match maxYValue, the top of the chart.
	 */
	private String[] ySteps = { "5","4","3","2", "1","0"};
	/**
	 * Sixteen labels for the odd days only, while the chart always gets 31 bars.
	 */
	private String[] xMonths = { "1","3","5","7","9","11","13","15","17","19","21","23","25","27","29","31"};
	private int[] aniProgress = { 0, 0, 0, 0,0, 0, 0, 0,0, 0, 0, 0,0, 0, 0, 0,0, 0, 0, 0,0, 0, 0, 0,0, 0, 0, 0,0, 0, 0};

	private int maxYValue = 5;
	
	private RatingBar ratingBar;
	private TextView sleepLevelText;
	private TextView sleepTimeText;
	
	/**
	 * Replaced by the service's list on every month load.
	 */
	private ArrayList<OneDaySleepInfo> daySleepInfos = new ArrayList<OneDaySleepInfo>();
	
	/**
	 * Despite the names, these hold the values for whichever day is selected, not only today.
	 */
	private int todaySleepLevel;
	private int todaySleepTime;
	
	private TextView detailSleepDayText;
	private ImageView dayPreImg;
	private ImageView dayNextImg;
	
	/**
	 * Number of days in the displayed month, used by the day buttons to wrap around.
	 */
	private int maxDate;
	
	private Config mConfig;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sleep_detail);
		setTitle(R.string.the_slogan, this);

		service_wapper = new FitService();
		service_wapper.bindManagerService(this);
		
		mConfig = new Config(this);
		
		sleepDetailRootView = findViewById(R.id.sleepDetailRoot);
		sleepTitleLayout = findViewById(R.id.sleepTitle);
		sleepMonthText = findViewById(R.id.sleep_month);
		
		curCalDate = Calendar.getInstance();
		nowCalDate = Calendar.getInstance();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// The callback is only registered once the service has connected, so it is only removed in
		// that case.
		if(fit_service != null){
			fit_service.UnRegisterServiceCallBack(this);
		}
		service_wapper.unbindManagerService();
	}

	private boolean isTodayDate(){
		boolean istoday = (curCalDate.get(Calendar.YEAR) == nowCalDate.get(Calendar.YEAR)
				&& curCalDate.get(Calendar.MONTH) == nowCalDate.get(Calendar.MONTH)
				&& curCalDate.get(Calendar.DAY_OF_MONTH) == nowCalDate.get(Calendar.DAY_OF_MONTH));
		System.out.println("^^^^^^^^ is today ?? ^^^:" + istoday);
		return istoday;
	}
	
	private boolean isTheDayInList(){
		if(daySleepInfos.size() > 0){
			for(OneDaySleepInfo mOneDaySleepInfo: daySleepInfos){
				System.out.println("^^^^^ mOneDaySleepInfo year is ^^^^:" + mOneDaySleepInfo.year + "^^^^^ year from curCalDate is ^^^^:" + curCalDate.get(Calendar.YEAR));
				System.out.println("^^^^^ mOneDaySleepInfo month is ^^^^:" + mOneDaySleepInfo.month + "^^^^^ month from curCalDate +1 is ^^^^:" + (curCalDate.get(Calendar.MONTH) + 1));
				System.out.println("^^^^^ mOneDaySleepInfo day is ^^^^:" + mOneDaySleepInfo.day + "^^^^^ year from curCalDate is ^^^^:" + curCalDate.get(Calendar.DAY_OF_MONTH));
				// Entry fields are strings holding a 1-based month while Calendar.MONTH is
				// 0-based, hence the +1; parsing means "05" and "5" both match day 5.
				if(Integer.parseInt(mOneDaySleepInfo.year) == curCalDate.get(Calendar.YEAR) && 
						Integer.parseInt(mOneDaySleepInfo.month) == (curCalDate.get(Calendar.MONTH) + 1) && 
						Integer.parseInt(mOneDaySleepInfo.day) == curCalDate.get(Calendar.DAY_OF_MONTH))
				{
					System.out.println("^^^^^^ it is data in List ^^^^^");
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.act_back:
			finish();
			break;
			
		case R.id.detail_sleep_day_pre_img:
			// The current day is read back from the displayed text rather than from curCalDate.
			int curDay = Tools.getIntFromString(detailSleepDayText.getText().toString());
			if(curDay == 1){
				// Wraps inside the month: in a 30-day month, stepping back from day 1 selects day
				// 30 and the month stays the same.
				curDay = maxDate;
			}else{
				curDay -= 1;
			}
			// The day stays within 1..maxDate, so curCalDate keeps its year and month.
			curCalDate.set(Calendar.DAY_OF_MONTH, curDay);
			detailSleepDayText.setText(Integer.toString(curDay));
			updateDataBelow();
			break;
			
		case R.id.detail_sleep_day_next_img:
			int curDay2 = Tools.getIntFromString(detailSleepDayText.getText().toString());
			// Stepping forward from the last day wraps to day 1 of the same month.
			if(curDay2 == maxDate){
				curDay2 = 1;
			}else{
				curDay2 += 1;
			}
			curCalDate.set(Calendar.DAY_OF_MONTH, curDay2);
			detailSleepDayText.setText(Integer.toString(curDay2));
			
			updateDataBelow();
			break;
			
		case R.id.sleep_month_pre_img:
			
			// January 2000 is the earliest month allowed. Without the service no month can load.
			if(fit_service == null || (curCalDate.get(Calendar.YEAR) == 2000 && curCalDate.get(Calendar.MONTH) == Calendar.JANUARY)){
				//can not be less than 2000 year ,this is the least value!
				
			}else{
				//go back one month, keeping the day of month
				curCalDate.add(Calendar.MONTH, -1);	
				// Reloads and redraws everything for the new month.
				updateCurMonthText();
				
				System.out.println("^^^^^^ walking_date_pre_img clicked ^^^^^^^ curCalDate is ^^^^:" + curCalDate);
			}
			
			break;
			
		case R.id.sleep_month_next_img:
			
			if(fit_service == null || (curCalDate.get(Calendar.YEAR) == 2099 && curCalDate.get(Calendar.MONTH) == 12)){
				//upper bound for the month, or no service to load it from
				return;
			}
			
			System.out.println("^^^^ nowCalDate is ^^^^^:" + nowCalDate);
			
			//the furthest next month is the month of nowCalDate
			if(curCalDate.get(Calendar.YEAR) != nowCalDate.get(Calendar.YEAR) || 
					curCalDate.get(Calendar.MONTH) != nowCalDate.get(Calendar.MONTH)){
				System.out.println("***sleep_month_next_img clicked** not this month ***** add one month****");
				curCalDate.add(Calendar.MONTH, 1);	
				updateCurMonthText();
			}
			System.out.println("^^^^^^ walking_date_next_img clicked ^^^^^^^ the same day no change !^^^^");
			break;

		default:
			
			break;
		
		}
	}
	

	/**
	 * update the month text and reload the sleep data of that month
	 */
	private void updateCurMonthText(){
		System.out.println("&&&&&& updateCurMonthText &&&&&&");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String monthString = sdf.format(curCalDate.getTime());
		sleepMonthText.setText(monthString);
		// The month change may have clamped the day, e.g. from the 31st to the 30th.
		detailSleepDayText.setText(Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
		
		// The old list is emptied before the reference is replaced by the service's result.
		daySleepInfos.clear();
		daySleepInfos = fit_service.getMonthSleepDataFromDataBase(monthString);
		
		System.out.println("&&&&&&&& daySleepInfos got in SleepDetailActivity &&&&& size is :" + daySleepInfos.size());
		
		for(OneDaySleepInfo mOneDaySleepInfo: daySleepInfos){
			System.out.println("&&&&&&& year :" + mOneDaySleepInfo.year + 
					" month: " + mOneDaySleepInfo.month +
					" day: " + mOneDaySleepInfo.day + 
					"&&&& level &&:" + mOneDaySleepInfo.sleep_level +
					"&&&& sleep_time &&&&:" + mOneDaySleepInfo.sleep_time);
		}
		
		updateHistogramView();	
		updateDataBelow();
		
		// maxDate is set last, from the month string; only the day buttons read it, and
		// updateDataBelow does not.
		maxDate = Tools.getMonthMaxDay(monthString);
	}
	
	private void updateHistogramView() {

		mHistogramView.setxMonths(xMonths);
		mHistogramView.setySteps(ySteps);
		mHistogramView.setAniProgress(aniProgress);
		mHistogramView.setMaxYValue(maxYValue);
		
		
		// For each day number i+1, the first entry with that day supplies its sleep level, and
		// days with no entry stay 0. For example, an entry with day "5" and level "3" gives
		// progress[4] = 3. There are always 31 slots, whatever the month's length.
		int[] progress = new int[31];
		for (int i = 0; i < 31; i++) {
			if(daySleepInfos.size() > 0){
				for(OneDaySleepInfo mOneDaySleepInfo: daySleepInfos){
					if((Integer.parseInt(mOneDaySleepInfo.day))==(i+1)){
						progress[i] = Integer.parseInt(mOneDaySleepInfo.sleep_level);
						System.out.println("&&&&&& progress &&:" + i + 
								" &&&& got the value from month: " + mOneDaySleepInfo.month +
								"  &&& value is &&:" +progress[i]);
						break;
					}
				}
			}
		}
		System.out.println("&&&&&& get the progress for new Histogram &&&,progress is &&&:" + progress.toString());
		
		mHistogramView.setProgress(progress);
		mHistogramView.start(2);
	}
	
	/**
	 * The chart is placed directly under the title bar in the root layout.
	 */
	private void addChartView() {
		mHistogramView = new HistogramView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW,sleepTitleLayout.getId());
		sleepDetailRootView.addView(mHistogramView, params);

	}
	
	/**
	 * Runs on every connect, so views are looked up and listeners set again each time.
	 * detailSleepDayText must be found before updateCurMonthText writes to it. That call also
	 * needs fit_service, which is set just before this is called.
	 */
	protected void afterViewAdded(){
		
		monthPreImg = findViewById(R.id.sleep_month_pre_img);
		monthNextImg = findViewById(R.id.sleep_month_next_img);
		sleepMonthText = findViewById(R.id.sleep_month);
		
		ratingBar = findViewById(R.id.sleep_detail_level_bar);
		sleepLevelText = findViewById(R.id.sleep_detail_level_value);
		sleepTimeText = findViewById(R.id.sleep_detail_time_value);
		
		dayPreImg = findViewById(R.id.detail_sleep_day_pre_img);
		dayNextImg = findViewById(R.id.detail_sleep_day_next_img);
		detailSleepDayText = findViewById(R.id.detail_sleep_day);
		
		monthPreImg.setOnClickListener(this);
		monthNextImg.setOnClickListener(this);
		
		dayPreImg.setOnClickListener(this);
		dayNextImg.setOnClickListener(this);
		
		detailSleepDayText.setText(Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
		
		updateCurMonthText();
	}
	
	private void updateDataBelow(){
		// Today's values come from Config rather than the month list, so the panel can show them
		// even when the database has no entry for today.
		if(isTodayDate()){//today
			todaySleepLevel = mConfig.getSleepLevel();
			todaySleepTime = mConfig.getSleepTime();
			
		}else if(isTheDayInList()){
			// Finds the entry by comparing curCalDate's year, 1-based month and day, written as
			// decimal text, with the entry's string fields.
			for(OneDaySleepInfo mOneDaySleepInfo: daySleepInfos){
				if(Integer.toString(curCalDate.get(Calendar.YEAR)).equalsIgnoreCase(mOneDaySleepInfo.year)&&
						Integer.toString(curCalDate.get(Calendar.MONTH) + 1).equalsIgnoreCase(mOneDaySleepInfo.month) &&
						Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)).equalsIgnoreCase(mOneDaySleepInfo.day)){
						todaySleepLevel = Integer.parseInt(mOneDaySleepInfo.sleep_level);
						todaySleepTime = Integer.parseInt(mOneDaySleepInfo.sleep_time);
						break;
				}
			}
		}else{//no data
			// A day with no entry shows 0 for both the level and the time.
			todaySleepLevel = 0;
			todaySleepTime = 0;
		}
		sleepLevelText.setText(Integer.toString(todaySleepLevel));
		sleepTimeText.setText(Integer.toString(todaySleepTime));
		// The rating bar's progress is the level itself.
		ratingBar.setProgress(todaySleepLevel);
	}
	
	
	protected void addDetailViewBelow(){
		System.out.println("^^^^^^ addDetailViewBelow ^^^^^^");
		// Inflated without a parent, so the layout params passed to addView below are the ones
		// that apply.
		mSleepDetailViewBelow = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.sleep_detail_below, null);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The panel is offset from the top of the root: on a screen 1920 pixels high, the top
		// margin is 960 + 100 = 1060 pixels.
		params.topMargin = getScreenHeight()/2 + 100;
		
		sleepDetailRootView.addView(mSleepDetailViewBelow, params);
		
	
	}
	
	
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;

	}

	private int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	
	/**
	 * These ServiceCallBack methods do nothing here; sleep data only comes from the database on a
	 * month load.
	 */
	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {
		
	}

	@Override
	public void onDeviceStatusChanged(boolean status) {

	}


	@Override
	public void onceDataReceived(byte[] datas) {


	}
	
	private class FitService extends FitServiceBindWrapper{

		@Override
		public void serviceConnected(FitManagerService obj) {

			System.out.println("^^^^^^ SleepDetailAcitivity connected service ^^^^^^");
			fit_service = obj;
			System.out.println("^^^^^^^ fit_service in SleepDetailActivity is ^^^^^:" + fit_service);
			// Registers this activity so onDestroy can unregister it.
			fit_service.registerServiceCallBack(SleepDetailActivity.this);
			
			// The chart must exist before afterViewAdded, because updateCurMonthText draws it.
			// After a reconnect the views from the first connect are reused.
			if(mHistogramView == null){
				addChartView();
				
				addDetailViewBelow();
			}
			
			afterViewAdded();
			
		}

		@Override
		public void serviceDisconnected() {

			// Views created on connect stay in place. Month changes wait for the service again.
			fit_service = null;
		}
		
	}
	

}
