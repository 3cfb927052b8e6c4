package com.gartetor.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.NumberPicker;

import com.gartetor.R;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.standin.PhoneHost;
import com.gartetor.standin.StandInViewAnimator;
import com.gartetor.standin.StandInWatch;
import com.gartetor.ui2.MainActivity;
import com.gartetor.util.SpecialCalendar;
import com.gartetor.view.DashedCircularProgress;
import com.gartetor.view.DateAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The sport screen's day, history, week chart and share, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = StandInViewAnimator.class)
public class SportScreenTest {
    /**
     * Not started here, so a test can set allowPermissions before calling main.
     */
    private final PhoneHost phone = new PhoneHost();
    private final StandInWatch watch = new StandInWatch();

    /** The bound watch, the sport screen opened from the main grid and pulled down once. */
    private void openAndPull() {
        // Binding comes before the tap so the screen opens with a connected watch, and clearing
        // afterwards leaves only the pull's requests.
        phone.main().bind(watch);
        phone.tap("gridview_main:2");
        watch.clearReceived();
        phone.drag("pullToRefreshView", 0, 400);
    }

    private void shows(String... parts) {
        // All visible texts form one string, so each part is a substring match and a failure
        // message shows everything on screen.
        String texts = phone.texts();
        for (String part : parts) {
            assertTrue(part + " not in " + texts, texts.contains(part));
        }
    }

