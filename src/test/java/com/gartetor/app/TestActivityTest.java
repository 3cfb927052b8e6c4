package com.gartetor.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The test screen's button sends the test command to the watch. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void button1SendsTestCommand() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        phone.start(new Intent(phone.app, TestActivity.class));
        // Clearing after binding and opening leaves only the frames the tap causes, so the
        // singleton list proves that exactly one frame goes out.
        watch.clearReceived();
        phone.tap("button1");
        assertEquals(Collections.singletonList("03 03 06"), watch.receivedHex());
    }
}
