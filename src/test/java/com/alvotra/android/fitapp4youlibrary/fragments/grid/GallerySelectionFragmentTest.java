/*
 * Drives the gallery through album selection, the image grid and the full-screen pager. It checks
 * that albums are listed newest first, and that the pager's position and title match the tapped
 * image. It also shares the shown image as a tweet and checks that replacing the selection
 * adapter's items leaves only the new ones. openImage is public so that other tests can reach the
 * pager the same way. Each of its steps waits for a ViewFlipper to reach child 1 before touching
 * the next screen's grid.
 */
package com.alvotra.android.fitapp4youlibrary.fragments.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.GallerySelectionAdapter;
import com.alvotra.android.fitapp4youlibrary.activities.GalleryGridViewActivity;
import com.alvotra.android.fitapp4youlibrary.activities.GalleryPagerActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.items.AlbumItem;
import com.alvotra.android.fitapp4youlibrary.utils.HackyViewPager;
import com.google.gson.JsonObject;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class GallerySelectionFragmentTest extends ContentTestCase {

    /** Opens the gallery row, taps the album and taps its image at this index: the pager opens. */
    public static GalleryPagerActivity openImage(MainActivity main, String album, int index) {
        GallerySelectionFragment fragment = openRow(main, main.getString(R.string.menu_gallery));
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.gallery_selection_viewflipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        GridView albums = (GridView) fragment.getView().findViewById(R.id.gridview_selection_gridview);
        // The album's position is looked up by title, so callers do not depend on the sort order.
        int position = albumTitles(albums).indexOf(album);
        // The click gets a freshly built view for that position, with both position and id set to
        // the index.
        albums.performItemClick(albums.getAdapter().getView(position, null, albums), position, position);
        // The click only records an intent; the grid activity is built from that recorded intent
        // here, and the pager is built the same way at the end.
        GalleryGridViewActivity grid = open(nextStarted(main));
        ViewFlipper gridFlipper = (ViewFlipper) grid.findViewById(R.id.gallery_viewflipper);
        waitFor(() -> gridFlipper.getDisplayedChild() == 1);
        GridView images = (GridView) grid.findViewById(R.id.gallery_gridview);
        images.performItemClick(images.getAdapter().getView(index, null, images), index, index);
        return open(nextStarted(grid));
    }

    /**
     * Reads titles from the adapter's items rather than from views, so albums that are off screen
     * count too.
     */
    private static List<String> albumTitles(GridView albums) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            titles.add(((AlbumItem) albums.getAdapter().getItem(i)).getAlbumTitle());
        }
        return titles;
    }

    @Test
    public void albumsNewestFirstThenTheGridThenTheFullScreenImageToTweet() {
        JsonObject album = new JsonObject();
        album.addProperty("Id", 4);
        album.addProperty("GymId", 1);
        album.addProperty("AlbumTitle", "Zomerkamp");
        // Dated yesterday, the added album must sort ahead of the stored ones.
        album.addProperty("Date", LocalDate.now().minusDays(1).format(Store.DATE));
        // A deep copy of the first stored album's images, so the new album has images without
        // sharing JSON objects with the original.
        album.add("Images", Backend.store().albums.get(0).getAsJsonArray("Images").deepCopy());
        // The store's list is changed inside synchronized(Backend.class), the same monitor the
        // other tests in this document hold when they change the store.
        synchronized (Backend.class) {
            Backend.store().albums.add(album);
        }
        MainActivity main = mainAs("twitter");
        GallerySelectionFragment fragment = openRow(main, main.getString(R.string.menu_gallery));
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.gallery_selection_viewflipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals(List.of("Zomerkamp", "Open dag", "Verbouwing"),
                albumTitles((GridView) fragment.getView().findViewById(R.id.gridview_selection_gridview)));

        // Index 1 is the album's second image, so the pager must be on item 1 and its title must
        // read "2 van 2": the position is counted from 1, out of the album's two images.
        GalleryPagerActivity pager = openImage(main, "Verbouwing", 1);
        assertEquals(1, ((HackyViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Detail " + pager.getString(R.string.activity_gallery_detail) + " 2 van 2",
                pager.getSupportActionBar().getTitle().toString());

        // Share is the first entry of the submenu under the first menu item.
        MenuItem share = menu(pager).getItem(0).getSubMenu().getItem(0);
        // Share is clicked only after the shown image is in UrlImageViewHelper's cache.
        waitFor(() -> UrlImageViewHelper.getCachedBitmap("http://localhost:8765/images/album2_2.png") != null);
        click(share);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ((ViewFlipper) dialog.findViewById(R.id.social_share_alert_dialog_viewflipper)).getDisplayedChild());
        String tweet = text(dialog.getWindow().getDecorView(), R.id.social_media_alert_dialog_edittext);
        // The counter shows how many of 110 characters are left; for example, a 30-character tweet
        // must show 80.
        assertEquals(String.valueOf(110 - tweet.length()), text(dialog.getWindow().getDecorView(), R.id.social_share_alert_dialog_count_textview));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the main looper run the work started by the click, so the progress dialog
        // exists before its message is read.
        idle(100);
        assertEquals("Tweet plaatsen op Twitter...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Twitter cannot be reached here: the tweet fails after twitter4j's call.
        waitFor(() -> "Tweet mislukt, probeer het later nog eens!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setItemsWithFewerAlbumsLeavesOnlyThose() {
        MainActivity main = mainAs("email");
        GallerySelectionFragment fragment = openRow(main, main.getString(R.string.menu_gallery));
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.gallery_selection_viewflipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        GridView albums = (GridView) fragment.getView().findViewById(R.id.gridview_selection_gridview);
        GallerySelectionAdapter adapter = (GallerySelectionAdapter) albums.getAdapter();
        // Without the added album the list is "Open dag", "Verbouwing", so item 1 is "Verbouwing".
        // It is passed in a new mutable list, and notifying the adapter and idling lets the grid
        // redraw with that one album.
        adapter.setItems(new ArrayList<>(List.of(adapter.getItem(1))));
        adapter.notifyDataSetChanged();
        idle(100);
        assertEquals(List.of("Verbouwing"), albumTitles(albums));
    }
}
