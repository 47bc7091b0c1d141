/*
 * Checks ProfileFragment when it is placed straight into MainActivity's content frame instead of
 * being opened from the drawer. One test stores the sign-in token only after the screen is up and
 * expects the profile to appear on resume. The other replaces the Backend.answer hook to serve a
 * user first with only a small photo and then with no Detail at all.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;
import localbackend.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfileFragmentTest extends SignedInTestCase {

    /** The main screen with a ProfileFragment in its content frame. */
    private static ActivityController<MainActivity> mainWithProfile() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Replaces whatever setup put into content_frame with a new ProfileFragment, then idles so
        // the transaction has run before the view is read.
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ProfileFragment()).commit();
        idle(100);
        return controller;
    }

    private static View view(ActivityController<MainActivity> controller) {
        // Looks the fragment up each time instead of keeping a reference to it.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    @Test
    public void aTokenStoredWhileAwayShowsTheProfileOnReturn() {
        signIn(1);
        String token = prefs().getString(Constants.SECURE_TOKEN, "");
        // The token is saved and then removed, so the fragment first starts signed out; it is put
        // back below.
        prefs().edit().remove(Constants.SECURE_TOKEN).commit();
        ActivityController<MainActivity> controller = mainWithProfile();
        View view = view(controller);
        assertEquals(View.GONE, view.findViewById(R.id.profilecontentlayout).getVisibility());

        prefs().edit().putString(Constants.SECURE_TOKEN, token).commit();
        controller.pause().resume();
        waitFor(() -> "Sanne de Vries".equals(text(view, R.id.profile_username)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.profilecontentlayout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.notloggedinlayout).getVisibility());
    }

    @Test
    public void theSmallPhotoStandsInForABigOneAndAUserWithoutDetailGetsTheErrorDialog() {
        signIn(1);
        // A copy-on-write list lets the waitFor condition read asked while the answer hook adds to
        // it.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Each request's segments are recorded joined by slashes. Only requests whose second
        // segment is users get this reply, which has an empty PhotoBig and a set PhotoSmall; every
        // other request gets null.
        Backend.answer = r -> {
            asked.add(String.join("/", r.segments));
            return "users".equals(r.segment(1)) ? Reply.text(200, "application/json", "{\"Users\":[{\"Firstname\":\"Sanne\","
                    + "\"Lastname\":\"de Vries\",\"Detail\":{\"PhotoBig\":\"\",\"PhotoSmall\":\"images/user1_small.png\"}}]}") : null;
        };
        ActivityController<MainActivity> controller = mainWithProfile();
        // Seeing the small image's path requested shows that the empty big photo led the fragment
        // to fetch the small one.
        waitFor(() -> asked.contains("images/user1_small.png"));

        Backend.answer = r -> "users".equals(r.segment(1))
                ? Reply.text(200, "application/json", "{\"Users\":[{\"Firstname\":\"Sanne\",\"Lastname\":\"de Vries\"}]}") : null;
        // Pausing and resuming loads the profile again, this time with a user that has no Detail.
        controller.pause().resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The error dialog's message must mention Detail.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Detail"));
    }
}
