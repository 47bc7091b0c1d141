/*
 * Drives the form reached from two login-screen buttons: it types name, phone and e-mail, presses
 * send, then checks the dialog message, the mail the local backend recorded, and whether the
 * screen finishes once the dialog's positive button is pressed. One test covers a successful
 * day-pass request, one covers validation that stops the send, and one covers a server error on
 * /api/mail. openFromLogin opens the login screen for gym "1" and then opens whatever activity the
 * tapped button started.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.openLogin;
import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;

import localbackend.Backend;
import localbackend.Reply;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotAMemberActivityTest extends AppTestCase {

    /**
     * The gym name passed to the login screen reappears in the mail body in the first test.
     */
    private static NotAMemberActivity openFromLogin(int button) {
        LoginActivity login = openLogin("1", "FitCity Amsterdam");
        login.findViewById(button).performClick();
        return open(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void dayPassRequestIsMailedToTheGymAndConfirmed() {
        NotAMemberActivity activity = openFromLogin(R.id.activity_login_btn_daypas);
        type(activity, R.id.activity_notamember_name, "Bas Mulder");
        type(activity, R.id.activity_notamember_phone, "06-11112222");
        type(activity, R.id.activity_notamember_email, "bas@example.com");
        activity.findViewById(R.id.activity_notamember_send).performClick();

        // startsWith is used because the confirmation text goes on after this opening phrase.
        assertTrue(waitForDialog().startsWith("Het bericht is verstuurd"));
        // get(0) takes the first mail in the store, so this expects the store to hold no earlier
        // mail.
        Store.Mail mail = Backend.store().mails.get(0);
        assertEquals("1", mail.gymId);
        assertEquals("bas@example.com", mail.to);
        assertEquals("FITAPP4YOU | Dagpas aanvragen", mail.subject);
        // The body names the gym chosen on the login screen in openFromLogin.
        assertTrue(mail.body.contains("Ik wil graag een dagpas aanvragen voor FitCity Amsterdam"));
        // Pressing the confirmation's positive button is what closes the form; idle(10) lets that
        // click's work run before isFinishing is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsNothingWithoutTheRequiredFieldsOrAValidEmail() {
        NotAMemberActivity activity = openFromLogin(R.id.activity_login_btn_contact);
        type(activity, R.id.activity_notamember_name, "Bas Mulder");
        // The phone field is left empty here, so the first send must stop on the missing required
        // field.
        type(activity, R.id.activity_notamember_email, "bas@example");
        activity.findViewById(R.id.activity_notamember_send).performClick();
        assertEquals("U bent een verplicht veld vergeten in te vullen", waitForDialog());
        // With the phone now filled in, every field has a value, so the second message can only
        // come from the e-mail value typed earlier.
        type(activity, R.id.activity_notamember_phone, "06-11112222");
        activity.findViewById(R.id.activity_notamember_send).performClick();
        assertEquals("U heeft geen geldig e-mailadres ingevuld", waitForDialog());
        // idle(500) gives any send that did start time to reach the backend before the test checks
        // that no mail was stored.
        idle(500);
        assertTrue(Backend.store().mails.isEmpty());
    }

    @Test
    public void aMailTheServerRefusesIsReportedAsNotSentAndTheScreenStays() {
        NotAMemberActivity activity = openFromLogin(R.id.activity_login_btn_contact);
        // /api/mail is set to answer with a 500 before send is pressed, so the request made by the
        // click meets this failure.
        Backend.answer("/api/mail", Reply.error(500, "Storing"));
        type(activity, R.id.activity_notamember_name, "Bas Mulder");
        type(activity, R.id.activity_notamember_phone, "06-11112222");
        type(activity, R.id.activity_notamember_email, "bas@example.com");
        activity.findViewById(R.id.activity_notamember_send).performClick();

        assertEquals("Het bericht kon niet worden verstuurd. Probeer het later nog eens.", waitForDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        // After a failed send, the positive button only closes the dialog and the form stays open.
        assertFalse(activity.isFinishing());
    }
}
