/*
 * Tests inviting friends to a class. The friends come either from Facebook JSON passed as an extra
 * or from Twitter through LocalTwitter's server on this machine. The list is sorted by name and
 * can be filtered by a search. Tapping a friend who uses the app sends an invite message through
 * the backend and logs a loyalty action, while tapping a Twitter friend who does not gets a tweet
 * that mentions them. names and tap work through the list adapter, and assertInvited polls the
 * backend's messages.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static com.alvotra.android.fitapp4youlibrary.activities.ScheduleConfirmActivityTest.SHOWN;
import static com.alvotra.android.fitapp4youlibrary.activities.ScheduleConfirmActivityTest.spinningToday;
import static com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragmentTest.DMY;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteFriendsActivityTest extends SignedInTestCase {

    /**
     * Reads each row's title by building the row from the adapter, in adapter order, so sorting
     * and filtering are seen as the user sees them.
     */
    private static List<String> names(InviteFriendsActivity invite) {
        ListView list = (ListView) invite.findViewById(R.id.invite_listview);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.messageTitle)).getText().toString());
        }
        return names;
    }

    private static void tap(InviteFriendsActivity invite, String name) {
        ListView list = (ListView) invite.findViewById(R.id.invite_listview);
        // indexOf gives -1 for a name that is not shown, and getView would then fail. Callers only
        // tap names they have just asserted are listed.
        int i = names(invite).indexOf(name);
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
    }

    /** Waits for the invitation to today's Spinning that the backend delivered to this member. */
    private static void assertInvited(int recipient) {
        // The one-element array lets the lambda hand the found message back, because a lambda
        // cannot assign a local variable.
        Store.Message[] found = new Store.Message[1];
        waitFor(() -> {
            // Reads under the Backend class lock because the backend thread may append to messages
            // at the same time.
            synchronized (Backend.class) {
                for (Store.Message m : Backend.store().messages) {
                    if (m.recipientId == recipient && m.type.equals("invite") && m.eventId == 1) {
                        found[0] = m;
                    }
                }
            }
            return found[0] != null;
        });
        // eventDate is stored in ISO form, while the message text uses the SHOWN format, so both
        // date forms are checked.
        assertEquals(LocalDate.now().toString(), found[0].eventDate);
        assertEquals("Ga je mee naar Spinning?", found[0].subject);
        assertEquals("Wil je met mij naar Spinning bij FitCity Amsterdam op " + LocalDate.now().format(SHOWN), found[0].message);
        // The confirmation dialog comes after the backend's answer, so it is awaited as well.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Vriend uitgenodigd".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void facebookFriendsAreListedSearchedAndInvitedThroughTheBackend() {
        signIn(1);
        // An empty stored gym colour shows the screen in the default colour.
        prefs().edit().putString(Constants.LOGIN_TYPE, "facebook").putString(Constants.GYM_COLOR_1, "").commit();
        // Each friend object ends with this picture fragment, which also supplies the object's
        // closing brace.
        String picture = ",\"picture\":{\"data\":{\"url\":\"http://localhost:8765/images/user1_big.png\"}}}";
        Intent intent = new Intent(context(), InviteFriendsActivity.class)
                .putExtra("JSONString", "{\"data\":[{\"id\":\"300\",\"name\":\"Bert Bos\"" + picture
                        + ",{\"id\":\"100001234567890\",\"name\":\"Pieter Jansen\"" + picture
                        + ",{\"id\":\"200\",\"name\":\"Anna de Vries\"" + picture + "]}")
                .putExtra("eventID", 1).putExtra("eventDate", LocalDate.now().format(SHOWN)).putExtra("eventName", "Spinning")
                .putExtra("eventTime", "09:00").putExtra("realDate", LocalDate.now().format(DMY));
        InviteFriendsActivity invite = open(intent);
        // The friends are given out of order but are listed alphabetically by name.
        assertEquals(Arrays.asList("Anna de Vries", "Bert Bos", "Pieter Jansen"), names(invite));
        ((EditText) invite.findViewById(R.id.friendinvite_searchbox)).setText("JANS");
        // The upper-case search matched a mixed-case name, so the filter ignores case.
        assertEquals(Arrays.asList("Pieter Jansen"), names(invite));

        tap(invite, "Pieter Jansen");
        // The invitation is looked up by backend recipient 2, not by the Facebook id that was
        // tapped.
        assertInvited(2);
        // Sending an invite also records a send_invite loyalty action for the signed-in member 1.
        waitForBackend(() -> Backend.store().loyalty.stream().anyMatch(l -> l.userId == 1 && "send_invite".equals(l.type)));
    }

    @Test
    public void twitterFriendsFromTheConfirmationAreInvitedThroughTheBackendOrByATweet() throws Exception {
        signIn(1);
        // A Twitter sign-in is stored with a user id and a token pair, so the screen loads friends
        // through twitter4j.
        prefs().edit().putString(Constants.LOGIN_TYPE, "twitter").putString(Constants.TWITTER_USER_ID, "42")
                .putString(Constants.TOKEN, "12-abc").putString(Constants.TOKEN_SECRET, "xyz").commit();
        Map<String, String> replies = new HashMap<String, String>();
        // ids.json gives two ids and list.json gives their profiles. A next_cursor of 0 ends the
        // paging after one page.
        replies.put("/friends/ids.json", "{\"ids\":[123456789,555],\"next_cursor\":0,\"previous_cursor\":0}");
        replies.put("/friends/list.json", "{\"users\":[{\"id\":555,\"name\":\"Onbekende Vriend\",\"screen_name\":\"onbekend\","
                + "\"profile_image_url\":\"http://localhost:8765/images/a_normal.png\"},{\"id\":123456789,\"name\":\"Lisa Bakker\","
                + "\"screen_name\":\"lisabakker\",\"profile_image_url\":\"http://localhost:8765/images/b_normal.png\"}],"
                + "\"next_cursor\":0,\"previous_cursor\":0}");
        // try-with-resources stops the server and clears the twitter4j properties even when an
        // assertion fails.
        try (LocalTwitter twitter = new LocalTwitter(replies)) {
            // The invite screen is reached from the schedule confirmation, so the extras that
            // screen passes are checked too.
            ScheduleConfirmActivity confirm = open(spinningToday());
            confirm.findViewById(R.id.confirm_invitebutton).performClick();
            Intent intent = nextStarted(confirm);
            assertEquals(1, intent.getIntExtra("eventID", 0));
            assertEquals(LocalDate.now().format(DMY), intent.getStringExtra("realDate"));

            InviteFriendsActivity invite = open(intent);
            assertEquals(Arrays.asList("Lisa Bakker", "Onbekende Vriend"), names(invite));
            tap(invite, "Lisa Bakker");
            // The first friend in the list is invited through the backend as recipient 3.
            assertInvited(3);

            // A friend who does not use the app gets a tweet that mentions him.
            tap(invite, "Onbekende Vriend");
            waitFor(() -> "Vriend uitgenodigd via Twitter".equals(ShadowToast.getTextOfLatestToast()));
            // The tweet status mentions the friend's screen name, the gym's Twitter handle from
            // preferences, the shown date and the class time. The form body then ends with the
            // entities and retweets flags.
            assertEquals("/statuses/update.json status=@onbekend Ga je mee naar Spinning bij "
                    + prefs().getString(Constants.GYM_TWITTER, "") + " op " + LocalDate.now().format(SHOWN)
                    + " om 09:00 !? - #connecttobefit&include_entities=1&include_rts=1", twitter.requests.get(twitter.requests.size() - 1));
        }
    }
}
