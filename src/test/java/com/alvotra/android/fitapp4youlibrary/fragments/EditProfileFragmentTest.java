/*
 * Tests the profile form opened from the drawer row that carries the member's full name: loading,
 * validation, saving to the local backend, the coach link for member 4 and the change-request mail
 * a linked member sends. The profile helper treats a visible register button as the sign that the
 * form is loaded. dialogMessage reads the latest alert and closes it. save counts toasts before
 * the tap, so it returns only a toast that came after it. Later tests set Backend.answer to a
 * lambda that changes some replies and returns null for the rest, then set it back to null.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import localbackend.Backend;
import localbackend.Reply;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EditProfileFragmentTest extends SignedInTestCase {

    /** Opens the drawer's profile row (the member's name) and waits for the loaded form. */
    private static View profile(MainActivity main, Store.User u) {
        // The row label is the first name, a space and the last name, so it changes when the last
        // name is saved (see 477).
        Fragment fragment = openRow(main, u.firstname + " " + u.lastname);
        View button = fragment.getView().findViewById(R.id.createprofile_registerbtn);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        return fragment.getView();
    }

    private static TextView field(View form, int id) {
        return (TextView) form.findViewById(id);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Closed so it does not stay open over the form for the next tap.
        dialog.dismiss();
        return message;
    }

    @Test
    public void theProfileIsLoadedAndChangesAreSavedAndShownInTheDrawer() {
        Store.User u = signIn(1);
        MainActivity main = openMain();
        View form = profile(main, u);
        assertEquals("Sanne", field(form, R.id.createprofile_name).getText().toString());
        assertEquals("12-04-1990", field(form, R.id.createprofile_birthdate).getText().toString());

        field(form, R.id.createprofile_birthdate).performClick();
        // Gives the date picker fragment time to be added before it is looked up by tag.
        idle(100);
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("datepicker");
        // Months are zero-based: year 1991, month 0, day 5 shows as 05-01-1991 and is stored as
        // 1991-01-05.
        picker.onDayOfMonthSelected(1991, 0, 5);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        assertEquals("05-01-1991", field(form, R.id.createprofile_birthdate).getText().toString());
        field(form, R.id.createprofile_lastname).setText("de Wit");
        field(form, R.id.createprofile_city).setText("Utrecht");
        form.findViewById(R.id.createprofile_registerbtn).performClick();
        // Confirms the save dialog; nothing is sent before this.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Gegevens succesvol gewijzigd".equals(ShadowToast.getTextOfLatestToast()));
        // u is the backend's stored user object, so these checks read what the save wrote.
        assertEquals("de Wit", u.lastname);
        assertEquals("Utrecht", u.city);
        assertEquals("1991-01-05", u.birthdate);
        assertTrue(row(main, "Sanne de Wit") >= 0);
        // Reopening the form loads the profile again and shows the saved city.
        assertEquals("Utrecht", field(profile(main, u), R.id.createprofile_city).getText().toString());
    }

    @Test
    public void anInvalidBirthDateAnEmptyFieldOrABadEmailIsRefused() {
        Store.User u = signIn(1);
        View form = profile(openMain(), u);
        // February has no 31st, so this date is refused before any save.
        field(form, R.id.createprofile_birthdate).setText("31-02-1990");
        form.findViewById(R.id.createprofile_registerbtn).performClick();
        assertEquals("U heeft geen geldige geboortedatum ingevuld (DD-MM-YYYY)", dialogMessage());

        field(form, R.id.createprofile_birthdate).setText("12-04-1990");
        // A single space counts as an empty required field.
        field(form, R.id.createprofile_city).setText(" ");
        form.findViewById(R.id.createprofile_registerbtn).performClick();
        assertEquals("U bent een verplicht veld vergeten in te vullen", dialogMessage());

        field(form, R.id.createprofile_city).setText("Amsterdam");
        field(form, R.id.createprofile_email).setText("sanne@");
        form.findViewById(R.id.createprofile_registerbtn).performClick();
        assertEquals("U heeft geen geldig e-mailadres ingevuld", dialogMessage());
        // The stored e-mail is unchanged, so the refused form did not overwrite it.
        assertEquals("test@example.com", u.email);
    }

    @Test
    public void theCoachLinkNeedsTheMembersBirthDateAndCanBeUndone() {
        // For member 4 the form's button offers the coach link instead of a plain save.
        Store.User u = signIn(4);
        MainActivity main = openMain();
        View form = profile(main, u);
        TextView button = field(form, R.id.createprofile_registerbtn);
        assertEquals(main.getString(R.string.editprofile_coach_connect), button.getText().toString());

        // A birth date that does not match the member makes the link fail; 30-09-1985 below
        // succeeds.
        field(form, R.id.createprofile_birthdate).setText("01-01-1985");
        button.performClick();
        waitFor(() -> "Account koppelen mislukt".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getBoolean(Constants.COACH_ACTIVATED, false));

        field(form, R.id.createprofile_birthdate).setText("30-09-1985");
        button.performClick();
        waitFor(() -> prefs().getBoolean(Constants.COACH_ACTIVATED, false));
        // Once linked, the button offers to unlink, the name is locked, the change-request button
        // appears and the subscription row opens SubscriptionFragment.
        assertEquals(main.getString(R.string.editprofile_coach_disconnect), button.getText().toString());
        assertFalse(field(form, R.id.createprofile_name).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.createprofile_coachedit).getVisibility());
        assertTrue(openRow(main, main.getString(R.string.menu_subscription)) instanceof SubscriptionFragment);

        form = profile(main, u);
        // On the reopened form the button unlinks; the flag and the name field are checked
        // straight after the tap, with no wait.
        field(form, R.id.createprofile_registerbtn).performClick();
        assertFalse(prefs().getBoolean(Constants.COACH_ACTIVATED, false));
        assertTrue(field(form, R.id.createprofile_name).isEnabled());
    }

    @Test
    public void aLinkedMemberMailsAChangeRequestOnlyWithAValidBirthDate() {
        Store.User u = signIn(4);
        // The linked state is set directly so the form opens with the change-request button.
        prefs().edit().putBoolean(Constants.COACH_ACTIVATED, true).commit();
        MainActivity main = openMain();
        profile(main, u).findViewById(R.id.createprofile_coachedit).performClick();
        Fragment change = shown(main);
        assertTrue(change instanceof ChangeProfileFragment);
        View form = change.getView();
        TextView button = field(form, R.id.createprofile_registerbtn);
        waitFor(() -> button.getVisibility() == View.VISIBLE);

        // September has 30 days, so the 31st is refused before any mail is sent.
        field(form, R.id.createprofile_birthdate).setText("31-09-1985");
        button.performClick();
        assertEquals("U heeft geen geldige geboortedatum ingevuld (DD-MM-YYYY)", dialogMessage());
        field(form, R.id.createprofile_birthdate).setText("30-09-1985");
        field(form, R.id.createprofile_city).setText("Zeist");
        button.performClick();
        // Waits for both the toast and a stored mail, since either can come first.
        waitFor(() -> main.getString(R.string.coach_change_profile_mail_succes_message)
                .equals(ShadowToast.getTextOfLatestToast()) && Backend.store().mails.size() > 0);
        Store.Mail mail = Backend.store().mails.get(0);
        assertEquals(1, Backend.store().mails.size());
        assertEquals(main.getString(R.string.coach_change_profile_mail_title), mail.subject);
        assertTrue(mail.body.contains("Woonplaats: Zeist"));
        assertEquals(4, mail.userId);
    }

    /** Taps the button, answers the confirmation with yes and returns the toast that follows. */
    private static String save(View form) {
        // Counted before the tap so the wait below ends only on a new toast.
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.createprofile_registerbtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aSaveThatGetsNoAnswerAfterAnEarlierOneIsReportedAsFailed() {
        Store.User u = signIn(1);
        View form = profile(openMain(), u);
        // One save succeeds first, so the failure below comes from the changed answer and not from
        // the form.
        assertEquals("Gegevens succesvol gewijzigd", save(form));
        // Every PUT now gets an empty reply with status 0; other requests return null and stay
        // unchanged.
        Backend.answer = r -> "PUT".equals(r.method) ? Reply.empty(0) : null;
        assertEquals("Gegevens wijzigen mislukt", save(form));
    }

    @Test
    public void aCoachLinkAnswerWithoutAUserFailsAndTheNextSaveSendsTheForm() {
        Store.User u = signIn(4);
        View form = profile(openMain(), u);
        // An HTML page and an empty JSON object both answer the coach request without a user.
        for (String body : new String[] {"<html></html>", "{}"}) {
            Backend.answer = r -> "coach".equals(r.segment(1)) ? Reply.text(200, "text/html", body) : null;
            int toasts = ShadowToast.shownToastCount();
            form.findViewById(R.id.createprofile_registerbtn).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Account koppelen mislukt", ShadowToast.getTextOfLatestToast());
            // The link path shows no confirmation dialog.
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        Backend.answer = null;
        // With the member number cleared, the tap is expected to save the form instead of trying
        // the link again.
        field(form, R.id.createprofile_lidnr).setText("");
        field(form, R.id.createprofile_city).setText("Zeist");
        assertEquals("Gegevens succesvol gewijzigd", save(form));
        assertEquals("Zeist", u.city);
        // The earlier failed links left the account unlinked.
        assertFalse(prefs().getBoolean(Constants.COACH_ACTIVATED, false));
    }
}
