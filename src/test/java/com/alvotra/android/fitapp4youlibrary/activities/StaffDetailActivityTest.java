/*
 * Opens an instructor's detail from the employees list and checks the favourite item in its menu,
 * the backend record and comma-separated favourite ids kept in prefs, the new favourite's row in
 * the favourites screen, and the Facebook like button. staff() only returns after the detail's
 * ViewFlipper switches to its second child, so the tests act on the loaded screen.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetUserFavorites;
import com.alvotra.android.fitapp4youlibrary.fragments.FavoritesFragment;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;

import org.junit.Test;

public class StaffDetailActivityTest extends ContentTestCase {

    private static StaffDetailActivity staff(MainActivity main, String firstname) {
        ListView list = list(main, R.string.menu_employees);
        StaffDetailActivity detail = openItem(main, list, rows(list, InstructorItem.class, InstructorItem::getFirstname).get(firstname));
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.staffdetail_viewflip);
        // The flipper shows child 0 until the detail has loaded; child 1 is the filled-in screen.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return detail;
    }

    @Test
    public void favouritesLoadedAtSignInShowAndTheFirstTapRemovesOnlyThatOne() {
        MainActivity main = mainAs("email");
        // Running GetUserFavorites directly fills the prefs with one comma-separated id list per
        // kind, for example activities "1,3" and facilities "2".
        new GetUserFavorites(context()).execute();
        waitFor(() -> prefs().contains(Constants.INSTRUCTORS));
        assertEquals("1,3", prefs().getString(Constants.ACTIVITIES, null));
        assertEquals("2", prefs().getString(Constants.FACILITIES, null));

        StaffDetailActivity anouk = staff(main, "Anouk");
        MenuItem favourite = menu(anouk).getItem(0);
        // The first menu item's icon tells whether the instructor is a favourite; here instructor
        // 1 starts as active.
        assertEquals(R.drawable.icon_favorite_active, icon(favourite));
        tap(anouk, favourite);
        // The icon flips as soon as the item is tapped, while the backend removal is awaited
        // separately on the next line.
        assertEquals(R.drawable.icon_favorite_notactive, icon(favourite));
        waitForBackend(() -> !Backend.store().isFavorite(1, "instructor", 1));
        // Only the instructors list changes, to an empty string, and the facilities and activities
        // lists keep their values.
        assertEquals("", prefs().getString(Constants.INSTRUCTORS, null));
        assertEquals("2", prefs().getString(Constants.FACILITIES, null));
        assertEquals("1,3", prefs().getString(Constants.ACTIVITIES, null));
    }

    @Test
    public void aFavouriteSetOnTheStaffScreenShowsInTheFavouritesScreen() {
        MainActivity main = mainAs("email");
        StaffDetailActivity bram = staff(main, "Bram");
        tap(bram, menu(bram).getItem(0));
        // Favouriting instructor 2 must reach both the store's favourites and the
        // favorite_instructor loyalty record.
        waitForBackend(() -> Backend.store().isFavorite(1, "instructor", 2));
        waitForBackend(() -> loyalty("favorite_instructor", "2") > 0);

        FavoritesFragment favourites = openRow(main, main.getString(R.string.menu_favorites));
        LinearLayout staff = (LinearLayout) favourites.getView().findViewById(R.id.favorites_staff_layout);
        // The favourites screen fills its staff rows asynchronously. Two rows are expected, and
        // the instructor just added is the one at index 1.
        waitFor(() -> staff.getChildCount() == 2);
        View second = staff.getChildAt(1);
        assertEquals("Bram Mulder", text(second, R.id.favorites_itemname).trim());
    }

    @Test
    public void likeOnFacebookAsksForThePublishPermissionAndRecordsTheLike() {
        // The session grants only the email permission, so the like has to ask for publish rights,
        // which is why Facebook's LoginActivity starts next.
        facebookSession("email");
        MainActivity main = mainAs("facebook");
        StaffDetailActivity bram = staff(main, "Bram");
        bram.findViewById(R.id.staff_btn_share).performClick();
        assertEquals("com.facebook.LoginActivity", nextStarted(bram).getComponent().getClassName());
        // The like is still recorded as a like_instructor loyalty action for instructor "2".
        waitForBackend(() -> loyalty("like_instructor", "2") > 0);
    }
}
