package com.gartetor.util;

import java.util.Calendar;

/**
 * Calendar sums for the week strip. Months are 1-based (1 = January) and weekdays run 0 (Sunday)
 * to 6 (Saturday), the order of the strip's columns.
 */
public class SpecialCalendar {

    /**
     * Gregorian rule: every fourth year, except centuries not divisible by 400.
     */
    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * Number of days in month; February has 29 when isLeapyear is true.
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 2:
                return isLeapyear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * Weekday (0 = Sunday) of the first day of month, which is also the number of cells the first
     * row of the strip borrows from the month before.
     */
    public int getWeekdayOfMonth(int year, int month) {
        return getWeekDayOfLastMonth(year, month, 1);
    }

    /**
     * Weekday (0 = Sunday) of the given day of month; called with the month's length it gives the
     * weekday of its last day.
     */
    public int getWeekDayOfLastMonth(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
