/*
 * Checks FacilityDetailActivity, reached by tapping a row of the facilities list on the main
 * screen. facility signs member 1 in with a given login type, finds the row by title and waits
 * until the detail has loaded. The tests toggle the favourite menu item and follow it to the icon,
 * the FACILITIES preference, the backend's favourites, a toast and a loyalty record. They also
 * start the header video and share the facility, and check that a favourite set while downloads
 * are held back still reaches the backend.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.google.android.youtube.player.StandalonePlayerActivity;

import localbackend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FacilityDetailActivityTest extends ContentTestCase {

    private static FacilityDetailActivity facility(String loginType, String title) {
        MainActivity main = mainAs(loginType);
        ListView list = list(main, R.string.menu_facilities);
        // The title is looked up in the list rows; a missing title gives null, and unboxing it to
        // a position throws.
        FacilityDetailActivity detail = openItem(main, list, rows(list, FacilityItem.class, FacilityItem::getTitle).get(title));
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.staffdetail_viewflip);
        // Child 1 of the flipper is the loaded content.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return detail;
    }

    @Test
    public void favouriteOnAndOffReachTheBackendAndTheIconFollows() {
        FacilityDetailActivity detail = facility("email", "Fitnessvloer");
        // The first menu item is the favourite toggle.
        MenuItem favourite = menu(detail).getItem(0);
        assertEquals(R.drawable.icon_favorite_notactive, icon(favourite));

        tap(detail, favourite);
        assertEquals(R.drawable.icon_favorite_active, icon(favourite));
        // The preference holds the favourite facility id at once: "3" after adding, "" after
        // removing.
        assertEquals("3", prefs().getString(Constants.FACILITIES, null));
        // The backend is updated later than the screen, so it is waited for.
        waitForBackend(() -> Backend.store().isFavorite(1, "facility", 3));
        waitFor(() -> "Favoriet toegevoegd".equals(ShadowToast.getTextOfLatestToast()));
        // Adding also writes a favorite_facility loyalty record for facility 3.
        waitForBackend(() -> loyalty("favorite_facility", "3") > 0);

        tap(detail, favourite);
        assertEquals(R.drawable.icon_favorite_notactive, icon(favourite));
        assertEquals("", prefs().getString(Constants.FACILITIES, null));
        waitForBackend(() -> !Backend.store().isFavorite(1, "facility", 3));
    }

    @Test
    public void headerVideoPlaysAndALikeOnTwitterTweetsItsLinkAndRecordsTheLike() {
        FacilityDetailActivity detail = facility("twitter", "Spinningzaal");
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // The pager's first page has the play button, which starts the standalone YouTube player.
        pager.getChildAt(0).findViewById(R.id.youtubePlayBtn).performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(StandalonePlayerActivity.class.getName(), player.getComponent().getClassName());
        shadowOf(detail).receiveResult(player, Activity.RESULT_OK, null);
        // An OK result from the player shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.staff_btn_share).performClick();
        // Sharing this facility writes a like_instructor loyalty record with subject 2.
        waitForBackend(() -> loyalty("like_instructor", "2") > 0);
        // Twitter cannot be reached here: the tweet fails after twitter4j's call.
        waitFor(() -> "Tweet mislukt, probeer het later nog eens!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void favouriteBeforeTheDownloadFinishedIsKept() {
        signIn(1);
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are collected, not run, so the detail's download is still pending when the
        // favourite is tapped.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        FacilityDetailActivity detail = open(new Intent(context(), FacilityDetailActivity.class).putExtra("facilityID", "3"));
        tap(detail, menu(detail).getItem(0));
        assertEquals("3", prefs().getString(Constants.FACILITIES, null));
        // Running the held tasks lets the download finish; the favourite set before it must still
        // reach the backend.
        held.forEach(Runnable::run);
        waitForBackend(() -> Backend.store().isFavorite(1, "facility", 3));
    }
}
