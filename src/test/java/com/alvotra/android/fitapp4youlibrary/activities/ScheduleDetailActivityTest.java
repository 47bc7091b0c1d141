/*
 * Opens the schedule detail from a row of the main screen's schedule, using the
 * ScheduleFragmentTest helpers, and checks the fields shown for an event. Signing up starts the
 * confirmation and creates a participant in the local backend store, and signing off removes that
 * participant again. Other tests cover the logged-out path to the login screen and how changed,
 * cancelled and instructor-less events are shown and what they pass on to the confirmation. The
 * day offsets used (today, +3, +4) pick events from the backend's schedule data.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragmentTest.DMY;
import static com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragmentTest.loaded;
import static com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragmentTest.showDay;
import static com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class ScheduleDetailActivityTest extends SignedInTestCase {

    /**
     * This is the same pattern as in ScheduleConfirmActivityTest, so dates shown on both screens
     * compare equal to one expected string.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEEE d MMMM", new Locale("nl", "NL"));

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Opens the detail of this activity's row on the given day of the schedule. */
    private static ScheduleDetailActivity detail(LocalDate day, String name) {
        MainActivity main = openMain();
        // Today's schedule is already loaded when the main screen opens, so loaded(main) is used;
        // any other day is first brought up with showDay. tap returns the intent of the row whose
        // name matches.
        return open(tap(main, day.equals(LocalDate.now()) ? loaded(main) : showDay(main, day), name));
    }

    /** Signs up and returns the confirmation screen it starts. */
    private static Intent signUp(ScheduleDetailActivity detail) {
        detail.findViewById(R.id.schedule_detail_signup).performClick();
        // The intent is returned without being opened, so callers can either inspect its extras or
        // open the confirmation screen.
        Intent confirm = nextStarted(detail);
        assertEquals(ScheduleConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        return confirm;
    }

    @Test
    public void rowShowsTheEventWhoseSignUpEndsOnTheConfirmationAndCanBeUndone() {
        signIn(1);
        LocalDate today = LocalDate.now();
        ScheduleDetailActivity detail = detail(today, "Spinning");
        assertEquals("Spinning", text(detail, R.id.schedule_detail_name));
        // The date and time line is the SHOWN date, a comma, then start and end times joined by "
        // - ".
        assertEquals(today.format(SHOWN) + ", 09:00 - 10:00", text(detail, R.id.schedule_detail_datetime));
        assertEquals("Anouk Smit", text(detail, R.id.schedule_detail_instructor));
        assertEquals("Spinningzaal", text(detail, R.id.schedule_detail_location));
        assertEquals("Nog 20 plaatsen vrij", text(detail, R.id.schedule_detail_spots));
        assertEquals(View.GONE, visibility(detail, R.id.schedule_detail_signoff));

        ScheduleConfirmActivity confirm = open(signUp(detail));
        // After sign-up, the store holds a participant found by 1, today's ISO date and 1; after
        // sign-off the same lookup returns null.
        assertNotNull(Backend.store().participant(1, today.toString(), 1));
        assertEquals("Je bent aangemeld voor Spinning", text(confirm, R.id.confirm_signedupfor));
        assertEquals(today.format(SHOWN) + " om 09:00", text(confirm, R.id.confirm_startdatetimetext));
        assertEquals("Spinningzaal", text(confirm, R.id.confirm_locationtext));
        assertEquals("Anouk Smit", text(confirm, R.id.confirm_instructortext));

        // While signed up, the detail hides its sign-up button; after the sign-off toast it shows
        // the button again.
        assertEquals(View.GONE, visibility(detail, R.id.schedule_detail_signup));
        detail.findViewById(R.id.schedule_detail_signoff).performClick();
        waitFor(() -> "U bent afgemeld".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Backend.store().participant(1, today.toString(), 1));
        assertEquals(View.VISIBLE, visibility(detail, R.id.schedule_detail_signup));
    }

    @Test
    public void withoutSignInSignUpOffersTheLogIn() {
        signIn(1);
        MainActivity main = openMain();
        // The intent is taken while the user is signed in, and SECURE_TOKEN is removed before the
        // detail opens, so the detail starts with no token.
        Intent intent = tap(main, loaded(main), "Yoga");
        prefs().edit().remove(Constants.SECURE_TOKEN).commit();
        ScheduleDetailActivity detail = open(intent);
        detail.findViewById(R.id.schedule_detail_signup).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.notloggedinmessage), shadowOf(dialog).getMessage().toString());
        // Accepting the dialog starts LoginActivity and also finishes the detail screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void changedCancelledAndHiddenInstructorEventsHandOnWhatTakesPlace() {
        signIn(1);
        LocalDate changedDay = LocalDate.now().plusDays(4);
        ScheduleDetailActivity changed = detail(changedDay, "Bodypump");
        assertEquals(changed.getString(R.string.schedule_detail_changed), text(changed, R.id.schedule_detail_status));
        assertEquals("Nog 8 plaatsen vrij", text(changed, R.id.schedule_detail_spots));
        Intent confirm = signUp(changed);
        // A changed event hands on event id 6, its own time and location, and the description of
        // activity 2 in the store.
        assertEquals(6, confirm.getIntExtra("eventID", 0));
        assertEquals("Bodypump", confirm.getStringExtra("eventName"));
        assertEquals(changedDay.format(SHOWN), confirm.getStringExtra("startDate"));
        assertEquals("12:15", confirm.getStringExtra("startTime"));
        assertEquals(changedDay.format(DMY), confirm.getStringExtra("startDateYear"));
        assertEquals(changedDay.format(DMY), confirm.getStringExtra("eventDate"));
        assertEquals("Anouk Smit", confirm.getStringExtra("instructorName"));
        assertEquals("Fitnessvloer", confirm.getStringExtra("locationName"));
        assertEquals(Store.byId(Backend.store().activities, 2).get("Description").getAsString(), confirm.getStringExtra("eventDesc"));

        ScheduleDetailActivity canceled = detail(LocalDate.now().plusDays(3), "Spinning");
        assertEquals(canceled.getString(R.string.schedule_detail_canceled), text(canceled, R.id.schedule_detail_status));
        // A cancelled event shows its status and offers no sign-up.
        assertEquals(View.GONE, visibility(canceled, R.id.schedule_detail_signup));

        ScheduleDetailActivity yoga = detail(LocalDate.now(), "Yoga");
        // With no instructor, the instructor block is hidden and the confirmation gets an empty
        // string rather than a missing extra.
        assertEquals(View.GONE, visibility(yoga, R.id.schedule_detail_instructor_layout));
        assertEquals("", signUp(yoga).getStringExtra("instructorName"));
    }
}
