/*
 * Shows the user's favorite activities, facilities and staff as three stacked lists of rows.
 * onActivityCreated binds views and preferences, loads the gym background and starts DownloadData.
 * DownloadData fetches three JSON lists on a background thread, using the stored security token
 * and gym id, and keeps the parsed items in fields. Its onPostExecute then either fills the three
 * layouts through initListViews and flips the ViewFlipper to child 1, or shows a retry dialog.
 * mErrorMsg is what carries failure from the background step to the UI step, because the task's
 * returned Exception is always null.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.FacilityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.activities.FavoriteActivityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.activities.StaffDetailActivity;
import com.alvotra.android.fitapp4youlibrary.adapters.FavoritesActivitiesViewAdapter;
import com.alvotra.android.fitapp4youlibrary.adapters.FavoritesFacilitiesViewAdapter;
import com.alvotra.android.fitapp4youlibrary.adapters.FavoritesInstructorViewAdapter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.ActivityParser;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.FacilityParser;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.InstructorParser;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class FavoritesFragment extends SherlockFragment {

	private Context mContext;
	private View mView;
	private SharedPreferences mPrefs;
	private ViewFlipper mViewFlipper;
	/**
	 * An empty string means the last download succeeded; the catch blocks in doInBackground set
	 * it, and it is reset in bindResources and after the error dialog is shown.
	 */
	private String mErrorMsg;
	/**
	 * Static, so it is shared by every instance and rewritten in each bindResources call.
	 */
	private static String BASE_URL;
	private String mDataURLFacilities;
	private String mDataURLActivities;
	private String mDataURLInstructors;

	private LinearLayout mActivitiesLayout;
	private LinearLayout mFacilitiesLayout;
	private LinearLayout mInstructorLayout;
	private RelativeLayout mNoActivitiesLayout;
	private RelativeLayout mNoStaffLayout;
	private RelativeLayout mNoFacilitiesLayout;
	private ImageView mViewFlipImage;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * These stay null until DownloadData assigns them, and initListViews reads them only after a
	 * run with no error.
	 */
	private ArrayList<ActivityItem> mActivityItems;
	private ArrayList<FacilityItem> mFacilityItems;
	private ArrayList<InstructorItem> mInstructorItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in mView because bindResources looks up every child view through it.
		return mView = inflater.inflate(R.layout.activity_favorites, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The tracker is set here, before onStart, which sends the page view only when the tracker
		// is not null.
		mGaInstance = GoogleAnalytics.getInstance(getSherlockActivity());
		mGaTracker = mGaInstance.getDefaultTracker();

		mContext = getSherlockActivity();
		getSherlockActivity().getSupportActionBar().setTitle(
				mContext.getResources().getString(R.string.menu_favorites));
		// This must run before the image load and the download, which read mPrefs, mViewFlipImage
		// and the URL fields that it sets.
		bindResources();
		bindListeners();

		// Falls back to the bundled drawable when no URL is stored; 1000 * 60 * 60 * 24 =
		// 86,400,000 ms, so the downloaded image is cached for one day.
		UrlImageViewHelper.setUrlDrawable(mViewFlipImage, mPrefs.getString(
				Constants.GYM_BACKGROUND, ""),
				R.drawable.introduction_bg_viewpager, 1000 * 60 * 60 * 24);

		new DownloadData().execute();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (mGaTracker != null) {
			// The page name is the stored gym name plus "/Profile/Favorites", e.g. "Gym
			// A/Profile/Favorites". dispatch() then sends queued hits right away.
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "")
					+ "/Profile/Favorites");
			GAServiceManager.getInstance().dispatch();
		}
	}

	private void bindResources() {
		// The same private preferences file supplies the token, gym id, gym name and background
		// URL used in this fragment.
		mPrefs = getSherlockActivity().getSharedPreferences(
				Constants.BDMConstant, getSherlockActivity().MODE_PRIVATE);
		// Cleared before the first download so that onPostExecute can treat an empty message as
		// success.
		mErrorMsg = "";

		mDataURLActivities = getResources().getString(R.string.data_url_activity);
		mDataURLFacilities = getResources().getString(R.string.data_url_facilities);
		mDataURLInstructors = getResources().getString(R.string.data_url_staff);
		BASE_URL = getResources().getString(R.string.base_url);
		mViewFlipper = (ViewFlipper) mView.findViewById(R.id.viewFlipper);
		mActivitiesLayout = (LinearLayout) mView.findViewById(R.id.favorites_activity_layout);
		mFacilitiesLayout = (LinearLayout) mView.findViewById(R.id.favorites_facilities_layout);
		mInstructorLayout = (LinearLayout) mView.findViewById(R.id.favorites_staff_layout);
		mNoActivitiesLayout = (RelativeLayout) mView.findViewById(R.id.favorites_relative_activities);
		mNoStaffLayout = (RelativeLayout) mView.findViewById(R.id.favorites_relative_staff);
		mNoFacilitiesLayout = (RelativeLayout) mView.findViewById(R.id.favorites_relative_facilities);
		mViewFlipImage = (ImageView) mView.findViewById(R.id.viewFlipImage);
	}

	private void bindListeners() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		// Home is reported as handled without doing anything here, and every other item returns
		// false so other handlers can act on it.
		switch (item.getItemId()) {
		case android.R.id.home:
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	/**
	 * Rows are built by calling each adapter's getView directly with no recycled view, and
	 * appended to a plain LinearLayout, so every row exists at once. Rows are added, not replaced.
	 * An empty list instead reveals that section's "no items" layout.
	 */
	private void initListViews() {
		// ---------------------
		// Activities

		if (mActivityItems.size() > 0) {
			FavoritesActivitiesViewAdapter activitiesAdapter = new FavoritesActivitiesViewAdapter(
					mContext, mActivityItems);

			for (int i = 0; i < mActivityItems.size(); i++) {
				View row = activitiesAdapter.getView(i, null,
						mActivitiesLayout);
				// Anonymous listeners can only capture final locals, so the loop index is copied
				// so each row opens its own item.
				final int finalI = i;
				mActivitiesLayout.addView(row);

				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext,
								FavoriteActivityDetailActivity.class);
						// The activity id is sent as a String extra, while the facility and staff
						// ids below go in with whatever type getId returns.
						intent.putExtra("activityID", String
								.valueOf(mActivityItems.get(finalI).getId()));
						// Every detail screen opened from here gets "fav" = true.
						intent.putExtra("fav", true);
						startActivity(intent);
					}
				});
			}
		} else {
			mNoActivitiesLayout.setVisibility(View.VISIBLE);
		}

		// ---------------------
		// Facilities

		if (mFacilityItems.size() > 0) {
			FavoritesFacilitiesViewAdapter facilitiesAdapter = new FavoritesFacilitiesViewAdapter(
					mContext, mFacilityItems);

			for (int i = 0; i < mFacilityItems.size(); i++) {
				View row = facilitiesAdapter.getView(i, null,
						mFacilitiesLayout);
				final int finalI = i;
				mFacilitiesLayout.addView(row);

				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(view.getContext(),
								FacilityDetailActivity.class);
						intent.putExtra("facilityID",
								mFacilityItems.get(finalI).getId());
						intent.putExtra("fav", true);
						startActivity(intent);
					}
				});
			}
		} else {
			mNoFacilitiesLayout.setVisibility(View.VISIBLE);
		}

		// ---------------------
		// Staff

		if (mInstructorItems.size() > 0) {
			FavoritesInstructorViewAdapter instructorAdapter = new FavoritesInstructorViewAdapter(
					mContext, mInstructorItems);

			for (int i = 0; i < mInstructorItems.size(); i++) {
				View row = instructorAdapter.getView(i, null,
						mInstructorLayout);
				final int finalI = i;
				mInstructorLayout.addView(row);

				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(view.getContext(),
								StaffDetailActivity.class);
						intent.putExtra("staffID", mInstructorItems
								.get(finalI).getId());
						intent.putExtra("fav", true);
						startActivity(intent);
					}
				});
			}
		} else {
			mNoStaffLayout.setVisibility(View.VISIBLE);
		}
	}

	// Download data in background
	private class DownloadData extends AsyncTask<Void, Void, Exception> {
		WebRequest WR = new WebRequest();

		@Override
		protected Exception doInBackground(Void... arg0) {
			// The three requests run one after another inside one try. If one throws, the later
			// ones are skipped, and lists assigned earlier keep their new values. Each URL is
			// BASE_URL + path + "?Favorite=1&SecurityToken=" + token + "&GymId=" + id, and the
			// array under "Activities", "Facilities" or "Instructors" is passed to its parser
			// along with the base URL.
			try {

				// ---------------------
				// --- Activities
				mActivityItems = new ActivityParser().getItems(new WebRequest()
						.getJSONFromURL(
								BASE_URL
										+ mDataURLActivities
										+ "?Favorite=1&SecurityToken="
										+ mPrefs.getString(
												Constants.SECURE_TOKEN, "")
										+ "&GymId="
										+ mPrefs.getString(Constants.GYM_ID,
												""), false, null, null)
						.optJSONArray("Activities"), mContext.getResources()
						.getString(R.string.base_url));

				// ---------------------
				// --- Facilities
				mFacilityItems = new FacilityParser().getItems(new WebRequest()
						.getJSONFromURL(
								BASE_URL
										+ mDataURLFacilities
										+ "?Favorite=1&SecurityToken="
										+ mPrefs.getString(
												Constants.SECURE_TOKEN, "")
										+ "&GymId="
										+ mPrefs.getString(Constants.GYM_ID,
												""), false, null, null)
						.optJSONArray("Facilities"), mContext.getResources()
						.getString(R.string.base_url));

				// ---------------------
				// --- Instructors
				mInstructorItems = new InstructorParser().getItems(new WebRequest()
						.getJSONFromURL(
								BASE_URL
										+ mDataURLInstructors
										+ "?Favorite=1&SecurityToken="
										+ mPrefs.getString(
												Constants.SECURE_TOKEN, "")
										+ "&GymId="
										+ mPrefs.getString(Constants.GYM_ID,
												""), false, null, null)
						.optJSONArray("Instructors"), mContext.getResources()
						.getString(R.string.base_url));

			} catch (ClientProtocolException e) {
				Log.d("Error", e.getMessage());
				e.printStackTrace();
				// Protocol and unknown-host failures both map to the network message.
				mErrorMsg = mContext.getResources()
						.getString(R.string.error_network);
			} catch (UnknownHostException e) {
				Log.d("Error", e.getMessage());
				e.printStackTrace();
				mErrorMsg = mContext.getResources()
						.getString(R.string.error_network);
			} catch (IOException e) {
				// ClientProtocolException and UnknownHostException are subclasses of IOException,
				// so they have to be caught above it. Any other I/O failure gets the data message,
				// as a JSON parse failure does.
				Log.d("Error", e.getMessage());
				e.printStackTrace();
				mErrorMsg = mContext.getResources()
						.getString(R.string.error_data);
			} catch (JSONException e) {
				Log.d("Error", e.getMessage());
				e.printStackTrace();
				mErrorMsg = mContext.getResources()
						.getString(R.string.error_data);
			}
			// Always null; the outcome travels through mErrorMsg instead.
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// A user who left the screen meanwhile gets neither the rows nor the dialog.
			if (getActivity() == null) {
				return;
			}
			// An empty message means all three lists were assigned in doInBackground.
			if (mErrorMsg == "") {
				initListViews();
				mViewFlipper.setDisplayedChild(1);
			} else {
				// The dialog cannot be cancelled, so the user must pick retry, which starts a
				// fresh DownloadData that repeats all three requests, or the negative button,
				// which only closes it.
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(getResources()
						.getString(R.string.error_title));
				alert.setMessage(
						mErrorMsg)
						.setCancelable(false)
						.setPositiveButton(getResources()
								.getString(R.string.error_positive_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										new DownloadData().execute();
									}
								})
						.setNegativeButton(getResources()
								.getString(R.string.error_negative_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				// doInBackground never clears the message itself, so this reset is what lets a
				// later retry be judged a success.
				mErrorMsg = "";
			}
		}
	}
}
