/*
 * Checks CreateProfileEmailActivity, the e-mail screen opened from the login's e-mail button,
 * which holds both a registration form and a log-in form with a lost-password dialog. register
 * fills the form with matching passwords and sends it, and resetPassword types an address into the
 * dialog and confirms it. The tests check the started MainActivity, the backend store's users and
 * mails, the preferences and the dialog or toast shown. Failing cases also check that no token is
 * stored and no activity is started. Some backend routes are answered with null or a replaced
 * reply to reach the error paths.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.nextForResult;
import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.openLogin;
import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import com.google.gson.JsonObject;

import localbackend.Backend;
import localbackend.Reply;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateProfileEmailActivityTest extends AppTestCase {

    /** Types the address into the lost-password dialog and confirms it. */
    public static void resetPassword(Activity activity, String email) {
        activity.findViewById(R.id.activity_regmail_resset_password_button).performClick();
        // The newest dialog is the one the button opened, and its custom view is the address
        // field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Fills in the registration form for An Smit from Leiden and sends it. */
    private static void register(CreateProfileEmailActivity activity) {
        type(activity, R.id.activity_regmail_email, "an@example.com");
        // Both password fields match so the mismatch check passes.
        type(activity, R.id.activity_regmail_password_one, "w8woord");
        type(activity, R.id.activity_regmail_password_two, "w8woord");
        type(activity, R.id.activity_regmail_firstname, "An");
        type(activity, R.id.activity_regmail_lastname, "Smit");
        type(activity, R.id.activity_regmail_city, "Leiden");
        activity.findViewById(R.id.registerbtn).performClick();
    }

    private static CreateProfileEmailActivity openFromLogin(LoginActivity login) {
        login.findViewById(R.id.activity_login_btn_email).performClick();
        return open(nextForResult(login));
    }

    @Test
    public void registrationOpensTheMainScreenSignedIn() {
        LoginActivity login = openLogin("1", "FitCity Amsterdam");
        login.findViewById(R.id.activity_login_btn_email).performClick();
        // Kept so the activity's result can later be handed back to the login for this same
        // intent.
        Intent email = nextForResult(login);
        CreateProfileEmailActivity activity = open(email);
        register(activity);

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        Store.User user = Backend.store().userByEmail("an@example.com");
        // The store keeps the password as typed and the gym from openLogin.
        assertEquals("w8woord", user.password);
        assertEquals(1, user.gymId);
        assertEquals(user.securityToken, prefs().getString(Constants.SECURE_TOKEN, ""));
        assertEquals("An Smit", prefs().getString(Constants.USER_FULL_NAME, ""));
        assertEquals("an@example.com", prefs().getString(Constants.EMAIL_ADRES, ""));
        // Handing the activity's result code back to the login is what makes it finish after a
        // registration.
        shadowOf(login).receiveResult(email, shadowOf(activity).getResultCode(), null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginLoadsTheFavouritesAndResetMailsANewPassword() {
        CreateProfileEmailActivity activity = openFromLogin(openLogin("1", "FitCity Amsterdam"));
        // Switches the screen from the registration form to the log-in form.
        activity.findViewById(R.id.radiobtn_login).performClick();
        type(activity, R.id.email, "test@example.com");
        type(activity, R.id.password, "geheim");
        activity.findViewById(R.id.activity_regmail_button_login).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(99, shadowOf(activity).getResultCode());
        assertEquals(Backend.store().user(1).securityToken, prefs().getString(Constants.SECURE_TOKEN, ""));
        assertEquals("Sanne de Vries", prefs().getString(Constants.USER_FULL_NAME, ""));
        // After log-in the favourite activity ids are loaded into the preferences as "1,3"; this
        // happens later, hence the wait.
        waitFor(() -> "1,3".equals(prefs().getString(Constants.ACTIVITIES, null)));

        resetPassword(activity, "test@example.com");
        waitFor(() -> ShadowToast.showedToast("Nieuw wachtwoord is verstuurd naar test@example.com"));
        // Exactly one mail exists here, so index 0 is the reset mail.
        assertEquals("test@example.com", Backend.store().mails.get(0).to);
    }

    @Test
    public void reportsMissingFieldsUnequalPasswordsWrongDetailsAndUnknownEmail() {
        CreateProfileEmailActivity activity = openFromLogin(openLogin("1", "FitCity Amsterdam"));
        type(activity, R.id.activity_regmail_email, "an@example.com");
        // The passwords differ but the last name is empty, and the required-field check is
        // reported first; only after the last name is filled is the mismatch reported.
        type(activity, R.id.activity_regmail_password_one, "een");
        type(activity, R.id.activity_regmail_password_two, "twee");
        type(activity, R.id.activity_regmail_firstname, "An");
        activity.findViewById(R.id.registerbtn).performClick();
        assertEquals("U bent een verplicht veld vergeten in te vullen.", waitForDialog());
        type(activity, R.id.activity_regmail_lastname, "Smit");
        activity.findViewById(R.id.registerbtn).performClick();
        assertEquals("Wachtwoorden komen niet overeen!", waitForDialog());

        type(activity, R.id.email, "test@example.com");
        // A wrong password for an existing address gives the details-mismatch dialog.
        type(activity, R.id.password, "fout");
        activity.findViewById(R.id.activity_regmail_button_login).performClick();
        waitFor(() -> "Gegevens komen niet overeen.".equals(waitForDialog()));

        // An unknown address gives a toast and no mail is written.
        resetPassword(activity, "niemand@example.com");
        waitFor(() -> ShadowToast.showedToast("E-mail adres niet gevonden."));
        assertTrue(Backend.store().mails.isEmpty());
        assertTrue(prefs().getString(Constants.SECURE_TOKEN, "").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginReportsALostGymUpdateAndAnAnswerWithoutUserOrError() {
        CreateProfileEmailActivity activity = openFromLogin(openLogin("1", "FitCity Amsterdam"));
        // A null answer for /api/users/1, the gym update during log-in, leads to the network-error
        // dialog and no started activity.
        Backend.answer("/api/users/1", null);
        type(activity, R.id.email, "test@example.com");
        type(activity, R.id.password, "geheim");
        activity.findViewById(R.id.activity_regmail_button_login).performClick();
        assertEquals(context().getString(R.string.error_network), waitForDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty JSON object holds neither a user nor an error, and is reported as a details
        // mismatch.
        Backend.answer("/api/authenticate", Reply.json(new JsonObject()));
        activity.findViewById(R.id.activity_regmail_button_login).performClick();
        waitFor(() -> "Gegevens komen niet overeen.".equals(waitForDialog()));
    }

    @Test
    public void registrationAnsweredWithAnUnreadable201IsReportedAsAnError() {
        CreateProfileEmailActivity activity = openFromLogin(openLogin("1", "FitCity Amsterdam"));
        // The same unreadable success answer as on the other sign-up form, here for this form's
        // registration.
        Backend.answer("/api/users", Reply.text(201, "text/html; charset=utf-8", "<html></html>"));
        register(activity);
        assertEquals("Er is een fout opgetreden. Probeer het later nog eens.", waitForDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
