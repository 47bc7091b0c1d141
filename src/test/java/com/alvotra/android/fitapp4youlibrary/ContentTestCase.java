package com.alvotra.android.fitapp4youlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * For the gym-content screens.
 */
public abstract class ContentTestCase extends SignedInTestCase {

    /** Member 1 of gym 1, signed in with this login type, on the main screen. */
    protected static MainActivity mainAs(String loginType) {
        signIn(1);
        prefs().edit().putString(Constants.LOGIN_TYPE, loginType).commit();
        return openMain();
    }

    /** Opens the drawer row with this label and returns its list (news, facilities, activities, staff) once loaded. */
    public static ListView list(MainActivity main, int label) {
        Fragment fragment = openRow(main, main.getString(label));
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.viewFlipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.staff_listview)).getRefreshableView();
    }

    /** The position of each row that shows an item of this type, in list order, by the name the function reads. */
    public static <I> Map<String, Integer> rows(ListView list, Class<I> type, Function<I, String> name) {
        Map<String, Integer> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item)) {
                rows.put(name.apply(type.cast(item)), i);
            }
        }
        return rows;
    }

    /** Taps the list's row at this position and opens the detail screen it starts. */
    public static <T extends Activity> T openItem(MainActivity main, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(nextStarted(main));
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
}
