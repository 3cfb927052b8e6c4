/*
 * Follows plans from the add screen to the watch. Plans are added and edited in PlanAddActivity,
 * listed in PlanActivity and stored as a JSON list in Config, and each change re-arms the one
 * AlarmManager alarm for the earliest plan. When that alarm's broadcast arrives, the app sends a
 * reminder packet to a bound StandInWatch and opens PlanNotifyActivity, which vibrates and rings
 * until it is confirmed or times out. The next plan's alarm is then armed. The helpers inMinutes,
 * pick and add build due times and fill the add screen as a user would, and planAlarm finds the
 * pending alarm by its action.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Vibrator;
import android.widget.EditText;

import com.gartetor.R;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.Plan;
import com.gartetor.bluetooth.util;
import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Plans kept through PlanActivity and PlanAddActivity, and the reminder when one falls due. */
@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

    @Test
    public void addEditSwitchOffAndDeleteAPlan() throws Exception {
        PhoneHost phone = new PhoneHost().main();
        // The bound-connection count is taken before the plan screen opens, so the final check can
        // show that the screen unbinds what it bound.
        int bound = shadowOf(phone.app).getBoundServiceConnections().size();
        phone.tap("gridview_main:3").tap("add_plan");
        assertTrue(phone.top() instanceof PlanAddActivity);   // through the overlay-permission screen
        // A save with no title is refused with the title toast. Once a title is given, missing
        // content gives the content toast, and the add screen stays open.
        phone.tap("ok");
        assertEquals(phone.app.getString(R.string.plan_title_showtxt), ShadowToast.getTextOfLatestToast());
        ((EditText) phone.find("event_title")).setText("Dentist");
        phone.tap("ok");
        assertEquals(phone.app.getString(R.string.plan_content_showtxt), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof PlanAddActivity);
        // Being 90 minutes ahead keeps the plan in the future whenever the test runs.
        Calendar due = inMinutes(90);
        pick(phone, due);
        ((EditText) phone.find("content")).setText("Bring the card");
        phone.tap("ok");
        // %tF %<tR formats the due time as year-month-day and 24-hour hour:minute, as the list row
        // shows it.
        String row = "Dentist | " + String.format("%tF %<tR", due) + " | Bring the card | Delete";
        assertTrue(phone.top() instanceof PlanActivity);
        assertTrue(phone.texts(), phone.texts().contains(row));
        JSONArray saved = new Config(phone.app).getEventList(phone.app);
        assertEquals(due.getTimeInMillis(), saved.getJSONObject(0).getLong("time"));
        // The stored time and the alarm's trigger equal the due time to the millisecond only
        // because inMinutes drops seconds and milliseconds.
        assertEquals(due.getTimeInMillis(), planAlarm(phone.app).getTriggerAtMs());

        // Tapping the first row reopens the add screen on that plan. Saving replaces the row's
        // content instead of adding a row.
        phone.tap("list_plan:0");
        ((EditText) phone.find("content")).setText("Bring the insurance card");
        phone.tap("ok");
        assertTrue(phone.texts().contains("Dentist | " + String.format("%tF %<tR", due) + " | Bring the insurance card"));
        Calendar later = inMinutes(120);
        add(phone, "Lunch", later, "Canteen");

        // Switching plans off stores the flag and hides the listed plans.
        phone.tap("event_switch");
        assertFalse(new Config(phone.app).getEventEnable());
        assertFalse(phone.texts().contains("Dentist"));
        // With the switch back on, the first delete removes Dentist, so the alarm moves to the
        // later Lunch plan. The second delete empties the list and leaves no plan alarm.
        phone.tap("event_switch").tap("delete");
        assertEquals(later.getTimeInMillis(), planAlarm(phone.app).getTriggerAtMs());
        phone.tap("delete");
        assertEquals("[]", new Config(phone.app).getEventList(phone.app).toString());
        assertFalse(phone.texts().contains("Dentist"));
        assertNull(planAlarm(phone.app));
        phone.tap("back");   // the plan screen lets go of the service
        assertEquals(bound, shadowOf(phone.app).getBoundServiceConnections().size());
    }

    @Test
    public void duePlanRemindsOnWatchAndScreenAndArmsTheNext() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        Calendar first = inMinutes(10);
        Calendar next = inMinutes(30);
        phone.tap("gridview_main:3");
        // Lunch is added before Dentist but falls due later, so the alarm fired below is
        // Dentist's: the alarm follows the earliest due time, not the order of adding.
        add(phone, "Lunch", next, "Canteen");
        add(phone, "Dentist", first, "Bring the card");
        phone.tap("back");
        watch.clearReceived();
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        // fireAlarm delivers the pending broadcast at once; the following pass lets the service
        // handle it and start the reminder screen.
        shadowOf(alarms).fireAlarm(planAlarm(phone.app));
        phone.pass(1000);
        assertTrue(watch.receivedHex().contains("03 02 05"));
        assertTrue(phone.top() instanceof PlanNotifyActivity);
        assertTrue(phone.texts(), phone.texts().contains("| Dentist | Bring the card | OK"));
        Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The ringtone's state is read by reflection from the activity's ringPlayer field.
        assertTrue(ReflectionHelpers.<Ringtone>getField(phone.top(), "ringPlayer").isPlaying());
        // Handling the reminder also arms the alarm for the remaining Lunch plan.
        assertEquals(next.getTimeInMillis(), planAlarm(phone.app).getTriggerAtMs());
        phone.tap("confirm");
        assertFalse(phone.top() instanceof PlanNotifyActivity);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void reminderWithoutOverlayPermissionStillStopsRingingAndCloses() {
        PhoneHost phone = new PhoneHost().main();
        phone.bind(new StandInWatch());
        phone.allowPermissions = false;   // the user leaves the overlay screen without allowing it
        new Plan(phone.app).savePlan("Dentist", inMinutes(5), "Bring the card");
        // Sending the plan-timer broadcast directly starts the reminder without waiting for an
        // alarm.
        phone.app.sendBroadcast(new Intent(util.BROADCAST_PLAN_TIMER));
        phone.pass(1000);
        assertTrue(phone.top() instanceof PlanNotifyActivity);
        Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Within the 30 seconds passed here, the reminder stops vibrating and closes without any
        // tap.
        phone.pass(30000);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(phone.top() instanceof PlanNotifyActivity);
    }

    @Test
    public void planDueWhileSwitchedOffOrWatchAwayRemindsNothingButMovesOn() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch();
        phone.bind(watch);
        Config config = new Config(phone.app);
        Calendar next = inMinutes(10);
        new Plan(phone.app).savePlan("Dentist", inMinutes(5), "Bring the card");
        new Plan(phone.app).savePlan("Lunch", next, "Canteen");
        // With plans switched off, the broadcast sends no reminder packet but still moves the
        // alarm on to the next plan.
        config.setEventEnable(false);
        watch.clearReceived();
        phone.app.sendBroadcast(new Intent(util.BROADCAST_PLAN_TIMER));
        phone.pass(1000);
        assertFalse(watch.receivedHex().contains("03 02 05"));
        assertEquals(next.getTimeInMillis(), planAlarm(phone.app).getTriggerAtMs());
        config.setEventEnable(true);
        // The watch leaves and 3 seconds pass, so the service sees the disconnect before the
        // second broadcast.
        watch.leave();
        phone.pass(3000);
        phone.app.sendBroadcast(new Intent(util.BROADCAST_PLAN_TIMER));
        phone.pass(1000);
        assertFalse(phone.top() instanceof PlanNotifyActivity);
        // After the two broadcasts both plans are gone, although neither one reminded.
        assertEquals(0, config.getEventList(phone.app).length());
    }

    /** Now plus the given minutes, to the whole minute as PlanAddActivity saves it. */
    static Calendar inMinutes(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are zeroed to match what PlanAddActivity saves from pickers
        // that set only the hour and minute.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The pending plan alarm, or null. */
    static ShadowAlarmManager.ScheduledAlarm planAlarm(Context context) {
        // Returns the first scheduled alarm whose PendingIntent carries BROADCAST_PLAN_TIMER, so
        // any other alarm the app schedules is ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (util.BROADCAST_PLAN_TIMER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Adds a plan from PlanActivity as a user does. */
    private static void add(PhoneHost phone, String title, Calendar due, String content) {
        phone.tap("add_plan");
        pick(phone, due);
        ((EditText) phone.find("event_title")).setText(title);
        ((EditText) phone.find("content")).setText(content);
        phone.tap("ok");
    }

    /** Picks the date and the time in PlanAddActivity's dialogs as a user does. */
    private static void pick(PhoneHost phone, Calendar c) {
        phone.tap("date");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is Calendar's zero-based month, the same convention
        // DatePickerDialog.updateDate takes.
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.tap("time");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pass runs the main looper, so the dialogs' callbacks reach the add screen before the
        // caller reads or fills its fields.
        phone.pass(1000);
    }
}