    @Test
    public void todayPullAndResumeAskTheWatchAndShowItsAnswer() {
        watch.setToday(6543, 4.8, 210.5, 1, 25, 8);
        openAndPull();
        List<String> sent = watch.receivedHex();
        // Both requests must be sent, with 19 01 1A first.
        assertTrue(sent.toString(), sent.indexOf("19 01 1A") >= 0 && sent.indexOf("19 01 1A") < sent.indexOf("19 02 1B"));
        // The last setToday argument 8 shows as an 8000-step goal, and today's values have no
        // space before their units.
        shows("6543", "Goal: 8000 steps", "4.8km", "1h25min", "210.5kcal");
        assertEquals(6543f, ((DashedCircularProgress) phone.find("simple")).getValue(), 0f);
        assertEquals(30f, new Config(phone.app).getCurrentDisMile(), 0f);

        phone.tap("partmsetting_lay");
        watch.clearReceived();
        phone.tap("back");
        // Coming back from settings resumes SportActivity, and the resume asks the watch again.
        assertTrue(phone.top() instanceof SportActivity);
        assertTrue(watch.receivedHex().contains("19 01 1A"));

        watch.leave();
        // After the watch leaves and 6 s pass, a pull only shows the connect-the-watch toast.
        phone.pass(6000).drag("pullToRefreshView", 0, 400);
        assertEquals(phone.app.getString(R.string.please_connect_the_watch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyShowsTheStoredDayByStripFlingTapAndPicker() {
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        watch.addDay(weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH) + 1, weekAgo.get(Calendar.DAY_OF_MONTH),
                8500, 6.2, 300.5, 1, 20, 8);
        watch.addDay(2025, 3, 9, 7000, 5.0, 250.0, 1, 5, 9);
        openAndPull();

        // Dragging right by 300 moves the strip back one week, onto the stored day, whose history
        // values have a space before each unit.
        phone.drag("flipper1", 300, 0);
        shows(String.format("%d-%02d-%02d", weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH) + 1,
                weekAgo.get(Calendar.DAY_OF_MONTH)), "8500", "6.2 km", "1h20min", "300.5 kcal", "Goal: 8000 steps");

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so modulo 7 gives the Sunday-first
        // column of the next day. A Wednesday (4) gives column 4, Thursday, touched at 4.5/7 of
        // the width, while Saturday gives 0, the Sunday of that row.
        int next = weekAgo.get(Calendar.DAY_OF_WEEK) % 7;
        phone.touch("flipper1", (next + 0.5f) / 7);
        // A day without a record shows zeros and the default 5000-step goal.
        shows("0.0km", "0h0m", "0.0kcal", "Goal: 5000 steps");

        phone.tap("time_lay");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so 2 selects March.
        picker.updateDate(2025, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.pass(1000);
        shows("2025-03-09", "7000", "5.0 km", "1h5min", "250.0 kcal", "Goal: 9000 steps");
    }

    /** Turns a picker of the top window to index value, as a finger on the wheel does. */
    private void turn(String id, int value) {
        NumberPicker picker = (NumberPicker) phone.find(id);
        int old = picker.getValue();
        picker.setValue(value);
        // setValue does not call the change listener, so the listener is called by hand with the
        // old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void weekChartPlotsTheWeekChosenInWeekDialog() {
        watch.addDay(2025, 3, 9, 7000, 5.0, 250.0, 1, 5, 9);
        watch.addDay(2025, 3, 12, 12500, 8.1, 400.0, 2, 40, 9);
        watch.addDay(2025, 3, 10, 9999, 0, 0, 0, 0, 9);
        watch.addDay(2025, 3, 11, 10400, 0, 0, 0, 0, 9);
        openAndPull();
        phone.tap("img_page2");
        phone.tap("time_lay");
        // Index 0 of the year picker is 2010, so 15 selects 2025; month index 2 with week 1 picks
        // the week of the stored March days.
        turn("year_pick", 2025 - 2010);
        turn("month_pick", 2);
        turn("week_pick", 1);
        phone.tap("ok_bt");

        View chart = phone.find("walk_lineview");
        // The chart plots steps in thousands: 9999 becomes 9.999 even though that day's distance
        // is 0, and days without records are 0.0.
        assertEquals(Arrays.asList(7.0, 9.999, 10.4, 12.5, 0.0, 0.0, 0.0), ReflectionHelpers.getField(chart, "yRawData"));
        // Drawing once into a bitmap makes the view compute mPoints.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        Point[] points = ReflectionHelpers.getField(chart, "mPoints");
        // Screen y grows downward, so the rising values of the first four days give falling y.
        assertTrue(points[0].y > points[1].y && points[1].y > points[2].y && points[2].y > points[3].y);
        assertEquals(Arrays.asList("03-09", "03-10", "03-11", "03-12", "03-13", "03-14", "03-15"),
                ReflectionHelpers.getField(chart, "xRawDatas"));
        // Week totals: 5.0 + 8.1 = 13.1 km, 1h5min + 2h40min = 3h45min and 250 + 400 = 650 kcal,
        // with the zero-distance days adding nothing.
        shows("Week distance", "13.1km", "3h45min", "650.0kcal");
        // A single window means the week dialog closed on ok.
        assertEquals(1, phone.windows().size());
    }

    @Test
    public void shareWritesTheScreenAndOffersItThroughTheFileProvider() throws Exception {
        phone.main().tap("gridview_main:2").tap("share_bt");
        // The share tap's last outgoing intent is a chooser that wraps an ACTION_SEND.
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.gartetor.fileprovider", image.getAuthority());
        // Decoding the stream through the content resolver shows the written file is a readable
        // image.
        assertNotNull(BitmapFactory.decodeStream(phone.app.getContentResolver().openInputStream(image)));
    }

    @Test
    public void refusedStorageClosesTheSportScreen() {
        phone.allowPermissions = false;
        // With storage refused the sport screen finishes, which leaves MainActivity on top.
        assertTrue(phone.main().tap("gridview_main:2").top() instanceof MainActivity);
    }

    @Test
    public void monthsWeeksAndLeapYears() {
        SpecialCalendar sc = new SpecialCalendar();
        // 2000 is divisible by 400 and so is a leap year; 1900 is divisible by 100 but not by 400
        // and so is not.
        assertTrue(sc.isLeapYear(2000) && sc.isLeapYear(2024));
        assertFalse(sc.isLeapYear(1900) || sc.isLeapYear(2026));
        assertEquals(29, sc.getDaysOfMonth(true, 2));
        assertEquals(28, sc.getDaysOfMonth(false, 2));
        assertEquals(30, sc.getDaysOfMonth(false, 11));
        // Weekdays count from 0 for Sunday, so Thursday is 4 and Saturday is 6.
        assertEquals(4, sc.getWeekdayOfMonth(2024, 2));   // Thursday 1 Feb 2024
        assertEquals(6, sc.getWeekDayOfLastMonth(2026, 2, 28));   // Saturday

        // Last row of February 2024 runs over 29 February into March.
        DateAdapter leap = new DateAdapter(phone.app, phone.app.getResources(), 2024, 2, 5, 5, 0, false);
        assertEquals(Arrays.asList("25", "26", "27", "28", "29", "1", "2"), Arrays.asList(leap.getDayNumbers()));
        // Row positions run from 0 to 6: position 4 holds 29, still February, and position 5 holds
        // 1, already March.
        assertEquals(2, leap.getCurrentMonth(4));
        assertEquals(3, leap.getCurrentMonth(5));
        DateAdapter plain = new DateAdapter(phone.app, phone.app.getResources(), 2023, 2, 5, 5, 0, false);
        // In a common year the row after the 28th starts March at position 3.
        assertEquals(Arrays.asList("26", "27", "28", "1", "2", "3", "4"), Arrays.asList(plain.getDayNumbers()));
        // First row of January 2026 starts in December 2025.
        DateAdapter newYear = new DateAdapter(phone.app, phone.app.getResources(), 2026, 1, 1, 5, 3, true);
        assertEquals(Arrays.asList("28", "29", "30", "31", "1", "2", "3"), Arrays.asList(newYear.getDayNumbers()));
        // Position 3 holds 31, the last day of the previous year, so both year and month roll
        // back.
        assertEquals(2025, newYear.getCurrentYear(3));
        assertEquals(12, newYear.getCurrentMonth(3));
        assertEquals(2026, newYear.getCurrentYear(4));
    }

    /** Sets the strip to week of month, lets SportActivity step it and reads back {year, month, week}. */
    private int[] step(SportActivity sport, int year, int month, int week) {
        // getCurrent reads these fields, so they are set by reflection, with currentNum taken from
        // getWeeksOfMonth so that all four agree.
        ReflectionHelpers.setField(sport, "currentYear", year);
        ReflectionHelpers.setField(sport, "currentMonth", month);
        ReflectionHelpers.setField(sport, "currentWeek", week);
        ReflectionHelpers.setField(sport, "currentNum", sport.getWeeksOfMonth(year, month));
        sport.getCurrent();
        return new int[]{ReflectionHelpers.getField(sport, "currentYear"), ReflectionHelpers.getField(sport, "currentMonth"),
                ReflectionHelpers.getField(sport, "currentWeek")};
    }

    @Test
    public void stripStepsOneWeekAcrossMonthEnds() {
        SportActivity sport = (SportActivity) phone.main().tap("gridview_main:2").top();
        // Flinging through the app moves the shown day by exactly one week each time.
        Calendar shown = Calendar.getInstance();
        for (int fling = 0; fling < 12; fling++) {
            // Six flings back and then six forward, each of one week, checking the shown date
            // after every fling.
            shown.add(Calendar.DAY_OF_MONTH, fling < 6 ? -7 : 7);
            phone.drag("flipper1", fling < 6 ? 300 : -300, 0);
            shows(String.format("%d-%02d-%02d", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1,
                    shown.get(Calendar.DAY_OF_MONTH)));
        }
        assertEquals(4, sport.getWeeksOfMonth(2026, 2));   // 28 days from a Sunday
        // 28 days from a Sunday fill exactly 4 rows; 31 days from a Saturday take 1 day, then 4
        // full rows, then 2 days, which makes 6 rows.
        assertEquals(6, sport.getWeeksOfMonth(2025, 3));   // 31 days from a Saturday
        // Back from 1-7 March 2026 (a Sunday start) comes 22-28 February, the last row.
        assertEquals("[2026, 2, 4]", Arrays.toString(step(sport, 2026, 3, 0)));
        // Back from 29 March - 4 April comes 22-28 March; that shared row was April's week 1.
        assertEquals("[2026, 3, 4]", Arrays.toString(step(sport, 2026, 4, 0)));
        // The backward step across a year end rolls the year back as well.
        assertEquals("[2025, 12, 4]", Arrays.toString(step(sport, 2026, 1, 0)));
        // Forward: a last row ending on Saturday stays, a shared one becomes next month's week 1.
        assertEquals("[2026, 2, 4]", Arrays.toString(step(sport, 2026, 2, 4)));
        assertEquals("[2020, 2, 5]", Arrays.toString(step(sport, 2020, 2, 5)));   // ends Saturday 29th
        // Forward from December's last row rolls into week 1 of the next year.
        assertEquals("[2027, 1, 1]", Arrays.toString(step(sport, 2026, 12, 5)));
        assertEquals("[2026, 3, 1]", Arrays.toString(step(sport, 2026, 2, 5)));
    }

    /** A 0x17 frame as the watch's protocol layer hands it on: 17, yy mm dd, then the day's values. */
    private static byte[] frame(int day, int steps, int goal, int length) {
        // Steps are split high byte first over three bytes, so 70000 = 0x011170 needs the third
        // byte; the goal sits in the last byte.
        byte[] f = {0x17, 26, 2, (byte) day, (byte) (steps >> 16), (byte) (steps >> 8), (byte) steps, 0x01, 0x2C,
                0x00, (byte) 0xBA, 0x00, 0x30, 0x39, 2, 59, (byte) goal};
        // copyOf pads with zeros beyond 17 bytes and cuts the goal off below that, giving the
        // 20-byte and 16-byte cases.
        return Arrays.copyOf(f, length);
    }

    @Test
    public void frame0x17IsParsedAndStoredOncePerDay() {
        FitManagerService service = phone.service(FitManagerService.class);
        service.onNotify(frame(28, 70000, 200, 17));
        service.onNotify(frame(28, 70001, 201, 20));   // the same day again: updated, not added
        service.onNotify(frame(27, 500, 5, 16));   // too short: ignored
        // Only the 28th is in the database, so the second frame updated that row and the short
        // frame stored nothing.
        List<FitManagerService.OneDaySportInfo> days = service.getMonthSportDataFromDataBase(2026, 2, 28);
        assertEquals(1, days.size());
        FitManagerService.OneDaySportInfo day = days.get(0);
        assertEquals("2026-2-28", day.year + "-" + day.month + "-" + day.day);
        // The goal 201 is sent as the byte -55 and comes back as 201, so it is read unsigned.
        assertEquals("70001 300 186.0 1234.5 2:59 201", day.steps + " " + day.dis_km + " " + day.dis_mile + " "
                + day.kcal + " " + day.sport_h + ":" + day.sport_m + " " + day.goal);
        assertEquals(0, service.getMonthSportDataFromDataBase(2026, 2, 27).size());
    }
}
