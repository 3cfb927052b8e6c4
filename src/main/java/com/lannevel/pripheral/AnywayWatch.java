/*
 * Connects to one bracelet and runs its session. After each connection the 3-byte notification is
 * subscribed first; its confirmation triggers the 20-byte subscription, and the next confirmation
 * sends a start frame and reports the connection. is_up_20_registered tracks which step is due and
 * is cleared on every connection change. Incoming notifications pass through
 * AnywayEventWatch.unpackBleData to processCommand, which mostly answers with an ACK and hands the
 * data to the AnywayCallback.
 */
package com.lannevel.pripheral;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.bleapi.BleManager;

import java.util.Arrays;
import java.util.UUID;

/**
 * Wraps one device connection and answers its packets over that device's own channel.
 */
public class AnywayWatch implements BleDevice.BleDeviceCallback {

    private BleDevice mBleChannel;
    private AnywayCallback mDataCallback;
    private boolean is_up_20_registered =false;
    public interface AnywayCallback {
        void onceDataReceived(byte[] buf);
        void onConnectionChanged(boolean isConnected,int connectedCount,boolean isShowConnected);
        void onNotify(byte[] buf);
    }

    /**
     * Instances come only from connectAnywayBracelet. This object receives the channel's
     * callbacks, and the returned channel carries all writes and replies.
     */
    private AnywayWatch(BleManager manager, BluetoothDevice device, AnywayCallback cb) {
        mDataCallback = cb;
        mBleChannel = manager.connectBleDevice(device, this);

    }

    @Override
    public void onReadRssi(int rssi, boolean status) {

    }

    @Override
    public void onReadComplete(UUID serviceUUID, UUID characteristicUUID, byte[] bytes, boolean status) {

    }

    @Override
    public void onWriteComplete(UUID serviceUUID, UUID characteristicUUID, boolean status) {

    }

    /**
     * Clearing the flag makes every new connection rerun the two-step subscription. A disconnect
     * is reported at once, while a connect is reported only after both subscriptions are
     * confirmed.
     */
    @Override
    public void onConnectionChanged(boolean status) {
        Log.i("anyway","anyway watch onconnectionchanged!");

        is_up_20_registered=false;
        if (status) {
            mBleChannel.registerNotification(AnywayEventWatch.SERVICE_UUID, AnywayEventWatch.BLE_UP_3_UUID);
        } else {
            mDataCallback.onConnectionChanged(false,0,false);
        }
    }

    @Override
    public void onCharacteristicChange(UUID serviceUUID, UUID uuid, byte[] bytes) {

        byte[] data = AnywayEventWatch.unpackBleData(bytes);
        Log.w("blecommand", "get command from mcu");
        AnywayEventWatch.printBytes(bytes, bytes.length);
        if (data != null) {
            processCommand(data);
        }
    }

    /**
     * Confirmations for other characteristics are ignored, and isSubscribe is not consulted.
     */
    @Override
    public void onNotificationRegistered(UUID serviceUUID, UUID uuid, boolean isSubscribe) {

        if(uuid.equals(AnywayEventWatch.BLE_UP_3_UUID)||uuid.equals(AnywayEventWatch.BLE_UP_20_UUID)){

            if(!is_up_20_registered){

                mBleChannel.registerNotification(AnywayEventWatch.SERVICE_UUID, AnywayEventWatch.BLE_UP_20_UUID);
                is_up_20_registered=true;

            }else{

                // both notifications are registered: send the start packet and report the connection
                byte[] clearMCU = new byte[10];
                // Frame 24 03 13 01 14 means length 3, command 0x13, content 01 and checksum 0x14
                // = 0x13 + 0x01. It is padded to 10 bytes so that sendCommandOnBle writes it to
                // the 10-byte characteristic.
                clearMCU[0]=0x24;
                clearMCU[1]=3;
                clearMCU[2]=0x13;
                clearMCU[3]= 0x01;
                clearMCU[4]= 0x14;
                for(int i=5;i<10;i++){
                    clearMCU[i]=0;
                }
                sendCommand(clearMCU);
                mDataCallback.onConnectionChanged(true,0,true);

            }
        }




    }

    private void processCommand(byte[] data) {

        if (data == null || data.length == 0) {
            return;
        }
        // The mask keeps the first byte unsigned, so 0x88 can match SLEEP_LARGE_DATA_RECEIVED.
        // Every case except ACK sends a reply, and the ACK case only logs, so acknowledgements are
        // not answered.
        switch (data[0] & 0xFF) {

            case AnywayEventWatch.EVT_LARGE_DATA_BEGIN_OR_OVER:
                sendCommand(AnywayEventWatch.replyAck(true));
                break;

                // Today's data and battery packets reach the callback before the ACK is sent; the
                // other forwarding cases send the ACK first.
                case AnywayEventWatch.EVT_TODAY_SLEEP_DATA_RECEIVED:
                    mDataCallback.onceDataReceived(data);
                    sendCommand(AnywayEventWatch.replyAck(true));
                    break;

                case AnywayEventWatch.EVT_TODAY_DATA_RECEIVED:
                    mDataCallback.onceDataReceived(data);
                    sendCommand(AnywayEventWatch.replyAck(true));
                    break;

                case AnywayEventWatch.MCU_APP:
                    // The short device packet 02 02 is a time-sync request and gets the current
                    // time instead of an ACK. Any other argument is acknowledged and forwarded.
                    if (data.length < 2 || data[1] != AnywayEventWatch.REQ_TIME_SYN) {
                        sendCommand(AnywayEventWatch.replyAck(true));
                        mDataCallback.onNotify(data);
                    } else {
                        sendCommand(AnywayEventWatch.createTimeSyncCommand());
                    }
                    break;

                case AnywayEventWatch.ACK:
                    Log.w("blecommand", "this is ACK");
                    break;
                case AnywayEventWatch.ELECTRICITY:

                    mDataCallback.onceDataReceived(data);
                    sendCommand(AnywayEventWatch.replyAck(true));
                    break;

                case AnywayEventWatch.SLEEP_LARGE_DATA_RECEIVED://睡眠大包回复
                    sendCommand(AnywayEventWatch.replyAck(true));
                    mDataCallback.onNotify(data);

                    break;
                case AnywayEventWatch.SPORT_LARGE_DATA_RECEIVED:

                    sendCommand(AnywayEventWatch.replyAck(true));
                    mDataCallback.onNotify(data);


                    break;

                default:


                    sendCommand(AnywayEventWatch.replyAck(true));
                    mDataCallback.onNotify(data);

                    break;


            }





    }

    public static AnywayWatch connectAnywayBracelet(BleManager manager, BluetoothDevice device, AnywayCallback cb) {
        return new AnywayWatch(manager, device, cb);
    }

    /**
     * Returns whether the channel was connected. True doesn't mean a write happened, because
     * sendCommandOnBle drops packets whose length isn't 3, 10 or 20.
     */
    public boolean sendCommand(byte[] command) {
        Log.w("www","anyway sendCommand " + mBleChannel.isConnected()+ " app send data [byte] "+ Arrays.toString(command));
        if (mBleChannel.isConnected()) {
            AnywayEventWatch.sendCommandOnBle(mBleChannel, command);
            return true;
        } else {
            return false;
        }
    }

    public void disconnect() {
        mBleChannel.disconnect();
    }


}
