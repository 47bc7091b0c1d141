/*
 * Runs the push path as a device would: a receive broadcast goes to GCMBroadCast, the service it
 * starts is run by hand, and the test then reads the posted notification, the intent that opens it
 * and the unread count in the preferences. When the message list cannot be loaded, AsyncTasks are
 * made to run on the calling thread so the unchanged count can be read straight after. A third
 * test registers with GCMRegistrar before and after signing in and checks which registration id
 * the backend's device records hold.
 */
package com.alvotra.android.fitapp4youlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alvotra.android.fitapp4youlibrary.activities.MessageOverviewActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.google.android.gcm.GCMRegistrar;

import localbackend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class GCMIntentServiceTest extends SignedInTestCase {

    /** Runs the service that GCMBroadCast started for the last broadcast, as the system would. */
    private static void runStartedService() {
        // The receiver must have run first; with no started service, getNextStartedService returns
        // null and the next line fails.
        idle(100);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built and
        // handleIntent is called on this thread, which hands the intent to its onHandleIntent.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /** Signs in with 7 unread messages stored and delivers a push for message 3, as GCM would. */
    private static void push() {
        signIn(1);
        // Starting from 7 makes both outcomes visible: a recount to 3 after a good load, or 7 kept
        // after a failed one.
        prefs().edit().putInt(Constants.UNREADMESSAGES, 7).commit();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The explicit class name makes the broadcast reach GCMBroadCast.
        push.setClassName(context(), GCMBroadCast.class.getName());
        push.putExtra("Subject", "Nieuw rooster");
        push.putExtra("Message", "<b>Kijk</b> in de app");
        // Id 3 becomes both the notification id and the messageID extra of the intent that opens
        // it.
        push.putExtra("Id", "3");
        context().sendBroadcast(push);
        runStartedService();
    }

    @Test
    public void pushShowsANotificationThatOpensTheMessageAndRecountsUnread() {
        push();

        Notification n = shadowOf(context().getSystemService(NotificationManager.class)).getNotification(3);
        assertEquals("Nieuw rooster", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The Message extra carries a bold tag; the expected text has none, so the markup is
        // stripped.
        assertEquals("Kijk in de app", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageOverviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("messageID"));
        assertEquals(1, open.getIntExtra("type", 0));
        // The new count comes from the message list loaded from the backend after the push, not
        // from the push, so it is waited for.
        waitFor(() -> prefs().getInt(Constants.UNREADMESSAGES, 0) == 3);
    }

    @Test
    public void aPushWhoseMessageListFailsToLoadKeepsTheUnreadCount() {
        // A null answer for /api/messages is the failing load this test is about.
        Backend.answer("/api/messages", null);
        // Each AsyncTask started from here on runs at once on the caller, so the failed load is
        // over before the count is checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        push();
        idle(100);
        assertEquals(7, prefs().getInt(Constants.UNREADMESSAGES, 0));
    }

    @Test
    public void registrationIdReachesTheBackendOnlyWhenSignedIn() {
        GCMRegistrar.register(context(), "sender");
        String first = GCMRegistrar.getRegistrationId(context());
        runStartedService();
        // Registered while signed out: no device record may carry this id.
        assertFalse(Backend.store().devices.stream().anyMatch(d -> d.uid.equals(first)));

        signIn(1);
        GCMRegistrar.register(context(), "sender");
        String id = GCMRegistrar.getRegistrationId(context());
        runStartedService();
        // The record ties the id to user 1 and gym "1", with platform and premium flag stored as
        // strings.
        assertTrue(Backend.store().devices.stream().anyMatch(d -> d.uid.equals(id) && d.userId == 1
                && "1".equals(d.gymId) && "android".equals(d.platform) && "false".equals(d.isPremium)));
    }
}
