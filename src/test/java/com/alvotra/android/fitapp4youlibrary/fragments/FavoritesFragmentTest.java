/*
 * Checks the favourites screen opened from the drawer: the activity, facility and staff lists
 * built from the backend, the detail screen each list's first row opens, the placeholders for a
 * member without favourites, and a download that fails after the member has moved on. loaded
 * returns the view once the flipper shows its second child. opens taps a list's first row and
 * checks the started intent's class, its id extra and a true fav extra. downloadFailsAfterLeaving
 * is static and takes the first row, the failing segment and the next row, so it can be run for
 * screens other than favourites.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.FacilityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.activities.FavoriteActivityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.activities.StaffDetailActivity;

import localbackend.Backend;
import localbackend.Reply;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragmentTest extends SignedInTestCase {

    private static View loaded(MainActivity main) {
        // Opens the favourites row and waits until the flipper shows child 1, the loaded content.
        FavoritesFragment fragment = openRow(main, main.getString(R.string.menu_favorites));
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.viewFlipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return fragment.getView();
    }

    private static String name(ViewGroup rows, int i) {
        return text(rows.getChildAt(i), R.id.favorites_itemname);
    }

    /** Taps the first row and checks the detail screen it opens with the id and fav extras. */
    private static void opens(MainActivity main, ViewGroup rows, Class<?> screen, String idExtra, String id) {
        rows.getChildAt(0).performClick();
        Intent detail = nextStarted(main);
        assertEquals(screen.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra(idExtra));
        assertTrue(detail.getBooleanExtra("fav", false));
    }

    @Test
    public void favouritesFromTheBackendOpenTheirDetailScreens() {
        signIn(1);
        MainActivity main = openMain();
        View view = loaded(main);
        ViewGroup activities = (ViewGroup) view.findViewById(R.id.favorites_activity_layout);
        ViewGroup facilities = (ViewGroup) view.findViewById(R.id.favorites_facilities_layout);
        ViewGroup staff = (ViewGroup) view.findViewById(R.id.favorites_staff_layout);
        // Member 1 has two favourite activities, listed as Spinning and then Yoga.
        assertEquals(2, activities.getChildCount());
        assertEquals("Spinning", name(activities, 0));
        assertEquals("Yoga", name(activities, 1));
        assertEquals("Spinningzaal", name(facilities, 0));
        assertEquals("Anouk Smit", name(staff, 0));
        // The activities placeholder is hidden because the list has rows.
        assertEquals(View.GONE, view.findViewById(R.id.favorites_relative_activities).getVisibility());

        // Expected ids are activity 1, facility 2 and staff member 1.
        opens(main, activities, FavoriteActivityDetailActivity.class, "activityID", "1");
        opens(main, facilities, FacilityDetailActivity.class, "facilityID", "2");
        opens(main, staff, StaffDetailActivity.class, "staffID", "1");
    }

    @Test
    public void aMemberWithoutFavouritesSeesThePlaceholders() {
        // Member 3 has no favourites, so every list is empty and every placeholder shows.
        signIn(3);
        View view = loaded(openMain());
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.favorites_activity_layout)).getChildCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.favorites_relative_activities).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.favorites_relative_facilities).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.favorites_relative_staff).getVisibility());
    }

    @Test
    public void aDownloadThatFailsAfterTheMemberLeftShowsNothing() {
        // The usage row is opened second and LoyaltyFragment is expected on screen once the held
        // download has failed.
        assertTrue(downloadFailsAfterLeaving(R.string.menu_favorites, "activities", R.string.menu_usage) instanceof LoyaltyFragment);
    }

    /** Opens one row, leaves it for another before its download runs, then lets that download fail. */
    static Fragment downloadFailsAfterLeaving(int row, String failing, int next) {
        signIn(1);
        MainActivity main = openMain();
        List<Runnable> held = new ArrayList<>();
        // Async tasks are collected instead of run, so the first row's download waits until the
        // member has left.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        openRow(main, main.getString(row));
        // The second row is opened while the first row's download is still held.
        openRow(main, main.getString(next));
        // Restores the executor so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Requests whose second path segment is the failing one get an HTML page in place of data;
        // other requests are left unchanged.
        Backend.answer = r -> failing.equals(r.segment(1)) ? Reply.text(200, "text/html", "<html></html>") : null;
        // The held tasks run only now, after the member has left the first screen.
        held.forEach(Runnable::run);
        // Lets the results posted back to the main thread be handled.
        idle(100);
        // No alert is shown for the failure, since its screen is no longer on display.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Returns the fragment on display so the caller can check that the second row is still
        // shown.
        return shown(main);
    }
}
