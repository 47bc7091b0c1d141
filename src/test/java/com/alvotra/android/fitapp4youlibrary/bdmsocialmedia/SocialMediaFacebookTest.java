/*
 * Checks that SocialMediaFacebook.checkIn does its place search in the background and, when no
 * place is found, posts the plain check-in message exactly once. A replacement AsyncTask executor
 * holds each task on a latch and counts starts and finishes, so the test can show that nothing ran
 * before checkIn returned. Posts are collected through the call observer, and the executor is
 * reset in finally.
 */
package com.alvotra.android.fitapp4youlibrary.bdmsocialmedia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.facebook.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SocialMediaFacebookTest extends SignedInTestCase {

    @Test
    public void checkInSearchesInTheBackgroundAndWithoutAPlacePostsOnce() {
        signIn(1);
        facebookSession("publish_actions");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SocialMediaFacebook facebook = new SocialMediaFacebook();
        // The UI handler is bound to the activity before checkIn is called.
        facebook.uiHandler(activity);
        List<Response> posts = new ArrayList<Response>();
        // Each observer callback is cast to a Facebook Response and collected, so the list size
        // counts the posts made.
        facebook.registerCallObserver(ref -> posts.add((Response) ref));

        // Background work waits for the latch (at most 5 s), so the test sees what runs before it.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicInteger started = new AtomicInteger();
        AtomicInteger finished = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(command -> new Thread(() -> {
            try {
                // If the latch is never released, the task still runs after five seconds; if the
                // thread is interrupted, the task is dropped without running.
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            started.incrementAndGet();
            command.run();
            finished.incrementAndGet();
        }).start());
        try {
            Bundle bundle = new Bundle();
            bundle.putString("toast", "Ingecheckt");
            facebook.checkIn(activity, bundle);
            // Zero starts right after checkIn shows that it only queued work and ran none of it on
            // the test thread.
            assertEquals(0, started.get());

            // Facebook is out of reach: no place is found, and only the plain message goes out.
            latch.countDown();
            // The wait ends once a post exists and every started task has finished. The extra 200
            // ms idle gives a second post time to appear, so a size of one means exactly one post.
            waitFor(() -> !posts.isEmpty() && finished.get() == started.get());
            idle(200);
            assertEquals(1, posts.size());
            // The expected message is the plain check-in text with the gym's name and its Facebook
            // page, with no place attached.
            assertEquals("Aan het sporten bij FitCity Amsterdam (http://facebook.com/fitcityamsterdam) - Connect to be fit!",
                    posts.get(0).getRequest().getParameters().getString("message"));
        } finally {
            // Resetting the executor to null keeps the latch-based executor from affecting later
            // tests.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }
}
