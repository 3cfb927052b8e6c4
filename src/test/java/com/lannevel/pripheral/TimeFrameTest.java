package com.lannevel.pripheral;

import static org.junit.Assert.assertEquals;

import com.gartetor.standin.StandInWatch;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** The BCD date and the zone byte of the time-zone (0x05) and time (0x04) frames. */
public class TimeFrameTest {

    private static String zoneFrame(float zone, int daylight, String city) {
        Calendar time = Calendar.getInstance();
        time.set(1999, Calendar.JANUARY, 5, 7, 8, 9);
        return StandInWatch.hex(AnywayEventWatch.setTimeZone(time, zone, daylight, city)).substring(0, 50);
    }

    @Test
    public void bcdDateAndZoneByteOfTheZoneFrame() {
        // century, year, month (1-based), day, hour, minute, second in BCD; +8; daylight; name; checksum
        assertEquals("24 0E 05 19 99 01 05 07 08 09 08 01 42 4A 53 BD 00", zoneFrame(8f, 1, "BJS"));
        // bit 6 negative, bit 7 half hour; shorter names leave zeros
        assertEquals("24 0E 05 19 99 01 05 07 08 09 4B 00 4D 00 00 6D 00", zoneFrame(-11f, 0, "M"));
        assertEquals("0E 00", zoneFrame(14f, 0, "").substring(30, 35));
        assertEquals("C3", zoneFrame(-3.5f, 0, "").substring(30, 32));
        assertEquals("85", zoneFrame(5.5f, 0, "").substring(30, 32));
        assertEquals("00", zoneFrame(0f, 0, "").substring(30, 32));
    }

    @Test
    public void timeFrameCarriesThePhoneZoneAndDaylightSaving() {
        TimeZone phoneZone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("85 00", StandInWatch.hex(AnywayEventWatch.createTimeSyncCommand()).substring(30, 35));
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals("45 01", StandInWatch.hex(AnywayEventWatch.createTimeSyncCommand()).substring(30, 35));
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }
}
