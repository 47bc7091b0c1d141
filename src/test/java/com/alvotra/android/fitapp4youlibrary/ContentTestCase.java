package com.alvotra.android.fitapp4youlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.junit.After;

import java.util.Arrays;
import java.util.Date;

/**
 * For the gym-content screens. Facebook's and Twitter's servers are out of reach here (the build
 * sends other hosts' calls to a closed local port).
 */
public abstract class ContentTestCase extends SignedInTestCase {

    @After
    public void endSocialSession() {
        Session.setActiveSession(null);
    }

    /** Member 1 of gym 1, signed in with this login type, on the main screen. */
    protected static MainActivity mainAs(String loginType) {
        signIn(1);
        prefs().edit().putString(Constants.LOGIN_TYPE, loginType).commit();
        return openMain();
    }

    /** An open Facebook session with these permissions, as the Facebook log-in leaves it. */
    protected static void facebookSession(String... permissions) {
        Session.openActiveSessionWithAccessToken(context(), AccessToken.createFromExistingAccessToken("token",
                new Date(System.currentTimeMillis() + 3600000L), new Date(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                Arrays.asList(permissions)), null);
    }

    /** The action-bar menu the activity builds, as the system asks for it. */
    protected static Menu menu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    protected static void tap(Activity activity, MenuItem item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** Taps an item that has its own click listener, such as one in a submenu. */
    protected static void click(MenuItem item) {
        ((MenuItemImpl) item).invoke();
    }

    protected static int icon(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
