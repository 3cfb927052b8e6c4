/*
 * Lets the user pick a home time zone and a daylight flag, send the phone's time shifted into that
 * zone to a connected band, and run a zero alignment of the hands. It binds to FitManagerService
 * through the inner wrapper, and the sync and alignment clicks do nothing until serviceConnected
 * stores fit_service. The zone index and daylight flag start from Config and can be changed
 * through TimeZoneActivity or the switch. They are written back to Config only after a zone sync
 * is accepted. Service status callbacks and the alignment dialog's 30-second countdown both run
 * through mHandler on the main thread.
 */
package com.gartetor.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;

import java.util.Calendar;

public class TimeSettingActivity extends TitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        FitManagerService.ServiceCallBack  {

    /**
     * Asks the handler to read the connection state from the service again and then enable or
     * disable the sync views.
     */
    private static final int MSG_STATUS_CHANGE = 0;
    /**
     * Ticks the alignment dialog's countdown once per second.
     */
    private static final int MSG_DISMISS_ZERO = 1;
    /**
     * Hours per zone step used when shifting the clock; with 1, each index step moves the synced
     * time by one hour.
     */
    private static final int ZONE_TIME_Y = 1;
    private View zoneSysView;
    private View timesynView;
    private View zonePickView;
    private View dayView;
    private View zeroView;
    private TextView zoneTxt;
    private ImageView zoneImg;
    private ImageView timeImg;
    private ImageView daySwitch;
    private Animation operatingAnim;
    private TextView timerTxt;
    private FitManagerService fit_service = null;
    private boolean isDeviceConnected = false;
    /**
     * Daylight flag, 0 or 1. The switch flips it, and it is added as whole hours to the synced
     * time.
     */
    int day_light = 0;
    /**
     * Index shared by the citys, citys_short and day_light arrays; the sync treats index minus 11
     * as the zone's hour offset.
     */
    int picked_zone = 0;
    private AlertDialog dialog;
    private Config mConfig;
    private FitService service_wapper;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_STATUS_CHANGE:
                // Takes the state from the service rather than from msg.arg1, so the views follow
                // whatever the service reports when the message runs.
                isDeviceConnected = fit_service.isDeviceConnected();
                setViewClickable(isDeviceConnected);
                break;
            case MSG_DISMISS_ZERO:
                // left_time starts at 30 and drops by one on each tick, so the dialog closes after
                // about 30 seconds unless cancel or OK removes the pending tick first.
                left_time--;
                if (left_time<=0) {
                    zeroDialog.dismiss();
                }else {
                    mHandler.sendEmptyMessageDelayed(MSG_DISMISS_ZERO, 1000);
                }
                break;

