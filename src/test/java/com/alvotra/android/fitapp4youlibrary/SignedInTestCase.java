package com.alvotra.android.fitapp4youlibrary;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetGymInfo;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import localbackend.Backend;
import localbackend.Store;

import org.junit.After;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Date;

/**
 * For screens of a signed-in member: the gym's settings come from the backend through the app's
 * own GetGymInfo, the sign-in values are those an e-mail sign-in stores, and screens are opened
 * from the drawer rows of MainActivity.
 */
public abstract class SignedInTestCase extends AppTestCase {

    @After
    public void endSocialSession() {
        Session.setActiveSession(null);
    }

    /** Stores what sign-in stores for this seeded user, and the user's gym as GetGymInfo keeps it. */
    protected static Store.User signIn(int userId) {
        Store.User u = Backend.store().user(userId);
        prefs().edit().putString(Constants.GYM_ID, String.valueOf(u.gymId)).commit();
        new GetGymInfo(context()).execute();
        waitFor(() -> prefs().contains(Constants.GYM_NAME));
        prefs().edit()
                .putString(Constants.LOGIN_TYPE, "email")
                .putString(Constants.SECURE_TOKEN, u.securityToken)
                .putString(Constants.USER_ID, String.valueOf(u.id))
                .putString(Constants.EMAIL_ADRES, u.email)
                .putString(Constants.USER_FULL_NAME, u.firstname + " " + u.lastname)
                .putBoolean(Constants.LOGGED_IN, true)
                .commit();
        return u;
    }

    /** How many loyalty records of this type and subject member 1 has (read it under the backend's lock). */
    protected static long loyalty(String type, String subject) {
        return Backend.store().loyalty.stream().filter(l -> l.userId == 1 && type.equals(l.type) && subject.equals(l.subjectId)).count();
    }

    /** An open Facebook session with these permissions, as the Facebook log-in leaves it. */
    protected static void facebookSession(String... permissions) {
        Session.openActiveSessionWithAccessToken(context(), AccessToken.createFromExistingAccessToken("token",
                new Date(System.currentTimeMillis() + 3600000L), new Date(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                Arrays.asList(permissions)), null);
    }

    protected static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    /** The drawer's row with this label, or -1. */
    protected static int row(MainActivity main, String label) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.drawer_list_item_textview);
            if (text != null && label.contentEquals(text.getText())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the drawer row with this label and returns what content_frame then shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T openRow(MainActivity main, String label) {
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        int position = row(main, label);
        if (position < 0) {
            throw new AssertionError("no drawer row " + label);
        }
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
        return shown(main);
    }

    /** What content_frame shows now. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(MainActivity main) {
        idle(100);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
