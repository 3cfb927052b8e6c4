/*
 * Sleep summary screen that shows the stored sleep time, held in minutes and shown as hours and
 * minutes, and the sleep level, and refreshes them from the device on a pull-down. A pull asks the
 * bound service for today's sleep data and schedules MSG_SLEEP_DATA_REFRESHED five seconds later
 * as a timeout. If onceDataReceived gets a sleep record first, it cancels that timeout, stores the
 * new values in Config and posts the message at once, so the header closes either way. The
 * activity is itself the service callback, registered when the service binds and unregistered in
 * onDestroy.
 */
package com.gartetor.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.view.PullToRefreshView;
import com.lannevel.pripheral.AnywayEventWatch;

public class SleepActivity extends TitleActivity implements PullToRefreshView.OnHeaderRefreshListener ,FitManagerService.ServiceCallBack, View.OnClickListener {
    private FitService service_wapper;
    private FitManagerService fit_service = null;
    private PullToRefreshView mPullToRefreshView;

    private Config mConfig;

    private TextView sleepHoursText;
    private TextView sleepMinsText;
    private TextView sleepLevelValue;
    private RatingBar sleepLevelBar;

    /**
     * Values shown on screen: set from Config at start and overwritten by each sleep record.
     */
    private int sleep_hours, sleep_mins, sleep_level;
    private static final int MSG_SLEEP_DATA_REFRESHED = 0;
    /**
     * The timeout path and the data-arrival path both end here, so the screen update and header
     * closing run on the thread that created the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case MSG_SLEEP_DATA_REFRESHED:
                    todayDataRefreshed();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        setTitle(R.string.the_slogan,this);

        service_wapper = new FitService();
        service_wapper.bindManagerService(this);

        findViewById(R.id.sleepBtn).setOnClickListener(this);
        mPullToRefreshView = findViewById(R.id.pullToRefreshView_sleep);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        sleepHoursText = findViewById(R.id.circle_sleep_value_h);
        sleepMinsText = findViewById(R.id.circle_sleep_value_min);
        sleepLevelValue = findViewById(R.id.sleep_level_value);
        sleepLevelBar = findViewById(R.id.sleep_level_bar);

        mConfig = new Config(this);
        initTexts();
    }



    private void initTexts() {
        // The stored time is a total in minutes: 135 gives 2 hours and 15 minutes.
        sleep_hours = mConfig.getSleepTime() / 60;
        sleep_mins = mConfig.getSleepTime() % 60;
        sleep_level = mConfig.getSleepLevel();
        sleepHoursText.setText(Integer.toString(sleep_hours));
        sleepMinsText.setText(Integer.toString(sleep_mins));
        sleepLevelValue.setText(Integer.toString(sleep_level));
        sleepLevelBar.setProgress(sleep_level);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.sleepBtn:
                Intent intent = new Intent(this, SleepDetailActivity.class);
                startActivity(intent);
                break;

            case R.id.act_back:
                finish();
        }
    }



    /**
     * When no device is connected, the stored values are shown and the header closes at once. A
     * request is still sent. With no bound service the header closes and nothing is sent.
     */
    @Override
    public void beginToRefresh(PullToRefreshView view) {
        if (fit_service == null) {
            todayDataRefreshed();
            return;
        }
        if (!fit_service.isDeviceConnected()){
            todayDataRefreshed();
        }
        getCurrentSleepDataForView();
        // Timeout: if no sleep record arrives within 5 seconds, the header closes showing the
        // values already held.
        mHandler.sendEmptyMessageDelayed(MSG_SLEEP_DATA_REFRESHED, 5000);
    }

    private void getCurrentSleepDataForView() {
        fit_service.refreshToGetTodaySleepData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("^^^^^^^ onDestroy of SleepActivity ^^^^^^");
        // Unregistered before unbinding so no more records reach this finishing activity.
        if (fit_service != null)
            fit_service.UnRegisterServiceCallBack(this);
        service_wapper.unbindManagerService();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        // Do nothing
    }

    @Override
    public void onDeviceStatusChanged(boolean connected) {
        // Do nothing
    }

    @Override
    public void onceDataReceived(byte[] ch) {
        System.out.println("^^^^^^ onceDataReceived in SleepActivity"+ "^^^^^^" + "data is ^^^^:" + ch);
        // 21: today's sleep data
        if (ch[0] == AnywayEventWatch.EVT_TODAY_SLEEP_DATA_RECEIVED) {
            // Cancels the pending timeout so the header is closed once, by the message posted
            // below.
            mHandler.removeMessages(MSG_SLEEP_DATA_REFRESHED);
            // The level is the raw signed byte, stored and shown as is.
            sleep_level = ch[1];
            // The next two bytes form an unsigned big-endian count of minutes: 0x01 0x2C gives
            // 300, shown as 5 hours 0 minutes.
            int sleep_time_temp = ((int)ch[2] & 0x00ff) << 8 | ((int)ch[3] & 0x00ff);
            sleep_hours = sleep_time_temp / 60;
            sleep_mins = sleep_time_temp % 60;
            mConfig.setSleepLevel((byte)sleep_level);
            mConfig.setSleepTime(sleep_time_temp);
            //尝试获取历史睡眠数据
            if (!mConfig.getIsSleepHistoryDataRefreshedToday()) {
                // Skipped when Config reports the history as already refreshed today; this code
                // does not set that flag itself.
                fit_service.requestToRefreshHistorySleepData();
            }
            Message msg = mHandler.obtainMessage(MSG_SLEEP_DATA_REFRESHED);
            msg.sendToTarget();
        }
    }

    /**
     * Shared by the timeout, no-device and data-arrival paths; shows the values held in the fields
     * and closes the pull header.
     */
    private void todayDataRefreshed() {
        sleepHoursText.setText(Integer.toString(sleep_hours));
        sleepMinsText.setText(Integer.toString(sleep_mins));
        sleepLevelValue.setText(Integer.toString(sleep_level));
        sleepLevelBar.setProgress(sleep_level);
        mPullToRefreshView.headerRefreshCompleted();
    }
    /**
     * Keeps fit_service in step with the binding and registers the activity for device callbacks
     * once bound.
     */
    private class FitService extends FitServiceBindWrapper {
        @Override
        public void serviceConnected(FitManagerService service) {
            fit_service = service;
            System.out.println("^^^^^^^ SleepActivity connect service ,service is ^^^^:"+String.valueOf(fit_service));
            fit_service.registerServiceCallBack(SleepActivity.this);
        }
        @Override
        public void serviceDisconnected() {
            fit_service = null;
        }
    }


}
