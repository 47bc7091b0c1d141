/*
 * Builds SpecialEventItem objects from event JSON, reformatting the date. It passes the "Medias"
 * array to MediaParser with the same url to fill in the attached media. getItems calls getItem for
 * each array entry.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.SpecialEventItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Special events parser should parse <b>SpecialEventItem</b> autimaticly for
 * you.
 * 
 * 
 */
public class SpecialEventsParser implements Parser<SpecialEventItem> {

	private static final String DATE = "Date";
	private static final String ID = "Id";
	private static final String DESCRIPTION = "Description";
	private static final String NAME = "Name";
	private static final String MEDIAS = "Medias";

	/**
	 * Input pattern for Date. After parsing, toFormat reorders the value to day-month-year and
	 * drops the time.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat toFormat = new SimpleDateFormat("dd-MM-yyyy");

	@Override
	public ArrayList<SpecialEventItem> getItems(JSONArray JA, String url) {
		ArrayList<SpecialEventItem> eventItems = new ArrayList<SpecialEventItem>();

		// JA must be non-null. Entries that are not objects throw and are skipped.
		for (int i = 0; i < JA.length(); i++) {
			try {
				eventItems.add(getItem(JA.getJSONObject(i), url));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return eventItems;
	}

	@Override
	public SpecialEventItem getItem(JSONObject JO, String url) {
		SpecialEventItem item = new SpecialEventItem();
		// Steps run in order and stop at the first failure. A missing key or an unparseable date
		// leaves that field and every later one unset, yet the partly filled item is still
		// returned.
		try {
			Date d = format.parse(JO.getString(DATE));
			String newDate = toFormat.format(d);
			item.setDate(newDate);
			item.setId(JO.getInt(ID));
			item.setDesription(JO.getString(DESCRIPTION));
			item.setName(JO.getString(NAME));
			item.setMediaItems(new MediaParser().getItems(
					JO.getJSONArray(MEDIAS), url));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return item;
	}

}
