/*
 * Runs AnywayWatch over a StandInWatch and a BleManager whose scan callback does nothing. Each
 * test calls connect first. It enables Bluetooth, connects, waits three seconds and clears what
 * the watch received, so each check sees only the test's own traffic. The callback collects
 * delivered data and notifications as hex strings in two lists.
 */
package com.lannevel.pripheral;

import static com.lannevel.pripheral.AnywayEventWatchTest.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.gartetor.standin.StandInWatch;
import com.ixdenix.bleapi.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** AnywayWatch over the stand-in: the characteristic each packet goes on and the answer to each watch packet. */
@RunWith(RobolectricTestRunner.class)
public class AnywayWatchTest {
    private final List<String> data = new ArrayList<>();
    private final List<String> notified = new ArrayList<>();
    private final StandInWatch watch = new StandInWatch();
    /**
     * Set by connect; null until then.
     */
    private AnywayWatch anyway;

    private final AnywayWatch.AnywayCallback callback = new AnywayWatch.AnywayCallback() {
        @Override
        public void onceDataReceived(byte[] buf) {
            data.add(StandInWatch.hex(buf));
        }

        @Override
        public void onConnectionChanged(boolean isConnected, int connectedCount, boolean isShowConnected) {
        }

        @Override
        public void onNotify(byte[] buf) {
            notified.add(StandInWatch.hex(buf));
        }
    };

    private void connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch.advertise();
        BleManager manager = BleManager.createBleManager(RuntimeEnvironment.getApplication(), (d, rssi, record) -> { });
        anyway = AnywayWatch.connectAnywayBracelet(manager, watch.device(), callback);
        pass(3000);
        watch.clearReceived();
    }

    /**
     * Three-byte packets go on 0xFFF1, the 20-byte frame on 0xFFF5 and the 10-byte packet on
     * 0xFFF3. A 7-byte packet is accepted by sendCommand yet never reaches the watch, so three
     * packets arrive in all. After disconnect sendCommand returns false.
     */
    @Test
    public void packetsGoOnTheCharacteristicOfTheirLength() {
        connect();
        assertTrue(anyway.sendCommand(AnywayEventWatch.createSearchDeviceCommand()));
        assertTrue(anyway.sendCommand(AnywayEventWatch.createSettingSleepParamCommand(22, 30, 7, 0, 8)));
        assertTrue(anyway.sendCommand(bytes("24 03 13 01 14 00 00 00 00 00")));
        assertTrue(anyway.sendCommand(new byte[7]));
        pass(100);
        assertEquals(Collections.singletonList("03 05 08"), watch.receivedHex(0xFFF1));
        assertEquals("24 07 1A", watch.receivedHex(0xFFF5).get(0).substring(0, 8));
        assertEquals(Collections.singletonList("24 03 13 01 14 00 00 00 00 00"), watch.receivedHex(0xFFF3));
        assertEquals(3, watch.received().size());

        anyway.disconnect();
        pass(100);
        assertFalse(anyway.sendCommand(AnywayEventWatch.createSearchDeviceCommand()));
    }

    /**
     * A time request from the watch gets one answer, a frame starting 24 0B 04 on 0xFFF5. SOS, 14
     * 53 67 (0x14 + 0x53 = 0x67) and today's steps each get the ack 01 AA AB. One of them reaches
     * onNotify as 02 0C and one reaches onceDataReceived. A packet whose sum fails and an incoming
     * ack get no answer.
     */
    @Test
    public void watchPacketsAreAckedAnsweredOrDropped() {
        connect();
        watch.press(StandInWatch.TIME_REQUEST);
        pass(100);
        assertTrue(watch.receivedHex(0xFFF5).get(0).startsWith("24 0B 04"));
        assertEquals(1, watch.received().size());

        watch.clearReceived();
        watch.press(StandInWatch.SOS);
        watch.send(bytes("14 53 67"));
        watch.sendToday();
        pass(100);
        assertEquals(Arrays.asList("01 AA AB", "01 AA AB", "01 AA AB"), watch.receivedHex());
        assertEquals(Collections.singletonList("02 0C"), notified);
        assertEquals(1, data.size());

        watch.clearReceived();
        watch.send(bytes("02 0C 0F"));
        watch.send(bytes("01 AA AB"));
        pass(100);
        assertTrue(watch.received().isEmpty());
        // Only the earlier entry; the packet with the failed sum was not notified.
        assertEquals(1, notified.size());
    }

    private static void pass(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
