/*
 * Connects to one Bluetooth LE peripheral over GATT and turns its callbacks into BleDeviceCallback
 * events. The device counts as connected only after service discovery succeeds, and enqueue
 * discards requests before then and after any close. Each queued operation's start finds the
 * characteristic in the discovered services and issues one GATT request. The matching
 * onDescriptorWrite or onCharacteristicWrite reports the outcome and calls operationDone, which
 * starts the next operation. closeGatt resets the client, the connected flag, the queue and the
 * busy flag together under the object lock, and post discards later events from a closed client
 * because they no longer match mGatt.
 */
package com.ixdenix.bleapi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;
import java.util.UUID;

/**
 * BleDevice over Android's BluetoothGatt. GATT runs one operation at a time, so subscriptions and
 * writes wait in a queue and the next one starts when the GATT callback of the previous one
 * arrives. GATT callbacks are handed to the main thread, where the callback of this device is
 * called and the queue is run.
 */
public class BleDeviceAndroid extends BleDevice {
    private static final String TAG = "BleDeviceAndroid";
    /** Client Characteristic Configuration descriptor, written to switch notifications on. */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final BluetoothDevice mDevice;
    /**
     * Every GATT event and every connection report runs on the main looper, so listener methods
     * are always called on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before the first connect and after closeGatt. post compares incoming events against it,
     * so once reConnect replaces it, late callbacks from the old client are ignored.
     */
    private BluetoothGatt mGatt;
    /**
     * Set only when service discovery succeeds and cleared only by closeGatt. It is read and
     * written under the object lock.
     */
    private boolean mConnected = false;

    /** Operations waiting; each start() returns false when it could not be started. */
    private final LinkedList<GattOperation> mOperations = new LinkedList<>();
    /**
     * True while a started operation waits for its GATT callback. next starts nothing while it is
     * set.
     */
    private boolean mBusy = false;

    /**
     * start returns true only when a GATT callback is now expected, so mBusy stays set until
     * operationDone runs.
     */
    private interface GattOperation {
        boolean start();
    }

    private BleDeviceAndroid(Context context, BluetoothDevice device, BleDeviceCallback callback) {
        super(callback);
        mContext = context;
        mDevice = device;
    }

    /**
     * Creates the device and starts connecting at once.
     */
    public static BleDeviceAndroid connectBleDevice(Context context, BluetoothDevice device, BleDeviceCallback callback) {
        BleDeviceAndroid bleDevice = new BleDeviceAndroid(context, device, callback);
        bleDevice.reConnect();
        return bleDevice;
    }

    /**
     * Creates the device unconnected; reConnect connects it later.
     */
    public static BleDeviceAndroid createBleDevice(Context context, BluetoothDevice device, BleDeviceCallback callback) {
        return new BleDeviceAndroid(context, device, callback);
    }

    /**
     * Drops any earlier GATT client and connects anew.
     */
    public synchronized void reConnect() {
        // Closing first also clears the queue and the connected flag, so nothing carries over from
        // an earlier connection.
        closeGatt();
        Log.v(TAG, "connect " + mDevice.getAddress());
        // autoConnect false asks for a direct connection attempt rather than a background wait for
        // the device.
        mGatt = mDevice.connectGatt(mContext, false, mGattCallback);
    }

    @Override
    public String getAddress() {
        return mDevice.getAddress();
    }

    @Override
    public synchronized boolean isConnected() {
        return mConnected;
    }

    @Override
    public void registerNotification(final UUID serviceUUID, final UUID characteristicUUID) {
        enqueue(new GattOperation() {
            @Override
            public boolean start() {
                BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID);
                // setCharacteristicNotification only enables delivery on the phone; the descriptor
                // write below asks the peripheral to send notifications. Returning false drops the
                // operation, and no onNotificationRegistered follows.
                if (characteristic == null || !mGatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
                if (descriptor == null) {
                    return false;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // The outcome arrives in onDescriptorWrite, which reports it and lets the queue
                // continue.
                return mGatt.writeDescriptor(descriptor);
            }
        });
    }

    @Override
    public void writeCharacteristic(final UUID serviceUUID, final UUID characteristicUUID, final byte[] bytes) {
        enqueue(new GattOperation() {
            @Override
            public boolean start() {
                BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID);
                if (characteristic == null) {
                    return false;
                }
                // The value is set on the characteristic when the operation starts, not when it is
                // queued. Queued writes to the same characteristic therefore each send their own
                // bytes.
                characteristic.setValue(bytes);
                // If this returns false, the write is dropped without an onWriteComplete.
                return mGatt.writeCharacteristic(characteristic);
            }
        });
    }

