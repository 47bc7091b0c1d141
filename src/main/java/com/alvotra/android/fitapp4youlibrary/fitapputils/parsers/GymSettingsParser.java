/*
 * Reads one GymSettings object into a GymSettingsItem: colours, flags, website, hours text,
 * booking-map and body-support options, and opening hours built by ScheduleParser. There is no
 * array form.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.GymHours;
import com.alvotra.android.fitapp4youlibrary.items.GymSettingsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The GymSettingsParser parses the GymSettings JSONObject of a gym.
 */
public class GymSettingsParser implements Parser<GymSettingsItem> {
    private static final String COLOR1 = "Color1";
    private static final String COLOR2 = "Color2";
    private static final String DAILY_PASS_AVAILABLE = "DailyPassAvailable";
    private static final String WEBSITE = "Website";
    private static final String GYM_ACTIVE = "Active";
    private static final String HOURS_DESCRIPTION = "HoursDescription";
    private static final String SHOW_INSTRUCTOR = "ShowInstructors";
    private static final String IS_COACH_CLUB = "IsCoachClub";
    private static final String KLIKSCHAMA_MAP = "KlikschemaMap";
    private static final String KLIKSCHEMA_MAP_PASSWORD = "KlikschemaMapPassword";
    private static final String ARRAY_SCHEDULE = "Schedule";
    private static final String BODYSUPPORTURL = "BodysupportUrl";
    private static final String IS_KLIKSCHEMA_AVAILABLE = "IsKlikschemaAvailable";
    private static final String IS_BODYSUPPORT_AVAILABLE = "IsBodysupportAvailable";

    /**
     * Always returns null, since settings arrive as a single object.
     */
    @Override
    public ArrayList<GymSettingsItem> getItems(JSONArray jsonArray,
                                               String baseApkUrl) {

        //nothing to do, we only have one object, not an array of objects
        return null;
    }

    @Override
    public GymSettingsItem getItem(JSONObject json, String baseApkUrl) {
        // Null input returns null, so GymParser stores a null settings item when GymSettings is
        // absent.
        GymSettingsItem singleItem = null;
        if (json != null) {
            singleItem = new GymSettingsItem();
            // get the property elements from the object

            singleItem.setColor1(json.optString(COLOR1));
            // The explicit empty default matches plain optString, so Color1 and Color2 both become
            // empty strings when absent.
            singleItem.setColor2(json.optString(COLOR2, ""));
            singleItem.setDailyPassAvailable(json
                    .optBoolean(DAILY_PASS_AVAILABLE));
            singleItem.setWebsite(json.optString(WEBSITE));
            // Only Active defaults to true when missing or unreadable; every other flag here falls
            // back to false.
            singleItem.setActive(json.optBoolean(GYM_ACTIVE, true));
            singleItem.setHoursDescription(json.optString(HOURS_DESCRIPTION));
            singleItem.setShowInstructors(json.optBoolean(SHOW_INSTRUCTOR));
            singleItem.setCoach(json.optBoolean(IS_COACH_CLUB));

            ScheduleParser scheduleParser = new ScheduleParser();
            // Schedule is read with optJSONObject, so an array value or a missing key passes null
            // to ScheduleParser. The base URL forwarded here is null when GymParser is the caller.
            JSONObject scheduleObject = json.optJSONObject(ARRAY_SCHEDULE);
            GymHours openingHours = scheduleParser.getItem(scheduleObject, baseApkUrl);
            singleItem.setOpeningHours(openingHours);

            singleItem.setKlikschema(json.optBoolean(IS_KLIKSCHEMA_AVAILABLE));
            // The map name and its password are copied as plain strings and are empty when absent.
            singleItem.setMap(json.optString(KLIKSCHAMA_MAP));
            singleItem.setMapPassword(json.optString(KLIKSCHEMA_MAP_PASSWORD));

            singleItem.setBodySupport(json.optBoolean(IS_BODYSUPPORT_AVAILABLE));
            singleItem.setBodySupportUrl(json.optString(BODYSUPPORTURL));

        }
        return singleItem;
    }

}
