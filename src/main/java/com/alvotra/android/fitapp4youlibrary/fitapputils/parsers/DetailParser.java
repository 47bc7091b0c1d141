/*
 * Reads a gym's contact and location details from a single Detail object into a DetailItem. Every
 * field is kept as a string, latitude and longitude included.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.DetailItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The DetailParser parses the Detail JSONObject of a gym.
 */
public class DetailParser implements Parser<DetailItem> {
    private static final String ADDRESS = "Address";
    private static final String CITY = "City";
    private static final String COUNTRY = "Country";
    private static final String EMAIL = "Email";
    private static final String FACEBOOK_NAME = "Facebookname";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String POSTAL_CODE = "Postalcode";
    private static final String STATE = "State";
    private static final String PHONE = "Phone";
    private static final String TWITTER_NAME = "Twittername";

    /**
     * Always returns null, since details arrive as one object; callers must use getItem.
     */
    @Override
    public ArrayList<DetailItem> getItems(JSONArray jsonArray,
                                          String baseAppUrl) {
        //nothing to do. the Detail object does not have array, only one object, without container
        return null;
    }

    /**
     * The base URL is not read, which is why GymParser passes null.
     */
    @Override
    public DetailItem getItem(JSONObject json, String baseAppUrl) {
        DetailItem singleItem = null;
        // Null input returns null. Each field uses optString, so absent keys become empty strings,
        // and a numeric latitude such as 52.1 is stored as "52.1".
        if (json != null) {
            singleItem = new DetailItem();
            // get the property elements from the object

            singleItem.setAddress(json.optString(ADDRESS));
            singleItem.setCity(json.optString(CITY));
            singleItem.setCountry(json.optString(COUNTRY));
            singleItem.setEmail(json.optString(EMAIL));
            singleItem.setFacebookName(json.optString(FACEBOOK_NAME));
            // GymParser computes its distance from the raw Detail JSON, not from these stored
            // strings.
            singleItem.setLatitude(json.optString(LATITUDE));
            singleItem.setLongitude(json.optString(LONGITUDE));
            singleItem.setPostalCode(json.optString(POSTAL_CODE));
            singleItem.setState(json.optString(STATE));
            singleItem.setPhone(json.optString(PHONE));
            singleItem.setTwitterName(json.optString(TWITTER_NAME));
        }
        return singleItem;
    }

}
