/*
 * Builds SplashActivity with Robolectric and checks where its delayed start leads: on a first
 * start to the introduction and then to gym selection, nowhere if the splash is left early, and to
 * the main screen for a signed-in user even when loading messages fails. Each test uses idle to
 * let the delay pass before it reads the next started activity.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvotra.android.fitapp4youlibrary.AppTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void firstStartShowsIntroductionWhoseContinueOpensGymSelection() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of idle let the splash's delayed navigation fire; the second test leaves
        // after one second and sees nothing started.
        idle(3000);
        Intent intro = nextStarted(splash);
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        IntroductionActivity introduction = open(intro);
        introduction.findViewById(R.id.introduction_continuebtn).performClick();
        Intent gymSelect = nextStarted(introduction);
        assertEquals(GymSelectActivity.class.getName(), gymSelect.getComponent().getClassName());
        // Tapping continue on the introduction leaves FIRST_START stored as true; the default
        // false would make a missing key fail this assertion.
        assertTrue(prefs().getBoolean(Constants.FIRST_START, false));
    }

    @Test
    public void splashLeftWithinThreeSecondsOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1000);
        // The splash is torn down after 1000 ms, and the later 3000 ms idle shows that the pending
        // start does not fire after destroy.
        splash.pause().stop().destroy();
        idle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void signedInStartWhoseMessagesFailToLoadStillOpensTheMainScreen() {
        // These prefs describe a returning user: a chosen gym, FIRST_START false and the security
        // token of user 1 from the store.
        prefs().edit().putString(Constants.GYM_ID, "1").putBoolean(Constants.FIRST_START, false)
                .putString(Constants.SECURE_TOKEN, Backend.store().user(1).securityToken).commit();
        // A null answer is registered for /api/messages, which is the loading failure this test is
        // named for.
        Backend.answer("/api/messages", null);
        // AsyncTasks now run inline on the thread that submits them, so the messages load happens
        // during setup instead of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
