/*
 * Builds InstructorItem objects from instructor JSON, parsing the Medias array with MediaParser
 * and the base URL. A null object gives a null instructor, which EventParser and ChangedParser
 * store when their Instructor key is absent.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructorParser implements Parser<InstructorItem> {

    // Attributes
    private static final String ID = "Id";
    private static final String FIRSTNAME = "Firstname";
    private static final String LASTNAME = "Lastname";
    private static final String DESCRIPTION = "Description";
    private static final String SHOW_INSTRUCTOR = "ShowInstructor";

    // Objects
    private static final String DETAIL = "Detail";

    private static final String MEDIAS = "Medias";

    @Override
    public ArrayList<InstructorItem> getItems(JSONArray jsonArray,
                                              String baseApkUrl) {
        ArrayList<InstructorItem> items = new ArrayList<InstructorItem>();
        // The array must be non-null. Non-object entries come back null from optJSONObject and are
        // added as null instructors.
        for (int i = 0; i < jsonArray.length(); i++) {
            // get the object we are dealing with
            JSONObject instructorJsonObject = jsonArray.optJSONObject(i);

            // return new Instructor
            InstructorItem singleItem = getItem(instructorJsonObject, baseApkUrl);
            // Add single item to itemslist
            items.add(singleItem);
        }
        return items;
    }

    @Override
    public InstructorItem getItem(JSONObject json, String baseApkUrl) {
        InstructorItem item;

        // Object Extraction
        if (json == null) {
            item = null;
        } else {
            // Object Initialization
            item = new InstructorItem();
            // Get elements
            item.setId(String.valueOf(json.optInt(ID)));
            item.setFirstname(json.optString(FIRSTNAME));
            item.setLastname(json.optString(LASTNAME));
            item.setDescription(json.optString(DESCRIPTION));
            // This reads the singular ShowInstructor key, which is separate from the gym-level
            // ShowInstructors setting; it is false when absent.
            item.setShowInstructor(json.optBoolean(SHOW_INSTRUCTOR));

            // Extract arrays
            // medias
            MediaParser mediaParser = new MediaParser();
            // Whatever MediaParser returns for a missing Medias array is stored unchanged.
            JSONArray mediaArray = json.optJSONArray(MEDIAS);
            ArrayList<MediaItem> mediaItems = mediaParser.getItems(mediaArray,
                    baseApkUrl);
            item.setMediaItems(mediaItems);
        }
        return item;
    }
}
