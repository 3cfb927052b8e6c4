/*
 * Exercises Plan, which keeps a JSON list of plans in Config and arms one AlarmManager alarm for
 * the earliest plan. savePlan and updatePlan keep the list in time order and rearm the alarm.
 * setNextAlarm drops the head and arms the entry that follows. loadPlan sorts a list saved as
 * given and removes past entries. planAlarms counts only alarms carrying the plan-timer action.
 */
package com.gartetor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Plan's rules: time order, dropping past plans from the front, and the one alarm for the first plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Plan plan = new Plan(app);
    private final Config config = new Config(app);
    /**
     * JUnit makes a new instance for each test, so these times are computed again for every test.
     */
    private final Calendar hour = in(60);
    private final Calendar twoHours = in(120);

    @Test
    public void savesInTimeOrderDropsPastPlansAndArmsTheFirst() throws Exception {
        // Saved out of order: A at one hour lands before B at two hours, and the plan one minute
        // in the past is not kept.
        plan.savePlan("B", twoHours, "b");
        plan.savePlan("A", hour, "a");
        plan.savePlan("Past", in(-1), "p");
        assertEquals(Arrays.asList("A", "B"), titles(config.getEventList(app)));
        assertEquals(hour.getTimeInMillis(), planAlarms().get(0).getTriggerAtMs());
        // One plan-timer alarm after three saves shows that each save leaves a single alarm rather
        // than adding one.
        assertEquals(1, planAlarms().size());

        // A list saved as given keeps its order until loaded: then it is sorted and past ones go.
        plan.savePlan(new ArrayList<>(Arrays.asList(json("Later", in(10)), json("Old", in(-5)), json("Older", in(-9)))));
        assertEquals("Later", plan.getFirstPlan().getString("title"));
        // loadPlan removes Old and Older, five and nine minutes past, and writes the trimmed list
        // back to Config, as the next line checks.
        assertEquals(Arrays.asList("Later"), titles(new JSONArray(plan.loadPlan())));
        assertEquals(Arrays.asList("Later"), titles(config.getEventList(app)));
    }

    @Test
    public void updateMovesThePlanToItsNewTimeAndRearms() throws Exception {
        plan.savePlan("A", hour, "a");
        plan.savePlan("B", twoHours, "b");
        // Moving A to three hours puts it after B at two hours, so B becomes the head and the
        // alarm moves to B's time.
        plan.updatePlan(0, "A2", in(180), "a2");
        assertEquals(Arrays.asList("B", "A2"), titles(config.getEventList(app)));
        assertEquals(twoHours.getTimeInMillis(), planAlarms().get(0).getTriggerAtMs());
        assertEquals(1, planAlarms().size());
    }

    @Test
    public void nextAlarmDropsTheFirstAndArmsTheNextOrStopsOnABadEntry() throws Exception {
        plan.savePlan("A", hour, "a");
        plan.savePlan("B", twoHours, "b");
        plan.setNextAlarm();
        assertEquals(Arrays.asList("B"), titles(config.getEventList(app)));
        assertEquals(twoHours.getTimeInMillis(), planAlarms().get(0).getTriggerAtMs());
        plan.setNextAlarm();
        assertEquals(0, config.getEventList(app).length());
        // A third call finds the list empty, leaves nothing armed, and getFirstPlan returns null.
        plan.setNextAlarm();
        assertEquals(null, plan.getFirstPlan());

        config.saveEventList(app, new JSONArray("[{\"title\":\"A\"}, 5]"));
        // The array holds an object without a time and a bare number, and setNextAlarm stops on
        // them with both entries left in place.
        plan.setNextAlarm();
        assertEquals(2, config.getEventList(app).length());
    }

    /** Now plus the given minutes, to the whole minute. */
    private static Calendar in(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // Whole minutes let the trigger times asserted above be compared with getTimeInMillis
        // directly.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static JSONObject json(String title, Calendar c) throws Exception {
        return new JSONObject().put("title", title).put("content", "").put("time", c.getTimeInMillis());
    }

    private static List<String> titles(JSONArray arr) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            out.add(arr.getJSONObject(i).getString("title"));
        }
        return out;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> planAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only alarms whose saved intent has the plan-timer action count, and other alarms in
            // the shadow AlarmManager are left out.
            if (util.BROADCAST_PLAN_TIMER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                out.add(alarm);
            }
        }
        return out;
    }
}
