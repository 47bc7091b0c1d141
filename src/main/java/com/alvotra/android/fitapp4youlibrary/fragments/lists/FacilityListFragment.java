/*
 * Downloads the gym's facilities as JSON on a background task, parses them into FacilityItem
 * objects and shows them in a pull-to-refresh list sorted by title. The parsed list lives in
 * mFacilityItems, which onSaveInstanceState and onPause both store so that onActivityCreated can
 * rebuild the list without a new download. Download errors become a message in mErrorMsg, which is
 * shown in a dialog whose retry button starts another download. A tap opens FacilityDetailActivity
 * with the facility id taken from the row's tag.
 */
package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockListFragment;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.FacilityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.adapters.FacilityListViewAdapter;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityListFragment extends SherlockListFragment {

	private ArrayList<String> mResources;
	private ArrayList<String> mTypes;
	private String mDataURLFacilities;
	private Context mContext;
	private PullToRefreshListView mFacilityListView;
	private ViewFlipper mViewFlipper;
	private ImageView mViewFlipImage;
	/**
	 * Empty means the last download succeeded. doInBackground sets it on error, and onPostExecute
	 * reads it and then resets it to empty after showing the dialog.
	 */
	private String mErrorMsg;
	private View mView;
	private SharedPreferences mPrefs;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private ArrayList<MediaItem> mMediaItems;
	/**
	 * This Bundle is written in onPause and kept on this instance. onActivityCreated falls back to
	 * it when it gets a null savedInstanceState, so an instance whose view is rebuilt after a
	 * pause can reuse its list.
	 */
	private Bundle savedState;
	/**
	 * Because it is static, every instance shares it. bindResources sets it, and DownloadData uses
	 * it for the request URL and to prefix non-YouTube media paths.
	 */
	static private String BASE_URL;

	private ArrayList<FacilityItem> mFacilityItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.listfragment_staff, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getSherlockActivity();
		mGaInstance = GoogleAnalytics.getInstance(getSherlockActivity());
		mGaTracker = mGaInstance.getDefaultTracker();

		// bind resources
		bindResources();

		/*
		 * View Flipper Image
		 */
		UrlImageViewHelper.setUrlDrawable(mViewFlipImage,
				mPrefs.getString(Constants.GYM_BACKGROUND, ""),
				R.drawable.introduction_bg_viewpager, 86400000l);
		/*
		 * Restore the facilities from the saved instance state, or from the
		 * state kept in onPause when there is none. If no facilities were
		 * saved, download them.
		 */
		if (savedInstanceState != null) {
			// The key must match the one written by onSaveInstanceState and onPause. A null list,
			// as when the state was saved before any download finished, leads to a fresh download.
			if (savedInstanceState.getSerializable("facilityItems") != null) {
				mFacilityItems = (ArrayList<FacilityItem>) savedInstanceState
						.getSerializable("facilityItems");
				initListView();
			} else {
				new DownloadData().execute();
			}
		} else if (savedState != null) {
			savedInstanceState = savedState;
			if (savedInstanceState.getSerializable("facilityItems") != null) {
				mFacilityItems = (ArrayList<FacilityItem>) savedInstanceState
						.getSerializable("facilityItems");
				initListView();
			} else {
				new DownloadData().execute();
			}
		} else {
			new DownloadData().execute();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the list as a Serializable, so FacilityItem must be serializable for the state to
		// be written; a null list is stored as null.
		outState.putSerializable("facilityItems", mFacilityItems);
	}

	@Override
	public void onPause() {
		super.onPause();
		savedState = new Bundle();
		savedState.putSerializable("facilityItems", mFacilityItems);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mGaTracker != null) {
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "")
					+ "/Gym/Facilities");
			GAServiceManager.getInstance().dispatch();
		}
	}

	/**
	 * Resets mErrorMsg and caches the URL parts, views and preferences that the download and the
	 * list need. It reads mView and mContext, so it runs after onCreateView and after mContext is
	 * set.
	 */
	private void bindResources() {
		mErrorMsg = "";
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLFacilities = getResources().getString(
				R.string.data_url_facilities);
		mFacilityListView = (PullToRefreshListView) mView
				.findViewById(R.id.staff_listview);
		mPrefs = mContext.getSharedPreferences(Constants.BDMConstant,
				mContext.MODE_PRIVATE);
		mViewFlipper = (ViewFlipper) mView.findViewById(R.id.viewFlipper);
		mViewFlipImage = (ImageView) mView.findViewById(R.id.viewFlipImage);
		getSherlockActivity()
				.getSupportActionBar()
				.setTitle(
						getSherlockActivity().getResources().getString(
								R.string.menu_facilities));
	}

	/**
	 * Used both when restoring a saved list and after each successful download, so mFacilityItems
	 * must be non-null here. Each call replaces the adapter and both listeners.
	 */
	private void initListView() {
		FacilityListViewAdapter adapter = new FacilityListViewAdapter(
				mContext, mFacilityItems);
		mFacilityListView.setAdapter(adapter);
		mFacilityListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row must carry a String facility id under the R.id.gym_id tag; it is
						// sent as the "facilityID" extra.
						String facilityId = (String) view.getTag(R.id.gym_id);
						Intent intent = new Intent(mContext,
								FacilityDetailActivity.class);
						intent.putExtra("facilityID", facilityId);
						startActivity(intent);
					}
				});

		mFacilityListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new DownloadData().execute();
			}
		});

		// Sorts by title with the case-sensitive String.compareTo, where upper-case letters sort
		// before lower-case ones, so "Sauna" comes before "gym". Titles must be non-null.
		Collections.sort(mFacilityItems, new Comparator<FacilityItem>() {

			@Override
			public int compare(FacilityItem first, FacilityItem second) {
				return first.getTitle().compareTo(
						second.getTitle());
			}
		});
		mViewFlipper.setDisplayedChild(1);
	}

	private class DownloadData extends AsyncTask<Void, Void, Exception> {

		WebRequest WR = new WebRequest();

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				String url = BASE_URL + mDataURLFacilities + "?GymId="
						+ mPrefs.getString(Constants.GYM_ID, "");
				parseJSON(WR.getJSONFromURL(url, false, null, null));
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mErrorMsg = mContext.getResources().getString(R.string.error_network);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				mErrorMsg = mContext.getResources().getString(R.string.error_network);
			} catch (IOException e) {
				e.printStackTrace();
				mErrorMsg = mContext.getResources().getString(R.string.error_data);
			} catch (JSONException e) {
				e.printStackTrace();
				mErrorMsg = mContext.getResources().getString(R.string.error_data);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// The screen may have been closed while the download ran.
			if (getActivity() == null) {
				return;
			}
			if (mErrorMsg == "") {
				initListView();
				mFacilityListView.onRefreshComplete();
			} else {
				// The dialog cannot be dismissed with the back button, so the user must pick retry
				// or cancel. Retry starts a fresh DownloadData, since an AsyncTask instance can
				// run only once.
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(getResources().getString(R.string.error_title));
				alert.setMessage(mErrorMsg)
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(
										R.string.error_positive_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										new DownloadData().execute();
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.error_negative_btn),
								new DialogInterface.OnClickListener() {
									// Cancel only closes the dialog and ends a pull-to-refresh;
									// the loading view stays shown.
									public void onClick(DialogInterface dialog,
											int id) {
										mFacilityListView.onRefreshComplete();
									}
								});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				// Cleared after the dialog is shown, so the next download starts without the old
				// error.
				mErrorMsg = "";
			}
		}

		private ArrayList<FacilityItem> parseJSON(JSONObject response)
				throws JSONException {
			// The response must hold a "Facilities" array, and each entry must have Id, GymId,
			// Title and Description strings. A missing one throws JSONException, which becomes the
			// data error.
			JSONArray jsonArrayFacilities = response.getJSONArray("Facilities");
			mFacilityItems = new ArrayList<FacilityItem>();
			mResources = new ArrayList<String>();
			mTypes = new ArrayList<String>();
			for (int i = 0; i < jsonArrayFacilities.length(); i++) {
				JSONArray jsonObjectMedias = jsonArrayFacilities.optJSONObject(i)
						.optJSONArray("Medias");
				FacilityItem FI = new FacilityItem();
				FI.setId(jsonArrayFacilities.getJSONObject(i).getString("Id"));
				FI.setGymId(jsonArrayFacilities.getJSONObject(i).getString("GymId"));
				FI.setTitle(jsonArrayFacilities.getJSONObject(i).getString("Title"));
				FI.setDescription(jsonArrayFacilities.getJSONObject(i).getString(
						"Description"));
				// Only the first media entry of a facility is read. Facilities with no Medias
				// array, or an empty one, keep the FacilityItem's default media fields.
				if (jsonObjectMedias != null && jsonObjectMedias.length() != 0) {
					// A first entry whose Type is anything other than exactly "youtube" is treated
					// as hosted media, and its Preview and Resource are relative paths joined onto
					// BASE_URL. For example, a Preview of "p.jpg" becomes BASE_URL followed by
					// "p.jpg". A missing Type throws JSONException.
					if (!jsonObjectMedias.optJSONObject(0).getString("Type")
							.equals("youtube")) {
						FI.setYoutube(false);
						FI.setPreview(BASE_URL
								+ jsonObjectMedias.optJSONObject(0).optString(
										"Preview"));
						FI.setResource(BASE_URL
								+ jsonObjectMedias.optJSONObject(0).optString(
										"Resource"));
					} else {
						// YouTube entries keep Preview and Resource as given and also copy
						// ResourceCode, YoutubeLink and VideoLink. Because optString is used, any
						// of these that is absent becomes an empty string.
						FI.setYoutube(true);
						FI.setPreview(jsonObjectMedias.optJSONObject(0)
								.optString("Preview"));
						FI.setResource(jsonObjectMedias.optJSONObject(0)
								.optString("Resource"));
						FI.setResourceCode(jsonObjectMedias.optJSONObject(0)
								.optString("ResourceCode"));
						FI.setYoutubeLink(jsonObjectMedias.getJSONObject(0)
								.optString("YoutubeLink"));
						FI.setVideoLink(jsonObjectMedias.getJSONObject(0)
								.optString("VideoLink"));
					}
				}
				mFacilityItems.add(FI);
			}
			return mFacilityItems;
		}
	}
}
