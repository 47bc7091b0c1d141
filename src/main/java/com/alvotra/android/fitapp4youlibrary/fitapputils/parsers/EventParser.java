/*
 * Converts event JSON into EventItem objects. Each carries ids, date and time strings,
 * participation and spot count, plus nested Facility, Activity, Instructor and Change objects from
 * their parsers. A Relative list of further events is parsed by a fresh EventParser. Unlike most
 * sibling parsers, both methods return null for null input, so a missing Events or Relative array
 * yields a null list. Parsing recurses through ActivityParser and ChangedParser back into events
 * and ends where the JSON stops nesting.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.alvotra.android.fitapp4youlibrary.items.ChangeItem;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventParser implements Parser<EventItem> {

    // Attributes
    private static final String ID = "Id";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String START_DATE = "StartDate";
    private static final String END_DATE = "EndDate";
    private static final String IS_PARTICIPATING = "IsParticipating";
    private static final String AVAILABLE_SPOTS = "AvailableSpots";
    private static final String NEAREST_DATE = "NearestDate";

    // Objects
    private static final String OBJECT_ACTIVITY = "Activity";
    private static final String OBJECT_FACILITY = "Facility";
    private static final String OBJECT_INSTRUCTOR = "Instructor";
    private static final String OBJECT_CHANGE = "Change";

    // Arrays
    private static final String ARRAY_RELATIVE = "Relative";

    @Override
    public ArrayList<EventItem> getItems(JSONArray jsonArray,
                                         String baseApkUrl) {
        ArrayList<EventItem> items;

        // Array Extraction
        if (jsonArray == null) {
            // Null rather than an empty list. ActivityParser stores this directly as its feature
            // events, and getItem stores it as the relative list.
            items = null;
        } else {
            items = new ArrayList<EventItem>();
            // Non-object entries come back null from optJSONObject and getItem returns null for
            // them, so null events can appear in the list.
            for (int i = 0; i < jsonArray.length(); i++) {
                // Extract object
                JSONObject eventObject = jsonArray.optJSONObject(i);
                // get single object
                EventItem event = getItem(eventObject, baseApkUrl);
                // Add to ArrayList
                items.add(event);
            }
        }
        return items;
    }

    @Override
    public EventItem getItem(JSONObject json, String baseApkUrl) {
        EventItem singleItem;

        // Object Extraction
        if (json == null) {
            singleItem = null;
        } else {
            // Object Initialization
            singleItem = new EventItem();

            // basic Elements
            singleItem.setId(json.optInt(ID));
            // Dates and times are stored as raw strings with no parsing or validation; missing
            // keys give empty strings.
            singleItem.setStartDateString(json.optString(START_DATE));
            singleItem.setStartTime(json.optString(START_TIME));
            singleItem.setEndTime(json.optString(END_TIME));
            singleItem.setEndDate(json.optString(END_DATE));
            singleItem.setNearestDate(json.optString(NEAREST_DATE));
            // optBoolean gives false when the key is missing, and it also accepts the strings
            // "true" and "false".
            singleItem.setParticipating(json.optBoolean(IS_PARTICIPATING));

            // Spots are only set when the key exists, so otherwise the item keeps its own default.
            // A present but non-numeric value gives 0.
            if (json.has(AVAILABLE_SPOTS)) {
                singleItem.setmAvailableSpots(json.optInt(AVAILABLE_SPOTS));
            }

            // Extract Objects
            FacilityParser facilityParser = new FacilityParser();
            JSONObject singleData = json.optJSONObject(OBJECT_FACILITY);
            FacilityItem facility = facilityParser.getItem(singleData,
                    baseApkUrl);
            singleItem.setFacility(facility);

            // singleData is reused for each nested object, but each block assigns it before its
            // parser runs, so the order of these blocks does not matter.
            ActivityParser activityParser = new ActivityParser();
            singleData = json.optJSONObject(OBJECT_ACTIVITY);
            ActivityItem activity = activityParser.getItem(singleData,
                    baseApkUrl);
            singleItem.setActivity(activity);

            // Instructor
            InstructorParser instructorParser = new InstructorParser();
            singleData = json.optJSONObject(OBJECT_INSTRUCTOR);
            InstructorItem instructor = instructorParser.getItem(singleData,
                    baseApkUrl);
            singleItem.setInstructor(instructor);

            // Change Item
            ChangedParser changedParser = new ChangedParser();
            singleData = json.optJSONObject(OBJECT_CHANGE);
            // ChangedParser builds its own Activity and Facility, so one event JSON can yield two
            // separately parsed activity objects: this event's and the one inside its change.
            ChangeItem changeItem = changedParser.getItem(singleData,
                    baseApkUrl);
            singleItem.setChangeItem(changeItem);

            // extract Array Relative
            JSONArray relativeArray = json.optJSONArray(ARRAY_RELATIVE);
            // A missing or non-array Relative key reaches getItems as null and yields a null
            // relative list.
            ArrayList<EventItem> relativeItems = new EventParser().getItems(
                    relativeArray, baseApkUrl);
            singleItem.setRelative(relativeItems);

        }
        return singleItem;
    }

}
