/*
 * Drives the user-parameter screen through PhoneHost with a bound StandInWatch. Values are chosen
 * in the number-picker dialog and saved with the confirm button, then read back from both Config
 * and the first frame the watch received. The watch's log is cleared just before confirm, so the
 * checked frame is the one confirm sent. The tests cover saving in metric units, switching to
 * imperial and back, and refusing values outside the accepted ranges.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.bluetooth.Config;
import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** User parameters: pickers and switches, saved to Config and sent as the 0x17 frame. */
@RunWith(RobolectricTestRunner.class)
public class ParamsSettingActivityTest {

    /** Touches a value, turns its picker to the given entry and confirms. */
    private static void pick(PhoneHost phone, String field, String value) {
        phone.touch(field, 0.5f);
        NumberPicker picker = (NumberPicker) phone.find("number_picker");
        // Picker values are indexes into getDisplayedValues, so the wanted text is first looked up
        // to its position in that list.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        phone.tap("ok_bt");
    }

    @Test
    public void pickedValuesAreSavedAndSent() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        phone.tap("gridview_main:11").touch("setting_age_et", 0.5f);
        NumberPicker picker = (NumberPicker) phone.find("number_picker");
        // On a fresh install the dialog opens on age 25; cancel must leave that value unchanged
        // before the real pick.
        assertEquals("25", picker.getDisplayedValues()[picker.getValue()]);
        phone.tap("cancel_bt");
        pick(phone, "setting_age_et", "30");
        pick(phone, "setting_targetstep_et", "8000");
        phone.find("setting_gender").findViewById(R.id.switch_right).performClick();
        // One window left means every picker dialog has closed before confirm is pressed.
        assertEquals(1, phone.windows().size());
        watch.clearReceived();
        phone.tap("confirm_walking_btn");
        Config config = new Config(phone.app);
        assertEquals(30, config.getParamAge());
        // The step goal is stored in thousands: 8000 steps reads back as 8.
        assertEquals(8, config.getParamGoalSteps());
        assertEquals("female", config.getGenderValue());
        // unit, sex, age, 70, 70, walk cm (2), walk inch, run cm (2), run inch, kg, lb (2), goal/1000
        assertEquals("24 12 17 00 01 1E 46 46 00 46 1C 00 46 1C 4B 00 A5 08 00 7E", watch.receivedHex().get(0));
    }

    @Test
    public void unitSwitchConvertsAndSavesBothUnits() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        phone.tap("gridview_main:11");
        phone.find("setting_unit").findViewById(R.id.switch_right).performClick();
        // Switching to imperial converts the shown values at once: 75 kg shows as 165 lb and the
        // 70 cm strides as 28 inches.
        assertTrue(phone.texts().contains("Weight (lb) | 165 | Daily goal (steps) | 5000 | Walk stride (inch) | 28 | Run stride | 28"));
        phone.find("setting_unit").findViewById(R.id.switch_left).performClick();
        // 70 cm -> 28 in -> 71 cm, as switchMeasure says
        assertTrue(phone.texts().contains("Weight (kg) | 75 | Daily goal (steps) | 5000 | Walk stride (cm) | 71"));
        phone.find("setting_unit").findViewById(R.id.switch_right).performClick();
        // 441 lb is picked in imperial units; confirming also stores 200 kg and the 71 cm stride
        // left by the earlier round trip.
        pick(phone, "setting_weight_et", "441");
        watch.clearReceived();
        phone.tap("confirm_walking_btn");
        Config config = new Config(phone.app);
        assertEquals("imperial", config.getMeasureValue());
        assertEquals(441, config.getParamWeightLb());
        assertEquals(200, config.getParamWeightKg());
        assertEquals(71, config.getParamWalkStrideCm());
        assertEquals("24 12 17 01 00 19 46 46 00 47 1C 00 47 1C C8 01 B9 05 00 0A", watch.receivedHex().get(0));
    }

    @Test
    public void outOfRangeValuesShowTheWarningAndSendNothing() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        phone.tap("gridview_main:11");
        String warning = phone.app.getString(R.string.walking_param_not_valiable);
        watch.clearReceived();
        // Each pair puts one field just outside its range while the other fields keep valid text.
        // The good text is restored afterwards, so each confirm fails only on its own field.
        for (String[] bad : new String[][]{{"setting_age_et", "6"}, {"setting_targetstep_et", "1000000"},
                {"setting_weight_et", "201"}, {"setting_walk_strengthlength_et", "29"}}) {
            TextView field = (TextView) phone.find(bad[0]);
            CharSequence good = field.getText();
            field.setText(bad[1]);
            phone.tap("confirm_walking_btn");
            assertTrue(bad[0], phone.texts().contains(warning));
            // The warning is an AlertDialog; pressing its positive button dismisses it so that the
            // next confirm shows a fresh one.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            field.setText(good);
        }
        assertEquals(Collections.emptyList(), watch.receivedHex());
        assertEquals(0, new Config(phone.app).getParamAge());
        ((TextView) phone.find("setting_age_et")).setText("7");
        phone.tap("confirm_walking_btn");
        // 7 is accepted where 6 was refused, so the lowest allowed age is 7, and this single
        // confirm sends exactly one frame.
        assertEquals(7, new Config(phone.app).getParamAge());
        assertEquals(1, watch.receivedHex().size());
    }
}
