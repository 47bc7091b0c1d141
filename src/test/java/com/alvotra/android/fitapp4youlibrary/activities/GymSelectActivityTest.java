/*
 * Tests the gym search screen against the local backend. With a GPS fix it lists nearby gyms, and
 * a typed name runs a search. The action bar's radio buttons switch to the map. Choosing an active
 * gym from the list or from a map marker stores it and opens sign-in, while an inactive gym only
 * shows a warning. The last test checks that the location listener is removed when the screen is
 * destroyed. openInAmsterdam and list are package-visible so the sign-in tests can reuse them.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import localbackend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GymSelectActivityTest extends AppTestCase {

    /** Opens the gym search with the device in Amsterdam and waits for the first list. */
    static GymSelectActivity openInAmsterdam() {
        // The last known GPS fix is set before the activity is built, so the first list is loaded
        // around that point.
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.37);
        here.setLongitude(4.89);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        GymSelectActivity activity = Robolectric.buildActivity(GymSelectActivity.class).setup().get();
        // The gym list arrives asynchronously, and an adapter being set marks the first answer.
        waitFor(() -> list(activity).getAdapter() != null);
        return activity;
    }

    static ListView list(GymSelectActivity activity) {
        return (ListView) activity.findViewById(R.id.gymselect_listview);
    }

    /**
     * Builds the row straight from the adapter, which works even when the list has not laid the
     * row out.
     */
    private static String rowName(GymSelectActivity activity, int position) {
        ListView list = list(activity);
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.gymName);
    }

    @Test
    public void listsNearbyGymsSearchesByNameAndShowsTheMap() {
        GymSelectActivity activity = openInAmsterdam();
        // Opening the search has cleared the first-start flag.
        assertFalse(prefs().getBoolean(Constants.FIRST_START, true));
        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals("FitCity Amsterdam", rowName(activity, 0));

        EditText search = (EditText) activity.findViewById(R.id.gymselect_searchbox);
        search.setText("Rotterdam");
        // Enter on the search box runs the name search, and the count drops to one for a single
        // matching gym.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> list(activity).getAdapter().getCount() == 1);
        assertEquals("Sportschool Rotterdam Zuid", rowName(activity, 0));

        RadioGroup nav = (RadioGroup) activity.getSupportActionBar().getCustomView().findViewById(R.id.radio_nav);
        // Checking the second radio button shows the flipper's map child and hides the search bar
        // above it.
        nav.check(nav.getChildAt(1).getId());
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.gymselect_viewflipper)).getDisplayedChild());
        assertEquals(View.GONE, activity.findViewById(R.id.gymselect_upperlayout).getVisibility());
    }

    @Test
    public void choosingAnActiveGymStoresItAndOpensSignInWhileAnInactiveOneWarns() {
        GymSelectActivity activity = openInAmsterdam();
        ListView list = list(activity);
        assertEquals("Coach Sportcentrum Utrecht", rowName(activity, 1));
        // A click on position 1 with id 1 chooses the second gym. The activity stores the gym's id
        // and name, starts sign-in and finishes.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("2", prefs().getString(Constants.GYM_ID, ""));
        assertEquals("Coach Sportcentrum Utrecht", prefs().getString(Constants.GYM_NAME, ""));
        // GetGymInfo then loads the gym's settings.
        waitFor(() -> prefs().getBoolean(Constants.COACH_CLUB, false));

        // The marker of a gym that stopped using the app after the list was loaded.
        GymSelectActivity again = openInAmsterdam();
        synchronized (Backend.class) {
            // The gym is made inactive in the store after the list has loaded, so only a fresh
            // check made when the info window is clicked can notice it.
            Backend.store().gyms.get(0).getAsJsonObject("GymSettings").addProperty("Active", false);
        }
        SupportMapFragment map = (SupportMapFragment) again.getSupportFragmentManager().findFragmentById(R.id.map);
        // The marker is matched to a gym by its title and address snippet. A progress dialog may
        // show first, so the wait skips it.
        again.onInfoWindowClick(map.getMap().addMarker(new MarkerOptions().title("FitCity Amsterdam").snippet("Damrak 70 Amsterdam")));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(context().getString(R.string.dialog_active_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No screen starts, and the stored gym id stays the one chosen before.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("2", prefs().getString(Constants.GYM_ID, ""));
    }

    @Test
    public void markerOfOneOfTwoGymsWithTheSameNameSelectsThatGymOnly() {
        synchronized (Backend.class) {
            // Giving the third gym the same name as the first leaves only the marker's address
            // snippet to tell them apart.
            Backend.store().gyms.get(2).addProperty("Name", "FitCity Amsterdam");
        }
        GymSelectActivity activity = openInAmsterdam();
        SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        activity.onInfoWindowClick(map.getMap().addMarker(new MarkerOptions().title("FitCity Amsterdam").snippet("Wilhelminakade 10 Rotterdam")));

        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Once sign-in has started, the test waits until no dialog is showing. Finding no further
        // started screen then shows that one gym was chosen, not both.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Id 3 is stored because the snippet held the third gym's address.
        assertEquals("3", prefs().getString(Constants.GYM_ID, ""));
    }

    @Test
    public void closedScreenNoLongerListensForLocations() {
        // No last known location is set here. Only the provider is enabled, which is enough for
        // one update listener to be registered.
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<GymSelectActivity> screen = Robolectric.buildActivity(GymSelectActivity.class).setup();
        waitFor(() -> list(screen.get()).getAdapter() != null);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // Running the full teardown must unregister that listener.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
