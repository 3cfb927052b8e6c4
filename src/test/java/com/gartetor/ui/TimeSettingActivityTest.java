/*
 * Drives the time screen with a bound StandInWatch. Picking a city stores its zone index, and the
 * sync button sends the date and zone frame. Zero alignment sends the entered hand position, and a
 * time request from the watch is answered. A second test checks the zone resource arrays against
 * the indexes Config.getZone computes from the default TimeZone.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.widget.EditText;

import com.gartetor.R;
import com.gartetor.bluetooth.Config;
import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;

/** Time zone pick, daylight toggle, zone sync, zero alignment and the watch's time request. */
@RunWith(RobolectricTestRunner.class)
public class TimeSettingActivityTest {

    @Test
    public void pickZoneToggleDaylightSyncAlignHandsAndAnswerTimeRequest() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        watch.clearReceived();
        // Row 19 of the city list is Beijing, stored as zone 19.
        phone.tap("gridview_main:5").tap("zone_pick").tap("list_time_select:19");
        assertTrue(phone.top() instanceof TimeSettingActivity);
        assertTrue(phone.texts().contains("| City | Beijing (UTC+8) |"));
        phone.tap("daylight_switch").tap("zone_syn");
        // 24 0E 05, seven BCD date bytes, zone +8, daylight 1, "BJS"
        String frame = watch.receivedHex().get(0);
        assertTrue(frame, frame.startsWith("24 0E 05 20 "));
        // Three header bytes and seven date bytes take 10 × 3 = 30 characters, so the five zone,
        // daylight and code bytes span characters 30 to 44.
        assertEquals("08 01 42 4A 53", frame.substring(30, 44));
        Config config = new Config(phone.app);
        assertEquals(19, config.getZone());
        assertEquals(1, config.getDayLight());

        watch.clearReceived();
        phone.tap("zero_alignment");
        ((EditText) phone.find("hour")).setText("3");
        ((EditText) phone.find("minute")).setText("15");
        phone.tap("ok");
        // an empty second field goes out as 0
        List<String> sent = watch.receivedHex();
        assertEquals("02 0F 11", sent.get(0));
        // Eight bytes take 23 characters; hour 3 and minute 15 appear as 03 and 0F.
        assertEquals("24 05 06 03 0F 00 18 00", sent.get(1).substring(0, 23));
        assertEquals(1, phone.windows().size());

        watch.clearReceived();
        watch.press(StandInWatch.TIME_REQUEST);
        phone.pass(500);
        // The watch's time request is answered with a frame starting 24 0B 04 20.
        assertTrue(watch.receivedHex().get(0).startsWith("24 0B 04 20 "));
    }

    @Test
    public void zoneArraysCoverEveryOffsetConfigComputes() {
        Resources res = org.robolectric.RuntimeEnvironment.getApplication().getResources();
        String[] shorts = res.getStringArray(R.array.citys_short);
        assertEquals(shorts.length, res.getStringArray(R.array.citys).length);
        // The three arrays are read index for index, so they must have the same length.
        assertEquals(shorts.length, res.getIntArray(R.array.day_light).length);
        for (String name : shorts) {
            // Each short code must be ASCII and fit the three bytes the sync frame carries.
            assertTrue(name, name.getBytes().length <= 3 && name.matches("\\p{ASCII}+"));
        }
        TimeZone phoneZone = TimeZone.getDefault();
        try {
            Config config = new Config(org.robolectric.RuntimeEnvironment.getApplication());
            // Pago Pago at UTC-11 maps to the first index, Kiritimati at UTC+14 to the last, and
            // Kolkata at UTC+5:30 to 16.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Pago_Pago"));
            assertEquals(0, config.getZone());
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            assertEquals(shorts.length - 1, config.getZone());
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals(16, config.getZone());
        } finally {
            // The phone's zone is restored so later tests are not run in a changed default zone.
            TimeZone.setDefault(phoneZone);
        }
    }
}
