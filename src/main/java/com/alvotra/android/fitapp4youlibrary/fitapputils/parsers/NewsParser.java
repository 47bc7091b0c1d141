/*
 * Maps news JSON objects to NewsItem values field by field. getItems collects getItem results over
 * an array, and the url argument is used as a prefix for the image path.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.NewsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News parser should parse <b>NewsItem</b> automaticly for you.
 * 
 * 
 */
public class NewsParser implements Parser<NewsItem> {
	private static final String ID_TITLE = "Title";
	private static final String ID_LINK = "Link";
	private static final String ID_ID = "Id";
	private static final String ID_DESCRIPTION = "Description";
	private static final String ID_DATE = "Date";
	private static final String ID_IMAGE = "Image";

	@Override
	public ArrayList<NewsItem> getItems(JSONArray JA, String url) {
		ArrayList<NewsItem> items = new ArrayList<NewsItem>();

		if (JA != null) {
			for (int i = 0; i < JA.length(); i++) {
				// getJSONObject throws for a non-object entry, and the catch skips it, so the list
				// can be shorter than JA.
				try {
					items.add(getItem(JA.getJSONObject(i), url));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return items;
	}

	@Override
	public NewsItem getItem(JSONObject JO, String url) {
		// JO must not be null here.
		NewsItem newsItem = new NewsItem();
		newsItem.setDescription(JO.optString(ID_DESCRIPTION));
		newsItem.setDate(JO.optString(ID_DATE));
		newsItem.setId(JO.optInt(ID_ID));
		// opt returns null when Image is missing, and string concatenation then gives url followed
		// by the text null.
		newsItem.setImage(url + JO.opt(ID_IMAGE));
		newsItem.setLink(JO.optString(ID_LINK));
		newsItem.setTitle(JO.optString(ID_TITLE));

		return newsItem;
	}

}
