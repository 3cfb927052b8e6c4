/*
 * Shows today's steps, distance, calories and walking minutes. It first uses values cached in
 * Config, then values from a band packet after a pull-to-refresh. A refresh asks the bound
 * FitManagerService for today's data. The answer arrives in onceDataReceived, which decodes it,
 * saves it to Config and posts a redraw through mHandler. A message delayed by 5 seconds redraws
 * the view and closes the header if no packet arrives.
 */
package com.gartetor.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.util.Tools;
import com.gartetor.view.PullToRefreshView;

import java.util.Arrays;

public class WalkingActivity extends TitleActivity implements PullToRefreshView.OnHeaderRefreshListener,
        FitManagerService.ServiceCallBack, View.OnClickListener{

    /**
     * The only message type: redraw from the fields and close the refresh header. It is sent both
     * as the 5-second fallback and after a packet.
     */
    private static final int MSG_SPORT_TODAY_DATA_REFRESHED = 0;
    private PullToRefreshView mPullToRefreshView;
    private TextView stepsValueText;
    private TextView distanceUnitText;
    private TextView distanceValueText;
    private TextView caloriesValueText;
    private TextView walkingTimeValueText;
    /**
     * These fields hold the last decoded or cached values and are what todayDataRefreshed draws.
     * Distances here are in whole units, such as 3.5, not tenths.
     */
    private long steps;
    private double disKm;
    private double disMiles;
    private double kcal;
    private int runHours;
    private int runMins;
    private Config mConfig;
    private FitManagerService fit_service = null;
    private FitService service_wapper;
    
    /**
     * Created with the no-argument constructor on the main thread, so redraws posted to it from
     * service callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SPORT_TODAY_DATA_REFRESHED:
                todayDataRefreshed();
                break;

            default:
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking);
        setTitle(R.string.walking_title, this);
        service_wapper=new FitService();
        // fit_service stays null until the wrapper connects; beginToRefresh checks for this.
        service_wapper.bindManagerService(this);
        System.out.println("**** walking activity created *****");
        findViewById(R.id.walkingBtn).setOnClickListener(this);
        mPullToRefreshView = findViewById(R.id.pullToRefreshView);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        stepsValueText = findViewById(R.id.circle_steps_value);
        distanceValueText = findViewById(R.id.circle_distance_value);
        walkingTimeValueText = findViewById(R.id.walking_time_value);
        caloriesValueText = findViewById(R.id.sport_calories_value);
        distanceUnitText = findViewById(R.id.circle_distance_unit);
        mConfig = new Config(this);
        initTexts();  
    }
    
    /**
     * Fills the screen from Config before any packet arrives. Config keeps distances in tenths, so
     * a stored 35 shows as 3.5.
     */
    private void initTexts() {
        steps = mConfig.getCurrentSteps();
        disKm = Tools.getDoubleFromFloat(mConfig.getCurrentDisKm()) / 10;
        disMiles = Tools.getDoubleFromFloat(mConfig.getCurrentDisMile()) / 10;
        kcal = Tools.getDoubleFromFloat(mConfig.getCurrentKcal());
        runHours = mConfig.getRuntimeHour();
        runMins = mConfig.getRuntimeMin();
        stepsValueText.setText(Long.toString(steps));
        // Any measure value other than "metric", ignoring case, shows miles.
        if (mConfig.getMeasureValue().equalsIgnoreCase("metric")) {
            distanceUnitText.setText(R.string.km);
            distanceValueText.setText(Double.toString(disKm));
        } else {
            distanceUnitText.setText(R.string.mile);
            distanceValueText.setText(Double.toString(disMiles));
        }
        caloriesValueText.setText(Double.toString(kcal));
        // Walking time is shown in minutes; for example, 1 hour 25 minutes shows as 85.
        walkingTimeValueText.setText(Integer.toString(runHours * 60 + runMins));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 这里把 ServiceCallBack 解除注册
         */
        if (fit_service != null)
            fit_service.UnRegisterServiceCallBack(this);
        service_wapper.unbindManagerService();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.act_back:
            finish();
            break;
        // Opens the sports detail screen and does nothing else here.
        case R.id.walkingBtn:
            System.out.println("***** walkingBtn clicked ******");
            startActivity(new Intent(this,SportsDetailActivity.class));
            break;
        }
    }

    /**
     * When disconnected, the header is closed at once with cached values. The request and the
     * 5-second fallback still go out, and the fallback redraws the view and ends the header if no
     * data comes back. With no bound service the header closes with cached values and nothing
     * is sent.
     */
    @Override
    public void beginToRefresh(PullToRefreshView view) {
        if (fit_service == null) {
            todayDataRefreshed();
            return;
        }
        if (!fit_service.isDeviceConnected()) {
            todayDataRefreshed();
        }
        getCurrentDataForView();
        // catch the refreshed screen, if not updated. return to the default screen
        mHandler.sendEmptyMessageDelayed(MSG_SPORT_TODAY_DATA_REFRESHED, 5000);// 5 seconds
    }
    
    /**
     * Only sends the request; the data comes back later through onceDataReceived.
     */
    private void getCurrentDataForView() {
        /**
         * 获取当天总运动数据
         */
        fit_service.refreshToGetTodaySportData();     
    }
    
    /**
     * Packet layout: byte 0 is not read; 1–3 steps, 4–5 km and 6–7 miles in tenths, 8–10 kcal,
     * 11 hours, 12 minutes, so at least 13 bytes are needed. Config keeps the distances in
     * tenths. The pending fallback is removed first so the view refreshes once.
     */
    @Override
    public void onceDataReceived(byte[] datas) {
        mHandler.removeMessages(MSG_SPORT_TODAY_DATA_REFRESHED);
        System.out.println("^^^^^^ onceDataReceived in WalkingActivity ^^^^^^" + "data is ^^^:" + Arrays.toString(datas));
        // setting the steps through data[1], data[2], data[3]
        byte[] bSteps = new byte[] { datas[1], datas[2], datas[3] };
        steps = Tools.get3CharToLong(bSteps);
        System.out.println("^^^^^ steps is ^^^^^:" + steps);
        // Dividing by 10.0 keeps the fraction, so raw 35 gives 3.5 km. The value is multiplied
        // back by 10 before saving, so Config stays in tenths.
        disKm = Tools.get2CharToIntFromBytes(datas, 4) / 10.0;
        System.out.println("^^^^^disKm is ^^^^:" + disKm);
        disMiles = Tools.get2CharToIntFromBytes(datas, 6) / 10.0;
        System.out.println("^^^^^ disMiles is ^^^^^"+disMiles);
        kcal = Tools.getKcal3CharToDoubleWith1PointFromBytes(datas, 8, 10);
        // Masking with 0xff reads the byte as unsigned, so 200 stays 200 instead of becoming -56.
        runHours = datas[11] & 0xff;
        runMins = datas[12] & 0xff;
        mConfig.setCurrentSteps(steps);
        mConfig.setCurrentDistKm(disKm * 10);
        mConfig.setCurrentDistMile(disMiles * 10);
        mConfig.setCurrentKcal(kcal);
        mConfig.setRuntimeHour(runHours);
        mConfig.setRuntimeMin(runMins);
        
        // History is requested only while Config reports that it has not yet been refreshed today.
        if(!mConfig.getIsSportHistoryDataRefreshedToday()){
            /**
             * 获取历史运动数据
             */
            fit_service.requestToRefreshHistorySportData();
        }
        // The redraw goes through the handler here as well, so the view updates on the main thread
        // and the header closes.
        mHandler.obtainMessage(MSG_SPORT_TODAY_DATA_REFRESHED).sendToTarget();
    }

    /**
     * Redraws from the fields, not from Config, then closes the pull header. The distance unit
     * label set in initTexts is left unchanged.
     */
    private void todayDataRefreshed() {
        System.out.println("^^^^^ MSG_REFRESH_TODAY_SPORT_DATA ^^^^^");
        stepsValueText.setText(Long.toString(steps));
        System.out.println("^^^^^ LongToString steps is ^^:"+steps + "^^^^ stepsValueText text is ^^^:" + stepsValueText.getText());
        // match the distance value to the unit shown
        if (mConfig.getMeasureValue().equalsIgnoreCase("metric")) {
            distanceValueText.setText(Double.toString(disKm));
        } else {
            distanceValueText.setText(Double.toString(disMiles));
        }
        walkingTimeValueText.setText(Integer.toString(runHours * 60 + runMins));
        caloriesValueText.setText(Double.toString(kcal));
        mPullToRefreshView.headerRefreshCompleted();
    }
    
    @Override
    public void onDeviceFound(BluetoothDevice arg0, int arg1) {
        
    }
    @Override
    public void onDeviceStatusChanged(boolean arg0) {
        
    }
    
    /**
     * On connect it registers this activity to receive packets but does not start a refresh; the
     * first data arrives only after a pull.
     */
    private class FitService extends FitServiceBindWrapper {
        @Override
        public void serviceConnected(FitManagerService fitService) {
            System.out.println("^^^^^^ WalkingActivity connected service ^^^^^^");
            fit_service = fitService;
            System.out.println("^^^^^^^ fit_service in WalkingActivity is ^^^^^:"+String.valueOf(fit_service));
            fit_service.registerServiceCallBack(WalkingActivity.this);
        }
        @Override
        public void serviceDisconnected() {
            // After this, a pull redraws the cached values and sends nothing.
            fit_service = null;
        }
    }
}
