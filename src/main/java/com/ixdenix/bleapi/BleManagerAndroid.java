/*
 * Scans for Bluetooth LE devices and connects the inherited bleDevice once its address has been
 * seen, passing other named devices found by the scan to mBleCallback. A scan can be started by
 * enableBle or connectBleDevice through a one-second delayed MSG_SCAN_DELAYED on mHandler, and
 * that message sets initScan. While initScan is true, onLeScan only looks for bleDevice's address
 * and reports nothing else. When that address appears, the scan stops and MSG_CONNECT_DEVICE makes
 * the handler call reConnect. devicesList remembers every named address seen, so a later
 * connectBleDevice for one of them connects at once instead of scanning.
 */
package com.ixdenix.bleapi;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class BleManagerAndroid extends BleManager implements BluetoothAdapter.LeScanCallback {
    /**
     * Message codes for mHandler: 1 runs a targeted scan, 2 reconnects bleDevice.
     */
    private static final int MSG_SCAN_DELAYED = 1;
    private static final int MSG_CONNECT_DEVICE = 2;

    /**
     * True from a delayed scan's start until bleDevice is found, disconnect or disableBle; while
     * true, onLeScan reports no devices to mBleCallback.
     */
    private boolean initScan = false;

    /**
     * Addresses of named devices seen by onLeScan, without duplicates, in the order first seen;
     * connectBleDevice checks it and disableBle empties it.
     */
    private ArrayList<String> devicesList = new ArrayList<>();
    public BleManagerAndroid(Context context, BleCallback listener) {
        super(context, listener);
    }

    @Override
    protected void enableBle(Context context) {
        Log.v("www", "bt enable ----" + bleDevice + "  " + mHandler);
        System.out.println("^^^^^^^ enableBle in BleManagerAndroid ^^^^^^");
        if (bleDevice != null && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Scans only when a device was already chosen and coarse location is granted; the
            // one-second delay goes through mHandler, so the scan starts on the handler's thread.
            mHandler.sendEmptyMessageDelayed(MSG_SCAN_DELAYED, 1000);
        }
    }

    @Override
    protected void disableBle() {
        System.out.println("^^^^ disableBle ^^^^^in BleManagerAndroid ^^^^^^");
        if (bleDevice != null) {
            bleDevice.disableBT();
        }
        // Resetting the flag and the address list means the next connectBleDevice scans again
        // before connecting to any device.
        initScan = false;
        devicesList.clear();
     }

    /**
     * Created without a Looper argument, so it runs on the thread that builds this manager; both
     * delayed scans and reconnects are funneled through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_DELAYED: {
                    // Set before scanning so the first results are already filtered in onLeScan.
                    initScan = true;
                    scanBleDevice();
                }

                break;
                case MSG_CONNECT_DEVICE:
                    // bleDevice is cast to BleDeviceAndroid, the type connectBleDevice always
                    // assigns here.
                    if (bleDevice != null) {
                        ((BleDeviceAndroid)bleDevice).reConnect();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean scanBleDevice() {
        // Returns false without scanning when Bluetooth is off; otherwise returns startLeScan's
        // result.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        boolean btEnabled = mBluetoothAdapter.isEnabled();
        if (!btEnabled) {
            return false;
        }
        // Classic discovery is cancelled and any earlier LE scan using this callback is stopped,
        // so repeated calls restart a single scan.
        mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter.stopLeScan(this);
        return  mBluetoothAdapter.startLeScan(this);
    }

    @Override
    public void stopScan() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        mBluetoothAdapter.stopLeScan(this);
    }


    @Override
    public BleDevice connectBleDevice(BluetoothDevice device, BleDevice.BleDeviceCallback deviceCallback) {
        // A known address means the device was advertising recently, so connecting right away is
        // attempted; otherwise the device is only created and a delayed scan waits for it to
        // appear, after which onLeScan triggers reConnect.
        if(devicesList.contains(device.getAddress())){
            bleDevice = BleDeviceAndroid.connectBleDevice(mContext, device, deviceCallback);
        }
        else{
             System.out.println("^^^^^^^ device is not contained in deviceList ^^^^it will connect and startScan later ^^^^^^^");
            bleDevice = BleDeviceAndroid.createBleDevice(mContext, device, deviceCallback);
            mHandler.sendEmptyMessageDelayed(MSG_SCAN_DELAYED, 1000);
        }
        return bleDevice;
    }

    @Override
    public void disconnect() {
        System.out.println("^^^^ disconnect in BleManagerAndroid,App\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\ufffd ^^^^^^");
        Log.v("www", "manager disconnect " + bleDevice);
        // The scan is stopped first so a late onLeScan cannot match bleDevice and post a reconnect
        // after it is cleared.
        stopScan();
        initScan = false;
       if(bleDevice != null) {
           bleDevice.disconnect();
       }
        // Cleared so later scan results are reported to mBleCallback instead of being matched to
        // this device.
        bleDevice = null;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        System.out.println("$$$$$$ onLeScan in BleManagerAndroid $$$$$$$,deviceList.size() is $$$$$:" + devicesList.size()  +"$$$$$$ name of dev is $$$$$$:" + device.getName() +"$$$$ bleDevice $$$ is$$$$:" + bleDevice +"$$$$$$$$$ initScan is $$$$:" + initScan);
        if(bleDevice != null){
            System.out.println("$$$$$$ address of bleDevice is $$$$$$:" + bleDevice.getAddress());
        }
        // Results with a null or blank name are ignored entirely, neither recorded nor reported.
        if (device.getName() != null && !"".equals(device.getName().trim())) {
            if(!devicesList.contains(device.getAddress())){
                System.out.println("$$$$$$ devAdress is not conatained in deviceList,dev will just be added to the deviceList $$$$$$");
                devicesList.add(device.getAddress());
            }
            // Checked for every named result. bleDevice's own result stops the scan and triggers a
            // reconnect; other devices are reported as below.
            if((bleDevice != null) && device.getAddress().equals(bleDevice.getAddress())){
                System.out.println("$$$$$$$ bleDevice is not null,and it is contained in deviceList $$$$$$,it will reConnect the Ble directly $$$$$$");
                // Ending the targeted phase and the scan before posting the reconnect keeps
                // further results from posting it again.
                initScan = false;
                stopScan();

                System.out.println("------onLeScan \ufffd\u0432\u9d7d\ufffd\ufffd\ufffd\ufffd\ufffd\u9d7d\ufffd\ufffddeviceList\ufffd\u0435\ufffd\ufffd\u8c78bleDevice--\ufffd\ufffd\u05b1\ufffd\ufffd\ufffd\ufffd\ufffdBle\ufffd\ufffd\ufffd\u04e3\ufffd\ufffd\ufffd\ufffd\ufffdmBleDeviceAndroid.reConnect()--");
                // Posted rather than called directly so reConnect runs on mHandler's thread, not
                // on the scan callback's.
                mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                return;
            }
            // During a delayed scan only bleDevice matters, so other devices are not passed on.
            if (initScan) {
                System.out.println("$$$$$$ initScan is true in onLeScan, it will return directly $$$$$");
                return;
            }
            System.out.println("$$$$$$ other cases,mBleCallback.onFoundDevice will be called $$$$$$,");
            mBleCallback.onFoundDevice(device,rssi,scanRecord);
        }
    }

    /**
     * Same path as a scan match: reConnect runs on mHandler's thread, and only if bleDevice is
     * set.
     */
    @Override
    public void reconnectDevice(){
        mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
    }
}
