/*
 * Opens the main screen unbound and checks its prompt to connect the watch. It also checks that
 * the grid lists the 12 titles of the main_title array, in order. It then taps each cell in turn
 * and checks which activity comes on top. Each opened screen is finished and the clock advanced,
 * so the main screen is back on top before the next tap.
 */
package com.gartetor.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;

import com.gartetor.R;
import com.gartetor.app.CameraActivity;
import com.gartetor.sport.SportActivity;
import com.gartetor.standin.PhoneHost;
import com.gartetor.ui.AlarmClockActivity;
import com.gartetor.ui.ChatSettingActivity;
import com.gartetor.ui.HelpActivity;
import com.gartetor.ui.MailSettingActivity;
import com.gartetor.ui.ParamsSettingActivity;
import com.gartetor.ui.PhoneSettingActivity;
import com.gartetor.ui.PlanActivity;
import com.gartetor.ui.SettingActivity;
import com.gartetor.ui.TimeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The main screen's state, its grid of 12 labels and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void gridShowsTwelveLabelsAndEachTapOpensItsScreen() {
        PhoneHost phone = new PhoneHost().main();
        String screen = phone.texts();
        assertTrue(screen, screen.contains(phone.app.getString(R.string.please_connect_the_watch)));
        AdapterView<?> grid = (AdapterView<?>) phone.find("gridview_main");
        String[] titles = phone.app.getResources().getStringArray(R.array.main_title);
        assertEquals(12, grid.getCount());
        for (int i = 0; i < titles.length; i++) {
            // Each grid item is a map whose textItem entry holds the shown title, in array order.
            assertEquals(titles[i], ((Map<?, ?>) grid.getItemAtPosition(i)).get("textItem"));
        }

        // Indexed by grid position; the null at position 10 means that cell opens no screen, so
        // the check after the tap only asserts the main screen stayed on top.
        Class<?>[] opens = {ChatSettingActivity.class, PhoneSettingActivity.class, SportActivity.class,
                PlanActivity.class, MailSettingActivity.class, TimeSettingActivity.class, SettingActivity.class,
                CameraActivity.class, AlarmClockActivity.class, HelpActivity.class, null, ParamsSettingActivity.class};
        for (int i = 0; i < opens.length; i++) {
            Activity main = phone.top();
            phone.tap("gridview_main:" + i);
            if (opens[i] != null) {
                assertEquals("grid item " + i, opens[i], phone.top().getClass());
                phone.top().finish();
                // 500 ms let the finished screen close and main come back before the comparison.
                phone.pass(500);
            }
            assertEquals(main, phone.top());
        }
    }
}
