/*
 * Checks the usage screen reached from the drawer. The LoyaltyFragment's four counters for member
 * 1 must show the backend's figures, and a download that fails after leaving must leave the next
 * screen in place.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static com.alvotra.android.fitapp4youlibrary.fragments.FavoritesFragmentTest.downloadFailsAfterLeaving;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;

import org.junit.Test;

public class LoyaltyFragmentTest extends SignedInTestCase {

    @Test
    public void theFourCountersComeFromTheBackend() {
        signIn(1);
        MainActivity main = openMain();
        View view = openRow(main, main.getString(R.string.menu_usage)).getView();
        TextView checkins = (TextView) view.findViewById(R.id.loyalty_checkins);
        // Only the check-in counter is waited for. The other three are read right after it, so
        // they must be filled in at the same time.
        waitFor(() -> "2".equals(checkins.getText().toString()));
        assertEquals("1", text(view, R.id.loyalty_sendedinvitations));
        assertEquals("1", text(view, R.id.loyalty_acceptedinvitations));
        assertEquals("3", text(view, R.id.loyalty_shareslikes));
    }

    @Test
    public void aDownloadThatFailsAfterTheMemberLeftShowsNothing() {
        // The shared helper gets the usage row, the string loyalty and the favourites row; the
        // fragment it returns must be a FavoritesFragment.
        assertTrue(downloadFailsAfterLeaving(R.string.menu_usage, "loyalty", R.string.menu_favorites) instanceof FavoritesFragment);
    }
}
