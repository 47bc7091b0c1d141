/*
 * Checks FavoriteActivityDetailActivity, opened from a row of the activities list on the main
 * screen after the screen has loaded. One test reads the rows of the also-given block, which show
 * the activity's coming events; the other likes the activity while signed in with Facebook and
 * reads the toast.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoriteActivityDetailActivityTest extends ContentTestCase {

    /**
     * Looks the row up by activity name and waits for flipper child 1, the loaded content.
     */
    private static FavoriteActivityDetailActivity activity(MainActivity main, String name) {
        ListView list = list(main, R.string.menu_activities);
        FavoriteActivityDetailActivity detail = openItem(main, list, rows(list, ActivityItem.class, ActivityItem::getName).get(name));
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.about_viewFlipper);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return detail;
    }

    @Test
    public void alsoGivenListsTheActivitysComingEventsByDate() throws Exception {
        FavoriteActivityDetailActivity spinning = activity(mainAs("email"), "Spinning");
        LinearLayout alsoGiven = (LinearLayout) spinning.findViewById(R.id.layout_alsogiven);
        // Spinning has three coming events in the backend.
        assertEquals(3, alsoGiven.getChildCount());
        List<String> times = new ArrayList<>();
        long previous = 0;
        for (int i = 0; i < alsoGiven.getChildCount(); i++) {
            // Each row's tag holds its date as dd-MM-yyyy; each must not be earlier than the one
            // before, and starting from 0 lets the first pass.
            long day = new SimpleDateFormat("dd-MM-yyyy").parse((String) alsoGiven.getChildAt(i).getTag(R.string.view_tag)).getTime();
            assertTrue(day >= previous);
            previous = day;
            times.add(text(alsoGiven.getChildAt(i), R.id.detailpage_time));
        }
        // Times are compared as a set because events on different days need not come in time
        // order.
        assertTrue(times.containsAll(List.of("07:00", "09:00", "09:30")));
    }

    @Test
    public void likeOnFacebookPostsThePhotoAndReportsTheOutcome() {
        // A session holding publish_actions must exist before the like so the post is attempted.
        facebookSession("publish_actions");
        FavoriteActivityDetailActivity spinning = activity(mainAs("facebook"), "Spinning");
        // The post needs the activity's photo, so its download into the cache is awaited first.
        waitFor(() -> UrlImageViewHelper.getCachedBitmap("http://localhost:8765/images/act_spinning.png") != null);
        spinning.findViewById(R.id.likeactivity).performClick();
        // Facebook cannot be reached here: the post fails after the SDK's call and the screen says so.
        waitFor(() -> "Status update mislukt, probeer het later nog eens".equals(ShadowToast.getTextOfLatestToast()));
    }
}
