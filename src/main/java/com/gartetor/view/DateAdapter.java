package com.gartetor.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.util.SpecialCalendar;

import java.util.Calendar;

/**
 * The seven days of one row of a month for the week strip, Sunday first. The first row starts
 * with the last days of the month before and the last row ends with the first days of the month
 * after, so each column keeps its own year and month.
 */
public class DateAdapter extends BaseAdapter {
    private final Context context;
    private final Resources res;
    private final String[] dayNumbers = new String[7];
    private final int[] years = new int[7];
    private final int[] months = new int[7];
    private final int month;
    private int todayPosition = -1;
    private int clickTemp;

    /**
     * Builds row week (1-based) of month (1-based) of year. weeksOfMonth and isStart (week == 1)
     * restate what year, month and week already give. The selected column is defaultSelect, or
     * today's column when today is in this row.
     */
    public DateAdapter(Context context, Resources rs, int year, int month, int week,
                       int weeksOfMonth, int defaultSelect, boolean isStart) {
        this.context = context;
        this.res = rs;
        this.month = month;
        SpecialCalendar sc = new SpecialCalendar();
        int daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        int prevYear = month == 1 ? year - 1 : year;
        int prevMonth = month == 1 ? 12 : month - 1;
        int daysOfPrevMonth = sc.getDaysOfMonth(sc.isLeapYear(prevYear), prevMonth);
        // Day of month shown in column 0; below 1 it lies in the month before.
        int first = (week - 1) * 7 - sc.getWeekdayOfMonth(year, month) + 1;

        Calendar today = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            int day = first + i;
            if (day < 1) {
                years[i] = prevYear;
                months[i] = prevMonth;
                day += daysOfPrevMonth;
            } else if (day > daysOfMonth) {
                years[i] = month == 12 ? year + 1 : year;
                months[i] = month == 12 ? 1 : month + 1;
                day -= daysOfMonth;
            } else {
                years[i] = year;
                months[i] = month;
            }
            dayNumbers[i] = String.valueOf(day);
            if (years[i] == today.get(Calendar.YEAR) && months[i] == today.get(Calendar.MONTH) + 1
                    && day == today.get(Calendar.DAY_OF_MONTH)) {
                todayPosition = i;
            }
        }
        clickTemp = todayPosition >= 0 ? todayPosition : defaultSelect;
    }

    /**
     * Day-of-month digits of the seven columns, e.g. {"29", "30", "1", ..., "5"}.
     */
    public String[] getDayNumbers() {
        return dayNumbers;
    }

    /**
     * Column of today, or the selected column when today is not in this row.
     */
    public int getTodayPosition() {
        return todayPosition >= 0 ? todayPosition : clickTemp;
    }

    public int getCurrentYear(int position) {
        return years[position];
    }

    /**
     * 1-based month of the column.
     */
    public int getCurrentMonth(int position) {
        return months[position];
    }

    /**
     * Highlights column position; the grid shows it on its next draw.
     */
    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public int getCount() {
        return dayNumbers.length;
    }

    @Override
    public Object getItem(int position) {
        return dayNumbers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The selected day sits on a filled mark, today is coloured and days of the neighbouring
     * months are grey.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.sport_date_item, parent, false));
        tv.setText(dayNumbers[position]);
        int color;
        if (position == clickTemp) {
            color = R.color.color_white;
        } else if (position == todayPosition) {
            color = R.color.ui2_clock_normal;
        } else if (months[position] != month) {
            color = R.color.sport_date_other;
        } else {
            color = R.color.color_black;
        }
        tv.setTextColor(res.getColor(color));
        tv.setBackgroundResource(position == clickTemp ? R.drawable.sport_date_selected : 0);
        return tv;
    }
}
