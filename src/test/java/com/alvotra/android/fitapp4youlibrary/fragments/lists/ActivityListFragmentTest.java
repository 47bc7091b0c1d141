/*
 * Opens the activities list from mainAs("email"), checks that the names come sorted
 * alphabetically, and opens Yoga's detail screen. Once that screen's flipper shows child 1, it
 * checks the screen's title and description.
 */
package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.FavoriteActivityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityListFragmentTest extends ContentTestCase {

    @Test
    public void activitiesSortedByNameOpenTheirDetailScreen() {
        MainActivity main = mainAs("email");
        ListView list = list(main, R.string.menu_activities);
        // rows maps each item's name to its list position; the assertion below relies on the map
        // keeping the list's order.
        Map<String, Integer> rows = rows(list, ActivityItem.class, ActivityItem::getName);
        assertEquals(List.of("Bodypump", "Spinning", "Yoga", "Zumba"), new ArrayList<>(rows.keySet()));

        // The item at Yoga's list position is opened, giving the detail activity it starts.
        FavoriteActivityDetailActivity detail = openItem(main, list, rows.get("Yoga"));
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.about_viewFlipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals("Yoga", detail.getSupportActionBar().getTitle().toString());
        // trim drops whitespace around the description before it is compared.
        assertEquals("Rustige les voor kracht, balans en ademhaling.", text(detail, R.id.activity_description).trim());
    }
}
