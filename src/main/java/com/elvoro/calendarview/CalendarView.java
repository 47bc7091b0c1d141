/*
 * Shows a month grid in a ViewPager with one page per month: page index = (year − FIRST_YEAR) × 12
 * + month. MonthAdapter inflates a page for each month. It keeps the page's DayAdapter in mPages
 * for as long as the page exists. setDate stores the chosen date, moves the pager to its month and
 * redraws every live page, so the highlight moves. Each DayAdapter lists 42 days starting from a
 * Monday and colours each one by comparing it with the chosen date and with today.
 */
package com.elvoro.calendarview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A month calendar: one page per month (swipe for the next or previous one), weeks from Monday.
 * A tapped day becomes the chosen date; a day of the previous or next month also turns the page.
 */
public class CalendarView extends FrameLayout {

    /** The pages cover the months of FIRST_YEAR up to FIRST_YEAR + YEARS - 1. */
    private static final int FIRST_YEAR = 1900;
    /**
     * This gives 2400 pages. For a date outside these years, the date is still stored, but the
     * pager stays on its first or last page.
     */
    private static final int YEARS = 200;

    private final ViewPager mPager;
    private final String[] mMonthNames;
    private final String[] mCaptions = new String[7];
    /**
     * Keyed by page index, and holds only the pages currently instantiated.
     */
    private final SparseArray<DayAdapter> mPages = new SparseArray<DayAdapter>();
    /**
     * mMonth is 0-based, as in Calendar.
     */
    private int mYear, mMonth, mDay;

    public CalendarView(Context context) {
        super(context);
        // The inflated layout is attached to this view and must contain calendar_view_pager.
        LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true);
        mMonthNames = getResources().getStringArray(R.array.months_long);
        // getShortWeekdays is indexed by Calendar.SUNDAY (1) .. SATURDAY (7); captions start on Monday.
        String[] weekdays = new DateFormatSymbols(new Locale("nl", "NL")).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // i = 0 gives index 2 (MONDAY), i = 5 gives 7 (SATURDAY), and i = 6 gives 7 % 7 + 1 =
            // 1 (SUNDAY).
            mCaptions[i] = weekdays[(i + 1) % 7 + 1];
        }
        mPager = (ViewPager) findViewById(R.id.calendar_view_pager);
        // The adapter is set before setDate, so the pager has pages to move to.
        mPager.setAdapter(new MonthAdapter());
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Chooses the date and shows its month. monthOfYear is 0-based, as in Calendar.
     */
    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        // For example, year 1901 with monthOfYear 0 gives page 12.
        mPager.setCurrentItem((year - FIRST_YEAR) * 12 + monthOfYear, false);
        // Redraws all live pages, including the neighbouring months whose grids show days of this
        // month. This clears the old highlight and draws the new one.
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).notifyDataSetChanged();
        }
    }

    public int getYear() {
        return mYear;
    }

    /** The chosen month, 0-based. */
    public int getMonth() {
        return mMonth;
    }

    public int getDayOfMonth() {
        return mDay;
    }

    /**
     * Compares only year, month and day, so the time of day is ignored.
     */
    private static boolean isDay(Calendar day, int year, int month, int dayOfMonth) {
        return day.get(Calendar.YEAR) == year && day.get(Calendar.MONTH) == month
                && day.get(Calendar.DAY_OF_MONTH) == dayOfMonth;
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return YEARS * 12;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(getContext()).inflate(R.layout.calendar_month, container, false);
            // The inverse of setDate's mapping: position 13 gives year 1901 and month 1.
            int year = FIRST_YEAR + position / 12;
            int month = position % 12;
            ((TextView) page.findViewById(R.id.title)).setText(mMonthNames[month] + " " + year);
            ((GridView) page.findViewById(R.id.calendar_captions_gridview)).setAdapter(new ArrayAdapter<String>(
                    getContext(), R.layout.calendar_caption_item, R.id.calendar_caption_date, mCaptions));

            final DayAdapter days = new DayAdapter(year, month);
            GridView grid = (GridView) page.findViewById(R.id.calendar_days_gridview);
            grid.setAdapter(days);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped cell may belong to the previous or next month. setDate then moves
                    // the pager to that month.
                    Calendar day = days.getItem(position);
                    setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                }
            });
            // Registered so that setDate can redraw this page. destroyItem removes it again.
            mPages.put(position, days);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            mPages.remove(position);
        }
    }

    /**
     * The six weeks shown for one month, from the Monday on or before its first day.
     */
    private class DayAdapter extends BaseAdapter {

        /**
         * Only the month index is compared. 42 days from a Monday span at most three neighbouring
         * months, so the same index from another year never appears.
         */
        private final int mShownMonth;
        private final Calendar mFirst;

        DayAdapter(int year, int month) {
            mShownMonth = month;
            mFirst = new GregorianCalendar(year, month, 1);
            // Calendar.MONDAY is 2, so (MONDAY + 5) % 7 = 0 days back; SUNDAY (1) gives 6.
            mFirst.add(Calendar.DAY_OF_MONTH, -((mFirst.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        }

        @Override
        public int getCount() {
            // Six weeks always fit a month: at most 6 leading days plus 31 days is 37, which is
            // less than 42.
            return 42;
        }

        @Override
        public Calendar getItem(int position) {
            // Works on a clone so that mFirst stays the first cell.
            Calendar day = (Calendar) mFirst.clone();
            day.add(Calendar.DAY_OF_MONTH, position);
            return day;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.calendar_item, parent, false);
            TextView cell = (TextView) view.findViewById(R.id.date);
            Calendar day = getItem(position);
            // Today is read again on each bind, so the mark follows the clock.
            Calendar today = Calendar.getInstance();
            boolean inMonth = day.get(Calendar.MONTH) == mShownMonth;
            // The grid starts on Monday, so columns 5 and 6 are Saturday and Sunday.
            boolean weekend = position % 7 >= 5;

            // Order of precedence: the chosen date, then today, then a day of the shown month,
            // then a day of another month.
            if (isDay(day, mYear, mMonth, mDay)) {
                view.setBackgroundResource(R.drawable.calendar_item_background_current);
            } else if (isDay(day, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))) {
                view.setBackgroundResource(R.drawable.calendar_item_background_today);
            } else if (inMonth) {
                view.setBackgroundResource(R.drawable.calendar_item_background);
            } else {
                view.setBackgroundResource(R.drawable.calendar_notcurrentmonth_item_selector);
            }
            // Days of other months use the secondary colours; weekends keep their own shade in
            // both cases.
            int color;
            if (inMonth) {
                color = weekend ? R.color.calendar_weekend_font_color : R.color.calendar_font_color;
            } else {
                color = weekend ? R.color.calendar_secondary_weekend_font_color : R.color.calendar_secondary_font_color;
            }
            cell.setTextColor(getResources().getColor(color));
            cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            return view;
        }
    }
}
