/*
 * Tests the staff list: it is sorted by first name, including an added instructor, and Bram's
 * detail screen shows his name, description and like text. pull imitates the user's pull gesture
 * and is public, so NewsListFragmentTest uses it as well. Two tests make every download fail. In
 * one, the error dialog is cancelled and the spinner must stop. In the other, the AsyncTask work
 * is held back until the main activity is destroyed, and no error dialog may appear afterwards.
 */
package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.activities.StaffDetailActivity;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import localbackend.Backend;
import localbackend.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaffListFragmentTest extends ContentTestCase {

    @Test
    public void staffSortedByFirstNameOpenTheirDetailScreen() {
        // A deep copy of the second stored instructor, with a new Id and the first name Aaron, so
        // that it sorts ahead of Anouk.
        JsonObject aaron = Backend.store().instructors.get(1).deepCopy();
        aaron.addProperty("Id", 7);
        aaron.addProperty("Firstname", "Aaron");
        synchronized (Backend.class) {
            Backend.store().instructors.add(aaron);
        }
        MainActivity main = mainAs("email");
        ListView list = list(main, R.string.menu_employees);
        Map<String, Integer> rows = rows(list, InstructorItem.class, InstructorItem::getFirstname);
        assertEquals(List.of("Aaron", "Anouk", "Bram", "Chantal"), new ArrayList<>(rows.keySet()));

        StaffDetailActivity detail = openItem(main, list, rows.get("Bram"));
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.staffdetail_viewflip);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals("Bram Mulder", text(detail, R.id.staff_name));
        assertEquals("Specialist krachttraining.", text(detail, R.id.staff_description).trim());
        assertEquals("Like Bram Mulder", text(detail, R.id.staff_btn_share));
    }

    /** Pulls the fragment's list down as a user does: the spinner shows and the list's refresh starts. */
    public static PullToRefreshListView pull(Fragment fragment) {
        PullToRefreshListView refresh = (PullToRefreshListView) fragment.getView().findViewById(R.id.staff_listview);
        refresh.setRefreshing(false);
        // The list's refresh listener sits in the private field mOnRefreshListener, so it is read
        // by reflection and then called with this list.
        PullToRefreshBase.OnRefreshListener<ListView> listener = ReflectionHelpers.getField(refresh, "mOnRefreshListener");
        listener.onRefresh(refresh);
        return refresh;
    }

    @Test
    public void aFailedRefreshThatIsCancelledEndsTheSpinner() {
        MainActivity main = mainAs("email");
        list(main, R.string.menu_employees);
        Backend.answer = r -> Reply.empty(0);
        PullToRefreshListView refresh = pull(shown(main));
        String error = main.getString(R.string.error_data);
        // The dialog may not exist yet, so the wait checks for null before reading its message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The negative button is the cancel path, which must still end the spinner.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aDownloadThatFailsAfterTheScreenClosedIsDropped() {
        signIn(1);
        // The activity is built through a controller, which keeps its lifecycle in the test's
        // hands so that it can be destroyed below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        List<Runnable> held = new ArrayList<>();
        // From here on AsyncTasks queue their work in held instead of running it, so the staff
        // list's downloads cannot start before the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        openRow(main.get(), main.get().getString(R.string.menu_employees));
        main.pause().stop().destroy();
        // The failing answer is set after destroy but before the held work runs, so every held
        // download fails on a closed screen.
        Backend.answer = r -> Reply.empty(0);
        held.forEach(Runnable::run);
        idle(100);
        // The latest alert dialog must be null, meaning the late failure showed no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
