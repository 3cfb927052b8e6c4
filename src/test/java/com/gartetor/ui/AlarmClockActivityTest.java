package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.view.View;

import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The three alarms, their editing and the cmd 0x1D frame. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockActivityTest {

    @Test
    public void editSecondAlarmSwitchFirstOnAndSendAll() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        watch.clearReceived();
        // Counted before opening so the last assert can show that the screens released their
        // bindings.
        int bound = shadowOf(phone.app).getBoundServiceConnections().size();
        phone.tap("gridview_main:8");
        assertTrue(phone.texts().contains("| 08:00 | Mon to Fri | Off | 12:00 | Mon to Fri | Off | 12:00 | Mon to Fri | Off |"));

        ((View) phone.find("alarm2_tv").getParent().getParent()).performClick();
        // The editor opens from the row two levels above the alarm's text view, and the pass lets
        // it appear before the time is tapped.
        phone.pass(1000).tap("alarmTime_tv");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Sunday and Saturday on, Wednesday off: 62 ^ 1 ^ 64 ^ 8 = 119
        phone.pass(500).tap("list_weeks:0").tap("list_weeks:6").tap("list_weeks:3");
        // The weekday taps toggle bits of 62 to give 63, then 127, then 119; the switch turns the
        // alarm on and act_select saves it.
        phone.tap("switch_alarmFlag").tap("act_select");
        assertTrue(phone.top() instanceof AlarmClockActivity);
        assertTrue(phone.texts().contains(
                "| 06:45 | Sunday、Monday、Tuesday、Thursday、Friday、Saturday | On | 12:00 | Mon to Fri | Off |"));

        // The first 38 characters are 13 bytes: 3E is 62 for the first alarm, 77 is 119 with 06 2D
        // for 6:45, and the third alarm, still off, sends 00 with 12:00.
        phone.tap("alarm1_switch").tap("add_alart");
        // per alarm: weekday mask (0 when off), hour, minute
        assertEquals("24 0B 1D 3E 08 00 77 06 2D 00 0C 00 19", watch.receivedHex().get(0).substring(0, 38));
        // Both alarm screens let go of the service when they close.
        phone.tap("back");
        assertEquals(bound, shadowOf(phone.app).getBoundServiceConnections().size());
    }
}
