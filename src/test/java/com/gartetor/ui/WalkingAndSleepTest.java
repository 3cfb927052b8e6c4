package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartetor.bluetooth.Config;
import com.gartetor.data.SleepLog;
import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInWatch;
import com.gartetor.view.HistogramView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Walking and sleep: today from the watch, the stored days in the month histograms. */
@RunWith(RobolectricTestRunner.class)
public class WalkingAndSleepTest {
    /**
     * Read once per instance; the year, month and day below all come from this one reading, so
     * they agree with each other.
     */
    private final Calendar now = Calendar.getInstance();
    private final int year = now.get(Calendar.YEAR);
    /**
     * Calendar months count from 0, hence the +1: the labels on screen show January as 01.
     */
    private final int month = now.get(Calendar.MONTH) + 1;
    /** The day one tap on a day's back arrow reaches from today, in this month. */
    private final int dayBefore = now.get(Calendar.DAY_OF_MONTH) == 1
            ? now.getActualMaximum(Calendar.DAY_OF_MONTH) : now.get(Calendar.DAY_OF_MONTH) - 1;
    /**
     * Matches the zero-padded month label of the detail screens, for example 2000-01.
     */
    private final String thisMonth = String.format("%d-%02d", year, month);

    /**
     * The pull sends the three-byte request 19 01 1A (0x19 + 0x01 = 0x1A). The walking time 85
     * comes from the 1 and 25 given to setToday, read as hours and minutes (60 + 25), and the
     * stored day's 1 and 20 give 80. The back arrow on the detail screen moves from today to
     * dayBefore, whose bar shows the last value given to addDay.
     */
    @Test
    public void walkingPullShowsTodayAndDetailShowsStoredDay() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch().setToday(6543, 4.8, 210.5, 1, 25, 8);
        watch.addDay(year, month, dayBefore, 8500, 6.2, 300.5, 1, 20, 8);
        phone.bind(watch);
        phone.start(new Intent(phone.app, WalkingActivity.class));
        // Drops what the watch got while binding and opening the screen, so the check below sees
        // only what the pull sent.
        watch.clearReceived();
        pull(phone, "pullToRefreshView");
        assertTrue(watch.receivedHex().contains("19 01 1A"));
        assertEquals("6543 4.8 km 85 210.5", texts(phone, "circle_steps_value", "circle_distance_value",
                "circle_distance_unit", "walking_time_value", "sport_calories_value"));

