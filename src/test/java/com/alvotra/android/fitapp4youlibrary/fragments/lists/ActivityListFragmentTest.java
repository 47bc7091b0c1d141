package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.FavoriteActivityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ActivityListFragmentTest extends ContentTestCase {

    /** Opens the drawer row and returns the loaded list. */
    public static ListView list(MainActivity main) {
        Fragment fragment = openRow(main, main.getString(R.string.menu_activities));
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.viewFlipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.staff_listview)).getRefreshableView();
    }

    /** Taps the row with this name and opens the detail screen it starts. */
    public static FavoriteActivityDetailActivity openActivity(MainActivity main, ListView list, String name) {
        int position = names(list).indexOf(name) + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(nextStarted(main));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ActivityItem) {
                names.add(((ActivityItem) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void activitiesSortedByNameOpenTheirDetailScreen() {
        MainActivity main = mainAs("email");
        ListView list = list(main);
        assertEquals(List.of("Bodypump", "Spinning", "Yoga", "Zumba"), names(list));

        FavoriteActivityDetailActivity detail = openActivity(main, list, "Yoga");
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.about_viewFlipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals("Yoga", detail.getSupportActionBar().getTitle().toString());
        assertEquals("Rustige les voor kracht, balans en ademhaling.", text(detail, R.id.activity_description).trim());
    }
}
