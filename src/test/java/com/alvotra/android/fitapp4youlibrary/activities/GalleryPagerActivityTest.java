/*
 * Tests the full-screen gallery pager opened from an album grid. The pager starts on the tapped
 * image, and the action bar title and the save and share menu actions follow the page shown. The
 * test also checks that an image whose bitmap is not in UrlImageViewHelper's cache is neither
 * saved nor shared. The images come from the local server on port 8765.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.MenuItem;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fragments.grid.GallerySelectionFragmentTest;
import com.alvotra.android.fitapp4youlibrary.utils.HackyViewPager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class GalleryPagerActivityTest extends ContentTestCase {

    @Test
    public void thePagerOpensOnTheTappedImageAndTitleAndSaveFollowTheShownPage() {
        MainActivity main = mainAs("email");
        GalleryPagerActivity pager = GallerySelectionFragmentTest.openImage(main, "Open dag", 2);
        HackyViewPager viewPager = (HackyViewPager) pager.findViewById(R.id.view_pager);
        // Index 2 was tapped, so the pager starts on page 2, while the title counts from one: 3 of
        // 3.
        assertEquals(2, viewPager.getCurrentItem());
        String detail = "Detail " + pager.getString(R.string.activity_gallery_detail);
        assertEquals(detail + " 3 van 3", pager.getSupportActionBar().getTitle().toString());

        viewPager.setCurrentItem(0);
        // The idle lets the page-change callback update the title.
        idle(500);
        assertEquals(detail + " 1 van 3", pager.getSupportActionBar().getTitle().toString());
        // Saving reads the bitmap from UrlImageViewHelper's cache, so the test waits until the
        // first image is there.
        waitFor(() -> UrlImageViewHelper.getCachedBitmap("http://localhost:8765/images/album1_1.png") != null);
        // Item 0 of the menu holds a submenu in which item 1 saves and item 0 shares.
        MenuItem save = menu(pager).getItem(0).getSubMenu().getItem(1);
        click(save);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // The file goes to a folder named after the gym in external storage, under the file name
        // from the image URL.
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "FitCity Amsterdam"), "album1_1.png").isFile());
    }

    @Test
    public void anImageThatIsNotLoadedIsNeitherSavedNorShared() {
        MainActivity main = mainAs("email");
        GalleryPagerActivity pager = GallerySelectionFragmentTest.openImage(main, "Open dag", 1);
        String image = "http://localhost:8765/images/album1_2.png";
        waitFor(() -> UrlImageViewHelper.getCachedBitmap(image) != null);
        // Removing the cached bitmap makes the image count as not loaded, even though the view
        // already showed it.
        UrlImageViewHelper.remove(image);
        String error = pager.getString(R.string.error_data);

        click(menu(pager).getItem(0).getSubMenu().getItem(1));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(new File(new File(Environment.getExternalStorageDirectory(), "FitCity Amsterdam"), "album1_2.png").exists());

        // Counting toasts proves that share shows its own error toast, rather than the save toast
        // simply remaining. It also shows that no share intent is started.
        int toasts = ShadowToast.shownToastCount();
        click(menu(pager).getItem(0).getSubMenu().getItem(0));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pager).getNextStartedActivity());
    }
}
