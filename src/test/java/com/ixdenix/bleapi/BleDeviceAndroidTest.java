/*
 * Checks the GATT queue of BleDeviceAndroid against a StandInWatch. A write asked before the
 * connection callback never reaches the watch. Queued operations wait for the previous callback
 * and run in the order asked, and a write after disconnect is not sent. The callback records each
 * connection change, subscription and write as a short string in events, so the order of callbacks
 * can be compared as a list.
 */
package com.ixdenix.bleapi;

import static com.lannevel.pripheral.AnywayEventWatch.APP_DOWN_10_UUID;
import static com.lannevel.pripheral.AnywayEventWatch.APP_DOWN_3_UUID;
import static com.lannevel.pripheral.AnywayEventWatch.BLE_UP_3_UUID;
import static com.lannevel.pripheral.AnywayEventWatch.SERVICE_UUID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.gartetor.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** BleDeviceAndroid runs one GATT operation at a time, in the order asked, and only while connected. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceAndroidTest {
    /**
     * Filled by the callback in the order callbacks arrive; a fresh list for each test instance.
     */
    private final List<String> events = new ArrayList<>();

    private final BleDevice.BleDeviceCallback callback = new BleDevice.BleDeviceCallback() {
        @Override
        public void onReadRssi(int rssi, boolean status) {
        }

        @Override
        public void onReadComplete(UUID serviceUUID, UUID characteristicUUID, byte[] bytes, boolean status) {
        }

        @Override
        public void onWriteComplete(UUID serviceUUID, UUID characteristicUUID, boolean status) {
            // substring(4, 8) of a UUID string such as 0000fff1-0000-1000-8000-00805f9b34fb is
            // fff1, upper-cased to FFF1, the short form the checks use.
            events.add("write " + characteristicUUID.toString().substring(4, 8).toUpperCase() + " " + status);
        }

        @Override
        public void onConnectionChanged(boolean status) {
            events.add("connected " + status);
        }

        @Override
        public void onCharacteristicChange(UUID serviceUUID, UUID uuid, byte[] bytes) {
        }

        @Override
        public void onNotificationRegistered(UUID serviceUUID, UUID uuid, boolean isSubscribe) {
            events.add("subscribe " + uuid.toString().substring(4, 8).toUpperCase() + " " + isSubscribe);
        }
    };

    @Test
    public void oneOperationAtATimeInOrderOnlyWhileConnected() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInWatch watch = new StandInWatch().advertise();
        BleDeviceAndroid device = BleDeviceAndroid.connectBleDevice(RuntimeEnvironment.getApplication(),
                watch.device(), callback);
        // Asked before the connection is up; the checks below show it is never written.
        device.writeCharacteristic(SERVICE_UUID, APP_DOWN_3_UUID, new byte[]{0x02, 0x01, 0x03});
        pass(1000);
        assertEquals(Collections.singletonList("connected true"), events);
        assertTrue(watch.received().isEmpty());

        device.registerNotification(SERVICE_UUID, BLE_UP_3_UUID);
        device.writeCharacteristic(SERVICE_UUID, APP_DOWN_3_UUID, new byte[]{0x19, 0x01, 0x1A});
        // Queued between the others; it shows up neither at the watch nor in events, while the
        // write after it still goes through.
        device.writeCharacteristic(SERVICE_UUID, UUID.fromString("0000FFF9-0000-1000-8000-00805F9B34FB"), new byte[3]);
        device.writeCharacteristic(SERVICE_UUID, APP_DOWN_10_UUID, new byte[10]);
        // Only the subscription is under way until its callback arrives.
        assertEquals(Collections.singletonList(0xFFF2), watch.subscriptions());
        assertTrue(watch.received().isEmpty());
        pass(100);
        // Once the subscription callback arrives the queue drains: the FFF1 packet, then the ten
        // zero bytes on FFF3.
        assertEquals(Arrays.asList("19 01 1A", "00 00 00 00 00 00 00 00 00 00"), watch.receivedHex());
        assertEquals(Arrays.asList("connected true", "subscribe FFF2 true", "write FFF1 true", "write FFF3 true"), events);

        device.disconnect();
        device.writeCharacteristic(SERVICE_UUID, APP_DOWN_3_UUID, new byte[]{0x03, 0x05, 0x08});
        pass(100);
        assertFalse(watch.isConnected());
        assertEquals("connected false", events.get(events.size() - 1));
        // Still the two packets from before; the write after disconnect did not go out.
        assertEquals(2, watch.received().size());
    }

    private static void pass(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due, so
        // queued callbacks are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
