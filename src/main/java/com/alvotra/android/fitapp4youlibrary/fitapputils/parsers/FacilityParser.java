/*
 * Builds FacilityItem objects from facility JSON, keeping id and gym id as strings and parsing the
 * Medias array through MediaParser with the base URL.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityParser implements Parser<FacilityItem> {

    private final static String ID = "Id";
    private final static String GYM_ID = "GymId";
    private final static String TITLE = "Title";
    private final static String DESCRIPTION = "Description";

    private final static String MEDIAS = "Medias";

    @Override
    public ArrayList<FacilityItem> getItems(JSONArray jsonArray,
                                            String baseApkUrl) {
        // The array must be non-null. Entries that are not objects throw from getJSONObject and
        // are left out after the trace prints.
        ArrayList<FacilityItem> items = new ArrayList<FacilityItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                FacilityItem singleFacility = getItem(
                        jsonArray.getJSONObject(i), baseApkUrl);
                items.add(singleFacility);
            } catch (JSONException e) {
                e.printStackTrace();
                // there was a problem with the data
            }
        }

        return items;
    }

    @Override
    public FacilityItem getItem(JSONObject json, String baseApkUrl) {
        FacilityItem singleItem;
        // Null input gives null, which EventParser and ChangedParser store when their Facility key
        // is absent.
        if (json == null) {
            singleItem = null;
        } else {
            // get the json elements from the object
            singleItem = new FacilityItem();
            // Id is read as an int and then turned into a string, so a missing or non-numeric Id
            // becomes "0". GymId is read as a string, so 7 becomes "7" and a missing one becomes
            // an empty string.
            singleItem.setId(String.valueOf(json.optInt(ID)));
            singleItem.setDescription(json.optString(DESCRIPTION));
            singleItem.setGymId(json.optString(GYM_ID));
            singleItem.setTitle(json.optString(TITLE));

            // Media
            MediaParser mediaParser = new MediaParser();
            JSONArray mediaArray = json.optJSONArray(MEDIAS);
            ArrayList<MediaItem> mediaItems = mediaParser.getItems(mediaArray,
                    baseApkUrl);
            singleItem.setMediaItems(mediaItems);

        }
        return singleItem;
    }

}
