/*
 * Tests the opening-hours screen. Opened from the about page, it shows each day's time ranges from
 * the gym's schedule in the backend, and it shows "gesloten" and "-" for a day with no ranges. The
 * test also checks that an empty stored gym colour falls back to the default text colour.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.ContentTestCase;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fragments.AboutGymFragmentTest;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.google.gson.JsonArray;

import localbackend.Backend;

import org.junit.Test;

import java.util.ArrayList;

public class GymHoursActivityTest extends ContentTestCase {

    @Test
    public void openingHoursShowEachDaysRangesFromTheGymsSchedule() {
        // The store is shared with the backend's thread, so the edit holds the Backend class lock.
        // An empty Sunday array is how a day without ranges is given.
        synchronized (Backend.class) {
            Backend.store().gym(1).getAsJsonObject("GymSettings").getAsJsonObject("Schedule").add("Sunday", new JsonArray());
        }
        MainActivity main = mainAs("email");
        AboutGymFragmentTest.gym(main).findViewById(R.id.activity_about_openings_hours_button).performClick();
        GymHoursActivity hours = open(nextStarted(main));

        assertEquals("07:00", text(hours, R.id.mon_start_txt));
        assertEquals("23:00", text(hours, R.id.mon_end_txt));
        assertEquals("07:00", text(hours, R.id.thus_start_txt));
        assertEquals("22:00", text(hours, R.id.vr_end_txt));
        // A day with two ranges shows both starts in one view and both ends in the other, one per
        // line.
        assertEquals("09:00\n14:00", text(hours, R.id.zat_start_end));
        assertEquals("13:00\n18:00", text(hours, R.id.zat_end_txt));
        assertEquals("gesloten", text(hours, R.id.zon_start_txt));
        assertEquals("-", text(hours, R.id.zon_end_txt));
        assertTrue(text(hours, R.id.gymHoursDesc).endsWith("Op feestdagen gelden aangepaste tijden."));
    }

    @Test
    public void anEmptyStoredColourGivesTheDefaultColour() {
        prefs().edit().putString(Constants.GYM_COLOR_1, "").commit();
        ArrayList<String[]> day = new ArrayList<>();
        day.add(new String[] {"07:00", "23:00"});
        // The screen is started with hand-made extras instead of through the about page. Each day
        // key gets the same single range, and the description is empty.
        Intent intent = new Intent(context(), GymHoursActivity.class).putExtra("HoursDesc", "");
        for (String key : new String[] {"monday", "thus", "wed", "thur", "fr", "sat", "sun"}) {
            intent.putExtra(key, day);
        }
        GymHoursActivity hours = open(intent);
        // The expected value is the default colour the screen must use when the stored one is an
        // empty string.
        assertEquals(0xFF0082C7, ((TextView) hours.findViewById(R.id.hours_van)).getCurrentTextColor());
        assertEquals("07:00", text(hours, R.id.mon_start_txt));
    }
}
