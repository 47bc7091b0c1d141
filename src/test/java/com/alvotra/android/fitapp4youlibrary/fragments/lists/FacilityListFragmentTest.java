package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.FacilityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FacilityListFragmentTest extends ContentTestCase {

    /** Opens the drawer row and returns the loaded list. */
    public static ListView list(MainActivity main) {
        Fragment fragment = openRow(main, main.getString(R.string.menu_facilities));
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.viewFlipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.staff_listview)).getRefreshableView();
    }

    /** Taps the row with this name and opens the detail screen it starts. */
    public static FacilityDetailActivity openFacility(MainActivity main, ListView list, String name) {
        int position = names(list).indexOf(name) + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(nextStarted(main));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof FacilityItem) {
                names.add(((FacilityItem) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return names;
    }

    @Test
    public void facilitiesSortedByTitleOpenTheirDetailScreen() {
        MainActivity main = mainAs("email");
        ListView list = list(main);
        assertEquals(List.of("Fitnessvloer", "Groepszaal", "Spinningzaal"), names(list));

        FacilityDetailActivity detail = openFacility(main, list, "Groepszaal");
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.staffdetail_viewflip);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals("Groepszaal", text(detail, R.id.staff_name));
        assertEquals("Ruime zaal met verende vloer.", text(detail, R.id.staff_description).trim());
        assertEquals("Like Groepszaal", text(detail, R.id.staff_btn_share));
        assertEquals("Groepszaal", detail.getSupportActionBar().getTitle().toString());
    }
}