    @Override
    public void disconnect() {
        // The client is closed here, so post will discard its own disconnect callback. This report
        // is then the only onConnectionChanged(false), and it is sent only if discovery had
        // finished.
        boolean wasConnected = dropConnection();
        if (wasConnected) {
            reportConnection(false);
        }
    }

    @Override
    public void disableBT() {
        disconnect();
    }

    /** Closes the GATT client and empties the queue; returns whether it was connected. */
    private synchronized boolean dropConnection() {
        boolean wasConnected = mConnected;
        if (mGatt != null) {
            mGatt.disconnect();
        }
        closeGatt();
        return wasConnected;
    }

    private synchronized void closeGatt() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mConnected = false;
        // Pending operations are discarded without any completion event to their callers.
        mOperations.clear();
        mBusy = false;
    }

    private void reportConnection(final boolean connected) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onConnectionChanged(connected);
            }
        });
    }

    /**
     * Returns null when the discovered services lack either the service or the characteristic.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattService service = mGatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    private synchronized void enqueue(GattOperation operation) {
        // Requests made before discovery succeeds or after a close are lost, with only a log line.
        if (!mConnected) {
            Log.w(TAG, "not connected, operation dropped");
            return;
        }
        mOperations.add(operation);
        // If an operation is already under way, the new one waits for operationDone.
        if (!mBusy) {
            next();
        }
    }

    /** Starts queued operations until one is under way; ones that cannot start are dropped. */
    private synchronized void next() {
        while (!mBusy && !mOperations.isEmpty()) {
            // Example: the queue holds A and B, and A's start returns false because its
            // characteristic is missing. mBusy stays false and B starts in the same loop; if B
            // returns true, the loop stops.
            mBusy = mOperations.removeFirst().start();
        }
    }

    /** The previous operation's callback has arrived. */
    private synchronized void operationDone() {
        mBusy = false;
        next();
    }

    /**
     * Runs a GATT event on the main thread, unless it comes from a GATT client that has been
     * closed since.
     */
    private void post(final BluetoothGatt gatt, final Runnable event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs under the lock because reConnect and closeGatt can replace mGatt
                // from other threads. The event itself runs outside the lock.
                synchronized (BleDeviceAndroid.this) {
                    if (gatt != mGatt) {
                        return;
                    }
                }
                event.run();
            }
        });
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "connection state " + newState + " status " + status);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Connected is reported once the services are known.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        boolean wasConnected;
                        synchronized (BleDeviceAndroid.this) {
                            // Reading the flag and closing in one locked block means only one path
                            // reports the loss. If the link drops before discovery finishes,
                            // nothing is reported.
                            wasConnected = mConnected;
                            closeGatt();
                        }
                        if (wasConnected) {
                            mCallback.onConnectionChanged(false);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    // A failed discovery leaves the client open and mConnected false, so queued
                    // requests keep being discarded.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.w(TAG, "service discovery failed " + status);
                        return;
                    }
                    synchronized (BleDeviceAndroid.this) {
                        mConnected = true;
                    }
                    mCallback.onConnectionChanged(true);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                    mCallback.onNotificationRegistered(characteristic.getService().getUuid(),
                            characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
                    // Runs whatever the status, so a failed subscription still lets the queue move
                    // on.
                    operationDone();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    mCallback.onWriteComplete(characteristic.getService().getUuid(),
                            characteristic.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
                    // As with descriptor writes, a failed write also advances the queue.
                    operationDone();
                }
            });
        }

        /** Before Android 13 the value comes in the characteristic. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Reads the value from the characteristic object, which the next notification can
            // overwrite.
            characteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        /** From Android 13 the value comes apart. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristicChanged(gatt, characteristic, value);
        }

        private void characteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, byte[] value) {
            // Copied now: the characteristic may change again before the post runs.
            final byte[] bytes = value.clone();
            post(gatt, new Runnable() {
                @Override
                public void run() {
                    mCallback.onCharacteristicChange(characteristic.getService().getUuid(),
                            characteristic.getUuid(), bytes);
                }
            });
        }
    };
}
