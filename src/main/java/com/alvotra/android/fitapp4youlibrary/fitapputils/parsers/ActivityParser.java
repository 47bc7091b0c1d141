/*
 * Builds an ActivityItem from one activity JSON object, and a list of them from a JSON array.
 * Scalar fields use org.json's opt lookups, so missing keys become 0 or empty strings. Nested data
 * goes to other parsers, each given the same base URL: the Medias array to MediaParser, the Events
 * array to EventParser and the Category object to CategoryParser. EventParser builds activities in
 * turn, so parsing recurses through nested Activity objects until the JSON stops nesting.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.alvotra.android.fitapp4youlibrary.items.CategoryItem;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityParser implements Parser<ActivityItem> {

    // Attributes
    private static final String ID = "Id";
    private static final String NAME = "Name";
    private static final String DESCRIPTION = "Description";
    private static final String TYPE = "Type";
    private static final String LEVEL = "Level";
    private static final String BUTTON_TEXT = "ButtonText";

    // Objects
    private static final String OBJECT_CATEGORY = "Category";

    // Arrays
    private static final String ARRAY_MEDIAS = "Medias";
    private static final String ARRAY_EVENTS = "Events";

    @Override
    public ArrayList<ActivityItem> getItems(JSONArray jsonArray,
                                            String baseApkUrl) {

        // The list is always returned and is empty when the array is null or empty. Entries that
        // are not JSON objects make getJSONObject throw; they are skipped after the stack trace
        // prints, so the result can be shorter than the input.
        ArrayList<ActivityItem> items = new ArrayList<ActivityItem>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    ActivityItem activityItem = getItem(
                            jsonArray.getJSONObject(i), baseApkUrl);
                    items.add(activityItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return items;
    }

    @Override
    public ActivityItem getItem(JSONObject json, String baseApkUrl) {
        // A null object yields null rather than an empty item, so EventParser and ChangedParser
        // keep a null activity when their Activity key is absent.
        if (json == null) {
            return null;
        }

        ActivityItem singleItem = new ActivityItem();
        singleItem.setId(json.optInt(ID));
        singleItem.setName(json.optString(NAME));
        singleItem.setDescription(json.optString(DESCRIPTION));
        singleItem.setType(json.optString(TYPE));
        singleItem.setLevel(json.optString(LEVEL));
        singleItem.setButtonText(json.optString(BUTTON_TEXT));

        // Extract Arrays
        // Media
        MediaParser mediaParser = new MediaParser();
        JSONArray mediaArray = json.optJSONArray(ARRAY_MEDIAS);
        ArrayList<MediaItem> mediaItems = mediaParser.getItems(mediaArray,
                baseApkUrl);
        singleItem.setMedias(mediaItems);

        EventParser eventParser = new EventParser();
        JSONArray eventArray = json.optJSONArray(ARRAY_EVENTS);
        // EventParser returns null, not an empty list, when the Events key is missing or not an
        // array, so the feature events may be null.
        ArrayList<EventItem> eventItems = eventParser.getItems(eventArray,
                baseApkUrl);
        singleItem.setFeatureEvents(eventItems);

        // Extract Objects
        CategoryParser categoryParser = new CategoryParser();
        JSONObject categoryJson = json.optJSONObject(OBJECT_CATEGORY);
        // CategoryParser returns an empty CategoryItem for a null object, so a category is set
        // even when the Category key is absent.
        CategoryItem categoryItem = categoryParser.getItem(categoryJson,
                baseApkUrl);
        singleItem.setCategory(categoryItem);

        return singleItem;
    }
}
