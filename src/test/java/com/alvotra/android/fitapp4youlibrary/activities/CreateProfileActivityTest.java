/*
 * Checks CreateProfileActivity, the form that completes a sign-up. It is reached through
 * LoginActivityTest's helpers after a Facebook or Twitter user is handed to the login screen, or
 * opened directly with login_type email. Each test fills fields, presses register, then checks the
 * dialog text, the users in the backend store and the sign-in values in the preferences. The error
 * cases show that a refused or unreadable answer stores no token.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.facebookUser;
import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.nextForResult;
import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.openLogin;
import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;
import localbackend.Reply;
import localbackend.Store;

import org.junit.Test;

import twitter4j.auth.AccessToken;
import twitter4j.json.DataObjectFactory;

public class CreateProfileActivityTest extends AppTestCase {

    @Test
    public void registersTheFacebookUserWithTheDetailsFacebookGave() throws Exception {
        LoginActivity login = openLogin("1", "FitCity Amsterdam");
        // The Facebook user is passed to the login's callback directly, without the SDK's log-in,
        // and the login then starts this form for a result.
        login.onFacebookUser(facebookUser());
        CreateProfileActivity activity = open(nextForResult(login));
        // Facebook's birth date is shown as dd-MM-yyyy and stored as yyyy-MM-dd: 12-04-1990
        // becomes 1990-04-12 below.
        assertEquals("12-04-1990", text(activity, R.id.createprofile_birthdate));
        type(activity, R.id.createprofile_lidnr, "FC2002");
        activity.findViewById(R.id.createprofile_registerbtn).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(99, shadowOf(activity).getResultCode());
        // The newest user is the last in the store's list, the one this registration added.
        Store.User user = Backend.store().users.get(Backend.store().users.size() - 1);
        assertEquals("555", user.facebookId);
        assertEquals("eva@example.com", user.email);
        assertEquals("Haarlem", user.city);
        assertEquals("1990-04-12", user.birthdate);
        assertEquals("FC2002", user.membershipId);
        assertEquals(user.securityToken, prefs().getString(Constants.SECURE_TOKEN, ""));
        assertEquals(String.valueOf(user.id), prefs().getString(Constants.USER_ID, ""));
        assertEquals("facebook", prefs().getString(Constants.LOGIN_TYPE, ""));
        assertEquals("Eva de Boer", prefs().getString(Constants.USER_FULL_NAME, ""));
        // The connect_with_fb loyalty record is written after the sign-up, so it is waited for.
        waitForBackend(() -> Backend.store().loyalty.stream().anyMatch(l -> l.type.equals("connect_with_fb")));
    }

    @Test
    public void checksBirthDateEmailAndRequiredFieldsAndReportsAnEmailInUse() throws Exception {
        LoginActivity login = openLogin("1", "FitCity Amsterdam");
        // The Twitter user has only a name, so e-mail, last name and city start empty and the
        // checks fail one after another.
        login.onTwitterUser(new AccessToken("987-token", "secret"), DataObjectFactory.createUser(
                "{\"id\":987,\"name\":\"Tom\",\"screen_name\":\"tomvd\",\"profile_image_url\":\"http://example.com/t_normal.png\"}"));
        CreateProfileActivity activity = open(nextForResult(login));
        // Counted so the refused registration can be shown to add no user.
        int users = Backend.store().users.size();

        // yyyy-MM-dd is refused; the form wants DD-MM-YYYY.
        type(activity, R.id.createprofile_birthdate, "1990-04-12");
        activity.findViewById(R.id.createprofile_registerbtn).performClick();
        // Checks run in order (birth date, e-mail, required fields), and each press reports only
        // the first that fails.
        assertEquals("U heeft geen geldige geboortedatum ingevuld (DD-MM-YYYY)", waitForDialog());
        type(activity, R.id.createprofile_birthdate, "12-04-1990");
        activity.findViewById(R.id.createprofile_registerbtn).performClick();
        assertEquals("U heeft geen geldig e-mailadres ingevuld", waitForDialog());
        type(activity, R.id.createprofile_email, "test@example.com");
        activity.findViewById(R.id.createprofile_registerbtn).performClick();
        assertEquals("U bent een verplicht veld vergeten in te vullen", waitForDialog());
        type(activity, R.id.createprofile_lastname, "Visser");
        type(activity, R.id.createprofile_city, "Delft");
        activity.findViewById(R.id.createprofile_registerbtn).performClick();
        waitFor(() -> "Er is al een account geregistreerd met dit e-mailadres".equals(waitForDialog()));
        assertEquals(users, Backend.store().users.size());
        assertTrue(prefs().getString(Constants.SECURE_TOKEN, "").isEmpty());
    }

    @Test
    public void emailSignUpOpensEmptyAndAnUnreadable201IsReportedAsAnError() {
        // Opened without the login screen, so the gym id is stored here by hand.
        prefs().edit().putString(Constants.GYM_ID, "1").commit();
        CreateProfileActivity activity = open(new Intent(context(), CreateProfileActivity.class).putExtra("login_type", "email"));
        assertEquals("", text(activity, R.id.createprofile_email));

        // A success status with an HTML body must still end in the general error dialog, with no
        // token stored.
        Backend.answer("/api/users", Reply.text(201, "text/html; charset=utf-8", "<html></html>"));
        type(activity, R.id.createprofile_birthdate, "12-04-1990");
        type(activity, R.id.createprofile_email, "an@example.com");
        type(activity, R.id.createprofile_name, "An");
        type(activity, R.id.createprofile_lastname, "Smit");
        type(activity, R.id.createprofile_city, "Leiden");
        activity.findViewById(R.id.createprofile_registerbtn).performClick();
        assertEquals("Er is een fout opgetreden. Probeer het later nog eens.", waitForDialog());
        assertTrue(prefs().getString(Constants.SECURE_TOKEN, "").isEmpty());
    }
}
