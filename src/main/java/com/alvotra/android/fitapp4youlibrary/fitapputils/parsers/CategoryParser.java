/*
 * Maps category JSON objects to CategoryItem values, prefixing the image path with the base URL.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.CategoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser implements Parser<CategoryItem> {

    // Attributes
    private final static String ID = "Id";
    private final static String GYM_ID = "GymId";
    private final static String NAME = "Name";
    private final static String IMAGE = "Image";

    @Override
    public ArrayList<CategoryItem> getItems(JSONArray jsonArray,
                                            String baseApkUrl) {
        ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();

        // A null array gives an empty list. Entries that are not objects throw from getJSONObject
        // and are skipped after the trace prints.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    CategoryItem category = getItem(
                            jsonArray.getJSONObject(i), baseApkUrl);
                    items.add(category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    @Override
    public CategoryItem getItem(JSONObject json, String baseApkUrl) {
        // Created up front, so null input returns a default CategoryItem and never null.
        CategoryItem category = new CategoryItem();

        if (json != null) {
            category.setId(json.optInt(ID));
            category.setGymId(json.optInt(GYM_ID));

            category.setName(json.optString(NAME));
            // The image is the base URL joined directly to the relative path, with no separator
            // added. Base "B/" and Image "img/a.png" give "B/img/a.png", and a missing Image
            // leaves just the base URL.
            category.setImage(baseApkUrl + json.optString(IMAGE));
        }

        return category;
    }

}
