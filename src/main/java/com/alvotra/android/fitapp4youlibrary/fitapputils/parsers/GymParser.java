/*
 * Turns gym JSON into GymItem objects and prefixes each image path with the base URL. Detail,
 * GymSettings and Medias are handed to their parsers. When the constructor was given a user
 * location, the distance from the user to the gym is added. The location is held per parser
 * instance, so every gym parsed by one instance is measured from the same point.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import android.content.Context;
import android.location.Location;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.GymItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GymParser implements Parser<GymItem> {
    private static final String ID = "Id";
    private static final String NAME = "Name";
    private static final String LOGO_BIG = "logoBig";
    private static final String LOGO_SMALL = "logoSmall";
    private static final String IMAGE_BACKGROUND = "ImageBackground";
    private static final String LOYALTY_IMAGE = "LoyaltyImage";
    private static final String INCHECK_IMAGE = "IncheckImage";
    private static final String DESCRIPTION = "Description";

    private static final String COLOR_ONE = "Color1";
    private static final String COLOR_TWO = "Color2";

    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";

    private static final String OBJECT_SETTINGS = "GymSettings";
    private static final String OBJECT_DETAIL = "Detail";

    private static final String ARRAY_MEDIAS = "Medias";

    /**
     * Optional; when null, getItem skips the distance step.
     */
    private Location mLocation;
    private Context mContext;

    public GymParser(Context context, Location location) {
        super();
        this.mContext = context;
        this.mLocation = location;
    }

    @Override
    public ArrayList<GymItem> getItems(JSONArray jsonArray,
                                       String baseApkUrl) {
        // The array must be non-null, and getItem dereferences its object directly, so every entry
        // must be a JSON object.
        ArrayList<GymItem> items = new ArrayList<GymItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // get the object we are dealing with
            JSONObject gymJsonObject = jsonArray.optJSONObject(i);

            // return new Gym
            GymItem singleItem = getItem(gymJsonObject, baseApkUrl);
            // Add single item to itemslist
            items.add(singleItem);
        }
        return items;
    }

    @Override
    public GymItem getItem(JSONObject json, String baseApkUrl) {
        GymItem gymItem = new GymItem();
        gymItem.setId(json.optInt(ID));
        gymItem.setName(json.optString(NAME));

        // Each image field is the base URL plus the raw value with no separator, so a missing key
        // leaves just the base URL.
        gymItem.setLogoSmall(baseApkUrl + json.optString(LOGO_SMALL));

        gymItem.setLogoBig(baseApkUrl + json.optString(LOGO_BIG));

        gymItem.setGymBackgroundImage(baseApkUrl
                + json.optString(IMAGE_BACKGROUND));
        gymItem.setGymLoyaltyBackgroundImage(baseApkUrl
                + json.optString(LOYALTY_IMAGE));
        gymItem.setGymCheckingBackgroundImage(baseApkUrl
                + json.optString(INCHECK_IMAGE));

        gymItem.setDescription(json.optString(DESCRIPTION));

        // Settings and detail items
        GymSettingsParser settingsParser = new GymSettingsParser();
        JSONObject settingsObject = json.optJSONObject(OBJECT_SETTINGS);
        // The detail and settings parsers get a null base URL, and GymSettingsParser forwards that
        // null to ScheduleParser.
        gymItem.setDetailItem(new DetailParser().getItem(
                json.optJSONObject(OBJECT_DETAIL), null));
        // Parse all the info using the GymSettingsParser
        
        gymItem.setSettingsItem(settingsParser.getItem(settingsObject, null));

        // medias
        MediaParser mediaParser = new MediaParser();
        JSONArray mediaArray = json.optJSONArray(ARRAY_MEDIAS);
        ArrayList<MediaItem> mediaItems = mediaParser.getItems(mediaArray,
                baseApkUrl);
        gymItem.setMediaItems(mediaItems);

        // set distance and distanceInt if the location is available (!= null)
        if (mLocation != null) {
            // The user's coordinates are copied into fresh Location objects, and the provider
            // names serve only as labels.
            Location userLocation = new Location("point A");
            userLocation.setLatitude(mLocation.getLatitude());
            userLocation.setLongitude(mLocation.getLongitude());

            Location gymLocation = new Location("point B");
            // With a location set, the Detail object must exist and its Latitude and Longitude
            // must parse as doubles. These values are read again from the raw JSON, not from the
            // DetailItem built above.
            gymLocation.setLatitude(Double.parseDouble(json.optJSONObject(OBJECT_DETAIL)
                    .optString(LATITUDE)));
            gymLocation.setLongitude(Double.parseDouble(json.optJSONObject(OBJECT_DETAIL)
                    .optString(LONGITUDE)));

            // distanceTo gives metres, which are scaled to kilometres and rounded to a whole
            // number using DecimalFormat's half-even default. For example, 12345.6 m gives 12.3456
            // and "12 km", while 2500 m gives 2.5 and "2 km".
            DecimalFormat numberFormat = new DecimalFormat("#");
            String distFormatted = numberFormat
                    .format(userLocation.distanceTo(gymLocation) * 0.001) + " km";

            gymItem.setDistance(distFormatted);
            // The unrounded distance in metres is stored as well, computed a second time.
            gymItem.setDistanceInt(userLocation.distanceTo(gymLocation));

        }
        return gymItem;
    }

}
