/*
 * Drives the coach-club e-mail screen against the local backend. The screen is always reached
 * through the sign-in screen with the coach-club flag set. From there a test either registers a
 * club member, which hands over to CreateCoachProfileActivity to fill in and confirm the account,
 * or logs in, which opens MainActivity. The openFromLogin and register helpers are shared by the
 * tests. The failure tests call Backend.answer with null for one route, then expect the network
 * error dialog and no next screen.
 */
package com.alvotra.android.fitapp4youlibrary.coach.activities;

import static com.alvotra.android.fitapp4youlibrary.activities.CreateProfileEmailActivityTest.resetPassword;
import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.nextForResult;
import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.openLogin;
import static com.alvotra.android.fitapp4youlibrary.activities.LoginActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.LoginActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateProfileEmailCoachActivityTest extends AppTestCase {

    /** The coach club's e-mail screen, opened from the sign-in screen. */
    private static CreateProfileEmailCoachActivity openFromLogin() {
        // The first argument matches the gym id 2 that the registered account is later expected to
        // carry.
        LoginActivity login = openLogin("2", "Coach Sportcentrum Utrecht");
        // commit() writes synchronously, so the flag is already stored when the login screen
        // handles the e-mail button click below.
        prefs().edit().putBoolean(Constants.COACH_CLUB, true).commit();
        login.findViewById(R.id.activity_login_btn_email).performClick();
        // Opens the activity that the login screen started for a result.
        return open(nextForResult(login));
    }

    /** Fills in the register tab and confirms it; returns the profile screen it asks to open. */
    private static Intent register(CreateProfileEmailCoachActivity coach, String member, String birthDate, String again) {
        coach.findViewById(R.id.radiobtn_register).performClick();
        type(coach, R.id.activity_regmail_customer_number, member);
        // The birth date is typed into the field with this id.
        type(coach, R.id.create_profile_email_coach_email, birthDate);
        // The first password is always the same, so only the repeat (again) decides whether the
        // two match.
        type(coach, R.id.activity_regmail_password_one, "sterk");
        type(coach, R.id.activity_regmail_password_two, again);
        coach.findViewById(R.id.create_profile_email_coach_confirm_button).performClick();
        // Gives null when the confirm click started nothing for a result, as with unequal
        // passwords; otherwise gives the next started intent.
        return shadowOf(coach).getNextStartedActivityForResult() == null ? null : shadowOf(coach).getNextStartedActivity();
    }

    @Test
    public void registrationFindsTheClubMemberAndCreatesTheAccount() {
        CreateProfileEmailCoachActivity coach = openFromLogin();
        // Member number, birth date and a matching repeated password form the combination the
        // lookup is expected to accept.
        Intent next = register(coach, "C2002", "15-01-1978", "sterk");
        CreateCoachProfileActivity profile = open(next);
        // The details panel becomes visible once the member lookup has answered; the first name is
        // only filled in after that.
        waitFor(() -> profile.findViewById(R.id.activity_create_coach_user_details).getVisibility() == View.VISIBLE);
        assertEquals("Mark", text(profile, R.id.create_coach_profile_edittext_firstname));
        profile.findViewById(R.id.activity_create_coach_profile_button).performClick();
        // Confirms the dialog that the profile button raises; the account is created only after
        // this.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        Store.User user = Backend.store().userByEmail("mark@example.com");
        assertEquals("C2002", user.membershipId);
        assertEquals("sterk", user.password);
        // Gym id 2 comes from the id passed to openLogin.
        assertEquals(2, user.gymId);
        assertEquals(user.securityToken, prefs().getString(Constants.SECURE_TOKEN, ""));
        assertEquals("Mark Visser", prefs().getString(Constants.USER_FULL_NAME, ""));
        // Hands the profile screen's result back to the coach screen, which is then expected to
        // set result code 99 and finish.
        shadowOf(coach).receiveResult(next, shadowOf(profile).getResultCode(), null);
        assertEquals(99, shadowOf(coach).getResultCode());
        assertTrue(coach.isFinishing());
    }

    @Test
    public void loginOpensTheMainScreenAndResetMailsANewPassword() {
        CreateProfileEmailCoachActivity coach = openFromLogin();
        type(coach, R.id.email, "coach@example.com");
        type(coach, R.id.password, "geheim");
        coach.findViewById(R.id.activity_regmail_button_login).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(coach).getComponent().getClassName());
        assertEquals(99, shadowOf(coach).getResultCode());
        // The stored token must be member 4's, the account these credentials belong to.
        assertEquals(Backend.store().user(4).securityToken, prefs().getString(Constants.SECURE_TOKEN, ""));
        // The activities preference is written asynchronously after login, so the test waits for
        // it instead of asserting at once.
        waitFor(() -> "5".equals(prefs().getString(Constants.ACTIVITIES, null)));

        resetPassword(coach, "coach@example.com");
        waitFor(() -> ShadowToast.showedToast("Nieuw wachtwoord is verstuurd naar coach@example.com"));
    }

    @Test
    public void reportsUnequalPasswordsAnUnknownMemberAndWrongLoginDetails() {
        CreateProfileEmailCoachActivity coach = openFromLogin();
        // The repeat differs from the first password, so no profile screen starts and register
        // returns null.
        assertNull(register(coach, "C2002", "15-01-1978", "zwak"));
        assertTrue(ShadowToast.showedToast("Passwords zijn niet gelijk."));

        // A birth date one day off still opens the profile screen; the lookup behind it then fails
        // and shows the mismatch dialog.
        CreateCoachProfileActivity profile = open(register(coach, "C2002", "16-01-1978", "sterk"));
        assertTrue(waitForDialog().startsWith("De combinatie van de gegeven gegevens komen niet overeen."));

        // Switches to the login tab before typing credentials.
        coach.findViewById(R.id.radiobtn_login).performClick();
        type(coach, R.id.email, "coach@example.com");
        type(coach, R.id.password, "fout");
        coach.findViewById(R.id.activity_regmail_button_login).performClick();
        waitFor(() -> "Gegevens komen niet overeen.".equals(waitForDialog()));
        // The details panel stays hidden because the lookup at 109 failed.
        assertEquals(View.GONE, profile.findViewById(R.id.activity_create_coach_user_details).getVisibility());
        // The user count is unchanged, so neither the failed registration nor the failed login
        // created an account.
        assertEquals(4, Backend.store().users.size());
    }

    @Test
    public void reportsALostConnectionWhileLookingUpTheMember() {
        CreateProfileEmailCoachActivity coach = openFromLogin();
        // Only the coach lookup route gets a null answer, so the failure hits while the member is
        // being looked up.
        Backend.answer("/api/coach/authenticate", null);
        open(register(coach, "C2002", "15-01-1978", "sterk"));
        assertEquals(context().getString(R.string.error_network), waitForDialog());
    }

    @Test
    public void reportsALostConnectionWhileCreatingTheAccount() {
        CreateCoachProfileActivity profile = open(register(openFromLogin(), "C2002", "15-01-1978", "sterk"));
        waitFor(() -> profile.findViewById(R.id.activity_create_coach_user_details).getVisibility() == View.VISIBLE);
        // The null answer is set only after the details are visible, so the lookup succeeds and
        // only the account creation is affected.
        Backend.answer("/api/users", null);
        profile.findViewById(R.id.activity_create_coach_profile_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> context().getString(R.string.error_network).equals(waitForDialog()));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void reportsALostConnectionWhileStoringTheGymAfterLogin() {
        CreateProfileEmailCoachActivity coach = openFromLogin();
        // Only the route for member 4 gets a null answer; the test expects the error dialog and
        // that MainActivity is not started.
        Backend.answer("/api/users/4", null);
        type(coach, R.id.email, "coach@example.com");
        type(coach, R.id.password, "geheim");
        coach.findViewById(R.id.activity_regmail_button_login).performClick();
        assertEquals(context().getString(R.string.error_network), waitForDialog());
        assertNull(shadowOf(coach).getNextStartedActivity());
    }
}
