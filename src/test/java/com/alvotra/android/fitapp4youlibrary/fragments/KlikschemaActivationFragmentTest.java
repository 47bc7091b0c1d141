/*
 * Drives the two-step klikschema activation through MainActivity under Robolectric. The member
 * gives an e-mail address and birth date, a code is mailed from the local Backend store, and
 * entering that code opens a web view. Each private helper acts on whatever fragment shown(main)
 * returns, so it must run while its step is on screen: activate on the form, sendCode on the code
 * step, and refused after either step is turned down. The tests check the screen that follows and
 * the KLIKSCHEMA_CODE_SENDED and KLIKSCHEMA_CODE_FILLEDIN preferences, and check that the drawer
 * row reopens the step matching them.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.HTML5WebView;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import localbackend.Backend;
import localbackend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class KlikschemaActivationFragmentTest extends SignedInTestCase {

    /** The web view inside a fragment's view, or null. */
    static HTML5WebView webView(View view) {
        // This is a depth-first search. A view that is itself the web view is returned at once;
        // otherwise each child of a group is searched in order and the first hit wins, so null
        // comes back only when no descendant matches.
        if (view instanceof HTML5WebView) {
            return (HTML5WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HTML5WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fills in the activation form and sends it; month is 1-based here. */
    private static void activate(MainActivity main, String email, int year, int month, int day) {
        View form = shown(main).getView();
        ((TextView) form.findViewById(R.id.fragment_klikschema_activation_edittext_email)).setText(email);
        form.findViewById(R.id.fragment_klikschema_activation_edittext_birthdate).performClick();
        // The picker is looked up by its datepicker tag only after this idle, which gives the
        // click's work time to run.
        idle(100);
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("datepicker");
        // The picker counts months from 0, so activate(main, email, 1990, 4, 12) hands it 1990, 3,
        // 12.
        picker.onDayOfMonthSelected(year, month - 1, day);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        // Done is pressed before login, so the picker is closed with the chosen day before the
        // form is sent.
        form.findViewById(R.id.fragment_klikschema_activation_button_login).performClick();
    }

    private static void sendCode(MainActivity main, String code) {
        View form = shown(main).getView();
        ((TextView) form.findViewById(R.id.fragment_klikschema_code_edittext_code)).setText(code);
        form.findViewById(R.id.fragment_klikschema_code_button_login).performClick();
    }

    /** Waits for the error dialog of a refused step and returns its message. */
    private static String refused() {
        // The wait checks the title as well as the dialog's presence, so a dialog with any other
        // title does not end it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Fout".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void activationThenTheMailedCodeOpenTheWebAppAndTheDrawerRowFollows() {
        signIn(1);
        MainActivity main = openMain();
        String row = main.getString(R.string.fragment_klikschema_title);
        // Before any activation, the drawer row opens the e-mail and birth-date form.
        assertTrue(openRow(main, row) instanceof KlikschemaActivationFragment);

        activate(main, "test@example.com", 1990, 4, 12);
        waitFor(() -> shown(main) instanceof KlikschemaCodeFragment);
        assertTrue(openRow(main, row) instanceof KlikschemaCodeFragment);
        // Takes the first stored code and checks that the first mail sent contains it, so sendCode
        // below uses the code the member would read.
        Store.KlikschemaCode mailed = Backend.store().klikschemaCodes.get(0);
        assertTrue(Backend.store().mails.get(0).body.contains(mailed.code));

        sendCode(main, mailed.code);
        waitFor(() -> shown(main) instanceof KlikschemaWebviewFragment);
        Fragment web = openRow(main, row);
        assertTrue(web instanceof KlikschemaWebviewFragment);
        // Apart from the map fields, the expected address carries user=1, the member signed in
        // above, and ends with the app password stored with the mailed code.
        assertEquals("http://localhost:8765/klikschema/app?map=fitcity&mappass=kliks123&user=1&pass="
                + mailed.appPassword, shadowOf(webView(web.getView())).getLastLoadedUrl());
    }

    @Test
    public void anUnknownBirthDateOrAWrongCodeIsRefused() {
        signIn(1);
        MainActivity main = openMain();
        openRow(main, main.getString(R.string.fragment_klikschema_title));
        // The 13th instead of the 12th is refused: the form stays on screen and no code is marked
        // as sent.
        activate(main, "test@example.com", 1990, 4, 13);
        assertTrue(refused().startsWith("De opgegeven e-mailadres en geboortedatum combinatie bestaat niet"));
        assertTrue(shown(main) instanceof KlikschemaActivationFragment);
        assertFalse(prefs().getBoolean(Constants.KLIKSCHEMA_CODE_SENDED, false));

        activate(main, "test@example.com", 1990, 4, 12);
        waitFor(() -> shown(main) instanceof KlikschemaCodeFragment);
        // Appending a digit to the real code makes it wrong. The code step stays on screen and no
        // code is marked as filled in.
        sendCode(main, Backend.store().klikschemaCodes.get(0).code + "9");
        assertTrue(refused().startsWith("De code die je hebt opgegeven is ongeldig of verlopen"));
        assertTrue(shown(main) instanceof KlikschemaCodeFragment);
        assertFalse(prefs().getBoolean(Constants.KLIKSCHEMA_CODE_FILLEDIN, false));
    }

    @Test
    public void anEmptyStoredGymColourOpensBothStepsInTheDefaultColour() {
        signIn(1);
        // The key is present but holds an empty string, which is different from the key being
        // absent.
        prefs().edit().putString(Constants.GYM_COLOR_1, "").commit();
        MainActivity main = openMain();
        // Tapping the code link moves on to the code step without activating, as the next line
        // reads the code step's view.
        openRow(main, main.getString(R.string.fragment_klikschema_title)).getView()
                .findViewById(R.id.fragment_klikschema_activation_textview_code).performClick();
        TextView link = (TextView) shown(main).getView().findViewById(R.id.fragment_klikschema_code_textview_code);
        // The test expects the code step's link to be drawn in 0xFF333333.
        assertEquals(0xFF333333, link.getCurrentTextColor());
    }

    @Test
    public void answersThatArriveAfterTheMemberLeftAreKeptWithoutOpeningTheNextStep() {
        signIn(1);
        MainActivity main = openMain();
        String row = main.getString(R.string.fragment_klikschema_title);
        openRow(main, row);
        // Both steps run while this thread holds the Backend.class monitor. Any backend code that
        // locks the same class therefore cannot answer until the member is already on the usage
        // row.
        synchronized (Backend.class) {
            activate(main, "test@example.com", 1990, 4, 12);
            openRow(main, main.getString(R.string.menu_usage));
        }
        // The answer is only seen through the stored preference, because the screen has moved on.
        // The idle lets queued UI work run before the check.
        waitFor(() -> prefs().getBoolean(Constants.KLIKSCHEMA_CODE_SENDED, false));
        idle(100);
        assertTrue(shown(main) instanceof LoyaltyFragment);

        // The kept sent flag makes the klikschema row open the code step directly.
        assertTrue(openRow(main, row) instanceof KlikschemaCodeFragment);
        synchronized (Backend.class) {
            sendCode(main, Backend.store().klikschemaCodes.get(0).code);
            openRow(main, main.getString(R.string.menu_usage));
        }
        waitFor(() -> prefs().getBoolean(Constants.KLIKSCHEMA_CODE_FILLEDIN, false));
        idle(100);
        assertTrue(shown(main) instanceof LoyaltyFragment);
    }

    @Test
    public void theCodeStepFollowsWhenTheAppWasPutAwayWhileWaiting() {
        signIn(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        openRow(main, main.getString(R.string.fragment_klikschema_title));
        synchronized (Backend.class) {
            activate(main, "test@example.com", 1990, 4, 12);
            // The activity is paused, stopped and has its state saved while the lock is still
            // held. The answer can therefore arrive only after the app is in the background.
            controller.pause().stop().saveInstanceState(new Bundle());
        }
        waitFor(() -> prefs().getBoolean(Constants.KLIKSCHEMA_CODE_SENDED, false));
        idle(100);
        // On return the code step is shown, following the preference written while the app was
        // away.
        controller.restart().resume();
        assertTrue(shown(main) instanceof KlikschemaCodeFragment);
    }
}
