package com.gartetor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Time-zone frame and data requests on the first connection and on each new day. */
@RunWith(RobolectricTestRunner.class)
public class DailySyncTest {

    /** The zone frame bytes after the date: zone +8, the stored daylight flag, "BJS". */
    private static String zoneTail(List<String> sent) {
        for (String hex : sent) {
            if (hex.startsWith("24 0E 05 ")) {
                // Each byte takes three characters, so characters 30 to 44 are the eleventh to
                // fifteenth bytes, the five-byte tail without a trailing space.
                return hex.substring(30, 44);
            }
        }
        return null;
    }

    @Test
    public void firstConnectionSendsStoredZoneAndRequestsData() {
        PhoneHost phone = new PhoneHost().main();
        Config config = new Config(phone.app);
        config.saveZone(19);
        config.saveDayLight(1);
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        List<String> sent = watch.receivedHex();
        assertTrue(sent.toString(), sent.contains("19 01 1A") && sent.contains("19 02 1B"));
        assertEquals("08 01 42 4A 53", zoneTail(sent));
        // The first sync clears the new-day flag, which is why a binding later on the same day, as
        // in the next test, skips the zone frame.
        assertFalse(config.getAutoTimeIsNewDay());
    }

    @Test
    public void newDayAlarmSyncsWhenConnectedAndDateChangeClearsRefreshedFlags() throws Exception {
        PhoneHost phone = new PhoneHost().main();
        Config config = new Config(phone.app);
        // synced earlier today
        config.saveZone(19);
        config.saveDayLight(0);
        // With the new-day flag already cleared, binding sends neither the zone frame nor the 19
        // 02 1B request, as the asserts below check.
        config.setAutoTimeIsNewDay(false);
        config.setIsSportHistoryDataRefreshedToday(true);
        config.setIsSleepHistoryDataRefreshedToday(true);
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        assertEquals(null, zoneTail(watch.receivedHex()));
        assertFalse(watch.receivedHex().contains("19 02 1B"));

        watch.clearReceived();
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        // The new-day broadcast is the next alarm that was scheduled, and sending its
        // PendingIntent fires it without waiting for the clock.
        PendingIntent newDay = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(util.NEWDAY_UPDATE, shadowOf(newDay).getSavedIntent().getAction());
        newDay.send();
        phone.pass(2000);   // the sync waits 20 * 60 ms
        List<String> sent = watch.receivedHex();
        assertTrue(sent.toString(), sent.contains("19 01 1A") && sent.contains("19 02 1B"));
        // Daylight flag 0 stored above shows as 00 in the tail, where the first test's flag 1 gave
        // 01.
        assertEquals("08 00 42 4A 53", zoneTail(sent));

        phone.app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        phone.pass(100);
        assertFalse(config.getIsSportHistoryDataRefreshedToday());
        assertFalse(config.getIsSleepHistoryDataRefreshedToday());
    }
}