        phone.tap("walkingBtn");
        assertTrue(phone.top() instanceof SportsDetailActivity);
        assertEquals(thisMonth + " 6543 4.8", texts(phone, "walking_month",
                "walking_detail_below_steps_value", "walking_detail_below_distance_value"));
        phone.tap("detail_day_pre_img");
        assertEquals(dayBefore + " 8500 6.2 300.5 80", texts(phone, "detail_sport_day", "walking_detail_below_steps_value",
                "walking_detail_below_distance_value", "walking_detail_below_calorie_value", "walking_detail_below_time_value"));
        // Bars are indexed from 0, so day d sits at index d - 1.
        assertEquals(8, bars(phone.top())[dayBefore - 1]);
    }

    /**
     * With the measure set to imperial, 4.8 km shows as 3.0 mile (4.8 × 0.621 ≈ 2.98, shown to one
     * place), while Config keeps the metric value.
     */
    @Test
    public void walkingShowsMilesUnlessMetricAndKeepsConfigInTenths() {
        PhoneHost phone = new PhoneHost().main();
        new Config(phone.app).setMeasureValue("imperial");
        phone.bind(new StandInWatch().setToday(100, 4.8, 10, 0, 5, 8));
        phone.start(new Intent(phone.app, WalkingActivity.class));
        pull(phone, "pullToRefreshView");
        assertEquals("3.0 mile", texts(phone, "circle_distance_value", "circle_distance_unit"));
        // The main screen reads the same Config value, as tenths of a kilometre.
        assertEquals(48f, new Config(phone.app).getCurrentDisKm(), 0.001f);
    }

    /**
     * Opens the detail screen with no watch bound. Going forward from this month stays put, and
     * going back walks month by month to 2000-01, where one more back tap changes nothing. The day
     * arrows then wrap inside January, 31 to 1 and 1 back to 31, and a month change clamps the day
     * to the new month's length.
     */
    @Test
    public void sportsDetailMonthsStopAtThisMonthAndJanuary2000AndDaysWrap() {
        PhoneHost phone = new PhoneHost().main();
        phone.start(new Intent(phone.app, SportsDetailActivity.class)).pass(500);
        // Looked up once and clicked directly in the loop; if the back arrow never reached 2000-01
        // the loop would not end.
        View monthBack = phone.find("walking_month_pre_img");
        phone.tap("walking_month_next_img");
        assertEquals(thisMonth, text(phone, "walking_month"));
        phone.tap("walking_month_pre_img");
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        assertEquals(String.format("%d-%02d", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1), text(phone, "walking_month"));
        while (!text(phone, "walking_month").equals("2000-01")) {
            monthBack.performClick();
        }
        phone.tap("walking_month_pre_img");
        assertEquals("2000-01", text(phone, "walking_month"));

        View dayNext = phone.find("detail_day_next_img");
        // Whatever day the month opened on, forward taps reach 31 because January has 31 days.
        while (!text(phone, "detail_sport_day").equals("31")) {
            dayNext.performClick();
        }
        phone.tap("detail_day_next_img");
        assertEquals("1", text(phone, "detail_sport_day"));
        phone.tap("detail_day_pre_img");
        assertEquals("31", text(phone, "detail_sport_day"));
        // the 31st of January moves to the last day of February, and the next day is the 1st
        phone.tap("walking_month_next_img");
        // 2000 is a leap year, so February's last day is 29.
        assertEquals("2000-02 29", texts(phone, "walking_month", "detail_sport_day"));
        phone.tap("detail_day_next_img");
        assertEquals("2000-02 1", texts(phone, "walking_month", "detail_sport_day"));
    }

    /**
     * The pull asks for both today's sleep (19 03 1C) and the history (19 04 1D). The 435 minutes
     * given to setSleep show as 7 h 15 min (7 × 60 + 15), and level 4 appears both as text and as
     * the rating bar's progress. The detail screen's back arrow then shows the stored night with
     * level 3 and 400 minutes, and its bar carries the level.
     */
    @Test
    public void sleepPullShowsTodayAndDetailShowsStoredNight() {
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch().setSleep(4, 435).addSleepDay(year, month, dayBefore, 3, 400);
        phone.bind(watch);
        phone.start(new Intent(phone.app, SleepActivity.class));
        watch.clearReceived();
        pull(phone, "pullToRefreshView_sleep");
        assertTrue(watch.receivedHex().containsAll(java.util.Arrays.asList("19 03 1C", "19 04 1D")));
        assertEquals("7 15 4", texts(phone, "circle_sleep_value_h", "circle_sleep_value_min", "sleep_level_value"));
        assertEquals(4, ((RatingBar) phone.find("sleep_level_bar")).getProgress());

        phone.tap("sleepBtn");
        assertTrue(phone.top() instanceof SleepDetailActivity);
        assertEquals(thisMonth + " 4 435", texts(phone, "sleep_month", "sleep_detail_level_value", "sleep_detail_time_value"));
        phone.tap("detail_sleep_day_pre_img");
        assertEquals("3 400", texts(phone, "sleep_detail_level_value", "sleep_detail_time_value"));
        assertEquals(3, bars(phone.top())[dayBefore - 1]);
    }

    /**
     * Two nights for the same September day are given, level 2 then level 5; one row is kept and
     * its bar shows 2, so the first stays. The first pull loads everything, so the second pull
     * asks only for today. September counts as this year's only when the month is past 9; in
     * September and earlier it is last year's, so the day is never in the future.
     */
    @Test
    public void sleepFramesAreStoredOncePerDayAndShownInTheirMonth() {
        int septemberYear = month > 9 ? year : year - 1;
        PhoneHost phone = new PhoneHost().main();
        StandInWatch watch = new StandInWatch().addSleepDay(septemberYear, 9, 5, 2, 300)
                .addSleepDay(septemberYear, 9, 5, 5, 500).addSleepDay(year, month, dayBefore, 3, 400);
        phone.bind(watch);
        phone.start(new Intent(phone.app, SleepActivity.class));
        pull(phone, "pullToRefreshView_sleep");
        watch.clearReceived();
        pull(phone, "pullToRefreshView_sleep");
        assertTrue(watch.receivedHex().contains("19 03 1C"));
        assertFalse(watch.receivedHex().contains("19 04 1D"));   // the history came today already
        assertEquals(1, storedNights(phone, septemberYear, 9, 5));
        assertEquals(1, storedNights(phone, year, month, dayBefore));

        phone.tap("sleepBtn");
        assertEquals(3, bars(phone.top())[dayBefore - 1]);
        String september = septemberYear + "-09";
        // One month back per tap; the September label is at most twelve taps away.
        while (!text(phone, "sleep_month").equals(september)) {
            phone.tap("sleep_month_pre_img");
        }
        int[] bars = bars(phone.top());
        assertEquals(2, bars[4]);
        // The sum proves no other day of that month has a bar.
        assertEquals(2, java.util.Arrays.stream(bars).sum());
        // from the 31st of August, September opens on its 30th
        phone.tap("sleep_month_pre_img");
        // Walks August's day back to 31 so the month change has to clamp it.
        while (!text(phone, "detail_sleep_day").equals("31")) {
            phone.find("detail_sleep_day_pre_img").performClick();
        }
        phone.tap("sleep_month_next_img");
        assertEquals(september + " 30", texts(phone, "sleep_month", "detail_sleep_day"));
    }

    /**
     * Counts the sleep rows of one day. The year is matched as year % 100, so 2000 is queried as
     * 0.
     */
    private static int storedNights(PhoneHost phone, int year, int month, int day) {
        try (Cursor c = phone.app.getContentResolver().query(SleepLog.Sleep.CONTENT_URI, new String[]{"_id"},
                "sleep_year = ? and sleep_month = ? and sleep_day = ?",
                new String[]{"" + year % 100, "" + month, "" + day}, null)) {
            return c.getCount();
        }
    }

    /** Pulls the view down far enough and lets go, as a finger does. */
    private static void pull(PhoneHost phone, String id) {
        // A real gesture: down at y 10, a small move to 60, a long move to 600, then up at 600,
        // all at one x and 10 ms apart.
        View view = phone.find(id);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
        // Advances the clock one second so the refresh and the watch's answers are handled before
        // the checks.
        phone.pass(1000);
    }

    private static String text(PhoneHost phone, String id) {
        // Throws ClassCastException when the id is not a TextView.
        return ((TextView) phone.find(id)).getText().toString();
    }

    private static String texts(PhoneHost phone, String... ids) {
        // Joins the texts with single spaces, so expected strings read like "a b c"; an empty
        // first text leaves no space before the next one.
        StringBuilder out = new StringBuilder();
        for (String id : ids) {
            out.append(out.length() == 0 ? "" : " ").append(text(phone, id));
        }
        return out.toString();
    }

    /** The bar values of the month histogram on the screen. */
    private static int[] bars(Activity activity) {
        // Reads the private progress field of the first HistogramView under the window's root
        // view.
        return ReflectionHelpers.getField(histogram(activity.getWindow().getDecorView()), "progress");
    }

    /**
     * Depth-first: the view itself, then each child in order. The loop condition ends at once on
     * views that are not ViewGroups, and null comes back when no HistogramView is found.
     */
    private static HistogramView histogram(View view) {
        if (view instanceof HistogramView) {
            return (HistogramView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            HistogramView found = histogram(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
