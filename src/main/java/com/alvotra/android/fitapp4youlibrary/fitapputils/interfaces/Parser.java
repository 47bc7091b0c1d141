package com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Interface enabling for parsing data.
 * T is the item that is returned from the parsed JSON String.
 */
public interface Parser<T> {

    /**
     * Parses a JSONArray, without a title, and returns an ArrayList of items of type T
     *
     * @param inputArray JSONArray with json objects, for example a list of coaches
     * @param baseUrl    baseUrl for prefixing picture URL's
     * @return Returns an ArrayList of items parsed from the JSONArray. It might be empty.
     */
    public ArrayList<T> getItems(JSONArray inputArray, String baseUrl);

    /**
     * Parses a JSONObject, without a title, and returns an item
     *
     * @param inputObject JSONObject that contains the data of an item, for example a single coach.
     * @param baseUrl     baseUrl for prefixing picture URL's
     * @return Returns an item parsed from the JSONObject. It might be empty.
     */
    public T getItem(JSONObject inputObject, String baseUrl);
}
