/*
 * Pins the byte layout that AnywayEventWatch builds and accepts. A frame starts with 0x24, then a
 * length that counts the command, the content and the checksum, then those bytes, padded with
 * zeros to 20. A three-byte packet is a command, a value and their sum. unpackBleData returns the
 * inner bytes only when the length and the sum hold, and packets with command 0x13 come back
 * whole.
 */
package com.lannevel.pripheral;

import static com.lannevel.pripheral.AnywayEventWatch.unpackBleData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.gartetor.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packet rules of AnywayEventWatch: frames, three-byte packets and what unpackBleData lets through. */
@RunWith(RobolectricTestRunner.class)
public class AnywayEventWatchTest {
    private static final String PAD = " 00 00 00 00 00 00 00 00 00 00 00";

    @Test
    public void framesHoldLengthCommandContentAndWrappedSumInTwentyBytes() {
        // 22, 30, 7, 0, 8 become 16 1E 07 00 08; the length 07 is 1 + 5 + 1, and 1A + 16 + 1E + 07
        // + 00 + 08 = 0x5D.
        assertEquals("24 07 1A 16 1E 07 00 08 5D" + PAD,
                hex(AnywayEventWatch.createSettingSleepParamCommand(22, 30, 7, 0, 8)));
        // 0x1234 goes high byte first; the sum 18 + F0 + 12 + 34 = 0x14E keeps only its low byte,
        // 4E.
        assertEquals("24 05 18 F0 12 34 4E 00 00" + PAD,
                hex(AnywayEventWatch.createSettingSittingNofityCommand(0xF0, 0x1234)));
        // 16 content bytes fill the frame; 17 do not fit.
        assertEquals("24 12 16 02 31 32 33 34 35 36 37 38 39 30 31 32 33 34 35 24",
                hex(AnywayEventWatch.createCallIncomingWithName("?", "123456789012345")));
        // Length 0x12 counts the command, 02, fifteen digits and the sum, 18 bytes, which with
        // 0x24 and the length byte fill 20; one more digit makes the call return null.
        assertNull(AnywayEventWatch.createCallIncomingWithName("?", "1234567890123456"));
    }

    @Test
    public void threeBytePacketsEndInTheWrappedSum() {
        // 03 + 05 = 08; 1E + F0 = 0x10E, kept as 0E.
        assertEquals("03 05 08", hex(AnywayEventWatch.createSearchDeviceCommand()));
        assertEquals("1E F0 0E", hex(AnywayEventWatch.creategray(0xF0)));
        assertEquals("01 55 56", hex(AnywayEventWatch.replyAck(false)));
        // parseCommand3 gives the middle byte when the sum holds, and -1 when it fails, as 19 + 03
        // = 1C, not 1D.
        assertEquals(0xAA, AnywayEventWatch.parseCommand3(AnywayEventWatch.replyAck(true)));
        assertEquals(-1, AnywayEventWatch.parseCommand3(bytes("19 03 1D")));
    }

    @Test
    public void unpackKeepsOnlyPacketsWhoseChecksumHolds() {
        assertNull(unpackBleData(null));
        assertNull(unpackBleData(new byte[0]));
        // Null and empty input give null; 02 + 0C = 0E holds, 0F does not.
        assertEquals("02 0C", hex(unpackBleData(bytes("02 0C 0E"))));
        assertNull(unpackBleData(bytes("02 0C 0F")));
        // Three bytes are a short packet whatever the first byte.
        assertEquals("24 01", hex(unpackBleData(bytes("24 01 25"))));

        byte[] frame = AnywayEventWatch.createSettingSleepParamCommand(22, 30, 7, 0, 8);
        // Comes back without 0x24, the length, the sum and the padding; raising the sum byte at
        // index 8 makes the check fail.
        assertEquals("1A 16 1E 07 00 08", hex(unpackBleData(frame)));
        frame[8]++;
        assertNull(unpackBleData(frame));
        // A zero length, and a length of 5 with only three bytes after it, both give null. The
        // first byte is not checked, so 0x40 before a sound length and sum still unpacks.
        assertNull(unpackBleData(bytes("24 00 00 00 00")));
        assertNull(unpackBleData(bytes("24 05 16 01 17")));
        assertEquals("16 01", hex(unpackBleData(bytes("40 03 16 01 17"))));

        // Today's steps (0x13) and sleep (0x15) come whole, the last byte summing all before it.
        byte[] today = bytes("13 00 04 D2 00 25 0E");
        // 13 + 00 + 04 + D2 + 00 + 25 = 0x10E, low byte 0E, so the same array comes back. The
        // bytes 15 01 01 E0 sum to F7, not F8; 0x17 is refused even though its sum F9 holds.
        assertSame(today, unpackBleData(today));
        assertNull(unpackBleData(bytes("15 01 01 E0 F8")));
        assertNull(unpackBleData(bytes("17 01 01 E0 F9")));
    }

    private static String hex(byte[] packet) {
        return StandInWatch.hex(packet);
    }

    /**
     * Parses space-separated hex pairs; the cast keeps the low eight bits, so FF becomes -1.
     * AnywayWatchTest uses it too.
     */
    static byte[] bytes(String hex) {
        String[] parts = hex.split(" ");
        byte[] packet = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            packet[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return packet;
    }
}
