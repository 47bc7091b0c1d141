package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(2, viewPager.getCurrentItem());
        String detail = "Detail " + pager.getString(R.string.activity_gallery_detail);
        assertEquals(detail + " 3 van 3", pager.getSupportActionBar().getTitle().toString());

        viewPager.setCurrentItem(0);
        idle(500);
        assertEquals(detail + " 1 van 3", pager.getSupportActionBar().getTitle().toString());
        waitFor(() -> UrlImageViewHelper.getCachedBitmap("http://localhost:8765/images/album1_1.png") != null);
        MenuItem save = menu(pager).getItem(0).getSubMenu().getItem(1);
        click(save);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "FitCity Amsterdam"), "album1_1.png").isFile());
    }
}
