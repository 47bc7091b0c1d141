package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.StaffDetailActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

import localbackend.Backend;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StaffListFragmentTest extends ContentTestCase {

    /** Opens the drawer row and returns the loaded list. */
    public static ListView list(MainActivity main) {
        Fragment fragment = openRow(main, main.getString(R.string.menu_employees));
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.viewFlipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.staff_listview)).getRefreshableView();
    }

    /** Taps the row with this name and opens the detail screen it starts. */
    public static StaffDetailActivity openStaff(MainActivity main, ListView list, String name) {
        int position = names(list).indexOf(name) + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(nextStarted(main));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof InstructorItem) {
                names.add(((InstructorItem) list.getAdapter().getItem(i)).getFirstname());
            }
        }
        return names;
    }

    @Test
    public void staffSortedByFirstNameOpenTheirDetailScreen() {
        JsonObject aaron = Backend.store().instructors.get(1).deepCopy();
        aaron.addProperty("Id", 7);
        aaron.addProperty("Firstname", "Aaron");
        synchronized (Backend.class) {
            Backend.store().instructors.add(aaron);
        }
        MainActivity main = mainAs("email");
        ListView list = list(main);
        assertEquals(List.of("Aaron", "Anouk", "Bram", "Chantal"), names(list));

        StaffDetailActivity detail = openStaff(main, list, "Bram");
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.staffdetail_viewflip);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals("Bram Mulder", text(detail, R.id.staff_name));
        assertEquals("Specialist krachttraining.", text(detail, R.id.staff_description).trim());
        assertEquals("Like Bram Mulder", text(detail, R.id.staff_btn_share));
    }
}
