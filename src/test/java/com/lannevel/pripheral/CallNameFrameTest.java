package com.lannevel.pripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gartetor.standin.StandInWatch;

import org.junit.Test;

/** The caller frame (command 0x16) the watch shows on an incoming call, in its three forms. */
public class CallNameFrameTest {

    @Test
    public void nameNumberOrMarkerByWhatTheWatchCanShow() {
        // a name in A-Z, digits and / - # . * : , goes upper-cased after 03
        assertEquals("24 0A 16 03 41 4E 4E 41 2D 42 2E D4 00 00 00 00 00 00 00 00",
                StandInWatch.hex(AnywayEventWatch.createCallIncomingWithName("Anna-b.", "5551234")));
        // any other character in the name ("?" for an unknown caller): the digits after 02
        assertEquals("24 0A 16 02 35 35 35 30 30 30 30 77 00 00 00 00 00 00 00 00",
                StandInWatch.hex(AnywayEventWatch.createCallIncomingWithName("?", "5550000")));
        // a number with anything but digits: 01 alone, whatever the name
        assertEquals("24 03 16 01 17 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                StandInWatch.hex(AnywayEventWatch.createCallIncomingWithName("Anna", "+15551234")));
    }

    @Test
    public void fifteenCharactersFitSixteenDoNot() {
        assertNotNull(AnywayEventWatch.createCallIncomingWithName("ABCDEFGHIJKLMNO", "1"));
        assertNull(AnywayEventWatch.createCallIncomingWithName("ABCDEFGHIJKLMNOP", "1"));
        assertNotNull(AnywayEventWatch.createCallIncomingWithName("?", "123456789012345"));
        assertNull(AnywayEventWatch.createCallIncomingWithName("?", "1234567890123456"));
    }
}
