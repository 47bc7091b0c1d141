/*
 * Tests the schedule on MainActivity's main screen. Events from the local Backend store are shown
 * under hour headers with status labels; they reload on a pull, can be picked by calendar day and
 * can be filtered by category. rows turns the adapter into readable strings, label names a row's
 * badge by comparing drawables, and loaded treats the list becoming enabled again as the end of a
 * download. Tests that add events do so inside a lock on Backend.class, and event fills in gym,
 * facility and instructor 1 with two weekly occurrences.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.activities.ScheduleDetailActivity;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.views.CategorySelectionBar;
import com.elvoro.calendarview.CalendarDatePickerDialogTest;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScheduleFragmentTest extends SignedInTestCase {

    /**
     * Matches the date extra a tapped row passes on: two-digit day, two-digit month and four-digit
     * year, joined by hyphens.
     */
    public static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Kept in step with LABEL_NAMES: the drawable at index i is reported by the name at index i.
     */
    private static final int[] LABELS = {R.drawable.lable_listview_schedule_canceled, R.drawable.lable_listview_schedule_full,
            R.drawable.lable_listview_schedule_updated, R.drawable.lable_listview_schedule_new};
    private static final String[] LABEL_NAMES = {"canceled", "full", "updated", "new"};

    private static PullToRefreshListView events(ScheduleFragment schedule) {
        return (PullToRefreshListView) schedule.getView().findViewById(R.id.events_listview);
    }

    /** The schedule that the main screen shows, once the download started last has been shown. */
    public static ScheduleFragment loaded(MainActivity main) {
        ScheduleFragment schedule = shown(main);
        // A download in progress leaves the list disabled, as pull asserts. Waiting until it is
        // enabled therefore waits until the last download started has been shown.
        waitFor(() -> events(schedule).isEnabled());
        return schedule;
    }

    /** Picks the day with the action bar's calendar, which opens on today. */
    public static ScheduleFragment showDay(MainActivity main, LocalDate day) {
        // Menu item 0 opens the calendar dialog. The day is tapped relative to the current month,
        // which is the month the dialog opens on.
        shadowOf(main).clickMenuItem(0);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        CalendarDatePickerDialogTest.tapDay(picker, YearMonth.now(), day);
        CalendarDatePickerDialogTest.press(picker, DialogInterface.BUTTON_POSITIVE);
        return loaded(main);
    }

    /** The list as shown: hour headers in brackets, rows as "name | description (label)". */
    public static List<String> rows(ScheduleFragment schedule) {
        ListView list = events(schedule).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            // A plain TextView is an hour header. Any other view counts only if it has a schedule
            // name, so all other adapter entries are left out.
            if (view instanceof TextView) {
                rows.add("[" + ((TextView) view).getText() + "]");
            } else if (view.findViewById(R.id.schedule_name) != null) {
                rows.add(text(view, R.id.schedule_name) + " | " + text(view, R.id.schedule_description) + label(view));
            }
        }
        return rows;
    }

    private static String label(View row) {
        ImageView label = (ImageView) row.findViewById(R.id.lable_full);
        // A hidden badge adds nothing. A visible badge that matches none of LABELS gives " (?)"
        // instead of failing.
        if (label.getVisibility() != View.VISIBLE) {
            return "";
        }
        for (int i = 0; i < LABELS.length; i++) {
            // Constant states are compared because each getDrawable call returns a new drawable
            // object, while drawables from the same resource share one state.
            if (label.getDrawable().getConstantState().equals(row.getResources().getDrawable(LABELS[i]).getConstantState())) {
                return " (" + LABEL_NAMES[i] + ")";
            }
        }
        return " (?)";
    }

    /** Taps the row of this activity and returns what it starts. */
    public static Intent tap(MainActivity main, ScheduleFragment schedule, String name) {
        ListView list = events(schedule).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (!(view instanceof TextView) && view.findViewById(R.id.schedule_name) != null
                    && name.equals(text(view, R.id.schedule_name))) {
                list.performItemClick(view, i, list.getAdapter().getItemId(i));
                return nextStarted(main);
            }
        }
        // Reached only when no event row carries that name; hour headers are never matched.
        throw new AssertionError("no row " + name);
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    private static void pull(ScheduleFragment schedule) {
        PullToRefreshListView view = events(schedule);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The finger goes down at y 10 and moves to y 2000 before the release at the same spot,
        // which takes it far below the header.
        for (float y : new float[] {10, 40, 50, 2000}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 2000, 0));
        // A started refresh disables the list, and loaded later waits for that to be undone.
        assertFalse(view.isEnabled());
    }

    /** A finger's tap, which a disabled view would not take. */
    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Gives the touch's work 200 ms of idle time before the caller reads preferences or rows.
        idle(200);
    }

    private static Store.Event event(int id, int activity, LocalDate first, String start, Integer spots, String change) {
        Store.Event e = new Store.Event();
        e.id = id;
        e.gymId = 1;
        e.activityId = activity;
        e.facilityId = 1;
        e.instructorId = 1;
        e.firstDate = first;
        // With two weeks, an event whose first date is seven days before a day also appears on
        // that day. Events 102, 104, 105 and 107 below rely on this.
        e.weeks = 2;
        e.startTime = start;
        // The end is always minute 55 of the start hour: "09:45:00" keeps "09:" and becomes
        // "09:55:00".
        e.endTime = start.substring(0, 3) + "55:00";
        e.spots = spots;
        // A null change stands for an unchanged event; otherwise the JSON text becomes the stored
        // change object.
        e.change = change == null ? null : JsonParser.parseString(change).getAsJsonObject();
        return e;
    }

    @Test
    public void mainScreenShowsTodaysEventsByHourAndPullToRefreshReloadsThem() {
        signIn(1);
        MainActivity main = openMain();
        ScheduleFragment schedule = loaded(main);
        // Hour headers show the first event's start time with seconds, while rows show hours and
        // minutes; the Yoga row has no instructor.
        assertEquals(Arrays.asList("[07:30:00]", "Bodypump | 07:30 - 08:30, Bram, Groepszaal",
                "[09:00:00]", "Spinning | 09:00 - 10:00, Anouk, Spinningzaal",
                "[18:30:00]", "Yoga | 18:30 - 19:30, Groepszaal"), rows(schedule));
        ListView list = events(schedule).getRefreshableView();
        // The first position after the list's own header views is the first hour header, and its
        // background colour is checked.
        TextView header = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(0xFF0082C7, ((ColorDrawable) header.getBackground()).getColor());

        synchronized (Backend.class) {
            // Event 100 is activity 4, Zumba, today at 09:45. It is added under the lock so it is
            // in place before the pull reloads.
            Backend.store().events.add(event(100, 4, LocalDate.now(), "09:45:00", null, null));
        }
        // After the reload Zumba joins the 09:00 group, because it starts within that hour after
        // Spinning.
        pull(schedule);
        loaded(main);
        assertEquals(Arrays.asList("[07:30:00]", "Bodypump | 07:30 - 08:30, Bram, Groepszaal",
                "[09:00:00]", "Spinning | 09:00 - 10:00, Anouk, Spinningzaal", "Zumba | 09:45 - 09:55, Anouk, Groepszaal",
                "[18:30:00]", "Yoga | 18:30 - 19:30, Groepszaal"), rows(schedule));
    }

    @Test
    public void aFailedRefreshShowsTheErrorAndEndsThePull() {
        signIn(1);
        MainActivity main = openMain();
        ScheduleFragment schedule = loaded(main);
        // With gym id 99 stored, the reload is expected to fail.
        prefs().edit().putString(Constants.GYM_ID, "99").commit();
        pull(schedule);
        loaded(main);
        // The failure must show as an alert dialog with the error_data text, and the pull must end
        // instead of spinning on.
        assertEquals(main.getString(R.string.error_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(events(schedule).isRefreshing());
    }

    @Test
    public void calendarPicksTheDayWhoseEventsLoad() {
        signIn(1);
        MainActivity main = openMain();
        loaded(main);
        LocalDate day = LocalDate.now().plusDays(2);
        ScheduleFragment schedule = showDay(main, day);
        // Two days ahead, the store holds one Zumba event, labelled full.
        assertEquals(Arrays.asList("[20:00:00]", "Zumba | 20:00 - 21:00, Anouk, Groepszaal (full)"), rows(schedule));
        Intent detail = tap(main, schedule, "Zumba");
        assertEquals(ScheduleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row hands its day as a DMY string and its event, here id 4, to
        // ScheduleDetailActivity.
        assertEquals(day.format(DMY), detail.getStringExtra("date"));
        assertEquals(4, ((EventItem) detail.getSerializableExtra("event")).getId().intValue());
    }

    @Test
    public void categoryIconsHideAndShowTheirEventsAndTheChoiceIsKept() {
        signIn(1);
        ScheduleFragment schedule = loaded(openMain());
        CategorySelectionBar bar = (CategorySelectionBar) schedule.getView().findViewById(R.id.category_selection_bar_view);
        // One icon per category; the icon with view id 2 hides the Bodypump row and its 07:30
        // header, taking six rows down to four.
        assertEquals(3, bar.getChildCount());
        touch(bar.findViewById(2));
        // The choice is stored under schedule.category.2, which is read as shown when the key is
        // absent.
        assertFalse(prefs().getBoolean("schedule.category.2", true));
        assertEquals(Arrays.asList("[09:00:00]", "Spinning | 09:00 - 10:00, Anouk, Spinningzaal",
                "[18:30:00]", "Yoga | 18:30 - 19:30, Groepszaal"), rows(schedule));

        // Opening the main screen again reads the stored choice, so icon 2 starts disabled and
        // only 4 of the 6 rows show.
        schedule = loaded(openMain());
        bar = (CategorySelectionBar) schedule.getView().findViewById(R.id.category_selection_bar_view);
        assertFalse(bar.findViewById(2).isEnabled());
        assertEquals(4, rows(schedule).size());
        touch(bar.findViewById(2));
        assertTrue(bar.findViewById(2).isEnabled());
        // Touching the icon again brings back the header and the Bodypump row, for 6 rows.
        assertEquals(6, rows(schedule).size());
    }

    @Test
    public void rowsAreSortedGroupedByHourAndLabelledCancelledFullUpdatedOrNew() {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        synchronized (Backend.class) {
            // Going by the expected rows, activities 1 to 4 show as Spinning, Bodypump, Yoga and
            // Zumba. Instructors 1 and 2 show as Anouk and Bram, and facilities 1 and 2 as
            // Groepszaal and Spinningzaal.
            List<Store.Event> events = Backend.store().events;
            // Event 101 first occurs tomorrow itself and is labelled new.
            events.add(event(101, 3, tomorrow, "19:30:00", null, null));
            // Event 102 started a week earlier and has 0 spots, which shows as full.
            events.add(event(102, 3, tomorrow.minusDays(7), "07:00:00", 0, null));
            // Event 103's canceled change keeps its start time and takes its end, 08:00, from the
            // change instead of minute 55.
            events.add(event(103, 4, tomorrow, "07:15:00", 5, "{\"Type\":\"canceled\",\"ActivityId\":4,\"FacilityId\":1,"
                    + "\"InstructorId\":1,\"StartTime\":\"07:15:00\",\"EndTime\":\"08:00:00\"}"));
            // Event 104's time change moves it from 12:00 to 12:30 and brings in activity 1,
            // facility 2 and instructor 2, shown as updated.
            events.add(event(104, 1, tomorrow.minusDays(7), "12:00:00", null, "{\"Type\":\"time\",\"ActivityId\":1,"
                    + "\"FacilityId\":2,\"InstructorId\":2,\"StartTime\":\"12:30:00\",\"EndTime\":\"13:30:00\"}"));
            // Event 105 at 12:10 opens the 12 o'clock group, so the header reads 12:10:00 even
            // though 104 was first stored at 12:00.
            events.add(event(105, 2, tomorrow.minusDays(7), "12:10:00", null, null));
        }
        signIn(1);
        MainActivity main = openMain();
        loaded(main);
        ScheduleFragment schedule = showDay(main, tomorrow);
        // Within each hour, rows sort by shown start time: 07:00 before 07:15, and the store's own
        // 19:00 Bodypump before the new 19:30 Yoga.
        assertEquals(Arrays.asList("[07:00:00]", "Yoga | 07:00 - 07:55, Anouk, Groepszaal (full)",
                "Zumba | 07:15 - 08:00, Anouk, Groepszaal (canceled)",
                "[12:10:00]", "Bodypump | 12:10 - 12:55, Anouk, Groepszaal", "Spinning | 12:30 - 13:30, Bram, Spinningzaal (updated)",
                "[19:00:00]", "Bodypump | 19:00 - 20:00, Bram, Groepszaal", "Yoga | 19:30 - 19:55, Anouk, Groepszaal (new)"),
                rows(schedule));

        // Hiding every category shows the filter message; a day without events says so.
        CategorySelectionBar bar = (CategorySelectionBar) schedule.getView().findViewById(R.id.category_selection_bar_view);
        // Clicking every icon hides all categories. The flipper then shows child 2 with the
        // no-filter text, not the no-events text.
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).performClick();
        }
        ViewFlipper flipper = (ViewFlipper) schedule.getView().findViewById(R.id.schedule_viewflipper);
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(main.getString(R.string.text_no_filter), text(schedule.getView(), R.id.noeventstextview));
        synchronized (Backend.class) {
            // With the store emptied the same day has nothing to show, so the text view that
            // showed the no-filter text now says there are no events.
            Backend.store().events.clear();
        }
        showDay(main, tomorrow);
        // This reads the view of the fragment kept from above, not the one showDay returns.
        assertEquals(main.getString(R.string.text_no_events), text(schedule.getView(), R.id.noeventstextview));
    }

    @Test
    public void changedEventsHideAnOptedOutInstructorAndARecycledRowLosesTheRedName() {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        synchronized (Backend.class) {
            // Event 106 is changed to instructor 3, who is left out of its row, and it now shows
            // activity 1 in facility 2.
            Backend.store().events.add(event(106, 2, tomorrow, "06:00:00", null, "{\"Type\":\"instructor\",\"ActivityId\":1,"
                    + "\"FacilityId\":2,\"InstructorId\":3,\"StartTime\":\"06:00:00\",\"EndTime\":\"06:55:00\"}"));
            // Event 107, carried over from last week at 06:10, falls in the same 06 group, right
            // after event 106.
            Backend.store().events.add(event(107, 2, tomorrow.minusDays(7), "06:10:00", null, null));
        }
        signIn(1);
        MainActivity main = openMain();
        loaded(main);
        ScheduleFragment schedule = showDay(main, tomorrow);
        // Only the first three rows are compared; the remaining rows are the store's own events
        // for that day.
        assertEquals(Arrays.asList("[06:00:00]", "Spinning | 06:00 - 06:55, Spinningzaal (updated)",
                "Bodypump | 06:10 - 06:55, Anouk, Groepszaal"), rows(schedule).subList(0, 3));

        // The changed event's row view, passed on to the unchanged event.
        ListView list = events(schedule).getRefreshableView();
        // Skipping the list's header views and the 06:00:00 hour header lands on the changed
        // event's row.
        int first = list.getHeaderViewsCount() + 1;
        // That row is passed as the convert view for the next position, so the adapter fills the
        // Bodypump event into the view last used for the changed event.
        View row = list.getAdapter().getView(first + 1, list.getAdapter().getView(first, null, list), list);
        assertEquals("Bodypump", text(row, R.id.schedule_name));
        // The name must come out in 0xFF222222, so nothing set for the changed row stays behind in
        // the recycled view.
        assertEquals(0xFF222222, ((TextView) row.findViewById(R.id.schedule_name)).getCurrentTextColor());
    }
}
