/*
 * Runs GetEvent against the events address for id 1, which the backend answers with an error
 * object, and checks that the observer is still called, with a null item.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import static org.junit.Assert.assertNull;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;

import org.junit.Test;

public class GetEventTest extends AppTestCase {

    @Test
    public void aReplyWithoutEventsReachesTheObserverWithoutAnEvent() {
        // Starts with a non-null item, so the assertNull proves the observer overwrote it.
        EventItem[] result = {new EventItem()};
        // One-element arrays let the lambda record its call for the test to read after waiting.
        boolean[] done = new boolean[1];
        GetEvent task = new GetEvent();
        task.registerObserver((item, e) -> {
            result[0] = item;
            done[0] = true;
        });
        // The backend answers a single event's address with an error object.
        task.execute(context().getString(R.string.base_url), context().getString(R.string.data_url_events) + "/1");
        waitFor(() -> done[0]);
        assertNull(result[0]);
    }
}
