/*
 * Tests the sign-in chooser. Its buttons open the email, Facebook, contact, day-pass and sign-up
 * screens, and the email screen becomes the coach version once the gym is a coach club. Users
 * coming back from Facebook or Twitter are passed to the member or coach profile screen with their
 * details, and their ids and tokens are stored. The chooser closes on result code 99 but not on 1.
 * Its public helpers let other tests open the chooser, read the screen started for a result and
 * read the latest non-progress dialog.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.coach.activities.CreateCoachProfileActivity;
import com.alvotra.android.fitapp4youlibrary.coach.activities.CreateProfileEmailCoachActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import twitter4j.auth.AccessToken;
import twitter4j.json.DataObjectFactory;

public class LoginActivityTest extends AppTestCase {

    /** The sign-in screen as GymSelectActivity leaves it: the gym stored, its settings loading. */
    public static LoginActivity openLogin(String gymId, String gymName) {
        // Committed before the activity is built, because the screen shows the stored gym name
        // once it has started.
        prefs().edit().putString(Constants.GYM_ID, gymId).putString(Constants.GYM_NAME, gymName).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The activity the screen started for a result, so that the screen itself gets the answer. */
    public static Intent nextForResult(Activity activity) {
        // An intent started for a result is also recorded as a plain start. Taking it off that
        // list too keeps later plain reads in step.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the dialog shown last, once no progress dialog is in front. */
    public static String waitForDialog() {
        // A progress dialog may be the latest one while a request runs. Waiting past it returns
        // the answer dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A Facebook user as the Graph API's "me" call answers. */
    public static GraphUser facebookUser() throws Exception {
        // The location name holds a city and a country separated by a comma, and the profile
        // extras are read from this user.
        return GraphObject.Factory.create(new JSONObject("{\"id\":\"555\",\"name\":\"Eva de Boer\","
                + "\"first_name\":\"Eva\",\"last_name\":\"de Boer\",\"email\":\"eva@example.com\",\"gender\":\"female\","
                + "\"birthday\":\"04/12/1990\",\"location\":{\"id\":\"1\",\"name\":\"Haarlem, Netherlands\"}}"), GraphUser.class);
    }

    @Test
    public void chooserOpensEachSignInAndRequestScreenAndClosesWhenSignedIn() {
        LoginActivity login = openLogin("1", "FitCity Amsterdam");
        assertEquals("FitCity Amsterdam", text(login, R.id.activity_login_gymname));

        login.findViewById(R.id.activity_login_btn_email).performClick();
        Intent email = nextForResult(login);
        assertEquals(CreateProfileEmailActivity.class.getName(), email.getComponent().getClassName());
        // GetGymInfo stores the coach-club setting after the screen has opened.
        prefs().edit().putBoolean(Constants.COACH_CLUB, true).commit();
        // The same button now opens the coach email screen, so the choice is made at click time
        // and not when the screen opened.
        login.findViewById(R.id.activity_login_btn_email).performClick();
        assertEquals(CreateProfileEmailCoachActivity.class.getName(), nextForResult(login).getComponent().getClassName());

        // The three request buttons share one screen and are told apart by the type extra.
        int[] buttons = {R.id.activity_login_btn_contact, R.id.activity_login_btn_daypas, R.id.activity_login_btn_form};
        String[] types = {"contact", "daypass", "signup"};
        for (int i = 0; i < buttons.length; i++) {
            login.findViewById(buttons[i]).performClick();
            // These buttons use a plain start, not a start for a result.
            Intent request = shadowOf(login).getNextStartedActivity();
            assertEquals(NotAMemberActivity.class.getName(), request.getComponent().getClassName());
            assertEquals(types[i], request.getStringExtra("type"));
        }

        shadowOf(login).receiveResult(email, 1, null);
        assertFalse(login.isFinishing());
        shadowOf(login).receiveResult(email, 99, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void chooserOpenedFromAGymRowShowsThatGymsColour() {
        // A colour is stored beforehand, so the assertion shows that the chooser uses the chosen
        // row's gym colour and not an older stored one.
        prefs().edit().putString(Constants.GYM_COLOR_1, "0082c7").commit();
        GymSelectActivity select = GymSelectActivityTest.openInAmsterdam();
        ListView list = GymSelectActivityTest.list(select);
        // The gym's details load at once; GetGymInfo, started next, has not answered when the chooser opens.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Tasks started by this click run at once on this thread. The empty executor set just
        // after swallows any task started later.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowPausedAsyncTask.overrideExecutor(task -> { });

        // The row's gym (Utrecht) is green.
        LoginActivity login = open(nextStarted(select));
        // The action bar's background is read through the private mBackground field of its
        // container view, because ActionBar has no getter for it.
        Object bar = ReflectionHelpers.getField(login.getActionBar(), "mContainerView");
        assertEquals(0xFF2E7D32, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
    }

    @Test
    public void facebookAndTwitterUsersReachTheProfileScreenWithTheirDetails() throws Exception {
        LoginActivity login = openLogin("1", "FitCity Amsterdam");
        login.findViewById(R.id.activity_login_btn_facebook).performClick();
        // Facebook's own login activity is started for a result. The test then calls
        // onFacebookUser directly, as if the Graph API had answered.
        assertEquals(com.facebook.LoginActivity.class.getName(), nextForResult(login).getComponent().getClassName());
        Session.setActiveSession(null);

        login.onFacebookUser(facebookUser());
        Intent profile = nextForResult(login);
        assertEquals(CreateProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("facebook", profile.getStringExtra("login_type"));
        assertEquals("555", profile.getStringExtra("user_fbtoken"));
        assertEquals("Eva", profile.getStringExtra("user_firstname"));
        assertEquals("eva@example.com", profile.getStringExtra("user_email"));
        // The city is the part of the location name before the comma.
        assertEquals("Haarlem", profile.getStringExtra("user_city"));
        // A Facebook user gets an empty username extra.
        assertEquals("", profile.getStringExtra("user_username"));
        assertEquals("555", prefs().getString(Constants.FACEBOOK_USER_ID, ""));
        // The picture extra and the stored profile image hold the same value.
        assertEquals(profile.getStringExtra("user_picture"), prefs().getString(Constants.USER_PROFILE_IMAGE, ""));

        // A coach club sends a Twitter user to the coach profile screen.
        prefs().edit().putBoolean(Constants.COACH_CLUB, true).commit();
        // The user is built from JSON with twitter4j's factory, so no network is needed.
        login.onTwitterUser(new AccessToken("987-token", "secret"), DataObjectFactory.createUser(
                "{\"id\":987,\"name\":\"Tom van Dam\",\"screen_name\":\"tomvd\","
                + "\"profile_image_url\":\"http://example.com/tom_normal.png\"}"));
        profile = nextForResult(login);
        assertEquals(CreateCoachProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("twitter", profile.getStringExtra("login_type"));
        assertEquals("987", profile.getStringExtra("user_twittertoken"));
        assertEquals("tomvd", profile.getStringExtra("user_username"));
        // The last name is everything after the first word of the name, so a three-word name gives
        // its last two words.
        assertEquals("van Dam", profile.getStringExtra("user_lastname"));
        assertEquals("987", prefs().getString(Constants.TWITTER_USER_ID, ""));
        assertEquals("987-token", prefs().getString(Constants.TOKEN, ""));
        assertEquals("secret", prefs().getString(Constants.TOKEN_SECRET, ""));
        // The stored profile image replaces the _normal suffix with _bigger, so tom_normal.png
        // becomes tom_bigger.png.
        assertEquals("http://example.com/tom_bigger.png", prefs().getString(Constants.USER_PROFILE_IMAGE, ""));
    }
}
