package com.alvotra.android.fitapp4youlibrary.activities;

import static com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragmentTest.DMY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;

public class ScheduleConfirmActivityTest extends SignedInTestCase {

    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEEE d MMMM", new Locale("nl", "NL"));

    /** The confirmation as ScheduleDetailActivity opens it after a sign-up for today's Spinning. */
    static Intent spinningToday() {
        LocalDate today = LocalDate.now();
        return new Intent(context(), ScheduleConfirmActivity.class).putExtra("eventID", 1)
                .putExtra("eventName", "Spinning").putExtra("startDate", today.format(SHOWN)).putExtra("startTime", "09:00")
                .putExtra("startDateYear", today.format(DMY)).putExtra("eventDate", today.format(DMY))
                .putExtra("instructorName", "Anouk Smit").putExtra("locationName", "Spinningzaal").putExtra("eventDesc", "");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean loyalty(int user, String type, String subject) {
        synchronized (Backend.class) {
            for (Store.LoyaltyRecord l : Backend.store().loyalty) {
                if (l.userId == user && l.type.equals(type) && l.subjectId.equals(subject)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Adds to the calendar and checks the event the calendar gets. */
    private static void assertCalendarEntry(ScheduleConfirmActivity confirm, String title, LocalDate day, int hour) {
        confirm.findViewById(R.id.confirm_addcalendar_button).performClick();
        Intent calendar = nextStarted(confirm);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals(day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                calendar.getLongExtra("beginTime", 0));
        assertEquals(title, calendar.getStringExtra("title"));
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

        prefs().edit().putString(Constants.LOGIN_TYPE, "twitter").putString(Constants.TOKEN, "12-abc")
                .putString(Constants.TOKEN_SECRET, "xyz").commit();
        try (LocalTwitter twitter = new LocalTwitter(Collections.<String, String>emptyMap())) {
            confirm = open(spinningToday());
            confirm.findViewById(R.id.confirm_openinvitation_button).performClick();
            waitFor(() -> "Tweet geplaatst op Twitter".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("/statuses/update.json status=Wie gaat er mee naar Spinning bij "
                    + prefs().getString(Constants.GYM_TWITTER, "") + " op " + LocalDate.now().format(SHOWN)
                    + " om 09:00!? Check hun nieuwe app! -  #connecttobefit&include_entities=1&include_rts=1", twitter.requests.get(0));
        }
        waitFor(() -> loyalty(1, "send_open_invitation", "1"));
    }

    @Test
    public void acceptedInvitationOpensTheConfirmationOfItsEvent() {
        signIn(1);
        MessageOverviewActivity message = open(new Intent(context(), MessageOverviewActivity.class).putExtra("messageID", "1"));
        ViewFlipper flipper = (ViewFlipper) message.findViewById(R.id.messagedetail_viewflip);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        message.findViewById(R.id.messagedetail_btn_yes).performClick();
        Intent intent = nextStarted(message);
        LocalDate day = LocalDate.parse(Backend.store().message(1).eventDate);
        assertEquals(day.format(DMY), intent.getStringExtra("eventDate"));

        ScheduleConfirmActivity confirm = open(intent);
        assertEquals("Je bent aangemeld voor Bodypump", text(confirm, R.id.confirm_signedupfor));
        assertEquals(day.format(SHOWN) + " om 19:00", text(confirm, R.id.confirm_startdatetimetext));
        assertEquals("Groepszaal", text(confirm, R.id.confirm_locationtext));
        assertEquals("Bram Mulder", text(confirm, R.id.confirm_instructortext));
        assertCalendarEntry(confirm, "Bodypump", day, 19);
        assertTrue(Backend.store().participant(2, day.toString(), 1) != null);
    }
}
