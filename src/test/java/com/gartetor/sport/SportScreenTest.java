package com.gartetor.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;

import com.gartetor.R;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.database.DatabaseManger;
import com.gartetor.database.table.ContactTable;
import com.gartetor.database.table.SportTable;
import com.gartetor.util.SpecialCalendar;
import com.gartetor.view.DateAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sport screen's calendar helpers, its database layer and the screen itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SportScreenTest {

    @Test
    public void specialCalendarCountsDaysAndWeekdays() {
        SpecialCalendar sc = new SpecialCalendar();
        assertTrue(sc.isLeapYear(2000));
        assertTrue(sc.isLeapYear(2024));
        assertFalse(sc.isLeapYear(1900));
        assertFalse(sc.isLeapYear(2025));
        assertEquals(29, sc.getDaysOfMonth(true, 2));
        assertEquals(28, sc.getDaysOfMonth(false, 2));
        assertEquals(30, sc.getDaysOfMonth(false, 4));
        assertEquals(31, sc.getDaysOfMonth(false, 12));
        // 1 March 2025 is a Saturday, 31 March 2025 a Monday, 1 December 2024 a Sunday.
        assertEquals(6, sc.getWeekdayOfMonth(2025, 3));
        assertEquals(1, sc.getWeekDayOfLastMonth(2025, 3, 31));
        assertEquals(0, sc.getWeekdayOfMonth(2024, 12));
    }

    @Test
    public void dateAdapterSpansTwoMonthsAndYears() {
        Application app = RuntimeEnvironment.getApplication();
        DateAdapter first = new DateAdapter(app, app.getResources(), 2025, 1, 1, 5, 2, true);
        assertEquals(7, first.getCount());
        assertEquals("29", first.getDayNumbers()[0]);
        assertEquals("1", first.getDayNumbers()[3]);
        assertEquals("4", first.getDayNumbers()[6]);
        assertEquals(2024, first.getCurrentYear(0));
        assertEquals(12, first.getCurrentMonth(2));
        assertEquals(2025, first.getCurrentYear(3));
        assertEquals(1, first.getCurrentMonth(3));
        // Not this week, so the selection given is kept.
        assertEquals(2, first.getTodayPosition());

        DateAdapter last = new DateAdapter(app, app.getResources(), 2024, 12, 5, 5, 0, false);
        assertEquals("29", last.getDayNumbers()[0]);
        assertEquals("4", last.getDayNumbers()[6]);
        assertEquals(2025, last.getCurrentYear(6));
        assertEquals(1, last.getCurrentMonth(6));

        DateAdapter march = new DateAdapter(app, app.getResources(), 2025, 3, 3, 6, 0, false);
        assertEquals("9", march.getDayNumbers()[0]);
        assertEquals("15", march.getDayNumbers()[6]);
        TextView cell = (TextView) march.getView(4, null, new GridView(app));
        assertEquals("13", cell.getText().toString());
    }

    @Test
    public void dateAdapterSelectsTodayInItsWeek() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();
        SpecialCalendar sc = new SpecialCalendar();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        int row = (day - 1 + sc.getWeekdayOfMonth(year, month)) / 7 + 1;
        DateAdapter adapter = new DateAdapter(app, app.getResources(), year, month, row, 6, 0, row == 1);
        int pos = today.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(pos, adapter.getTodayPosition());
        assertEquals(String.valueOf(day), adapter.getDayNumbers()[pos]);
    }

    @Test
    public void databaseMangerInsertsQueriesUpdatesDeletes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SportTable.insetSport(app, SportTable.WALKTYPE, "25", "3", "9", "8500", "62", "38",
                "300.5", "1", "20", "8", "0", "0", "0", "0", "0", "0"));
        assertTrue(SportTable.insetSport(app, SportTable.WALKTYPE, "25", "3", "9", "9000", "65", "40",
                "310.0", "1", "30", "8", "0", "0", "0", "0", "0", "0"));
        DatabaseManger db = DatabaseManger.getInstance(app);
        Cursor c = db.querySqlCursor(SportTable.SportTab.QueryByDate, new String[]{"25", "3", "9"});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("9000", c.getString(c.getColumnIndex(SportTable.SportTab.WALK_STEPS)));
        c.close();

        ContactTable.insetContact(app, "Ann", "123", "7", "A");
        c = db.querySqlCursor("select _id from contactlog where name = ?", new String[]{"Ann"});
        assertTrue(c.moveToFirst());
        String id = c.getString(0);
        c.close();
        ContactTable.removeContact(app, id);
        c = db.querySqlCursor("select _id from contactlog", null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /**
     * Starts the screen with FitManagerService bound to it.
     */
    private SportActivity startScreen() {
        Application app = RuntimeEnvironment.getApplication();
        FitManagerService service = Robolectric.buildService(FitManagerService.class).create().get();
        Intent bind = new Intent(app, FitManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FitManagerService.class), service.onBind(bind));
        SportActivity activity = Robolectric.buildActivity(SportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void swipingStepsTheStripOneWeekAcrossMonths() throws Exception {
        SportActivity activity = startScreen();
        TextView tvDate = (TextView) activity.findViewById(R.id.tv_date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar expected = Calendar.getInstance();
        expected.setTime(sdf.parse(tvDate.getText().toString()));
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0);
        MotionEvent to = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 10, 0);
        // Ten weeks forward always cross at least two month ends.
        for (int i = 0; i < 10; i++) {
            assertTrue(activity.onFling(from, to, -1000, 0));
            expected.add(Calendar.DAY_OF_MONTH, 7);
            assertEquals(sdf.format(expected.getTime()), tvDate.getText().toString());
        }
    }

    @Test
    public void sportScreenShowsTodayAndItsWeek() {
        SportActivity activity = startScreen();
        Calendar today = Calendar.getInstance();
        String date = activity.getString(R.string.date_format, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        assertEquals(date, ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper1);
        assertEquals(1, flipper.getChildCount());
        GridView week = (GridView) flipper.getChildAt(0);
        assertEquals(7, week.getAdapter().getCount());
        GridView totals = (GridView) activity.findViewById(R.id.sport_walk_grid);
        assertEquals(3, totals.getAdapter().getCount());
        // Both pages are built: the day ring with today's steps and the week chart.
        assertNotNull(activity.findViewById(R.id.simple));
        assertNotNull(activity.findViewById(R.id.walk_lineview));
        assertEquals(activity.getString(R.string.goal_steps, String.valueOf(new com.gartetor.bluetooth.Config(activity).getGoal() * 1000L)),
                ((TextView) activity.findViewById(R.id.goal)).getText().toString());
    }
}
