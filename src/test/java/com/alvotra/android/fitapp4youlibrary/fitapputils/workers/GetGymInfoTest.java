/*
 * Gives GetGymInfo a gym reply whose Gyms array is empty and checks that no gym name is written to
 * the preferences.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import static org.junit.Assert.assertFalse;

import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.google.gson.JsonArray;

import localbackend.Backend;
import localbackend.Reply;

import org.junit.Test;

public class GetGymInfoTest extends AppTestCase {

    @Test
    public void anEmptyGymListStoresNothing() {
        // The stored gym id 1 matches the /api/gyms/1 route answered below.
        prefs().edit().putString(Constants.GYM_ID, "1").commit();
        Backend.answer("/api/gyms/1", Reply.wrap(200, "Gyms", new JsonArray()));
        GetGymInfo task = new GetGymInfo(context());
        task.execute();
        // Waits for the task's FINISHED status, since the only check is that nothing was stored.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(prefs().contains(Constants.GYM_NAME));
    }
}
