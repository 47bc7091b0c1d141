/*
 * Parses change records into ChangeItem objects. Each record holds activity, facility and
 * instructor ids, a type, start and end time strings and a spot count, plus full nested
 * Instructor, Activity and Facility objects built by their own parsers. Scalars use opt lookups,
 * so absent keys give 0 or empty strings; the spot count uses a strict lookup so absence can be
 * told apart from zero. A null object gives a null item. EventParser calls this parser and this
 * parser calls ActivityParser, so nesting recurses.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.alvotra.android.fitapp4youlibrary.items.ChangeItem;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangedParser implements Parser<ChangeItem> {
    // Attributes
    private static final String ACTIVITY_ID = "ActivityId";
    private static final String FACILITY_ID = "FacilityId";
    private static final String INSTRUCTOR_ID = "InstructorId";
    private static final String TYPE = "Type";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String AVAILABLE_SPOTS = "AvailableSpots";

    // Objects
    private final static String OBJECT_INSTRUCTOR = "Instructor";
    private final static String OBJECT_FACILITY = "Facility";
    private static final String OBJECT_ACTIVITY = "Activity";

    @Override
    public ArrayList<ChangeItem> getItems(JSONArray jsonArray,
                                          String baseApkUrl) {

        ArrayList<ChangeItem> items = new ArrayList<ChangeItem>();
        // A null array gives an empty list. Non-object entries come back null from optJSONObject
        // and getItem adds them as null entries, so the list length matches the array.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ChangeItem item = getItem(jsonArray.optJSONObject(i), baseApkUrl);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public ChangeItem getItem(JSONObject json, String baseApkUrl) {
        ChangeItem item;

        if (json == null) {
            item = null;
        } else {
            // Init
            item = new ChangeItem();
            // simple Elements
            item.setActivityID(json.optInt(ACTIVITY_ID));
            item.setFacilityID(json.optInt(FACILITY_ID));
            item.setInstructorID(json.optInt(INSTRUCTOR_ID));
            item.setType(json.optString(TYPE));
            item.setStartTime(json.optString(START_TIME));
            item.setEndTime(json.optString(END_TIME));

            // simple Elements Integer, -1 when missing
            try {
                // getInt throws when the key is missing or its value cannot be read as a number,
                // so both cases fall to -1. A numeric string such as "4" is coerced to 4.
                item.setAvalibleSpots(json.getInt(AVAILABLE_SPOTS));
            } catch (JSONException e) {
                item.setAvalibleSpots(-1);
                e.printStackTrace();
            }

            // extracting Objects
            InstructorParser instructorParser = new InstructorParser();
            // A missing or non-object Instructor gives a null object, which InstructorParser turns
            // into a null instructor. Activity and Facility below behave the same way.
            JSONObject instructorJson = json.optJSONObject(OBJECT_INSTRUCTOR);
            InstructorItem instructorItem = instructorParser.getItem(instructorJson, baseApkUrl);
            item.setInstructor(instructorItem);

            ActivityParser activityParser = new ActivityParser();
            JSONObject activityJson = json.optJSONObject(OBJECT_ACTIVITY);
            ActivityItem activityItem = activityParser.getItem(activityJson, baseApkUrl);
            item.setActivity(activityItem);

            FacilityParser facilityParser = new FacilityParser();
            JSONObject facilityJson = json.optJSONObject(OBJECT_FACILITY);
            FacilityItem facilityItem = facilityParser.getItem(facilityJson, baseApkUrl);
            item.setFacility(facilityItem);
        }
        return item;
    }
}
