/*
 * Drives the settings screen with a bound StandInWatch. Opening the screen asks the watch for its
 * battery level. The brightness and grayscale bars store their levels in Config and send them, and
 * the anti-lost checkboxes send commands and keep their ticks. The SOS row saves a number that the
 * watch's SOS button then calls, and the clear row unbinds the watch. Rows are tapped by their
 * "list:n" tags, and each test starts from a fresh main screen.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.bluetooth.Config;
import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;
import com.gartetor.ui2.MainActivity;
import com.gartetor.ui2.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Settings hub, battery and the two bars; anti-lost; SOS number and call. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void rowsOpenWhatTheirTagsName() {
        PhoneHost phone = new PhoneHost().main().tap("gridview_main:6");
        assertTrue(phone.texts().contains("Bind a watch | Call reminder"));
        // Rows 1 to 6 open these screens in this order; row 7 shows the SOS dialog, row 8 the
        // clear dialog, and row 0 the scan screen.
        Class<?>[] opened = {PhoneSettingActivity.class, ParamsSettingActivity.class, MailSettingActivity.class,
                ChatSettingActivity.class, AlarmClockActivity.class, PlanActivity.class};
        for (int row = 1; row <= 6; row++) {
            phone.tap("list:" + row);
            assertEquals(opened[row - 1], phone.top().getClass());
            phone.tap("back");
        }
        phone.tap("list:7");
        assertTrue(phone.texts().contains("[window] | SOS number"));
        phone.tap("cancel_bt").tap("list:8");
        assertTrue(phone.texts().contains(phone.app.getString(R.string.clear_summary_subtitle)));
        phone.tap("cancel_bt").tap("list:0");
        assertTrue(phone.top() instanceof ScanActivity);
    }

    @Test
    public void batteryIsAskedAndShownAndReleasedBarsReachTheWatch() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch().setBattery(3);
        phone.bind(watch);
        watch.clearReceived();
        phone.tap("gridview_main:6");
        // Opening the screen sends the battery request before anything else.
        assertEquals("20 01 21", watch.receivedHex().get(0));
        // Battery level 3 shows as 75, 25 for each level.
        assertEquals(75, ((ProgressBar) phone.find("progressbar")).getProgress());
        // Touch positions are fractions of the bar: 0.5 gives brightness 50, and 0.99 gives
        // grayscale 100.
        phone.touch("seekbar_light", 0.5f).touch("seekbar_grayscale", 0.99f);
        Config config = new Config(phone.app);
        assertEquals(50, config.getLight());
        assertEquals(100, config.getgray());
        assertTrue(watch.receivedHex().containsAll(Arrays.asList("1F A0 BF", "1E 0A 28")));
    }

    @Test
    public void levelsAreCappedAndScanRowIsOffWhileConnectedAndClearUnbinds() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch().setBattery(9);
        phone.bind(watch);
        phone.tap("gridview_main:6");
        Config config = new Config(phone.app);
        // Level 9 is stored as 4 and shown as 100, so the level is capped at 4.
        assertEquals(100, ((ProgressBar) phone.find("progressbar")).getProgress());
        assertEquals(4, config.getelectricity());
        watch.clearReceived();
        // brightness is kept within 10..79 and sent times 3.2; grayscale is sent in tenths
        phone.touch("seekbar_light", 0f);
        assertEquals(10, config.getLight());
        phone.touch("seekbar_light", 0.99f);
        assertEquals(79, config.getLight());
        phone.touch("seekbar_grayscale", 0f);
        // Only the first three packets are compared, in the order of the touches.
        assertEquals(Arrays.asList("1F 20 3F", "1F FC 1B", "1E 00 1E"), watch.receivedHex().subList(0, 3));

        // While the watch is connected, the scan row's detail is drawn in ui2_txt_bg_color, and
        // tapping that row leaves the settings screen in front.
        TextView scan = phone.find("list").findViewById(R.id.detail);
        assertEquals(phone.app.getColor(R.color.ui2_txt_bg_color), scan.getCurrentTextColor());
        phone.tap("list:0");
        assertTrue(phone.top() instanceof SettingActivity);
        // Confirming clear unbinds the watch, returns to the main screen and empties the SOS
        // number.
        phone.tap("list:8").tap("ok_bt");
        assertTrue(phone.top() instanceof MainActivity);
        assertFalse(watch.isConnected());
        assertEquals("", config.getSOS());
    }

    @Test
    public void antiLostTicksAreStoredAndSentToTheWatch() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        phone.tap("gridview_main:6");
        // The defaults are set_anti_lost unticked and set_anti_lost_sh ticked.
        assertFalse(((CheckBox) phone.find("set_anti_lost")).isChecked());
        assertTrue(((CheckBox) phone.find("set_anti_lost_sh")).isChecked());
        watch.clearReceived();
        // Ticking the first box and unticking the second each send one packet, in tap order.
        phone.tap("set_anti_lost").tap("set_anti_lost_sh");
        assertEquals(Arrays.asList("03 08 0B", "1C 00 1C"), watch.receivedHex());
        // Leaving and reopening the screen shows that both ticks were stored.
        phone.tap("back").tap("gridview_main:6");
        assertTrue(((CheckBox) phone.find("set_anti_lost")).isChecked());
        assertFalse(((CheckBox) phone.find("set_anti_lost_sh")).isChecked());
        watch.clearReceived();
        phone.tap("set_anti_lost");
        assertEquals(Arrays.asList("03 09 0C"), watch.receivedHex());
    }

    @Test
    public void sosNumberIsSavedAndTheWatchSosCallsIt() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        // With no SOS number saved, the watch's SOS press makes no call.
        watch.press(StandInWatch.SOS);
        phone.pass(500);
        assertFalse(calls(phone));
        phone.tap("gridview_main:6").tap("list:7");
        ((EditText) phone.find("confirm_edit")).setText("112");
        phone.tap("ok_bt");
        assertEquals("112", new Config(phone.app).getSOS());
        // One window left means the number dialog closed on OK.
        assertEquals(1, phone.windows().size());
        watch.press(StandInWatch.SOS);
        phone.pass(500);
        // phone.outside records intents sent outside the app; the newest is the SOS call.
        Intent call = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://112", call.getDataString());
    }

    private static boolean calls(PhoneHost phone) {
        // Returns true when any recorded outside intent is ACTION_CALL.
        for (Intent intent : phone.outside) {
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
