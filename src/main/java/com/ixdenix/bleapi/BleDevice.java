package com.ixdenix.bleapi;

import java.util.UUID;

/**
 * One BLE device connection. Characteristics are named by service and characteristic UUID; the
 * outcome of each call comes back through the BleDeviceCallback given when the device was made.
 */
public abstract class BleDevice {

    /**
     * Events of one device connection.
     */
    public interface BleDeviceCallback {
        void onReadRssi(int rssi, boolean status);

        void onReadComplete(UUID serviceUUID, UUID characteristicUUID, byte[] bytes, boolean status);

        void onWriteComplete(UUID serviceUUID, UUID characteristicUUID, boolean status);

        /** true once connected and the services are discovered, false when the link is lost. */
        void onConnectionChanged(boolean status);

        /** A notification from the device. */
        void onCharacteristicChange(UUID serviceUUID, UUID uuid, byte[] bytes);

        void onNotificationRegistered(UUID serviceUUID, UUID uuid, boolean isSubscribe);
    }

    protected BleDeviceCallback mCallback;

    protected BleDevice(BleDeviceCallback callback) {
        mCallback = callback;
    }

    public abstract String getAddress();

    public abstract boolean isConnected();

    /** Subscribes to the notifications of a characteristic. */
    public abstract void registerNotification(UUID serviceUUID, UUID characteristicUUID);

    public abstract void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] bytes);

    /** Closes the connection on request. */
    public abstract void disconnect();

    /** Drops the connection because Bluetooth has turned off. */
    public abstract void disableBT();
}
