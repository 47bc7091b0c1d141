/*
 * Converts a JSON object holding one array per weekday into a GymHours item whose seven days are
 * each a list of two-string pairs. getItem reads all seven day arrays first and then converts each
 * one the same way. It stores the seven lists only at the end, so one malformed day leaves the
 * whole item without any day set. Only single objects are handled, because getItems returns null.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.GymHours;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleParser implements Parser<GymHours> {

	private static final String SCHEDULE_SUNDAY = "Sunday";
	private static final String SCHEDULE_SATURDAY = "Saturday";
	private static final String SCHEDULE_FRIDAY = "Friday";
	private static final String SCHEDULE_THURSDAY = "Thursday";
	private static final String SCHEDULE_WEDNESDAY = "Wednesday";
	private static final String SCHEDULE_TUESDAY = "Tuesday";
	private static final String SCHEDULE_MONDAY = "Monday";
	/**
	 * First element of the placeholder pair stored for a day whose array is empty; the second
	 * element is "-".
	 */
	private static final String CLOSED_STRING = "gesloten";

	@Override
	public ArrayList<GymHours> getItems(JSONArray JA, String url) {
		// Returns null rather than a list, so callers must go through getItem.
		return null;
	}

	@Override
	public GymHours getItem(JSONObject JO, String url) {
		GymHours item = new GymHours();

		if (JO != null) {
			try {
				// getJSONArray throws JSONException when a day key is missing or is not an array.
				// The catch below is empty, so the item comes back with none of its day lists set.
				JSONArray monday = JO.getJSONArray(SCHEDULE_MONDAY);
				JSONArray thuesday = JO.getJSONArray(SCHEDULE_TUESDAY);
				JSONArray wednesday = JO.getJSONArray(SCHEDULE_WEDNESDAY);
				JSONArray Thursday = JO.getJSONArray(SCHEDULE_THURSDAY);
				JSONArray friday = JO.getJSONArray(SCHEDULE_FRIDAY);
				JSONArray saterday = JO.getJSONArray(SCHEDULE_SATURDAY);
				JSONArray Sunday = JO.getJSONArray(SCHEDULE_SUNDAY);

				// One list per day, and each element is a String[] of length two.
				ArrayList<String[]> mondayArray = new ArrayList<String[]>();
				ArrayList<String[]> tuesdayArray = new ArrayList<String[]>();
				ArrayList<String[]> wednesdayArray = new ArrayList<String[]>();
				ArrayList<String[]> thursdayArray = new ArrayList<String[]>();
				ArrayList<String[]> fridayArray = new ArrayList<String[]>();
				ArrayList<String[]> saturdayArray = new ArrayList<String[]>();
				ArrayList<String[]> sundayArray = new ArrayList<String[]>();

				// if there is schedule with in day, set that, else set gesloten
				// and -
				if (monday.length() > 0) {
					// Every entry must itself be an array with at least two elements. getString(0)
					// and getString(1) become the pair, and any further elements are ignored. For
					// example, a Monday value holding two inner arrays yields two pairs, while an
					// empty Monday array yields the single closed pair.
					for (int i = 0; i < monday.length(); i++) {
						mondayArray.add(new String[] {
								monday.getJSONArray(i).getString(0),
								monday.getJSONArray(i).getString(1) });
					}
				} else {
					mondayArray.add(new String[] { CLOSED_STRING, "-" });
				}
				if (thuesday.length() > 0) {
					for (int i = 0; i < thuesday.length(); i++) {
						tuesdayArray.add(new String[] {
								thuesday.getJSONArray(i).getString(0),
								thuesday.getJSONArray(i).getString(1) });
					}
				} else {
					tuesdayArray.add(new String[] { CLOSED_STRING, "-" });
				}
				if (wednesday.length() > 0) {
					for (int i = 0; i < wednesday.length(); i++) {
						wednesdayArray.add(new String[] {
								wednesday.getJSONArray(i).getString(0),
								wednesday.getJSONArray(i).getString(1) });
					}
				} else {
					wednesdayArray.add(new String[] { CLOSED_STRING, "-" });
				}
				if (Thursday.length() > 0) {
					for (int i = 0; i < Thursday.length(); i++) {
						thursdayArray.add(new String[] {
								Thursday.getJSONArray(i).getString(0),
								Thursday.getJSONArray(i).getString(1) });
					}
				} else {
					thursdayArray.add(new String[] { CLOSED_STRING, "-" });
				}
				if (friday.length() > 0) {
					for (int i = 0; i < friday.length(); i++) {
						fridayArray.add(new String[] {
								friday.getJSONArray(i).getString(0),
								friday.getJSONArray(i).getString(1) });
					}
				} else {
					fridayArray.add(new String[] { CLOSED_STRING, "-" });
				}
				if (saterday.length() > 0) {
					for (int i = 0; i < saterday.length(); i++) {
						saturdayArray.add(new String[] {
								saterday.getJSONArray(i).getString(0),
								saterday.getJSONArray(i).getString(1) });
					}
				} else {
					saturdayArray.add(new String[] { CLOSED_STRING, "-" });
				}
				if (Sunday.length() > 0) {
					for (int i = 0; i < Sunday.length(); i++) {
						sundayArray.add(new String[] {
								Sunday.getJSONArray(i).getString(0),
								Sunday.getJSONArray(i).getString(1) });
					}
				} else {
					sundayArray.add(new String[] { CLOSED_STRING, "-" });
				}

				// Reached only when all seven days converted without an exception, which is why
				// the setters come after every day.
				item.setMonday(mondayArray);
				item.setTuseday(tuesdayArray);
				item.setWednesday(wednesdayArray);
				item.setThursday(thursdayArray);
				item.setFriday(fridayArray);
				item.setSaturday(saturdayArray);
				item.setSunday(sundayArray);

			} catch (JSONException e) {

			}
		}

		return item;
	}

}