            default:
                break;
            }
        }
    };
    /**
     * Alignment dialog. It is rebuilt on each alignment click and closed by cancel, OK or the
     * countdown.
     */
    private AlertDialog zeroDialog;
    private int left_time = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_setting);
        setTitle(R.string.zero_alignment_activity_title, this);
        zeroView = findViewById(R.id.zero_alignment);
        timesynView = findViewById(R.id.time_syn);
        zoneSysView = findViewById(R.id.zone_syn);
        zonePickView = findViewById(R.id.zone_pick);
        dayView = findViewById(R.id.daylight_view);
        timeImg = findViewById(R.id.time_img);
        zoneImg = findViewById(R.id.zone_img);
        zeroView.setOnClickListener(this);
        // The layout may not contain timesynView or zoneSysView, so both are null-checked here and
        // in setViewClickable.
        if (timesynView != null) {
            timesynView.setOnClickListener(this);
        }
        if (zoneSysView != null) {
            zoneSysView.setOnClickListener(this);
        }
        zonePickView.setOnClickListener(this);
        // Binding starts here; fit_service stays null until the wrapper's serviceConnected runs.
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);
        mConfig = new Config(this);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tongbu);
        operatingAnim.setInterpolator(new LinearInterpolator());

        zoneTxt = findViewById(R.id.set_zone);

        daySwitch = findViewById(R.id.daylight_switch);
        daySwitch.setOnClickListener(this);
        // Restores the saved zone and daylight flag. The saved index must lie within the citys
        // array, or the lookup throws.
        picked_zone = mConfig.getZone();
        zoneTxt.setText(getResources().getStringArray(R.array.citys)[picked_zone]);
        day_light = mConfig.getDayLight();
        setSwitch(day_light);
    }

    /**
     * Turns the sync views and the daylight row on or off together, following the device
     * connection state.
     */
    private void setViewClickable(boolean clickable) {
        if (timesynView != null) {
            timesynView.setClickable(clickable);
        } if (zoneSysView != null) {
            zoneSysView.setClickable(clickable);
        }
        dayView.setClickable(clickable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the handler cannot touch the dialog after the
        // activity is gone. The callback is unregistered before the service is unbound.
        mHandler.removeMessages(MSG_DISMISS_ZERO);
        if (fit_service != null)
            fit_service.UnRegisterServiceCallBack(this);
        service_wapper.unbindManagerService();
    }

    /**
     * Only the value 1 shows the checked image; any other value shows unchecked.
     */
    private void setSwitch(int day_light2) {
        if (day_light2==1) {
            daySwitch.setImageResource(R.drawable.ui2_check_on);
        }else {
            daySwitch.setImageResource(R.drawable.ui2_check_off);
        }
    }

    /**
     * Builds and shows a new alignment dialog on every call, and replaces timerTxt and zeroDialog
     * with the new dialog's views.
     */
    private void showZeroView() {
        final View view = LayoutInflater.from(this).inflate(R.layout.zero_alignment, null);
        final EditText hourTxt = view.findViewById(R.id.hour);
        final EditText minuteTxt = view.findViewById(R.id.minute);
        final EditText secondTxt = view.findViewById(R.id.second);
        timerTxt = view.findViewById(R.id.timer);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);

        zeroDialog = builder.create();
        zeroDialog.show();

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mHandler.removeMessages(MSG_DISMISS_ZERO);
                zeroDialog.dismiss();
            }
        });

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int hour = 0;
                int minute = 0;
                int second = 0;
                // A field that is empty or not a number falls back to 0; for example, a blank
                // minute field sends minute 0.
                try {
                    String hourString = hourTxt.getText().toString();
                    hour = Integer.parseInt(hourString);
                } catch (Exception e) {
                }
                try {
                    String minuteString = minuteTxt.getText().toString();
                    minute = Integer.parseInt(minuteString);
                } catch (Exception e) {
                }
                try {
                    String secondString = secondTxt.getText().toString();
                    second = Integer.parseInt(secondString);
                } catch (Exception e) {
                }

                Log.v("www", "activity start send");
                // The values are sent only if the service is still bound. The dialog closes and
                // the countdown stops in either case.
                if (fit_service != null) {
                    fit_service.setZeroAlignment(hour,minute,second);
                }
                mHandler.removeMessages(MSG_DISMISS_ZERO);
                zeroDialog.dismiss();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.zone_pick:
             Intent it=new Intent();
             it.setClass(this, TimeZoneActivity.class);
             startActivityForResult(it,1);
            break;
        // Sync needs both a bound service and a connected device; otherwise the click returns
        // without sending anything.
        case R.id.zone_syn:
            if (fit_service != null && isDeviceConnected) {
                Calendar calendar = Calendar.getInstance();
                int row = 11;
                // Integer division drops partial hours, so UTC+5:30 counts as 5 and UTC-3:30
                // counts as -3.
                long rawOffset = calendar.getTimeZone().getRawOffset();
                int offsetHours = (int) (rawOffset / (60 * 60 * 1000));
                int temp = row + offsetHours;
                // Example: a phone at UTC+8 gives temp 19, and picking index 14 gives offset -5,
                // so with day_light 1 the hour moves by -4. Calendar is lenient by default, so an
                // hour below 0 or above 23 rolls into the neighbouring day.
                int offset = picked_zone - temp;
                calendar.set(Calendar.HOUR_OF_DAY,
                        calendar.get(Calendar.HOUR_OF_DAY) + offset *ZONE_TIME_Y + day_light);
                // Sends the shifted time, the zone offset picked_zone - 11 (3 for index 14), the
                // daylight flag, and the short city name for that index.
                boolean zoneSy = fit_service.setTimeZoneSys(calendar, picked_zone
                        - row, day_light,
                        getResources().getStringArray(R.array.citys_short)[picked_zone]);

                // The icons spin and the choice is saved to Config only when the service reports
                // that the sync was accepted.
                if (zoneSy) {
                    if (zoneImg != null) {
                        zoneImg.startAnimation(operatingAnim);
                    }
                    if (timeImg != null) {
                        timeImg.startAnimation(operatingAnim);
                    }
                    mConfig.saveDayLight(day_light);
                    mConfig.saveZone(picked_zone);
                }
            }else {
                return;
            }
            break;
        case R.id.daylight_switch:
            // Flips between 0 and 1. Nothing is saved until a zone sync succeeds.
            day_light = 1-day_light; 
            setSwitch(day_light);
            break;
        case R.id.zero_alignment:
            // Order: start alignment on the device, clear any old tick, show the dialog, reset the
            // counter to 30, then schedule the first tick. With no bound service the click does
            // nothing.
            if (fit_service == null) {
                break;
            }
            fit_service.startZeroAlignment();
            mHandler.removeMessages(MSG_DISMISS_ZERO);
            showZeroView();
            left_time = 30;
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_ZERO, 1000);
            break;
        // Both title bar buttons close the screen without saving.
        case R.id.act_back:
            finish();
            break;
        case R.id.act_select:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        picked_zone = position;
        day_light = getResources().getIntArray(R.array.day_light)[position];
        zoneTxt.setText(getResources().getStringArray(R.array.citys)[position]);
        setSwitch(day_light);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {

    }

    /**
     * Passes the change to mHandler so the views are updated on the main thread. The handler then
     * asks the service again rather than using the flag.
     */
    @Override
    public void onDeviceStatusChanged(boolean arg0) {
        // MSG_STATUS_CHANGE
        mHandler.obtainMessage(MSG_STATUS_CHANGE, arg0 ? 1 : 0, 0).sendToTarget();
    }

    @Override
    public void onceDataReceived(byte[] datas) {

    }

    /**
     * Holds the bound service. On connect it registers this activity for status callbacks and sets
     * view clickability right away.
     */
    private class FitService extends FitServiceBindWrapper {

        @Override
        public void serviceConnected(FitManagerService fitService) {
            fit_service = fitService;
            fit_service.registerServiceCallBack(TimeSettingActivity.this);
            isDeviceConnected = fit_service.isDeviceConnected();
            setViewClickable(isDeviceConnected);
        }

        @Override
        public void serviceDisconnected() {
            // From here on, the sync and alignment clicks do nothing until the service binds
            // again.
            fit_service = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Reads the zone index that TimeZoneActivity returns as a decimal string under
            // "result". It then resets daylight to that zone's default and redraws.
            picked_zone=Integer.valueOf(data.getStringExtra("result"));        
            day_light = getResources().getIntArray(R.array.day_light)[picked_zone];   
            zoneTxt.setText(getResources().getStringArray(R.array.citys)[picked_zone]);        
            setSwitch(day_light);
    }

}
