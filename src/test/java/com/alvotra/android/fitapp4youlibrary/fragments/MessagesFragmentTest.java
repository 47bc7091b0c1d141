/*
 * Tests the messages list opened from MainActivity's drawer. Its public helpers are shared with
 * other tests: loadedList waits for the filled list, position and rows read the adapter through
 * the message_id tag on message rows, and tap clicks a row and returns the Intent started. Every
 * row is built fresh with a null convert view, so the reads do not depend on what is scrolled into
 * view.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MessageOverviewActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import localbackend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MessagesFragmentTest extends SignedInTestCase {

    /** The messages list once loaded (flipper child 1). */
    public static ListView loadedList(MessagesFragment fragment) {
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.message_fragment_viewflipper);
        // Child 1 of the flipper holds the list; after a failed download the tests expect child 2
        // instead.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.messages_listview)).getRefreshableView();
    }

    /** The list position of the row that shows this message, or -1. */
    public static int position(ListView list, int messageId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object tag = list.getAdapter().getView(i, null, list).getTag(R.id.message_id);
            // Untagged rows are skipped, and the first row carrying the id wins.
            if (tag != null && (Integer) tag == messageId) {
                return i;
            }
        }
        return -1;
    }

    public static int rows(ListView list) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only rows tagged with a message id count, so any other adapter entries add nothing
            // to the total.
            rows += list.getAdapter().getView(i, null, list).getTag(R.id.message_id) != null ? 1 : 0;
        }
        return rows;
    }

    /** Taps the message's row and returns the Intent of the screen it opens. */
    public static Intent tap(MainActivity main, ListView list, int messageId) {
        // The message must have a row, because a position of -1 would be passed straight to
        // getView and performItemClick.
        int position = position(list, messageId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return nextStarted(main);
    }

    @Test
    public void listShowsTheMessagesAndOpeningOneMarksItReadAndLowersTheDrawerCount() {
        signIn(1);
        MainActivity main = openMain();
        ListView list = loadedList(openRow(main, main.getString(R.string.menu_messages)));
        assertEquals(6, rows(list));
        View invite = list.getAdapter().getView(position(list, 1), null, list);
        assertEquals("Ga je mee naar Bodypump?", text(invite, R.id.messageTitle));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.message_lable).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(position(list, 2), null, list)
                .findViewById(R.id.message_lable).getVisibility());
        ImageView gymIcon = (ImageView) list.getAdapter().getView(position(list, 3), null, list).findViewById(R.id.message_icon);
        assertEquals(R.drawable.icon_berichten_sportschool, shadowOf(gymIcon.getDrawable()).getCreatedFromResId());

        Intent opened = tap(main, list, 1);
        assertEquals(MessageOverviewActivity.class.getName(), opened.getComponent().getClassName());
        // The id travels as a string extra, "1" for message 1.
        assertEquals("1", opened.getStringExtra("messageID"));
        // Opening message 1 must bring the stored unread count down to 2 and mark the message read
        // in the store. The drawer's messages row then shows that same 2.
        waitFor(() -> prefs().getInt(Constants.UNREADMESSAGES, 0) == 2);
        assertEquals("read", Backend.store().message(1).status);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int row = row(main, main.getString(R.string.menu_messages));
        assertEquals("2", ((TextView) drawer.getAdapter().getView(row, null, drawer)
                .findViewById(R.id.drawer_list_item_count_textview)).getText().toString());
    }

    @Test
    public void withoutATokenTheNotLoggedInTextShows() {
        signIn(1);
        // Once the token is gone, the list shows the not-logged-in text in its empty-state layout
        // instead of messages.
        prefs().edit().remove(Constants.SECURE_TOKEN).commit();
        MainActivity main = openMain();
        MessagesFragment fragment = openRow(main, main.getString(R.string.menu_messages));
        TextView text = (TextView) fragment.getView().findViewById(R.id.nomessagetextview);
        assertEquals(main.getString(R.string.notloggedin), text.getText().toString());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.nomessageslayout).getVisibility());
    }

    @Test
    public void aFailedDownloadEndsTheRefreshAndSaysWhy() {
        signIn(1);
        // With this token stored, the download is expected to fail. The flipper moves to child 2,
        // the error text shows, and the pull-to-refresh must be stopped.
        prefs().edit().putString(Constants.SECURE_TOKEN, "verlopen").commit();
        MainActivity main = openMain();
        View view = openRow(main, main.getString(R.string.menu_messages)).getView();
        ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.message_fragment_viewflipper);
        waitFor(() -> flipper.getDisplayedChild() == 2);
        assertEquals(main.getString(R.string.error_data), text(view, R.id.nomessagetextview));
        assertFalse(((PullToRefreshListView) view.findViewById(R.id.messages_listview)).isRefreshing());
    }

    @Test
    public void aResultReachingTheRecreatedListBeforeItLoadedIsHarmless() {
        signIn(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = loadedList(openRow(main, main.getString(R.string.menu_messages)));
        int position = position(list, 1);
        // Clicks message 1 so that an activity is started for a result; its request code is
        // replayed below.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The recreated list's download does not answer before the result arrives.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Recreating the activity builds a new list, and then the saved request code returns with
        // result code 999 and no data. The test passes as long as this throws nothing.
        controller.recreate().get().onActivityResult(opened.requestCode, 999, null);
    }
}
