/*
 * Robolectric tests of the message detail screen, which is opened with a messageID extra and
 * backed by the local backend store. The helpers open a message and wait until the ViewFlipper
 * shows child 1, the sign used for loaded content. Tests cover reward codes, invitation answers,
 * event sign-off, likes through Twitter and Facebook, and errors. Effects are checked in the store
 * and its loyalty counts, and some tests hold AsyncTask work through overrideExecutor to control
 * the order in which steps run.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static com.alvotra.android.fitapp4youlibrary.fragments.MessagesFragmentTest.loadedList;
import static com.alvotra.android.fitapp4youlibrary.fragments.MessagesFragmentTest.rows;
import static com.alvotra.android.fitapp4youlibrary.fragments.MessagesFragmentTest.tap;
import static com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragmentTest.DMY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.facebook.Session;
import com.facebook.SessionState;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageOverviewActivityTest extends SignedInTestCase {

    /** Opens the message as the messages list does and waits for its content. */
    private static MessageOverviewActivity openMessage(int id) {
        // The id is passed as a string extra, as the messages list passes it.
        MessageOverviewActivity detail = open(new Intent(context(), MessageOverviewActivity.class)
                .putExtra("messageID", String.valueOf(id)));
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.messagedetail_viewflip);
        // The flipper moves to child 1 once the message has loaded.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return detail;
    }

    private static String shown(String isoDate) {
        // The store keeps ISO dates, while the screen shows them in dd-MM-yyyy.
        return LocalDate.parse(isoDate).format(DMY);
    }

    @Test
    public void rewardMessageShowsItsCodeAndDeletingItRemovesItFromTheList() {
        signIn(1);
        MainActivity main = openMain();
        ListView list = loadedList(openRow(main, main.getString(R.string.menu_messages)));
        // Taps row 3 of the list and returns the intent it started, which is reused below to
        // deliver the result.
        Intent opened = tap(main, list, 3);
        MessageOverviewActivity detail = open(opened);
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.messagedetail_viewflip);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals("Beloning: gratis shake", text(detail, R.id.messagedetail_subject));
        // For a reward, the reward code fills the view that shows the start time for an
        // invitation, and the location view shows the expiry date.
        assertEquals("SHAKE-5821", text(detail, R.id.messagedetail_aanvang));
        assertEquals(shown(Backend.store().message(3).rewardExpireDate), text(detail, R.id.messagedetail_location));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.likelayout).getVisibility());

        // Menu item 0 deletes the message; the screen finishes after the backend delete.
        shadowOf(detail).clickMenuItem(0);
        waitFor(detail::isFinishing);
        assertNull(Backend.store().message(3));
        // The result is handed to the main screen by hand, which makes the list reload: it then
        // has five rows.
        shadowOf(main).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        assertEquals(5, rows(list));
    }

    @Test
    public void declineAnswersTheInvitationAndClosesTheScreen() {
        signIn(1);
        MessageOverviewActivity detail = openMessage(1);
        Store.Message invite = Backend.store().message(1);
        // An invitation shows its event date followed by " om 19:00".
        assertEquals(shown(invite.eventDate) + " om 19:00", text(detail, R.id.messagedetail_aanvang));
        assertEquals("Groepszaal", text(detail, R.id.messagedetail_location));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.messagedetail_btn_yes).getVisibility());

        detail.findViewById(R.id.messagedetail_btn_no).performClick();
        // The screen finishes at once, while the status change and loyalty entry arrive
        // asynchronously.
        assertTrue(detail.isFinishing());
        waitFor(() -> "Declined".equals(invite.invitationStatus));
        waitForBackend(() -> loyalty("cancel_participate_event", "2") == 1);
        assertNull(Backend.store().participant(2, invite.eventDate, 1));
    }

    @Test
    public void acceptSignsUpForTheEventAndOpensItsConfirmation() {
        signIn(1);
        MessageOverviewActivity detail = openMessage(1);
        detail.findViewById(R.id.messagedetail_btn_yes).performClick();
        Intent intent = nextStarted(detail);
        Store.Message invite = Backend.store().message(1);
        // The confirmation intent carries the event's id and its date in the screen's format.
        assertEquals(2, intent.getIntExtra("eventID", 0));
        assertEquals(shown(invite.eventDate), intent.getStringExtra("eventDate"));
        assertEquals("Accepted", invite.invitationStatus);
        assertTrue(Backend.store().participant(2, invite.eventDate, 1) != null);
        // Accepting adds loyalty entries under two subjects, with counts of 2 and 1.
        waitForBackend(() -> loyalty("accept_invite_recipient", "2") == 2 && loyalty("accept_invite_recipient", "1") == 1);

        ScheduleConfirmActivity confirm = open(intent);
        LocalDate day = LocalDate.parse(invite.eventDate);
        assertEquals("Je bent aangemeld voor Bodypump", text(confirm, R.id.confirm_signedupfor));
        assertEquals(day.format(ScheduleConfirmActivityTest.SHOWN) + " om 19:00", text(confirm, R.id.confirm_startdatetimetext));
        assertEquals("Groepszaal", text(confirm, R.id.confirm_locationtext));
        assertEquals("Bram Mulder", text(confirm, R.id.confirm_instructortext));
        ScheduleConfirmActivityTest.assertCalendarEntry(confirm, "Bodypump", day, 19);
    }

    @Test
    public void signOffFromARegisteredEventEndsTheParticipationAndDropsTheMessage() {
        signIn(1);
        MessageOverviewActivity detail = openMessage(2);
        String today = Backend.store().message(2).eventDate;
        assertTrue(Backend.store().participant(3, today, 1) != null);

        // The sign-off runs at once; the delete it starts is held until the sign-off is checked.
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected instead of run, so each task's effects can be checked in
        // turn.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        detail.findViewById(R.id.activity_messagedetail_signoff_button).performClick();
        // The first held task is the sign-off; the later delete stays in the list until the
        // sign-off's effects are checked.
        held.remove(0).run();
        waitFor(detail::isFinishing);
        assertEquals("U bent afgemeld", ShadowToast.getTextOfLatestToast());
        // The screen returns result code 999 after a sign-off.
        assertEquals(999, shadowOf(detail).getResultCode());
        assertNull(Backend.store().participant(3, today, 1));
        // The executor is reset before the held tasks run, so any work they start runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        waitForBackend(() -> Backend.store().message(2) == null);
    }

    @Test
    public void aPlainMessageIsLikedOnlyThroughFacebookOrTwitter() {
        signIn(1);
        openMessage(6).findViewById(R.id.messagedetail_like).performClick();
        assertEquals("Meld u aan via Facebook of Twitter of van deze mogelijkheid gebruik te maken.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterLikeTweetsTheRewardOrTheShortenedMessage() throws IOException {
        signIn(1);
        prefs().edit().putString(Constants.LOGIN_TYPE, "twitter").putString(Constants.TOKEN, "12-abc")
                .putString(Constants.TOKEN_SECRET, "xyz").commit();
        // 15 copies of 13 characters give 195 characters, longer than the 110 characters the tweet
        // keeps.
        String longText = String.join("", Collections.nCopies(15, "Drink water. "));
        Backend.store().message(6).message = longText;
        try (LocalTwitter twitter = new LocalTwitter(Collections.<String, String>emptyMap())) {
            openMessage(3).findViewById(R.id.messagedetail_like).performClick();
            waitFor(() -> twitter.requests.size() == 1);
            // A reward tweet names the reward and the gym's Twitter handle instead of quoting the
            // text.
            assertEquals("/statuses/update.json status=Zomaar Beloning: gratis shake van fitcityadam gekregen! "
                    + "#connecttobefit&include_entities=1&include_rts=1", twitter.requests.get(0));
            // A shared reward adds a loyalty entry; the count for subject "3" reaches 2.
            waitForBackend(() -> loyalty("share_reward", "3") == 2);

            openMessage(6).findViewById(R.id.messagedetail_like).performClick();
            waitFor(() -> twitter.requests.size() == 2);
            assertTrue(twitter.requests.get(1).startsWith("/statuses/update.json status="
                    + longText.substring(0, 110) + " - #connecttobefit&"));
        }
    }

    @Test
    public void facebookRewardLikeAsksForThePublishPermissionFirst() {
        signIn(1);
        prefs().edit().putString(Constants.LOGIN_TYPE, "facebook").commit();
        // The session has no publish permission, so the like must ask for it first.
        facebookSession();
        MessageOverviewActivity detail = openMessage(3);
        detail.findViewById(R.id.messagedetail_like).performClick();
        assertEquals("com.facebook.LoginActivity", nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void aMessageThatCannotBeLoadedSaysWhyAndCloses() {
        signIn(1);
        // No message with id 99 exists, so loading fails.
        MessageOverviewActivity detail = open(new Intent(context(), MessageOverviewActivity.class)
                .putExtra("messageID", "99"));
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.error_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInviteWithoutItsEventStillShows() {
        signIn(1);
        // The edit holds the Backend class lock, so it cannot interleave with other code
        // synchronizing on that class.
        synchronized (Backend.class) {
            // An event id of 0 points to no event; the invitation's subject must still show.
            Backend.store().message(1).eventId = 0;
        }
        assertEquals("Ga je mee naar Bodypump?", text(openMessage(1), R.id.messagedetail_subject));
    }

    @Test
    public void anEmptyStoredGymColourOpensTheMessageInTheDefaultColour() {
        signIn(1);
        prefs().edit().putString(Constants.GYM_COLOR_1, "").commit();
        assertEquals("Ga je mee naar Bodypump?", text(openMessage(1), R.id.messagedetail_subject));
    }

    @Test
    public void answersTheServerRefusesAreShown() {
        signIn(1);
        MessageOverviewActivity detail = openMessage(1);
        synchronized (Backend.class) {
            // Removed after the screen has loaded, so both answers below reach a server that no
            // longer knows the message.
            Backend.store().messages.remove(Backend.store().message(1));
        }
        detail.findViewById(R.id.messagedetail_btn_yes).performClick();
        waitFor(() -> "Er is iets fout gegaan, probeer het later opnieuw !".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.messagedetail_btn_no).performClick();
        // A refused decline shows the error title as its toast, unlike the fixed text a refused
        // accept shows.
        waitFor(() -> detail.getString(R.string.error_title).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRecreatedScreenWhosePublishPermissionArrivedBeforeItsMessageLoadsAndSharesIt() {
        signIn(1);
        prefs().edit().putString(Constants.LOGIN_TYPE, "facebook").commit();
        // The permission came while the screen was away: onResume replays the updated token.
        facebookSession("publish_actions");
        // The state is set by reflection so that onResume sees an updated token.
        ReflectionHelpers.setField(Session.getActiveSession(), "state", SessionState.OPENED_TOKEN_UPDATED);
        List<Runnable> held = new ArrayList<>();
        // Holding the tasks keeps the message from loading until after create, start and resume
        // have run with the saved pending flag.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Bundle saved = new Bundle();
        saved.putBoolean("pendingPublishReauthorization", true);
        MessageOverviewActivity detail = Robolectric.buildActivity(MessageOverviewActivity.class, new Intent(context(),
                MessageOverviewActivity.class).putExtra("messageID", "3")).create(saved).start().resume().get();

        ShadowPausedAsyncTask.overrideExecutor(null);
        // Only now does the message load, after the permission had already arrived.
        held.forEach(Runnable::run);
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.messagedetail_viewflip);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        // Facebook is not reachable here: its post fails, after the share was counted.
        waitForBackend(() -> loyalty("share_reward", "3") == 2);
        waitFor(() -> "Liken mislukt, probeer het later nog eens.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
