/*
 * Builds a DetailListViewAdapter row for an event whose nearest date is an empty string and checks
 * that the row's date field stays empty.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;

import org.junit.Test;

import java.util.ArrayList;

public class DetailListViewAdapterTest extends AppTestCase {

    @Test
    public void anEventWithoutANearestDateGetsARowWithoutADate() {
        EventItem event = new EventItem();
        event.setNearestDate("");
        event.setStartTime("18:30:00");
        ArrayList<EventItem> events = new ArrayList<EventItem>();
        events.add(event);
        // With a null convertView and a null parent, getView has to build a new row for position
        // 0.
        View row = new DetailListViewAdapter(context(), events).getView(0, null, null);
        assertEquals("", text(row, R.id.detailpage_date));
    }
}
