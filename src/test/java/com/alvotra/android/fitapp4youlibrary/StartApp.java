/*
 * Starts the app from SplashActivity and follows the chain of activities it starts, at most nine
 * beyond the splash. After each start it polls the current activity for the next started intent,
 * opens it, lets its work run, then prints its texts and writes a PNG. show draws the window's
 * decor view into a bitmap, and printTexts walks the view tree depth first.
 */
package com.alvotra.android.fitapp4youlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.activities.SplashActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a device would, with Robolectric as its host and the replacement backend on
 * this machine: SplashActivity, its 3 s wait, then each activity the app starts in turn. Prints
 * every screen's title and visible texts and writes a PNG of it to target/screens/.
 * Optional: -Dgym=<id> stores that gym first, as a returning user has it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws IOException {
        // An empty value means no gym: nothing is stored and the gym-name wait below is skipped.
        String gym = System.getProperty("gym", "");
        if (!gym.isEmpty()) {
            prefs().edit().putString(Constants.GYM_ID, gym).commit();
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity, 0);
        // Matches the splash's wait, so it has started its next activity before polling begins.
        idle(3000);
        if (!gym.isEmpty()) {
            waitFor(() -> prefs().contains(Constants.GYM_NAME));
            System.out.println("   gym " + gym + " loaded: " + prefs().getString(Constants.GYM_NAME, ""));
        }
        // Step 0 is the splash; capping at step 9 stops an app that keeps starting activities from
        // looping forever.
        for (int step = 1; step < 10; step++) {
            Intent next = null;
            // Up to 100 rounds of idle(100); only activities started by the current activity are
            // seen.
            for (int i = 0; i < 100 && next == null; i++) {
                idle(100);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Nothing started within the polling rounds: the chain has ended.
            if (next == null) {
                break;
            }
            activity = open(next);
            // Twenty idle rounds give the new screen's loads time to finish before it is captured.
            waitForIdle();
            show(activity, step);
        }
    }

    private static void waitForIdle() {
        for (int i = 0; i < 20; i++) {
            idle(100);
        }
    }

    private static void show(Activity activity, int step) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(root);
        // Before layout the decor view can be 0 wide or high, and createBitmap rejects a zero
        // size, so 480 by 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The step prefix keeps files in run order and stops a second visit to the same activity
        // overwriting the first.
        File png = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + png.getPath() + ")");
    }

    private static void printTexts(View view) {
        // isShown is false for a hidden view or one under a hidden parent, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
