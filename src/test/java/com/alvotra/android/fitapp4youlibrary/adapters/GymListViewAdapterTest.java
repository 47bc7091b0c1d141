/*
 * Checks that GymListViewAdapter clears the distance when it reuses a row for a gym that has no
 * distance.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.DetailItem;
import com.alvotra.android.fitapp4youlibrary.items.GymItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class GymListViewAdapterTest extends AppTestCase {

    private static GymItem gym(String name, String distance) {
        GymItem gym = new GymItem();
        gym.setName(name);
        gym.setDistance(distance);
        // Each gym gets an empty DetailItem so that it is not left without one when its row is
        // built.
        gym.setDetailItem(new DetailItem());
        return gym;
    }

    @Test
    public void recycledRowOfAGymWithoutDistanceShowsNone() {
        GymListViewAdapter adapter = new GymListViewAdapter(context(),
                new ArrayList<GymItem>(Arrays.asList(gym("FitCity Amsterdam", "1,2 km"), gym("Gym Groningen Oost", null))));
        ListView parent = new ListView(context());
        // Position 0 is built from scratch and shows its distance text exactly as stored.
        View row = adapter.getView(0, null, parent);
        assertEquals("1,2 km", text(row, R.id.gymselect_distance));
        // The row built for position 0 is passed back as convertView, so the old "1,2 km" must be
        // replaced by an empty text for the gym whose distance is null.
        assertEquals("", text(adapter.getView(1, row, parent), R.id.gymselect_distance));
    }
}
