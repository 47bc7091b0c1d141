/*
 * Fetches the user's favorite activities, instructors and facilities from three server endpoints
 * on a background thread and mirrors their ids into shared preferences as comma-separated strings.
 * doInBackground makes the three requests in turn, and each parse step fills one list field.
 * onPostExecute then runs setData on the main thread, but only while mErrorMsg still holds its
 * initial empty value. A caught network or JSON failure skips the remaining requests, and the
 * stored favorites keep their previous values.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserFavorites extends AsyncTask<Void, Void, Exception> {

	/**
	 * Static, so each new instance overwrites the value seen by every instance; only
	 * doInBackground reads it.
	 */
	private static String BASE_URL;
	private String mDataURLActivities;
	private String mDataURLFacilities;

	private String mDataURLInstructors;
	/**
	 * Stays empty on success; any caught failure replaces it with the network error text, and that
	 * keeps setData from running.
	 */
	private String mErrorMsg = "";

	private ArrayList<EventItem> mEventItems;
	private ArrayList<FacilityItem> mFacilityItems;
	private ArrayList<InstructorItem> mInstructorItems;
	WebRequest WR = new WebRequest();

	private Context mContext;
	/**
	 * The preferences file holds the security token used in each request and the three id lists
	 * that setData rewrites.
	 */
	private SharedPreferences mPrefs;


	public GetUserFavorites(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		BASE_URL = context.getResources().getString(R.string.base_url);
		mDataURLActivities = context.getResources().getString(R.string.data_url_activity);
		mDataURLFacilities = context.getResources().getString(R.string.data_url_facilities);
		mDataURLInstructors = context.getResources().getString(R.string.data_url_staff);

	}


	/**
	 * Replaces the three stored lists with the ids just fetched. Each key is removed first, then
	 * each id is appended by reading the current string, splitting it on commas, adding the id and
	 * writing the joined result back. Example: with instructor ids 4 and 9, the first pass reads
	 * null, split gives null, add gives ["4"] and "4" is stored; the second pass stores "4,9". An
	 * empty list leaves the key absent rather than set to an empty string.
	 */
	private void setData(){
		//kill the values
		mPrefs.edit().remove(Constants.INSTRUCTORS).commit();
		mPrefs.edit().remove(Constants.ACTIVITIES).commit();
		mPrefs.edit().remove(Constants.FACILITIES).commit();

		//then populate with new values
		for(int i=0;i<mInstructorItems.size();i++){
			String[] favorite = StringUtils.split(mPrefs.getString(Constants.INSTRUCTORS, null), ",");

			favorite = ArrayUtils.add(favorite, String.valueOf(mInstructorItems.get(i).getId()));
			String joinedIds = StringUtils.join(favorite, ",");

			mPrefs.edit().putString(Constants.INSTRUCTORS, joinedIds).commit();
		}

		for(int i=0;i<mFacilityItems.size();i++){
			String[] favorite = StringUtils.split(mPrefs.getString(Constants.FACILITIES, null), ",");

			favorite = ArrayUtils.add(favorite, String.valueOf(mFacilityItems.get(i).getId()));
			String joinedIds = StringUtils.join(favorite, ",");

			mPrefs.edit().putString(Constants.FACILITIES, joinedIds).commit();
		}

		for(int i=0;i<mEventItems.size();i++){
			String[] favorite = StringUtils.split(mPrefs.getString(Constants.ACTIVITIES, null), ",");

			// Activities are stored by their activity id, while the other two lists store getId.
			favorite = ArrayUtils.add(favorite, String.valueOf(mEventItems.get(i).getmActivityID()));
			String joinedIds = StringUtils.join(favorite, ",");

			mPrefs.edit().putString(Constants.ACTIVITIES, joinedIds).commit();
		}

	}

	@Override
	protected Exception doInBackground(Void... params) {

		try {
			// The three requests run in sequence with the same token and the Favorite=1 filter,
			// and an empty token if none is saved. If one throws, the later ones are skipped and
			// the lists they would fill stay null.
			parseJSONActivities(WR.getJSONFromURL(BASE_URL + mDataURLActivities
					+ "?SecurityToken="
					+ mPrefs.getString(Constants.SECURE_TOKEN, "")
					+ "&Favorite=1", false, null, null));

			parseJSONInstructors(WR.getJSONFromURL(BASE_URL + mDataURLInstructors
					+ "?SecurityToken="
					+ mPrefs.getString(Constants.SECURE_TOKEN, "")
					+ "&Favorite=1", false, null, null));

			parseJSONFacilities(WR.getJSONFromURL(BASE_URL + mDataURLFacilities
					+ "?SecurityToken="
					+ mPrefs.getString(Constants.SECURE_TOKEN, "")
					+ "&Favorite=1", false, null, null));


		} catch (ClientProtocolException e) {
			// Every caught failure sets the same network error text. The task still returns null,
			// so only mErrorMsg carries the outcome.
			mErrorMsg = mContext.getResources()
					.getString(R.string.error_network);
		} catch (UnknownHostException e) {
			mErrorMsg = mContext.getResources()
					.getString(R.string.error_network);
		} catch (IOException e) {
			mErrorMsg = mContext.getResources()
					.getString(R.string.error_network);
		} catch (JSONException e) {
			mErrorMsg = mContext.getResources()
					.getString(R.string.error_network);
		}


		return null;
	}

	@Override
	protected void onPostExecute(Exception result) {
		super.onPostExecute(result);
		// Reaching setData requires all three lists to be filled, since any failure set mErrorMsg.
		if (mErrorMsg == "") {
			setData();
		}
	}

	/**
	 * Each parser reads one named array from the response ("Facilities", "Activities" or
	 * "Instructors") and builds one item per element holding only its "Id". It stores the list in
	 * the field that setData reads. A missing array or Id throws JSONException.
	 */
	private ArrayList<FacilityItem> parseJSONFacilities(JSONObject facilityItems)
			throws JSONException {
		JSONArray jsonArrayFacility = facilityItems.getJSONArray("Facilities");
		mFacilityItems = new ArrayList<FacilityItem>();
		for (int i = 0; i < jsonArrayFacility.length(); i++) {
			FacilityItem FI = new FacilityItem();

			FI.setId(jsonArrayFacility.getJSONObject(i).getString("Id"));

			mFacilityItems.add(FI);
		}
		return mFacilityItems;
	}

	private ArrayList<EventItem> parseJSONActivities(JSONObject activityItems)
			throws JSONException {
		JSONArray jsonArrayActivities = activityItems
				.getJSONArray("Activities");
		mEventItems = new ArrayList<EventItem>();
		for (int i = 0; i < jsonArrayActivities.length(); i++) {
			EventItem EI = new EventItem();

				// Activity ids are read as ints, while facility and instructor ids are kept as
				// strings.
				EI.setmActivityID(jsonArrayActivities.getJSONObject(i).getInt("Id"));

			mEventItems.add(EI);
		}
		return mEventItems;
	}

	private ArrayList<InstructorItem> parseJSONInstructors(JSONObject instructorItems)
			throws JSONException {
		JSONArray jsonArrayInstructors = instructorItems.getJSONArray("Instructors");
		mInstructorItems = new ArrayList<InstructorItem>();
		for (int i = 0; i < jsonArrayInstructors.length(); i++) {
			InstructorItem SI = new InstructorItem();

				SI.setId(jsonArrayInstructors.getJSONObject(i).getString("Id"));

			mInstructorItems.add(SI);
		}
		return mInstructorItems;
	}



}
