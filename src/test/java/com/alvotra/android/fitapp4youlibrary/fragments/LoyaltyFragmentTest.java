package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;

import localbackend.Backend;
import localbackend.Reply;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyFragmentTest extends SignedInTestCase {

    @Test
    public void theFourCountersComeFromTheBackend() {
        signIn(1);
        MainActivity main = openMain();
        View view = openRow(main, main.getString(R.string.menu_usage)).getView();
        TextView checkins = (TextView) view.findViewById(R.id.loyalty_checkins);
        waitFor(() -> "2".equals(checkins.getText().toString()));
        assertEquals("1", text(view, R.id.loyalty_sendedinvitations));
        assertEquals("1", text(view, R.id.loyalty_acceptedinvitations));
        assertEquals("3", text(view, R.id.loyalty_shareslikes));
    }

    @Test
    public void aDownloadThatFailsAfterTheMemberLeftShowsNothing() {
        signIn(1);
        MainActivity main = openMain();
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        openRow(main, main.getString(R.string.menu_usage));
        openRow(main, main.getString(R.string.menu_favorites));
        ShadowPausedAsyncTask.overrideExecutor(null);
        Backend.answer = r -> "loyalty".equals(r.segment(1)) ? Reply.text(200, "text/html", "<html></html>") : null;
        held.forEach(Runnable::run);
        idle(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shown(main) instanceof FavoritesFragment);
    }
}
