package com.gartetor.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.gartetor.standin.StandInWatch;
import com.ixdenix.bleapi.BleManager;
import com.lannevel.pripheral.AnywayEventWatch;
import com.lannevel.pripheral.AnywayWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's BLE stack (BleManagerAndroid, BleDeviceAndroid, AnywayWatch) without
 * FitManagerService, against the stand-in watch: finding it, subscribing FFF2 then FFF6, the start
 * packet on FFF3, and a request answered by the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class BleSmokeTest {

    private final List<Boolean> connections = new ArrayList<>();
    private final List<byte[]> data = new ArrayList<>();

    private final AnywayWatch.AnywayCallback callback = new AnywayWatch.AnywayCallback() {
        @Override
        public void onceDataReceived(byte[] buf) {
            data.add(buf);
        }

        @Override
        public void onConnectionChanged(boolean isConnected, int connectedCount, boolean isShowConnected) {
            connections.add(isConnected);
        }

        @Override
        public void onNotify(byte[] buf) {
        }
    };

    @Test
    public void connectsSubscribesAndStarts() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInWatch watch = new StandInWatch().advertise();
        BleManager manager = BleManager.createBleManager(RuntimeEnvironment.getApplication(),
                (device, rssi, scanRecord) -> { });

        AnywayWatch anyway = AnywayWatch.connectAnywayBracelet(manager, watch.device(), callback);
        pass(3000);

        assertTrue(watch.isConnected());
        assertEquals(Arrays.asList(0xFFF2, 0xFFF6), watch.subscriptions());
        assertEquals(Arrays.asList("24 03 13 01 14 00 00 00 00 00"), watch.receivedHex(0xFFF3));
        assertEquals(Arrays.asList(true), connections);

        watch.setToday(1234, 3.7, 56.5, 1, 5, 8);
        assertTrue(anyway.sendCommand(AnywayEventWatch.createRequestTodaySportDataCommand()));
        pass(100);
        assertEquals("19 01 1A", watch.receivedHex(0xFFF1).get(0));
        assertEquals(1, data.size());
        assertEquals(0x13, data.get(0)[0]);
        assertEquals(1234, ((data.get(0)[2] & 0xFF) << 8) | (data.get(0)[3] & 0xFF));
    }

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
