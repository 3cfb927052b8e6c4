package com.gartetor.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;

import com.gartetor.R;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;
import com.ixdenix.eventlistener.PhoneEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** Binding, unbinding, finding the watch and its live steps, with the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
    /**
     * The ten-byte packet written first on 0xFFF3 after a connection; checked after a fresh bind
     * and after a reconnect.
     */
    private static final String START = "24 03 13 01 14 00 00 00 00 00";

    private final PhoneHost phone = new PhoneHost().main();
    private final StandInWatch watch = new StandInWatch();

    @Test
    public void bindListsTheWatchConnectsItAndStoresItsAddress() {
        // Without this the adapter is off and the scan ends in the no-Bluetooth dialog, as the
        // scan test shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch.advertise();
        phone.tap("bound_watch").pass(2000);
        assertTrue(phone.top() instanceof ScanActivity);
        assertTrue(phone.texts().contains(StandInWatch.NAME));

        phone.tap("device_list:0").pass(3000);
        assertTrue(phone.top() instanceof MainActivity);
        // Both subscriptions are made, 0xFFF2 before 0xFFF6.
        assertEquals(Arrays.asList(0xFFF2, 0xFFF6), watch.subscriptions());
        assertEquals(START, watch.receivedHex(0xFFF3).get(0));
        assertTrue(phone.texts().contains(phone.app.getString(R.string.connected_watch)));
        assertEquals(StandInWatch.ADDRESS, new Config(phone.app).getDeviceDetail());
    }

    @Test
    public void anotherWatchIsListedWhenTheBoundOneLeftAndBindingFromSettingsEndsOnTheMainScreen() {
        phone.bind(watch);
        watch.leave();
        // The first watch is bound and then gone, so only this one, with its own name and address,
        // is advertising.
        StandInWatch other = new StandInWatch("Watch M2", "00:11:22:AA:BB:02").advertise();
        // Grid cell 6 opens settings, whose first list entry starts the scan.
        phone.tap("gridview_main:6").tap("list:0").pass(1000);
        assertTrue(phone.texts().contains("Watch M2"));

        phone.tap("device_list:0").pass(3000);
        assertTrue(other.isConnected());
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("00:11:22:AA:BB:02", new Config(phone.app).getDeviceDetail());
    }

    @Test
    public void newServiceStartReconnectsTheStoredWatch() {
        phone.bind(watch);
        watch.leave();
        phone.pass(1000);
        watch.clearReceived();
        watch.advertise();

        // A second PhoneHost stands for a fresh start. After three seconds its service is
        // connected, with the same subscriptions and first packet as a new bind.
        FitManagerService restarted = new PhoneHost().pass(3000).service(FitManagerService.class);
        assertTrue(restarted.isDeviceConnected());
        assertEquals(Arrays.asList(0xFFF2, 0xFFF6), watch.subscriptions());
        assertEquals(START, watch.receivedHex(0xFFF3).get(0));
    }

    @Test
    public void scanWithoutBluetoothOrWithoutWatchEndsInItsDialogs() {
        // With Bluetooth off the tap shows the no-Bluetooth dialog, and its positive button
        // returns to the main screen.
        phone.tap("bound_watch");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.no_bluetooth)));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(phone.top() instanceof MainActivity);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String none = phone.app.getString(R.string.no_device);
        // The no-device message is absent at 28.5 s of scanning but present by 29.5 s, so the scan
        // gives up between the two.
        phone.tap("bound_watch").pass(28500);
        assertFalse(phone.texts().contains(none));
        phone.pass(1000);
        assertTrue(phone.texts().contains(none));

        // Once a watch is advertising, the dialog's positive button starts a new scan that lists
        // it.
        watch.advertise();
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(phone.texts().contains(none));
        assertTrue(phone.texts().contains(StandInWatch.NAME));
    }

    @Test
    public void unbindOkDisconnectsAndClearsCancelKeepsAll() {
        phone.bind(watch);
        // Grid cell 1 opens the phone settings, where contacts_number is chosen before going back;
        // the unbind below must undo it.
        phone.tap("gridview_main:1").tap("contacts_number").tap("back");
        String question = phone.app.getString(R.string.clear_summary_subtitle);
        // Cancel closes the question and keeps the connection and the stored address. OK
        // disconnects, empties the address and brings back the connect prompt.
        phone.tap("clean_watch");
        assertTrue(phone.texts().contains(question));
        phone.tap("cancel_bt");
        assertFalse(phone.texts().contains(question));
        assertTrue(watch.isConnected());
        assertEquals(StandInWatch.ADDRESS, new Config(phone.app).getDeviceDetail());

        phone.tap("clean_watch").tap("ok_bt");
        assertFalse(phone.texts().contains(question));
        assertFalse(watch.isConnected());
        assertEquals("", new Config(phone.app).getDeviceDetail());
        assertTrue(phone.texts().contains(phone.app.getString(R.string.please_connect_the_watch)));
        phone.bind(watch);   // all numbers again: a caller outside the contacts is told
        watch.clearReceived();
        // Called directly as if a call came in; 300 ms let the packet reach the watch, 03 01 04
        // (0x03 + 0x01 = 0x04).
        phone.service(FitManagerService.class).onPhoneEvent(PhoneEventListener.CALL_INCOMING, "5550000");
        phone.pass(300);
        assertTrue(watch.receivedHex().contains("03 01 04"));
    }

    @Test
    public void findWatchFromGridOrHeaderSendsSearch() {
        phone.bind(watch);
        watch.clearReceived();
        // Grid cell 10 and the drawer header each send exactly one packet, the search packet 03 05
        // 08.
        phone.tap("gridview_main:10");
        assertEquals(Collections.singletonList("03 05 08"), watch.receivedHex());
        watch.clearReceived();
        phone.tap("nav_header");
        assertEquals(Collections.singletonList("03 05 08"), watch.receivedHex());
    }

    @Test
    public void liveStepsShowOnMainScreenAndAreAcked() {
        phone.bind(watch);
        watch.clearReceived();
        // The pushed 70000 steps and 52.5 km show on the main screen, and the phone answers with
        // one three-byte ack, 01 AA AB (0x01 + 0xAA = 0xAB).
        watch.setToday(70000, 52.5, 3100, 2, 10, 8).sendToday();
        phone.pass(500);
        assertTrue(phone.texts().contains("70000 steps | 52.5 km"));
        assertEquals(Collections.singletonList("01 AA AB"), watch.receivedHex());
    }

    /**
     * Clicks a button of the newest AlertDialog and advances one second so its action runs.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        phone.pass(1000);
    }
}
