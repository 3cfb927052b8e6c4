/*
 * Shows one month of daily step counts as a histogram and, below it, the selected day's steps,
 * distance, calories and sport time. onCreate binds to the fit manager service, and the chart, the
 * lower panel and all controls are only built once serviceConnected fires. curCalDate is the
 * selected date that the click handlers, updateCurMonthText and updateDataBelow all read and
 * change, while nowCalDate is fixed when the activity is created. Month navigation reloads the
 * month from the service. Day navigation only moves the day and recomputes the lower values from
 * the cached list, or from Config when the day is today.
 */
package com.gartetor.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitManagerService.OneDaySportInfo;
import com.gartetor.bluetooth.FitManagerService.ServiceCallBack;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.util.Tools;
import com.gartetor.view.HistogramView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SportsDetailActivity extends TitleActivity implements OnClickListener,ServiceCallBack
{
	/**
	 * Binding wrapper whose callbacks set and clear fit_service.
	 */
	private FitService service_wapper;	
	/**
	 * Null until the service connects and again after it disconnects; the month buttons check it
	 * before loading.
	 */
	private   FitManagerService fit_service=null;	
   	private RelativeLayout  walkingDetailRootView;
	private RelativeLayout  stepsTitleLayout;
	private LinearLayout mWalkingDetailViewBelow;
	private HistogramView mHistogramView;
	private ImageView monthPreImg;
	private ImageView monthNextImg;
	private TextView walkingMonthText;
	private ImageView dayPreImg;
	private ImageView dayNextImg;
	/**
	 * Selected date; its year and month pick the loaded month and its day picks the values shown
	 * below the chart.
	 */
	private Calendar curCalDate;
	/**
	 * Captured once in onCreate, so "today" and the forward month limit are the creation date.
	 */
	private Calendar nowCalDate;
	/**
	 * Entries for the loaded month, refilled by updateCurMonthText and searched by day navigation.
	 */
	private ArrayList<OneDaySportInfo> daySportInfos;
	public String chartTitle;
	private String[] ySteps;
	/**
	 * 31 zeros, one slot per possible day of a month.
	 */
	private int[] aniProgress;
	/**
	 * Axis labels for odd days only; the chart data itself still has 31 slots.
	 */
	String[] xMonths;
	private TextView stepsText;
	private TextView distanceText;
	private TextView kcalText;
	private TextView timeText;
	private TextView detailSportDayText;
	/**
	 * Day count of the loaded month, used to wrap day navigation.
	 */
	private int maxDate;	
	/**
	 * Values currently shown below the chart, rewritten on every updateDataBelow call.
	 */
	private long  todaySteps;
	private double todayDistKm;
	private double todayDistMile;
	private double todayKcal;
	private int todaySportTime;
	private Config mConfig;
	private TextView walkingDistanceUnitText;
	/**
	 * Top of the y axis; bars are steps divided by 1000, so 100 stands for 100,000 steps.
	 */
	private int maxYValue;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_detail);	
		System.out.println("****** onCreate in SportsDetailActivity ******");
		fit_service=null;
		
		daySportInfos=new ArrayList<OneDaySportInfo>();
		chartTitle="";
		ySteps=new String[]{"100","90","80","70","60","50","40","30","20","10","0"};
		aniProgress=new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		xMonths=new String[]{"1","3","5","7","9","11","13","15","17","19","21","23","25","27","29","31"};
		maxYValue=100;
		setTitle(R.string.sports_detail_title,this);
		service_wapper = new FitService();
		service_wapper.bindManagerService(this); // bind fit service	
		mConfig=new Config(this);
		
		walkingDetailRootView=findViewById(R.id.walkingDetailRoot);	
		stepsTitleLayout=findViewById(R.id.stepsTitle);
    	// Both calendars start at the same instant, so the first month shown is the current one.
    	curCalDate = Calendar.getInstance();	
    	nowCalDate=Calendar.getInstance();
    	System.out.println("**** curCalDate is ******:"+curCalDate);
    
	}
	/**
	 * Chooses a data source for the selected day: live Config values when it is today, the
	 * matching loaded entry when one exists, otherwise zeros.
	 */
	private void updateDataBelow()
	{
	
		System.out.println("^^^^^ currentSteps from mConfig is ^^^^^:"+mConfig.getCurrentSteps());
		System.out.println("^^^^^ stepsfrom long is ^^^^:"+Long.toString(mConfig.getCurrentSteps()));
		if(isTodayDate())
		{
			todaySteps=mConfig.getCurrentSteps();
			
			todayDistKm=Tools.getDoubleFromFloat(mConfig.getCurrentDisKm());
			todayDistMile=Tools.getDoubleFromFloat(mConfig.getCurrentDisMile());
			todayKcal=Tools.getDoubleFromFloat(mConfig.getCurrentKcal());
			// Sport time is kept in minutes, e.g. 1 h 25 min gives 85.
			todaySportTime=mConfig.getRuntimeHour()*60+mConfig.getRuntimeMin();
						
		}else if(isTheDayInList())
		{
			for(OneDaySportInfo mOneDaySportInfo:daySportInfos)
			{
				// Fields are compared as text, with MONTH shifted by one because Calendar months
				// start at 0.
				if(Integer.toString(curCalDate.get(Calendar.YEAR)).equalsIgnoreCase(mOneDaySportInfo.year)&&
						Integer.toString(curCalDate.get(Calendar.MONTH)+1).equalsIgnoreCase(mOneDaySportInfo.month)
						&&(Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)).equalsIgnoreCase(mOneDaySportInfo.day)))
				{
					todaySteps=Integer.parseInt(mOneDaySportInfo.steps);
					todayDistKm=Double.parseDouble(mOneDaySportInfo.dis_km);
					todayDistMile=Double.parseDouble(mOneDaySportInfo.dis_mile);
					todayKcal=Double.parseDouble(mOneDaySportInfo.kcal);
					// Same minute conversion as for today, from the stored hour and minute
					// strings.
					todaySportTime=Integer.parseInt(mOneDaySportInfo.sport_h)*60+Integer.parseInt(mOneDaySportInfo.sport_m);
					break;
				}
			}
			
		}else
		{
			todaySteps=0l;
			todayDistKm=0d;
			todayDistMile=0d;
			todayKcal=0d;
			todaySportTime=0;
		}
		timeText.setText(Integer.toString(todaySportTime));
		stepsText.setText(Long.toString(todaySteps));
		kcalText.setText(Double.toString(todayKcal));
		// Config and sportlog both keep distances in tenths.
		if(mConfig.getMeasureValue().equalsIgnoreCase("metric"))
		{
			walkingDistanceUnitText.setText(R.string.km);
			// E.g. a stored 53 is shown as 5.3.
			distanceText.setText(Double.toString(todayDistKm/10));
			
		}else
		{
			walkingDistanceUnitText.setText(R.string.mile);
			distanceText.setText(Double.toString(todayDistMile/10));
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callback is only registered once the service has connected.
		if(fit_service!=null)
		{
			fit_service.UnRegisterServiceCallBack(this);
		}
		service_wapper.unbindManagerService();
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("^^^^^ onResume ^^^^^");
	}
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId)
		{
		case R.id.act_back:
			finish();
		    break;
		case R.id.walking_month_pre_img:
			// Backward month navigation stops at January 2000. Without the service no month can load.
			if(fit_service==null||((curCalDate.get(Calendar.YEAR)==2000)&&(curCalDate.get(Calendar.MONTH)==Calendar.JANUARY)))
			{
				return;
			}
			// Calendar.add clamps the day, e.g. the 31st becomes the 30th when moving into a
			// 30-day month.
			curCalDate.add(Calendar.MONTH, -1);
	    	updateCurMonthText();
	    	System.out.println("^^^^^^ walking_date_pre_img clicked ^^^^^^^ curCalDate is ^^^^:"+curCalDate);
			break;
		case R.id.walking_month_next_img:
			if(fit_service==null||((curCalDate.get(Calendar.YEAR)==2099)&&(curCalDate.get(Calendar.MONTH)==12)))
			{
				return;
			}
			System.out.println("^^^^^ walking_month_next_img ^^^^^^^clicked ^^^^^^^");
			System.out.println("^^^^ nowCalDate is ^^^^^:"+nowCalDate);
			// Navigation starts at the creation month and can only go back from there, so refusing
			// to pass that month keeps the view out of the future.
			if(!((curCalDate.get(Calendar.YEAR)==nowCalDate.get(Calendar.YEAR))&&(curCalDate.get(Calendar.MONTH)==nowCalDate.get(Calendar.MONTH))))
			{
				System.out.println("***walking_date_next_img clicked** not today ***** add one day****");
				
				curCalDate.add(Calendar.MONTH, 1);
		    	updateCurMonthText();
			}
			System.out.println("^^^^^^ walking_date_next_img clicked ^^^^^^^ the same day no change !^^^^");
			
	    	break;
		case R.id.detail_day_pre_img:
			// The selected day is read back from its label instead of from curCalDate.
			int dayViewId=Tools.getIntFromString(detailSportDayText.getText().toString());
			int newDayId;
			// Wraps around, e.g. day 1 of a 30-day month goes to day 30.
			if(dayViewId==1)
			{
				newDayId=this.maxDate;
				
			}else
			{
				newDayId=dayViewId-1;
			}
			// Only the day changes, so the month is not reloaded and the cached list and histogram
			// stay as they are.
			curCalDate.set(Calendar.DAY_OF_MONTH,newDayId);
			detailSportDayText.setText(Integer.toString(newDayId));
			updateDataBelow();
			break;
		case R.id.detail_day_next_img:
			int dayViewIdNext=Tools.getIntFromString(detailSportDayText.getText().toString());
			int newDayIdNext;
			// Wraps forward, e.g. day 30 of a 30-day month goes to day 1.
			if(dayViewIdNext==this.maxDate)
			{
				newDayIdNext=1;
				
			}else
			{
				newDayIdNext=dayViewIdNext+1;
			}
			curCalDate.set(Calendar.DAY_OF_MONTH,newDayIdNext);
			detailSportDayText.setText(Integer.toString(newDayIdNext));
			updateDataBelow();
			break;
		default:
		    break;
		}
	}
	private void updateCurMonthText()
	{
		System.out.println("&&&&&& updateCurMonthText &&&&&&");
		
		// The month label, the day label (the month change may have clamped the day, e.g. from
		// the 31st to the 30th), the data reload, the histogram and the below-chart values all
		// follow curCalDate.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM");
		// The year-month text is both shown and passed to Tools.getMonthMaxDay.
		String dateTimeString=dateFormat.format(curCalDate.getTime());
    	walkingMonthText.setText(dateTimeString);
    	detailSportDayText.setText(Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
    	// Cleared first so entries from the previously shown month cannot match the new one.
    	daySportInfos.clear();
    	// The service answers one day at a time, in a list it reuses, so each day is copied in.
    	int monthDays=Tools.getMonthMaxDay(dateTimeString);
    	for(int day=1;day<=monthDays;day++)
    	{
    		// Needs fit_service non-null; every caller reaches here only after connection or after
    		// the null check.
    		daySportInfos.addAll(fit_service.getMonthSportDataFromDataBase(curCalDate.get(Calendar.YEAR),curCalDate.get(Calendar.MONTH)+1,day));
    	}
    	System.out.println("&&&&&&&& daySportInfos got in SportDetailActivity &&&&& size is :"+daySportInfos.size());
    	System.out.println("^^^^^^^ daySportInfos size is ^^^^:"+daySportInfos.size());
    	for(OneDaySportInfo info:daySportInfos)
    	{
    		System.out.println("&&&&&&& year :"+info.year+" month: "+info.month+" day: "+info.day+"&&&& steps &&:"+info.steps);
    		
    	}
    	// The histogram is drawn before the lower values; both read the freshly loaded list.
    	updateHistogramView();
    	updateDataBelow();
    	// Set after the reload and read by day navigation to wrap days.
    	this.maxDate=Tools.getMonthMaxDay(dateTimeString);
 
	}

	/**
	 * Must run after addChartView and addDetailViewBelow, because the lower-panel views only exist
	 * once the inflated panel is added to the root.
	 */
	private void afterViewAdded()
	{
		System.out.println("^^^^^^ afterViewAdded ^^^^^^");
    	
		monthPreImg=findViewById(R.id.walking_month_pre_img);
		monthNextImg=findViewById(R.id.walking_month_next_img);
		walkingMonthText=findViewById(R.id.walking_month);
    	
		dayPreImg=findViewById(R.id.detail_day_pre_img);
		dayNextImg=findViewById(R.id.detail_day_next_img);
		detailSportDayText=findViewById(R.id.detail_sport_day);
		
		
		stepsText=findViewById(R.id.walking_detail_below_steps_value);
		distanceText=findViewById(R.id.walking_detail_below_distance_value);
		kcalText=findViewById(R.id.walking_detail_below_calorie_value);
		timeText=findViewById(R.id.walking_detail_below_time_value);
		walkingDistanceUnitText=findViewById(R.id.walking_detail_below_distance_unit);
		
    	monthPreImg.setOnClickListener(this);
    	monthNextImg.setOnClickListener(this);
    	
    	//show the current day and load the current month
    	detailSportDayText.setText(Integer.toString(curCalDate.get(Calendar.DAY_OF_MONTH)));
    	// Loads the month at once; it is called from serviceConnected, so fit_service is set.
    	updateCurMonthText();
    	
		//add listener
    	dayPreImg.setOnClickListener(this);
    	dayNextImg.setOnClickListener(this);
	}
	
	/**
	 * Compares year, month and day with the creation date.
	 */
	private boolean isTodayDate() {
		boolean istodayDate=false;
		if((this.curCalDate.get(Calendar.YEAR)==this.nowCalDate.get(Calendar.YEAR))&&(this.curCalDate.get(Calendar.MONTH)==this.nowCalDate.get(Calendar.MONTH))&&(this.curCalDate.get(Calendar.DAY_OF_MONTH)==this.nowCalDate.get(Calendar.DAY_OF_MONTH)))
		{
			istodayDate=true;
		}
		System.out.println("^^^^^^^^ is today ?? ^^^:"+istodayDate);
		return istodayDate;
	}
	/**
	 * True when a loaded entry matches the selected year, month and day as numbers.
	 */
	private boolean isTheDayInList() {
		System.out.println("^^^^^\ufffd\ufffdisTheDayInList() ^^^^^^ size is ^^^:"+daySportInfos.size());
		if(daySportInfos.size()>0)
		{
		for(OneDaySportInfo mOneDaySportInfo:daySportInfos)
		{
			System.out.println("^^^^^ mOneDaySportInfo year is ^^^^:"+mOneDaySportInfo.year+"^^^^^ year from curCalDate is ^^^^:"+curCalDate.get(Calendar.YEAR));
			System.out.println("^^^^^ mOneDaySportInfo month is ^^^^:"+mOneDaySportInfo.month+"^^^^^ month from curCalDate +1 is ^^^^:"
			+(curCalDate.get(Calendar.MONTH)+1));
			System.out.println("^^^^^ mOneDaySportInfo day is ^^^^:"+mOneDaySportInfo.day+"^^^^^ year from curCalDate is ^^^^:"
					+curCalDate.get(Calendar.DAY_OF_MONTH));
			
			// Fields are parsed as integers here, so a non-numeric field throws
			// NumberFormatException.
			if(Integer.parseInt(mOneDaySportInfo.year)==curCalDate.get(Calendar.YEAR)&&(Integer.parseInt(mOneDaySportInfo.month)==(curCalDate.get(Calendar.MONTH)+1))
					&&(Integer.parseInt(mOneDaySportInfo.day)==curCalDate.get(Calendar.DAY_OF_MONTH)))
			{
				System.out.println("^^^^^^ it is data in List ^^^^^");
				return true;
			}
		}
		}
		System.out.println("^^^^^^^ it is not data is list ^^^^^^^");
		return false;
	}

	/**
	 * Adds a fresh histogram to the root layout, below the steps title row.
	 */
	private void addChartView(){
		
    	mHistogramView =new HistogramView(this);	
   	
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				
		params.addRule(RelativeLayout.BELOW, stepsTitleLayout.getId());
		walkingDetailRootView.addView(mHistogramView, params);
		}
	/**
	 * Builds one bar per day 1 to 31 from the first entry with that day; days with no entry stay
	 * 0.
	 */
	private void updateHistogramView()
	{
		System.out.println("^^^^^^^^ updateHistogramView ^^^^^^");
		mHistogramView.setxMonths(xMonths);
		mHistogramView.setySteps(ySteps);
		mHistogramView.setAniProgress(aniProgress);
		mHistogramView.setMaxYValue(maxYValue);
		// Always 31 slots, so days past the month's end simply stay 0.
		int[] progress=new int[31];
		for(int i=0;i<31;i++)
		{
			if(this.daySportInfos.size()>0)
			{
				for(OneDaySportInfo info:daySportInfos)
				{
					if(Integer.parseInt(info.day)==(i+1))
					{
						// Integer division in thousands, e.g. 8,700 steps give a bar of 8.
						progress[i]=Integer.parseInt(info.steps)/1000;
						System.out.println("&&&&&& progress &&:"+i+" &&&& got the value from month: "+info.month+"  &&& value is &&:"+progress[i]);
						break;
					}
					
				}
			}
		}
		System.out.println("&&&&&& get the progress for new Histogram &&&,progress is &&&:"+progress.toString());
		mHistogramView.setProgress(progress);
		mHistogramView.start(2);
    
	}
	/**
	 * The panel is inflated without a parent; its size and position come from the params given to
	 * addView.
	 */
	private void addDetailViewBelow() {
		System.out.println("^^^^^^ addDetailViewBelow ^^^^^^");
		mWalkingDetailViewBelow=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.sports_detail_below, null);
		TextView textView=mWalkingDetailViewBelow.findViewById(R.id.walking_detail_below_steps_label);
		System.out.println("^^^^^ textView in below detail is ^^^^:"+textView+"^^^ visible is ^^^"+textView.getVisibility());
		System.out.println("^^^^^^^ mWalkingDetailViewBelow is ^^^^^^^:"+mWalkingDetailViewBelow);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Placed by pixel margin: half the screen height plus 100 px from the top of the root.
		params.topMargin=getScreenHeight()/2+100;
		walkingDetailRootView.addView(mWalkingDetailViewBelow, params);
	
	}
	/**
	 * Width in pixels of the default display.
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	/**
	 * Height in pixels of the default display, used to place the lower panel.
	 */
	private int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * Receives the bind results and builds the screen on connection.
	 */
	private class FitService extends FitServiceBindWrapper
	{
		@Override
		public void serviceConnected(FitManagerService service)
		{
			System.out.println("^^^^^^ SportsDetailAcitivity connected service ^^^^^^");
			// Stored before the views are built, because the month load in afterViewAdded queries
			// it.
			fit_service = service;
			System.out.println("^^^^^^^ fit_service in SportsDetailActivity is ^^^^^:"+String.valueOf(fit_service));
			fit_service.registerServiceCallBack(SportsDetailActivity.this);
						
		
			// After a reconnect the views from the first connect are reused.
			if(mHistogramView==null)
			{
				addChartView();
				addDetailViewBelow();
			}
			// Runs on every connection, so each reconnect reloads the selected month and
			// re-registers listeners.
			afterViewAdded();
	        
		}

		@Override
		public void serviceDisconnected() {
			
			// From here on the month buttons ignore clicks until the next connection.
			fit_service = null;
		}

	}

	/**
	 * The device and data callbacks are empty; this screen only shows stored and Config data.
	 */
	@Override
	public void onDeviceStatusChanged(boolean isConnected) {
		
	}
	@Override
	public void onceDataReceived(byte[] bytes) {
		
	}
	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {
		
	}
		
	
	

}
