/*
 * Checks how AlartClock.toweek turns a seven-bit weekday mask into text taken from the week_title
 * array.
 */
package com.gartetor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.gartetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weekday mask texts of the alarm list: bit i is week_title[i], Sunday first. */
@RunWith(RobolectricTestRunner.class)
public class AlartClockTest {

    @Test
    public void weekdayMasksAndTheirTexts() {
        Application app = RuntimeEnvironment.getApplication();
        String[] weeks = app.getResources().getStringArray(R.array.week_title);
        AlartClock clock = new AlartClock(app);
        // 62 sets bits 1 to 5, Monday to Friday, which has its own short text, and 127 sets all
        // seven bits.
        assertEquals("Mon to Fri", clock.toweek(62, weeks));
        assertEquals("Every day", clock.toweek(127, weeks));
        // 65 is bits 0 and 6, so Sunday comes before Saturday in the joined text.
        assertEquals("Sunday、Saturday", clock.toweek(65, weeks));
        // 126, Monday to Saturday, is not one of the shorthand masks, so each name is listed.
        assertEquals("Monday、Tuesday、Wednesday、Thursday、Friday、Saturday", clock.toweek(126, weeks));
        // bits above Saturday are ignored
        assertEquals("Monday", clock.toweek(128 | 2, weeks));
        // An empty mask gives null rather than an empty string.
        assertNull(clock.toweek(0, weeks));
    }
}
