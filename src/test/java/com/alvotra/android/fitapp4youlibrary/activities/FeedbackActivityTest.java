/*
 * Tests the feedback screen against the local backend, starting from the feedback button on the
 * gym's about page. A gallery or camera photo is attached, the form is filled and sent, and the
 * test checks the stored mail, the loyalty record and the closing dialog. The private feedback
 * helper opens a screen that already passes validation for the later tests. GrantsKept records URI
 * grants so that the camera path before Android 5 can be checked. An @After hook clears
 * FileProvider's static cache between tests.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fragments.AboutGymFragmentTest;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import localbackend.Backend;
import localbackend.Reply;
import localbackend.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedbackActivityTest extends ContentTestCase {

    /** FileProvider keeps the files folder it first saw; each test has its own. */
    @After
    public void forgetTheProvidersFolder() {
        // sCache holds one path strategy per provider authority, built from the first context's
        // files directory. Without clearing it, a later test would resolve content URIs into an
        // earlier test's folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void feedbackWithAGalleryPhotoReachesTheBackendAndShowsTheSentDialog() throws IOException {
        // The screen is reached through the real feedback button, so the intent that MainActivity
        // builds is the one under test.
        MainActivity main = mainAs("email");
        AboutGymFragmentTest.gym(main).findViewById(R.id.about_button_feedback).performClick();
        FeedbackActivity feedback = open(nextStarted(main));

        // The photo is written into the activity's cache directory so a file URI can come back as
        // a gallery result. A 40 by 30 PNG at quality 100 gives a non-empty file for the imageSize
        // check below.
        File photo = new File(feedback.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        feedback.findViewById(R.id.activity_feedback_imagebtn).performClick();
        // The picker dialog's gallery button must start a chooser whose wrapped intent asks for
        // any image type.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallerij).performClick();
        Intent chooser = nextStarted(feedback);
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Returning RESULT_OK with the file URI through onActivityResult is what attaches the
        // photo.
        shadowOf(feedback).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        type(feedback, R.id.activity_feedback_name, "Sanne de Vries");
        type(feedback, R.id.activity_feedback_phone, "06-12345678");
        type(feedback, R.id.activity_feedback_email, "test@example.com");
        type(feedback, R.id.activity_feedback_remark, "Meer spinninglessen graag.");
        feedback.findViewById(R.id.activity_feedback_send).performClick();

        // The send runs off the main thread, so the test polls the backend store until the mail
        // arrives instead of asserting at once.
        waitForBackend(() -> !Backend.store().mails.isEmpty());
        Store.Mail mail = Backend.store().mails.get(0);
        assertEquals("FITAPP4YOU | Lof & Kritiek", mail.subject);
        assertEquals("1", mail.gymId);
        assertEquals("test@example.com", mail.to);
        // The body lists the four fields in order: each label on its own line, then its value,
        // with a blank line between fields.
        assertEquals("Naam:\nSanne de Vries\n\nTelefoon:\n06-12345678\n\nE-mail:\ntest@example.com\n\nBericht:\nMeer spinninglessen graag.",
                mail.body);
        // The file is named foto.png but the stored name ends in upper-case .PNG, so the
        // attachment name is built by the app.
        assertTrue(mail.imageName.endsWith(".PNG") && mail.imageSize > 0);
        // The loyalty record is awaited separately because it may be stored after the mail.
        waitForBackend(() -> Backend.store().loyalty.stream().anyMatch(l -> "feedback_to_gym".equals(l.type) && "1".equals(l.subjectId)));

        // The screen finishes only after the confirmation dialog's positive button is pressed. The
        // short idle lets the work posted by that click run.
        waitFor(() -> "Feedback verstuurd".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void nameAndRemarkAreRequired() {
        MainActivity main = mainAs("email");
        AboutGymFragmentTest.gym(main).findViewById(R.id.about_button_feedback).performClick();
        FeedbackActivity feedback = open(nextStarted(main));
        type(feedback, R.id.activity_feedback_name, "Sanne");
        // A remark made only of spaces counts as empty, so the required-field dialog shows even
        // though the name is filled.
        type(feedback, R.id.activity_feedback_remark, "  ");
        feedback.findViewById(R.id.activity_feedback_send).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("U bent een verplicht veld vergeten in te vullen", shadowOf(dialog).getMessage().toString());
        // Waiting a full second and still finding no mail shows that no send started in the
        // background, not just that it was slow.
        idle(1000);
        assertTrue(Backend.store().mails.isEmpty());
    }

    /**
     * Fills only the name and the remark, the two fields validation requires, and returns the
     * screen ready to send.
     */
    private static FeedbackActivity feedback() {
        MainActivity main = mainAs("email");
        AboutGymFragmentTest.gym(main).findViewById(R.id.about_button_feedback).performClick();
        FeedbackActivity feedback = open(nextStarted(main));
        type(feedback, R.id.activity_feedback_name, "Sanne de Vries");
        type(feedback, R.id.activity_feedback_remark, "Meer spinninglessen graag.");
        return feedback;
    }

    /**
     * Polls because the dialog appears only after the background send answers. String.valueOf
     * turns a null message into text instead of failing the equals call.
     */
    private static void waitForDialog(String message) {
        waitFor(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void theCameraWritesItsPhotoThroughTheAppsOwnProvider() throws IOException {
        FeedbackActivity feedback = feedback();
        // The camera intent must carry a content URI from the app's provider with the write-grant
        // flag, so the camera app can write into the app's private storage.
        feedback.findViewById(R.id.activity_feedback_imagebtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = nextStarted(feedback);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The test acts as the camera app: it opens the URI for writing through the content
        // resolver and stores a PNG there. It then returns RESULT_OK with no data intent, so the
        // activity must read the photo from the URI it chose itself.
        ParcelFileDescriptor file = feedback.getContentResolver().openFileDescriptor(output, "w");
        try (FileOutputStream out = new FileOutputStream(file.getFileDescriptor())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);

        feedback.findViewById(R.id.activity_feedback_send).performClick();
        waitForBackend(() -> !Backend.store().mails.isEmpty());
        // A positive size shows that the bytes written through the provider were read back and
        // attached.
        assertTrue(Backend.store().mails.get(0).imageSize > 0);
    }

    /** The feedback screen with the URI grants it gives kept, as the system would hold them. */
    public static class GrantsKept extends FeedbackActivity {
        /**
         * Each grant is kept as "package uri flags" so the test can compare it with one expected
         * string.
         */
        final List<String> granted = new ArrayList<>();

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            // super is not called, so the grant is only recorded.
            granted.add(toPackage + " " + uri + " " + modeFlags);
        }
    }

    @Test
    public void beforeAndroid5TheCameraAppIsGrantedTheWriteToThePhoto() {
        // Registers one activity for ACTION_IMAGE_CAPTURE, giving the screen a package to grant
        // the URI to.
        signIn(1);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The screen is built directly, not through the about page, so the recording subclass is
        // the instance in use.
        GrantsKept feedback = Robolectric.buildActivity(GrantsKept.class).setup().get();
        // SDK_INT is lowered to KITKAT only around the clicks that build the camera intent. The
        // finally block restores it, so a failing click cannot leave the fake version in place for
        // later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            feedback.findViewById(R.id.activity_feedback_imagebtn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Uri output = nextStarted(feedback).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Exactly one grant is expected: to the registered camera package, for the same URI put in
        // EXTRA_OUTPUT, with only the write flag.
        assertEquals(List.of("com.example.camera " + output + " " + Intent.FLAG_GRANT_WRITE_URI_PERMISSION), feedback.granted);
    }

    @Test
    public void aFailedSendSaysSoAndKeepsTheScreenOpen() {
        FeedbackActivity feedback = feedback();
        // Every backend call is answered with Reply.empty(0), which the screen must report as a
        // network error. After that dialog is dismissed, the screen stays open for a retry.
        Backend.answer = r -> Reply.empty(0);
        feedback.findViewById(R.id.activity_feedback_send).performClick();
        waitForDialog(feedback.getString(R.string.error_network));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(feedback.isFinishing());

        // Clearing the override restores normal answers. The stored token is then replaced with a
        // value the backend is expected to refuse, which gives a different message and stores no
        // mail.
        Backend.answer = null;
        prefs().edit().putString(Constants.SECURE_TOKEN, "verlopen").commit();
        feedback.findViewById(R.id.activity_feedback_send).performClick();
        waitForDialog("Feedback kon niet worden verstuurd. Probeer het later opnieuw.");
        assertTrue(Backend.store().mails.isEmpty());
    }
}
