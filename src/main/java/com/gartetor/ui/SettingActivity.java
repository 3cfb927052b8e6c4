/*
 * Settings screen that binds to the fitness manager service and lists setting rows built from
 * string resources. Each choice is saved to local Config storage and is also sent to the device
 * when the service is bound. The service reference fit_service stays null until
 * FitService.serviceConnected runs, so most device calls check it first. Connection changes and
 * battery reports arrive through mCb and are handed to mHandler, which updates the list's enabled
 * state and the battery bar on the activity's thread. The sliders save their values while dragging
 * and send them to the device only when the touch ends.
 */
package com.gartetor.ui;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.app.TitleActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.bluetooth.util;
import com.gartetor.permissiongen.PermissionFail;
import com.gartetor.permissiongen.PermissionGen;
import com.gartetor.permissiongen.PermissionSuccess;
import com.gartetor.ui2.ScanActivity;
import com.gartetor.view.ConfirmDialog;
import com.gartetor.view.EventDialog;
import com.gartetor.view.RangeSeekBar;
import com.lannevel.pripheral.AnywayEventWatch;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingActivity extends TitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Binding helper created in onCreate and unbound in onDestroy; its callbacks set and clear
     * fit_service.
     */
    private FitService service_wapper;
    /**
     * Null until the service is bound and again after it disconnects, so it is checked before
     * device calls.
     */
    private FitManagerService fit_service = null;
    private ListView lv;
    private SettingAdapter mAdapter;
    /**
     * Rows in the order given by the setting_items string; onItemClick looks up the clicked
     * position in this list.
     */
    private ArrayList<SettingInfo> mSettings = new ArrayList<SettingInfo>();
    private Config mConfig;
    private CheckBox antilost, anshengdian;
    /**
     * Local copies of the two disconnect options, loaded from Config in onCreate and updated on
     * each checkbox click.
     */
    private boolean mNeedAlarm, mNeedshendian;
    private ProgressBar progress;
    private RangeSeekBar light_bar;
    private RangeSeekBar grayscale_bar;
    private static final int MSG_CONNECTION_CHANGE = 1;
    private static final int MSG_ELECTRICITY_CHANGE = 2;

    /**
     * Moves work from the service callbacks onto the thread that created the activity, where views
     * may be changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_CONNECTION_CHANGE:
                    setOptStatus();
                    break;
                case MSG_ELECTRICITY_CHANGE:
                    // Level from onceDataReceived is capped at 4 so the bar tops out at 100: a
                    // level of 3 gives 75, and 6 is cut to 4 and gives 100.
                    int level = (int) msg.obj;
                    if (level > 4)
                        level = 4;
                    Log.i("elect", "电量" + level);
                    mConfig.saveelectricity(level);
                    progress.setProgress(level*25);
                    break;
            }
        }
    };

    /**
     * Calls setElectric on the bound service and passes the connection state to the adapter, which
     * uses it for the scan row's enabled state and the first row's color. It does nothing while
     * fit_service is null, which is why serviceConnected calls it again.
     */
    private void setOptStatus() {
        if (fit_service == null)
            return;
        Log.i("www","resume not null");
        fit_service.setElectric();
        mAdapter.setConnectionStatus(fit_service.isDeviceConnected());
    }
   

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);
        setTitle(R.string.setting_activity_title, this);

        // fit_service is set only when serviceConnected runs, so every listener wired below must
        // cope with it still being null.
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);
       

        mConfig = new Config(this);
        mNeedAlarm = mConfig.getAlarmWhenDisconnect();
        mNeedshendian = mConfig.getShenWhenDisconnect();

        // Must run before the adapter is filled, because addAll adds only the entries present in
        // mSettings at that moment.
        buildSettingArray();
        lv = findViewById(R.id.list);
        mAdapter = new SettingAdapter(this);
        mAdapter.addAll(mSettings);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);

        antilost = findViewById(R.id.set_anti_lost);
        antilost.setChecked(mNeedAlarm);
        antilost.setOnClickListener(this);

        anshengdian = findViewById(R.id.set_anti_lost_sh);
        anshengdian.setChecked(mNeedshendian);
        anshengdian.setOnClickListener(this);


        progress = findViewById(R.id.progressbar);
        Log.i("elect", "电量" + mConfig.getelectricity());
        // Shows the last stored battery level until a new report arrives; each level step is 25
        // percent of the bar.
        progress.setProgress(mConfig.getelectricity() * 25);

        grayscale_bar = findViewById(R.id.seekbar_grayscale);
        grayscale_bar.setValue(mConfig.getgray());
        grayscale_bar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Stored on every move; the device gets the value only when the touch ends.
                mConfig.savegray((int)leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // The stored gray value goes through integer division by 10 before sending, so 57
                // is sent as 5.
                if (fit_service != null)
                    fit_service.setGray(mConfig.getgray()/10);
            }
        });

        light_bar = findViewById(R.id.seekbar_light);
        light_bar.setValue(mConfig.getLight());
        light_bar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // clamp the stored brightness to 10..79
                int value = leftValue > 10 ? (int) leftValue : 10;
                value = value > 79 ? 79 : value;
                mConfig.saveLight(value);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // The stored brightness is scaled by 100/31.25 (that is, 3.2) and truncated. For
                // stored values 10..79 this sends 32..252; for example, 50 is sent as 160.
                if (fit_service != null)
                    fit_service.setLight((int)(mConfig.getLight() * 100 / 31.25));
            }
        });
    }

    /**
     * Linear search that returns the index of the first exact match, or -1 when the target is
     * absent.
     */
    private int findString(String target, String[] strs) {
        for (int i = 0; i < strs.length; i++) {
            if (target.equals(strs[i]))
                return i;
        }
        return -1;
    }

    /**
     * Rebuilds mSettings from the colon-separated setting_items string. Each tag is looked up in
     * setting_tag, and its detail text is taken from the same index in settings, so those two
     * arrays must line up. A tag that is not found is skipped: with items "scan:sos:clear" and no
     * "sos" tag, only scan and clear are listed.
     */
    private void buildSettingArray() {
        String[] setting_details = getResources().getStringArray(R.array.settings);
        String[] setting_tags = getResources().getStringArray(R.array.setting_tag);
        String[] setting_items = getString(R.string.setting_items).split(":");
        mSettings.clear();
        for (String item: setting_items) {
            int index = findString(item, setting_tags);
            if (index >= 0) {
                SettingInfo setting = new SettingInfo(item, setting_details[index]);
                mSettings.add(setting);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the battery request and connection state each time the screen returns, once
        // the service is bound.
        setOptStatus();
        Log.i("www","resume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is unregistered before unbinding so the service stops posting to this
        // activity's handler.
        if (fit_service != null)
            fit_service.UnRegisterServiceCallBack(mCb);
        service_wapper.unbindManagerService();
    }


    /**
     * Pops up an editor over the list, filled in with the stored SOS value. OK saves the entered
     * text to Config only; nothing is sent to the device here.
     */
    private void sosEdit() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showPopupWindow(lv);
        EditText ed_view = dialog.getEdView();
        ed_view.setText(mConfig.getSOS());
        dialog.setclickLisenter(new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void okdata(String SOS) {
                mConfig.saveSOS(SOS);
                dialog.dismiss();
            }

            @Override
            public void notdata() {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Back and select both close the screen. Each checkbox saves its new state locally and,
        // when the service is bound, sends it to the device, so the setting is kept even while
        // unbound.
        switch (v.getId()) {
            case R.id.act_back:
            case R.id.act_select:
                finish();
                return;
            case R.id.set_anti_lost:
                mNeedAlarm = antilost.isChecked();
                mConfig.setAlarmWhenDisconnect(mNeedAlarm);
                if (fit_service != null)
                    fit_service.setAlarmWhenDisconnect(mNeedAlarm);
                return;
            case R.id.set_anti_lost_sh:
                mNeedshendian = anshengdian.isChecked();
                mConfig.setShenWhenDisconnect(mNeedshendian);
                if (fit_service != null)
                    fit_service.setShenWhenDisconnect(mNeedshendian);
                return;
            default:
                break;
        }
    }

    /**
     * Matched by request code to the scan permission request in onItemClick; once the permissions
     * are granted it opens the scanning screen.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_SCAN)
    public void scanPermisionSuccess() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
    }

    /**
     * A refusal leaves the user on this screen with no message.
     */
    @PermissionFail(requestCode = util.PERMISSION_REQUEST_SCAN)
    private void scanPermisionFail() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are dispatched by tag, not by position, so reordering setting_items does not change
        // what each row opens.
        String tag = mSettings.get(position).tag;
        if (tag.equals("scan")) {


            // The scan screen opens only through scanPermisionSuccess after location and Bluetooth
            // permissions are granted; the adapter disables this row while a device is connected.
            PermissionGen.with(SettingActivity.this)
                    .addRequestCode(util.PERMISSION_REQUEST_SCAN)
                    .permissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.BLUETOOTH)
                    .request();
        }else if (tag.equals("call")) {
            Intent intent = new Intent(this, PhoneSettingActivity.class);
            startActivity(intent);
        } else if (tag.equals("params")) {
            Intent intent = new Intent(this, ParamsSettingActivity.class);
            startActivity(intent);
        } else if (tag.equals("mail")) {
            Intent intent = new Intent(this, MailSettingActivity.class);
            startActivity(intent);
        } else if(tag.equals("im")) {
            Intent intent = new Intent(this, ChatSettingActivity.class);
            startActivity(intent);
        } else if(tag.equals("alarm")) {
            Intent intent = new Intent(this, AlarmClockActivity.class);
            startActivity(intent);
        } else if(tag.equals("event")) {
            Intent intent = new Intent(this, PlanActivity.class);
            startActivity(intent);
        } else if(tag.equals("sos")) {
            sosEdit();
        } else if(tag.equals("clear")) {
            // Clearing needs the service to disconnect the device, so the row does nothing while
            // it is unbound.
            if (fit_service == null)
                return;
            clearConnect();
        }
    }

    /**
     * Asks for confirmation first. On OK it disconnects the device, clears stored preferences,
     * marks first run, sets the param activity value to 1, and then closes this screen. Cancel
     * only closes the dialog.
     */
    private void clearConnect() {
        EventDialog cleardialog = new EventDialog(this,getString(R.string.clear_summary_subtitle));
        cleardialog.showPopupWindow(lv);
        cleardialog.setclickLisenter(new EventDialog.ClickListenerInterface() {
            @Override
            public void okdata() {
                fit_service.disconnectDevice(true);
                mConfig.clearPreference(SettingActivity.this);
                mConfig.setFirstRun();
                mConfig.setParamActivity(1);
                cleardialog.dismiss();
                System.out.println("^^^^^^^\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04e3\ufffdfit_service \ufffd\ufffdBle\ufffd\u03ff\ufffddisconnectDevice,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0435\ufffd\ufffd\ufffd\ufffd\ufffd ^^^^^^");
                finish();
            }

            @Override
            public void notdata() {
                    cleardialog.dismiss();
            }
        });

    }
    /**
     * One list row: tag picks the action in onItemClick and the enabled state in the adapter, and
     * detail is the text shown.
     */
    private class SettingInfo {
        public String tag;
        public String title;
        public String detail;

        public SettingInfo(String tag, String detail) {
            this.tag = tag;
            this.detail = detail;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Registered in serviceConnected; it touches no views itself and forwards each event to
     * mHandler.
     */
    private FitManagerService.ServiceCallBack mCb = new FitManagerService.ServiceCallBack(){
		@Override
		public void onDeviceStatusChanged(boolean connected) {
		    mHandler.sendEmptyMessage(MSG_CONNECTION_CHANGE);
		}
		
		@Override
		public void onDeviceFound(BluetoothDevice device, int rssi) {
			
		}
		
		@Override
		public void onceDataReceived(byte[] ch) {
            Log.i("DataReceived", Arrays.toString(ch));
            // 28: battery level report
		    if ((ch[0] & 0xff) == AnywayEventWatch.ELECTRICITY) {
                // The second byte is read as unsigned, so 0xFF gives 255, which the handler then
                // caps at 4.
                int level = ch[1] & 0xff;

                Message msg = mHandler.obtainMessage(MSG_ELECTRICITY_CHANGE, level);
                msg.sendToTarget();

            }

		}
	};


    private class SettingAdapter extends ArrayAdapter<SettingInfo> {
        private boolean mConnected = false;

        public SettingAdapter(Context context) {
            super(context, R.layout.setting_item, R.id.title);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so a recolored first row never
            // passes its color on to other positions.
            View source = getLayoutInflater().inflate(R.layout.setting_item, null);
            SettingInfo setting = getItem(position);
            TextView detail = source.findViewById(R.id.detail);
            ImageView title = source.findViewById(R.id.title);
            detail.setText(setting.detail);
            // Only the first row is recolored while connected; that is the scan row only if scan
            // comes first in setting_items.
            if (position == 0 && mConnected) {
                detail.setTextColor(getResources().getColor(R.color.ui2_txt_bg_color));
            }

            return source;
        }

        /**
         * Returning false makes the list ignore clicks on that row; only the scan row depends on
         * the connection state.
         */
        @Override
        public boolean isEnabled(int position) {
            return checkEnabled(getItem(position).tag);
        }

        private boolean checkEnabled(String tag) {
            if (tag.equals("scan")) {
                return !mConnected;
            } else {
                return true;
            }
        }

        /**
         * Called from setOptStatus; notifyDataSetChanged redraws the rows so their color and
         * enabled state follow the new value.
         */
        public void setConnectionStatus(boolean connected) {
            mConnected = connected;
            notifyDataSetChanged();
        }
    }

    /**
     * On connect it stores the service, refreshes the status and registers mCb; on disconnect it
     * only clears the reference.
     */
    private class FitService extends FitServiceBindWrapper {
        @Override
        public void serviceConnected(FitManagerService service) {
            fit_service = service;
            setOptStatus();
            fit_service.registerServiceCallBack(mCb);
        }

        @Override
        public void serviceDisconnected() {
            fit_service = null;
        }
    }
}
