package com.ixdenix.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Scans for BLE devices and holds the one device connection, bleDevice. Subclasses do the
 * platform work; this base follows the Bluetooth adapter state and calls enableBle when it turns
 * on and disableBle when it turns off.
 */
public abstract class BleManager {

    /**
     * Receives scan results.
     */
    public interface BleCallback {
        void onFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    protected Context mContext;
    protected BleCallback mBleCallback;
    /** The device of the last connectBleDevice call, null when none or after disconnect. */
    protected BleDevice bleDevice;

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                enableBle(mContext);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                disableBle();
            }
        }
    };

    protected BleManager(Context context, BleCallback listener) {
        mContext = context;
        mBleCallback = listener;
        context.getApplicationContext().registerReceiver(mStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Creates the Android manager and, when Bluetooth is already on, enables BLE on it.
     */
    public static BleManager createBleManager(Context context, BleCallback listener) {
        BleManager manager = new BleManagerAndroid(context, listener);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            manager.enableBle(context);
        }
        return manager;
    }

    /** Called when Bluetooth is on. */
    protected abstract void enableBle(Context context);

    /** Called when Bluetooth turns off. */
    protected abstract void disableBle();

    /** Starts a scan; false when it cannot start. */
    public abstract boolean scanBleDevice();

    public abstract void stopScan();

    /** Connects to device and makes it bleDevice; deviceCallback gets its events. */
    public abstract BleDevice connectBleDevice(BluetoothDevice device, BleDevice.BleDeviceCallback deviceCallback);

    /** Disconnects and forgets bleDevice. */
    public abstract void disconnect();

    /** Connects bleDevice again. */
    public abstract void reconnectDevice();
}
