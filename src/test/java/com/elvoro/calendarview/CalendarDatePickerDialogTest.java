/*
 * Tests the calendar date picker dialog: the first caption, paging from December to the following
 * January, tapping a day of a neighbouring month, and a leap-year February. The positive button
 * must report the picked day to the listener, and the negative button must report nothing. tapDay
 * and press are public helpers. page finds a month's page by matching its title text, because the
 * pager's children are searched by title here rather than by index.
 */
package com.elvoro.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class CalendarDatePickerDialogTest extends AppTestCase {

    /** The page of the picker that shows this month. */
    private static View page(Dialog picker, YearMonth month) {
        // The months_long array is indexed from 0, so a month value of 12 reads entry 11; the
        // title is that name, a space and the year.
        String title = picker.getContext().getResources().getStringArray(R.array.months_long)[month.getMonthValue() - 1]
                + " " + month.getYear();
        ViewGroup pager = (ViewGroup) picker.findViewById(R.id.calendar_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.contentEquals(((TextView) page.findViewById(R.id.title)).getText())) {
                return page;
            }
        }
        // Only pages that the pager currently holds as children can be found.
        throw new AssertionError("no page " + title);
    }

    /** Taps the day on the page of the shown month (a day of the weeks around it too). */
    public static void tapDay(Dialog picker, YearMonth shown, LocalDate day) {
        // A short idle lets the pager lay out its pages before they are searched.
        idle(10);
        GridView days = (GridView) page(picker, shown).findViewById(R.id.calendar_days_gridview);
        LocalDate first = shown.atDay(1);
        // The grid starts on the Monday on or before the 1st, and getDayOfWeek gives 1 for Monday
        // up to 7 for Sunday. For a month starting on a Wednesday (3), the grid starts two days
        // earlier, so the 1st has index 2 and the last day before the month has index 1.
        int index = (int) ChronoUnit.DAYS.between(first.minusDays(first.getDayOfWeek().getValue() - 1), day);
        View cell = days.getAdapter().getView(index, null, days);
        // The cell must show the expected day number before it is clicked, so a wrong index fails
        // here instead of picking another day.
        assertEquals(String.valueOf(day.getDayOfMonth()), text(cell, R.id.date));
        days.performItemClick(cell, index, index);
    }

    /** Presses a button of the picker; its listener runs on the main looper. */
    public static void press(Dialog picker, int button) {
        ((android.app.AlertDialog) picker).getButton(button).performClick();
        // The press needs this idle too, because the button's listener runs on the main looper.
        idle(10);
    }

    @Test
    public void monthsPageAcrossTheYearAndDaysAroundAMonthKeepTheirOwnMonthAndYear() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<String>();
        CalendarDatePickerDialog picker = new CalendarDatePickerDialog(activity,
                (view, year, month, day) -> picked.add(day + "-" + month + "-" + year), 2024, 11, 31);
        picker.show();
        ViewPager pager = (ViewPager) picker.findViewById(R.id.calendar_view_pager);
        // The start page is remembered so the test can later check that picking a December day
        // from the January page brings the pager back to it.
        int december2024 = pager.getCurrentItem();
        idle(10);
        GridView captions = (GridView) page(picker, YearMonth.of(2024, 12)).findViewById(R.id.calendar_captions_gridview);
        // The first caption is "ma", so weeks start on Monday, as tapDay's index assumes.
        assertEquals("ma", ((TextView) captions.getAdapter().getView(0, null, captions)).getText().toString());

        // The next page is January of the next year; its first row starts on Monday 30 December.
        pager.setCurrentItem(december2024 + 1);
        tapDay(picker, YearMonth.of(2025, 1), LocalDate.of(2024, 12, 30));
        assertEquals(december2024, pager.getCurrentItem());
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The month reaches the listener 0-based: December was given to the constructor as 11 and
        // comes back as 11.
        assertEquals("30-11-2024", picked.get(0));

        // February of a leap year ends on the 29th; 1 March is a day of the next month.
        picker = new CalendarDatePickerDialog(activity, (view, year, month, day) -> picked.add(day + "-" + month + "-" + year),
                2024, 1, 10);
        picker.show();
        // This second dialog opens in February, given as month 1; tapping the 29th and confirming
        // adds the second entry.
        tapDay(picker, YearMonth.of(2024, 2), LocalDate.of(2024, 2, 29));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The same dialog is shown again. Tapping 1 March from the February page and then pressing
        // the negative button must add nothing, so picked keeps two entries.
        picker.show();
        tapDay(picker, YearMonth.of(2024, 2), LocalDate.of(2024, 3, 1));
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, picked.size());
        assertEquals("29-1-2024", picked.get(1));
        // Pressing the negative button also closes the dialog.
        assertTrue(!picker.isShowing());
    }
}
