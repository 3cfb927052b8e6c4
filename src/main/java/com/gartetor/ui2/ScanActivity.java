/*
 * Scans for Bluetooth LE devices through a bound FitManagerService, lists them in a dialog,
 * connects to the one tapped and then opens MainActivity. onCreate binds the service through the
 * FitService wrapper, and scanning starts from its serviceConnected callback, which is also where
 * fit_service gets set. Service callbacks become messages on mHandler, which merges found devices
 * by address into listData, shows the list dialog on the first device and reacts to connection
 * results. Each scan also queues a 30-second stop message that stopScan cancels. A timeout with no
 * devices, or a failed connection, offers retry or exit.
 */
package com.gartetor.ui2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class ScanActivity extends Activity implements FitManagerService.ServiceCallBack{
    /**
     * Null until FitService.serviceConnected runs, and reset to null on serviceDisconnected;
     * stopScan and onDestroy check for null, while startScan and the list tap call it directly.
     */
    private FitManagerService fit_service = null;
    private ListView list;
    private BLEAdapter listAdapter;
    private AlertDialog listDialog = null;
    /**
     * Always 0 here; onCreate hands it to Config.setParamActivity before binding the service.
     */
    private int actconn;
    /**
     * One entry per device address, shared by reference with listAdapter; found-again devices only
     * get their rssi refreshed in place.
     */
    private ArrayList<BleDevice> listData = new ArrayList<BleDevice>();
    /**
     * Reused by onBackPressed as the MainActivity intent.
     */
    private Intent intent;

    private FitService service_wapper;// binds the fit manager service
    /**
     * Message codes for mHandler, carried in Message.what.
     */
    private static final int MSG_DEVICE_FOUND = 0;
    private static final int MSG_STATUS_CHANGED = 1;
    private static final int MSG_STOP_SCAN = 2;
    private static final int CAN_NOT_SCAN_BLE = 3;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Created with the activity on the main thread, so the service callbacks posted here update
     * the list and dialogs on that thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            boolean isDeviceExisting;
            BleDevice d;
            switch(msg.what) 
            {
                case MSG_DEVICE_FOUND:
                    isDeviceExisting = false;
                    BleDevice new_device = (BleDevice)msg.obj;
                    // Nameless devices are never listed, so every entry had a non-null name when
                    // added, which getView's getName().isEmpty() relies on.
                    if (new_device.dev.getName() == null)
                        return;

                    // Linear search by address; a match only updates rssi, so a device reported
                    // many times stays as one row.
                    for (Iterator<BleDevice> it = listData.iterator(); it.hasNext();) {
                        d = it.next();
                        if (d.dev.getAddress().equals(new_device.dev.getAddress())) {
                            d.rssi = new_device.rssi;
                            isDeviceExisting = true;
                            break;
                        }
                    }

                    if (!isDeviceExisting)
                        listData.add(new_device);

                    // Size 1 means the first named device was just added, because every first
                    // named device is added rather than merged. The dialog, and with it
                    // listAdapter, is built lazily here, before the notify below needs the
                    // adapter.
                    if (listData.size() == 1) {
                        if(listDialog == null)
                            initDialog();
                        listDialog.show();
                    }
                    listAdapter.notifyDataSetChanged(); 
                    break;

                case MSG_STATUS_CHANGED:
                    boolean isConnected;

                    // arg1 is 1 for connected and 0 otherwise, as packed by onDeviceStatusChanged.
                    if (msg.arg1 == 1)
                        isConnected = true;
                    else
                        isConnected = false;
                    if (isConnected == true)
                        enterNextStage();
                    else
                        operationFailed(R.string.connect_fail);
                    break;

                case MSG_STOP_SCAN:
                    stopScan();
                    // The 30-second timeout fired; with no device listed the user gets the
                    // retry/exit dialog, otherwise the open list stays for a choice.
                    if (listData.size() == 0)
                        operationFailed(R.string.no_device);
                    Log.v("yuhang","no device found");
                    break;
                // Sent by the scan thread in startScan when fit_service.startScan returns false;
                // only logged, so the timeout message still arrives later.
                case CAN_NOT_SCAN_BLE:
                    System.out.println("^^^CAN_NOT_SCAN_BLE, after 10S the hardware still cannot scan");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan);

        intent = new Intent();
        System.out.println("^^^^^^ SDK_INT now is ^^^^^:"+Build.VERSION.SDK_INT);
        // Runtime location permission applies from Android M on. Dismissing the explanation dialog
        // triggers the request, and onRequestPermissionsResult starts a scan if it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // explain why location access is needed, then request it when the dialog is dismissed
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("This app needs location access");
                builder.setMessage("Please grant location access so this app can detect beacons.");
                builder.setPositiveButton(android.R.string.ok,null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);
                    }
                });
                builder.show();
            }
        }
        // Records actconn (0) in Config before the service is bound.
        Config config = new Config(this);
        actconn = 0;
        config.setParamActivity(actconn);
        // Binding completes asynchronously; the first scan starts in FitService.serviceConnected,
        // not here.
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
        if(requestCode == PERMISSION_REQUEST_COARSE_LOCATION)
        {
            // An empty grantResults array, as on a cancelled request, counts as denied.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startScan();
            }
            else
            {
                // On denial only a notice is shown; no scan is started from this branch.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Functionality limited");
                builder.setMessage("Since location access has not been granted, app will not able to discover beacons in background.");
                builder.setPositiveButton(android.R.string.ok,null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {

                    }
                });
                builder.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopScan also removes any pending MSG_STOP_SCAN, so no timeout reaches the handler after
        // destruction. The callback is unregistered before unbinding.
        stopScan();
        if (fit_service != null)
            fit_service.UnRegisterServiceCallBack(this);
        service_wapper.unbindManagerService();
    }

    /**
     * Builds the device list dialog. Back is swallowed, so it closes only through the stop button
     * or a list tap. A dismissal by the stop button stops scanning, clears the list and finishes
     * the activity.
     */
    private void initDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.device_list, null);

        // Only dismisses; the cleanup (stop scan, clear list, finish) is done by the dismiss
        // listener set below.
        view.findViewById(R.id.stop_scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listDialog.dismiss();
            }
        });
        list = view.findViewById(R.id.device_list);
        listAdapter = new BLEAdapter(this, R.layout.scan_item, listData);
        // Stops scanning and asks the service to connect by address. The outcome comes back later
        // through onDeviceStatusChanged as MSG_STATUS_CHANGED.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                stopScan();
                BleDevice dev = listData.get(position);
                fit_service.connectDevice(dev.dev.getAddress());
                // The dismiss listener is dropped first, so this activity stays for the result.
                listDialog.setOnDismissListener(null);
                listDialog.dismiss();
            }

        });
        list.setAdapter(listAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes the back key, so the dialog cannot be cancelled with it.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });
        listDialog = builder.create();
        // Runs on any dismissal that still has this listener, which the stop button triggers and a
        // list tap prevents.
        listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                stopScan();
                listData.clear();
                finish();
            }
        });

    }

    /**
     * Requires fit_service to be set. If Bluetooth is off, a dialog whose OK finishes the activity
     * is shown and nothing is scheduled.
     */
    private void startScan() {
        if (fit_service.judgeBluetoothAdapterEnabled() == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(R.string.no_bluetooth).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            return;
        }
        // startScan may fail, so check its return value
        new Thread() {
            public void run() {
                if (!fit_service.startScan()) {
                    mHandler.sendEmptyMessage(CAN_NOT_SCAN_BLE);
                    return;
                }
            }
        }.start();

        // Scheduled whether or not the scan thread succeeds. Each call queues another, and
        // stopScan removes all pending ones.
        mHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN, 30000);
    }

    /**
     * Fires a broadcast aimed at the system settings widget provider through a PendingIntent. A
     * CanceledException is only printed.
     */
    public static final void openGPS(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Can run before the service connects; then it only clears the pending timeout.
     */
    private void stopScan() {
        if (fit_service != null)
            fit_service.stopScan();
        mHandler.removeMessages(MSG_STOP_SCAN);
    }

    /**
     * Service callbacks only post messages, so all list and dialog work happens in mHandler.
     */
    public void onDeviceStatusChanged(boolean is_connected) {
        mHandler.obtainMessage(MSG_STATUS_CHANGED, is_connected ? 1 : 0, 0).sendToTarget();
    }
    public void onDeviceFound(BluetoothDevice dev, int rssi) {
        mHandler.obtainMessage(MSG_DEVICE_FOUND, new BleDevice(dev, rssi)).sendToTarget();
    }
    public void onceDataReceived(byte[] data) {
    }

    /**
     * Rows come from listData by position, the same list passed to the ArrayAdapter constructor.
     */
    private class BLEAdapter extends ArrayAdapter<BleDevice> {
        private LayoutInflater inflater;

        private int resourceId;

        public BLEAdapter(Context context, int textViewResourceId, List<BleDevice> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses convertView when given. The RSSI text (dBm, negative) is shown unless it is zero,
         * which shows blank.
         */
        public View getView(int position,View convertView, ViewGroup parent){
            if(convertView==null){
                convertView = inflater.inflate(resourceId, parent, false);
            }
            TextView name=convertView.findViewById(R.id.tracker_name);
            TextView rssi_view = null;
            BleDevice device = listData.get(position);
            // An empty name returns the row without setting either text view.
            if(device.dev.getName().isEmpty())
                return convertView;
            name.setText(device.dev.getName());
            rssi_view= convertView.findViewById(R.id.rssi);
            if(device.rssi!=0)
                rssi_view.setText(String.valueOf(device.rssi));
            else
                rssi_view.setText("");
            return convertView;
        }
    }

    /**
     * Shared exit to MainActivity, used after a successful connection, from the Exit button and
     * when the service is already connected.
     */
    private void enterNextStage() {
        stopScan();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Exit moves on to MainActivity anyway. Try again calls startScan, which queues a fresh
     * 30-second timeout without clearing listData.
     */
    private void operationFailed(int stringID) {
        new AlertDialog.Builder(this).setMessage(stringID).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                enterNextStage();
            }
        }).setPositiveButton(R.string.try_again, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startScan();
            }
        }).show();
    }
    /**
     * Same steps as enterNextStage, but through the stored intent field.
     */
    @Override
    public void onBackPressed() {
        stopScan();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Pairs a device with its latest RSSI; rssi is overwritten when the same address is found
     * again.
     */
    private class BleDevice {
        public BluetoothDevice dev;
        public int rssi;
        public BleDevice(BluetoothDevice dev, int rssi) {
            this.dev = dev;
            this.rssi = rssi;
        }
    }

    private class FitService extends FitServiceBindWrapper{

        @Override
        public void serviceConnected(FitManagerService fitmanager_service) {
            fit_service = fitmanager_service;
            fit_service.registerServiceCallBack(ScanActivity.this);
            startScan();
            Log.v("yuhang","start scanning");
            if(fit_service.isDeviceConnected())
                enterNextStage();
        }

        @Override
        public void serviceDisconnected() {
            // Later calls through fit_service are guarded only in stopScan and onDestroy.
            fit_service = null;
        }

    }
}
