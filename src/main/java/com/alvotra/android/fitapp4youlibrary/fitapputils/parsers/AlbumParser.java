/*
 * Turns album JSON into AlbumItem objects, copying id, date and title directly and handing the
 * Image object to MediaParser with the base URL.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.AlbumItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumParser implements Parser<AlbumItem> {

    public final static String IDENTIFIER = "Albums";

    private final static String ID = "Id";
    private final static String IMAGE = "Image";
    private final static String ALBUM_TITLE = "AlbumTitle";
    private final static String DATE = "Date";

    @Override
    public ArrayList<AlbumItem> getItems(JSONArray jsonArray, String baseApkUrl) {
        ArrayList<AlbumItem> array = new ArrayList<AlbumItem>();
        // The array must be non-null here. Entries that are not objects come back from
        // optJSONObject as null, and getItem turns each into an empty AlbumItem, so the result has
        // one item per entry.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject albumObject = jsonArray.optJSONObject(i);
            AlbumItem singleItem = getItem(albumObject, baseApkUrl);
            array.add(singleItem);
        }

        return array;
    }

    @Override
    public AlbumItem getItem(JSONObject json, String baseApkUrl) {
        // The item is created before the null check, so a null object yields an AlbumItem with
        // default fields rather than null.
        AlbumItem item = new AlbumItem();
        if (json != null) {
            // basic elements of object

            item.setId(json.optInt(ID));
            item.setDate(json.optString(DATE));
            item.setAlbumTitle(json.optString(ALBUM_TITLE));

            // other objects we need to parse
            // Media
            MediaParser mediaParser = new MediaParser();
            JSONObject mediaObject = json.optJSONObject(IMAGE);
            MediaItem mediaItem = mediaParser.getItem(mediaObject, baseApkUrl);
            item.setMedia(mediaItem);

        }
        return item;
    }

}
