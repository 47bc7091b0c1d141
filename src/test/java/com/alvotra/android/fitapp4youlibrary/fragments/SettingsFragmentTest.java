/*
 * Checks the settings screen against the backend's stored flags for signed-in member 1. The five
 * switches must show the stored values once loaded, and each tap must change the stored flags.
 * Both sides are turned into strings of 1s and 0s in the same key order, so one string comparison
 * checks all five at once.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.SignedInTestCase;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;

import localbackend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsFragmentTest extends SignedInTestCase {

    /** In the order of Store.SETTING_KEYS. */
    private static final int[] SWITCHES = {R.id.settings_switch_default, R.id.settings_switch_invitations,
            R.id.settings_switch_fa4y, R.id.settings_switch_fitness, R.id.settings_switch_groups};

    private static View loaded(MainActivity main) {
        View view = openRow(main, main.getString(R.string.menu_settings)).getView();
        ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.settings_viewflipper);
        // The switches are read only after the flipper has moved to child 1, the page shown once
        // loading is done.
        waitFor(() -> flipper.getDisplayedChild() == 1);
        return view;
    }

    /** The switches as 1/0. */
    private static String shown(View view) {
        StringBuilder flags = new StringBuilder();
        for (int id : SWITCHES) {
            flags.append(((CompoundButton) view.findViewById(id)).isChecked() ? 1 : 0);
        }
        return flags.toString();
    }

    /** The backend's flags for the member. */
    private static String stored(Store.User u) {
        StringBuilder flags = new StringBuilder();
        for (String key : Store.SETTING_KEYS) {
            // Each value is appended as it is, so a key missing from the map would append "null"
            // and never match an expected string.
            flags.append(u.settings.get(key));
        }
        return flags.toString();
    }

    @Test
    public void theSwitchesShowTheBackendsFlagsAndEachChangeSendsAllFive() {
        Store.User u = signIn(1);
        MainActivity main = openMain();
        View view = loaded(main);
        assertEquals("11010", shown(view));

        // This flips the third switch from 0 to 1, so "11010" must become "11110" in the store;
        // the store is polled until it does.
        view.findViewById(R.id.settings_switch_fa4y).performClick();
        waitFor(() -> "11110".equals(stored(u)));
        waitFor(() -> "Aangemeld".equals(ShadowToast.getTextOfLatestToast()));
        view.findViewById(R.id.settings_switch_fitness).performClick();
        waitFor(() -> "11100".equals(stored(u)));

        // Opening the row again and waiting for the flipper shows the switches as freshly loaded,
        // so this checks the stored flags and not the state left on the old views.
        assertEquals("11100", shown(loaded(main)));
    }
}
