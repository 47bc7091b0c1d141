/*
 * Exercises the gym information screen opened from MainActivity's drawer: its texts, the intent
 * behind each contact button, the header pager's videos, and the like button for e-mail, Twitter
 * and Facebook sign-ins. The gym helper opens the row and returns the view once the flipper shows
 * its second child, the state the tests treat as loaded. Before liking, the like tests wait until
 * UrlImageViewHelper has cached the header photo. Twitter and Facebook are not reachable, so those
 * tests check the progress dialog and what happens after the failed call.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.FeedbackActivity;
import com.alvotra.android.fitapp4youlibrary.activities.LoginActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.google.android.youtube.player.StandalonePlayerActivity;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import localbackend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AboutGymFragmentTest extends ContentTestCase {

    /** Opens the gym row of the drawer and waits until the gym is shown. */
    public static View gym(MainActivity main) {
        AboutGymFragment fragment = openRow(main, "FitCity Amsterdam");
        ViewFlipper flipper = (ViewFlipper) fragment.getView().findViewById(R.id.about_viewFlipper);
        // Child 1 is treated as the loaded content; the view is returned only after the flipper
        // switches to it.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return fragment.getView();
    }

    private static void waitForHeaderImage() {
        // The first photo of gym 1 on the local backend is the header image the like tests wait
        // for.
        waitFor(() -> UrlImageViewHelper.getCachedBitmap("http://localhost:8765/images/gym1_photo1.png") != null);
    }

    @Test
    public void gymInfoShowsTheGymAndEachButtonFiresItsIntent() {
        MainActivity main = mainAs("email");
        View gym = gym(main);
        assertEquals("Sportschool midden in Amsterdam met groepslessen, een ruime fitnessvloer en persoonlijke begeleiding.",
                text(gym, R.id.about_description).trim());
        assertEquals("020-1234567", text(gym, R.id.about_button_phone));
        assertEquals("www.fitcity.example", text(gym, R.id.about_button_website));
        // The header pager is expected to hold three pages.
        assertEquals(3, ((ViewPager) gym.findViewById(R.id.pager)).getAdapter().getCount());

        // Each button is clicked and its intent checked straight away, so each nextStarted call
        // pairs with the click just before it.
        gym.findViewById(R.id.about_button_phone).performClick();
        assertEquals("tel:020-1234567", nextStarted(main).getDataString());
        gym.findViewById(R.id.about_button_mail).performClick();
        assertEquals("mailto:info@fitcity.example", nextStarted(main).getDataString());
        gym.findViewById(R.id.about_button_address).performClick();
        // The address is sent as a geo query with q set to street and city.
        assertEquals("geo:0,0?q=Damrak 70, Amsterdam", nextStarted(main).getDataString());
        gym.findViewById(R.id.about_button_website).performClick();
        assertEquals("http://www.fitcity.example", nextStarted(main).getDataString());
        gym.findViewById(R.id.about_button_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void headerVideosPlayInTheYoutubePlayerOrOpenVimeo() {
        MainActivity main = mainAs("email");
        ViewPager pager = (ViewPager) gym(main).findViewById(R.id.pager);
        // With three pages and the current item at 1, the pager's default of one page on each side
        // keeps all three pages attached as children.
        pager.setCurrentItem(1);
        // Gives the pager time to lay out its pages before the children are read.
        idle(500);
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View play = pager.getChildAt(i).findViewById(R.id.youtubePlayBtn);
            // Only pages with a visible play button hold a video; two of the three are expected
            // to.
            if (play.getVisibility() == View.VISIBLE) {
                play.performClick();
                started.add(shadowOf(main).getNextStartedActivity());
            }
        }
        assertEquals(2, started.size());
        // Child order is not fixed, so the YouTube intent is picked as the one with an explicit
        // component and the other is taken as the Vimeo link.
        Intent youtube = started.get(0).getComponent() != null ? started.get(0) : started.get(1);
        Intent vimeo = youtube == started.get(0) ? started.get(1) : started.get(0);
        assertEquals("http://player.vimeo.com/video/76979871", vimeo.getDataString());
        assertEquals(StandalonePlayerActivity.class.getName(), youtube.getComponent().getClassName());

        StandalonePlayerActivity player = open(youtube);
        // The player screen starts a view intent for the watch URL of the same video.
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", shadowOf(player).getNextStartedActivity().getDataString());
        // Passing on the player's own result code shows no toast, while RESULT_CANCELED shows
        // error_player with UNKNOWN_ERROR.
        shadowOf(main).receiveResult(youtube, shadowOf(player).getResultCode(), null);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(youtube, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.error_player, "UNKNOWN_ERROR"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeWithoutASocialLoginOffersTheLogIn() {
        MainActivity main = mainAs("email");
        // With only an e-mail sign-in, the like button shows a dialog whose positive button opens
        // LoginActivity.
        gym(main).findViewById(R.id.about_button_like).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void likeOnTwitterTweetsThePhotoOnShow() {
        MainActivity main = mainAs("twitter");
        View gym = gym(main);
        // Liking waits until the header photo is cached.
        waitForHeaderImage();
        gym.findViewById(R.id.about_button_like).performClick();
        // The progress dialog's message confirms that the tweet was started.
        assertEquals("Tweet plaatsen op Twitter...", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Twitter cannot be reached here: the tweet fails after twitter4j's call.
        waitFor(() -> "Tweet mislukt, probeer het later nog eens!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void likeOnFacebookAsksForPublishPermissionOrPostsAndEndsTheSpinner() {
        // A session holding publish_actions takes the posting path; the session at 357, with only
        // email, is expected to open Facebook's login activity instead.
        facebookSession("publish_actions");
        MainActivity main = mainAs("facebook");
        View gym = gym(main);
        waitForHeaderImage();
        gym.findViewById(R.id.about_button_like).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertEquals("Bezig met liken...", shadowOf((android.app.ProgressDialog) spinner).getMessage().toString());
        // Facebook cannot be reached here: the photo upload fails after the SDK's call.
        waitFor(() -> !spinner.isShowing());

        facebookSession("email");
        gym.findViewById(R.id.about_button_like).performClick();
        Intent login = nextStarted(main);
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
    }

    @Test
    public void anHttpsWebsiteOpensAsItIs() {
        // The store change is made while holding the Backend class lock, so it does not interleave
        // with other code that locks on it.
        synchronized (Backend.class) {
            Backend.store().gym(1).getAsJsonObject("GymSettings").addProperty("Website", "https://www.fitcity.example");
        }
        MainActivity main = mainAs("email");
        gym(main).findViewById(R.id.about_button_website).performClick();
        assertEquals("https://www.fitcity.example", nextStarted(main).getDataString());
    }
}
