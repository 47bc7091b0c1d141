/*
 * Opens the sign-up confirmation with the extras that spinningToday builds, then checks the
 * calendar intent and the invitation paths for e-mail, Twitter and Facebook logins. The open
 * invitation needs a social login: with e-mail it asks the user to log in, and with Twitter it
 * posts a tweet through LocalTwitter and records a loyalty action. The login type and tokens are
 * written to prefs before the screen is opened, and each Twitter case runs inside a
 * try-with-resources LocalTwitter that records the requests it receives. Other cases cover an
 * empty stored gym colour, a lifecycle teardown after the login type changes to Facebook, and a
 * failed Twitter friends request.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragmentTest.DMY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;

public class ScheduleConfirmActivityTest extends SignedInTestCase {

    /**
     * Full weekday name, day number without padding and full month name, in Dutch and with no
     * year; the expected tweet text uses the same format.
     */
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEEE d MMMM", new Locale("nl", "NL"));

    /** The confirmation as ScheduleDetailActivity opens it after a sign-up for today's Spinning. */
    static Intent spinningToday() {
        LocalDate today = LocalDate.now();
        // startDate holds the display form (SHOWN), while startDateYear and eventDate hold the DMY
        // form from ScheduleFragmentTest, and eventDesc is empty.
        return new Intent(context(), ScheduleConfirmActivity.class).putExtra("eventID", 1)
                .putExtra("eventName", "Spinning").putExtra("startDate", today.format(SHOWN)).putExtra("startTime", "09:00")
                .putExtra("startDateYear", today.format(DMY)).putExtra("eventDate", today.format(DMY))
                .putExtra("instructorName", "Anouk Smit").putExtra("locationName", "Spinningzaal").putExtra("eventDesc", "");
    }

    /** Adds to the calendar and checks the event the calendar gets. */
    static void assertCalendarEntry(ScheduleConfirmActivity confirm, String title, LocalDate day, int hour) {
        // The click must start a calendar intent right away, because nextStarted reads the next
        // started activity without waiting.
        confirm.findViewById(R.id.confirm_addcalendar_button).performClick();
        Intent calendar = nextStarted(confirm);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        // beginTime is the event day at hour:00 in the system default zone, given as epoch
        // milliseconds; for hour 9 it is 09:00 local time converted through atZone and toInstant.
        assertEquals(day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                calendar.getLongExtra("beginTime", 0));
        assertEquals(title, calendar.getStringExtra("title"));
        // The calendar location is the gym's name, not the room sent as locationName.
        assertEquals("FitCity Amsterdam", calendar.getStringExtra("eventLocation"));
    }

    @Test
    public void confirmationAddsToTheCalendarAndPostsTheOpenInvitation() throws Exception {
        signIn(1);
        ScheduleConfirmActivity confirm = open(spinningToday());
        assertCalendarEntry(confirm, "Spinning", LocalDate.now(), 9);
        // An e-mail login cannot invite: the open invitation asks to log in with Facebook or Twitter.
        assertEquals(View.GONE, confirm.findViewById(R.id.confirm_invitebutton).getVisibility());
        confirm.findViewById(R.id.confirm_openinvitation_button).performClick();
        assertEquals(confirm.getString(R.string.login), ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The prefs now describe a Twitter login with a token and a secret, and the screen is
        // opened again so a new instance starts with them.
        prefs().edit().putString(Constants.LOGIN_TYPE, "twitter").putString(Constants.TOKEN, "12-abc")
                .putString(Constants.TOKEN_SECRET, "xyz").commit();
        // LocalTwitter is built from an empty map, and each request it receives ends up as one
        // string in requests, which is read at index 0 below.
        try (LocalTwitter twitter = new LocalTwitter(Collections.<String, String>emptyMap())) {
            confirm = open(spinningToday());
            confirm.findViewById(R.id.confirm_openinvitation_button).performClick();
            waitFor(() -> "Tweet geplaatst op Twitter".equals(ShadowToast.getTextOfLatestToast()));
            // Each recorded request is the path followed by the parameters. The status text
            // combines the event name, the stored GYM_TWITTER handle, the SHOWN date and the start
            // time 09:00, and is followed by the include_entities and include_rts parameters.
            assertEquals("/statuses/update.json status=Wie gaat er mee naar Spinning bij "
                    + prefs().getString(Constants.GYM_TWITTER, "") + " op " + LocalDate.now().format(SHOWN)
                    + " om 09:00!? Check hun nieuwe app! -  #connecttobefit&include_entities=1&include_rts=1", twitter.requests.get(0));
        }
        // Posting the invitation must also record a send_open_invitation loyalty action with
        // argument "1" in the backend.
        waitForBackend(() -> loyalty("send_open_invitation", "1") > 0);
    }

    @Test
    public void anEmptyStoredGymColourOpensTheConfirmationInTheDefaultColour() {
        signIn(1);
        // An empty string is stored as the first gym colour; the screen must still open, and the
        // invite button stays hidden, as it does for any e-mail login.
        prefs().edit().putString(Constants.GYM_COLOR_1, "").commit();
        assertEquals(View.GONE, open(spinningToday()).findViewById(R.id.confirm_invitebutton).getVisibility());
    }

    @Test
    public void aFacebookSignInMadeFromTheConfirmationLetsItPauseAndClose() {
        signIn(1);
        // An ActivityController is used so the lifecycle steps after setup can be driven one by
        // one.
        ActivityController<ScheduleConfirmActivity> controller = Robolectric.buildActivity(ScheduleConfirmActivity.class,
                spinningToday()).setup();
        // The login type switches to facebook only after the screen is resumed, and the full
        // teardown that follows must end with the activity destroyed.
        prefs().edit().putString(Constants.LOGIN_TYPE, "facebook").commit();
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void aFailedTwitterFriendsListIsReportedAndOpensNoInvitations() throws Exception {
        signIn(1);
        // TWITTER_USER_ID is set along with the token and secret, so the invite button leads to a
        // Twitter friends request.
        prefs().edit().putString(Constants.LOGIN_TYPE, "twitter").putString(Constants.TWITTER_USER_ID, "42")
                .putString(Constants.TOKEN, "12-abc").putString(Constants.TOKEN_SECRET, "xyz").commit();
        try (LocalTwitter twitter = new LocalTwitter(Collections.<String, String>emptyMap())) {
            ScheduleConfirmActivity confirm = open(spinningToday());
            confirm.findViewById(R.id.confirm_invitebutton).performClick();
            // The test waits for the generic data-error toast that reports the failed friends
            // request.
            waitFor(() -> confirm.getString(R.string.error_data).equals(ShadowToast.getTextOfLatestToast()));
            // After the failure, no invitation screen has been started.
            assertNull(shadowOf(confirm).getNextStartedActivity());
        }
    }
}
