/*
 * Lists a gym's staff members, sorted by first name, and opens a detail screen for the tapped one.
 * onActivityCreated reuses a list saved in a Bundle, or starts the DownloadData task. That task
 * fetches JSON on a background thread and fills mInstructorItems in parseJSON. It signals failure
 * only through mErrorMsg, which onPostExecute checks to either build the list or show a retry
 * dialog. The list is written to the Bundle both in onSaveInstanceState and in the savedState
 * field in onPause. A screen view is sent to Google Analytics in onStart.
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
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.StaffDetailActivity;
import com.alvotra.android.fitapp4youlibrary.adapters.StaffListViewAdapter;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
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

public class StaffListFragment extends SherlockListFragment {

	// Error message
	private String mErrorMsg;

	// Important URL
	private static String BASE_URL;
	/**
	 * Relative path of the staff endpoint. DownloadData appends it to BASE_URL, which
	 * bindResources sets on every call.
	 */
	private String mDataURLStaff;

	private static String TAG = "StaffActivity";

	// Staff items
	private ArrayList<InstructorItem> mInstructorItems;

	private View mView;

	// Holds activity context
	private Context mContext;

	// List view with staff items
	private PullToRefreshListView mStaffListView;

	// Shared preferences
	private SharedPreferences mPrefs;

	// GOOGLE ANALYTICS
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	// VIEWFLIPPER
	private ViewFlipper mViewFlipper;
	private ImageView mViewFlipImage;

	// Bundle 
	private Bundle savedState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.listfragment_staff, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bind context
		mContext = this.getSherlockActivity();

		// Initiate google analytics
		mGaInstance = GoogleAnalytics.getInstance(this.getSherlockActivity());
		// The tracker is used in onStart to send a screen view.
		mGaTracker = mGaInstance.getDefaultTracker();

		// Bind all resources
		bindResources();

		// Set background
		UrlImageViewHelper.setUrlDrawable(mViewFlipImage, mPrefs.getString(Constants.GYM_BACKGROUND, ""), R.drawable.introduction_bg_viewpager, 86400000);

		// Populate savedinstancestate with bundle
		if(savedInstanceState == null && savedState != null){
			// When the system passes no Bundle but onPause already filled savedState on this
			// instance, that copy is used, so a fragment coming back skips the download.
			savedInstanceState = savedState;
		}
		
		// A stored null list, such as one saved before any download finished, falls through to a
		// new download.
		if(savedInstanceState != null && savedInstanceState.getSerializable("mStaffItems") != null){
			mInstructorItems =  (ArrayList<InstructorItem>) savedInstanceState.getSerializable("mStaffItems");

			// INITIATE LISTVIEW
			initListView();
		}else{
			// DOWNLOAD JSON
			new DownloadData().execute();
		}


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current list, or null if none has loaded, under the key onActivityCreated
		// reads.
		outState.putSerializable("mStaffItems", mInstructorItems);
	}

	@Override
	public void onPause() {
		super.onPause();
		savedState = new Bundle();
		savedState.putSerializable("mStaffItems", mInstructorItems);
	}

	/**
	 * Needs mContext already set, because the preferences are opened through it, and
	 * onActivityCreated assigns it first. The empty mErrorMsg set here is what DownloadData reads
	 * as success.
	 */
	private void bindResources() {

		// Set error message
		mErrorMsg = "";

		// Important URL
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLStaff = getResources().getString(R.string.data_url_staff);

		// List view with staff items
		mStaffListView = (PullToRefreshListView) mView.findViewById(R.id.staff_listview);

		// Shared preferences
		mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

		// VIEWFLIPPER
		mViewFlipper = (ViewFlipper) mView.findViewById(R.id.viewFlipper);
		mViewFlipImage = (ImageView) mView.findViewById(R.id.viewFlipImage);
		
		// Set actionbar title
		getSherlockActivity().getSupportActionBar().setTitle(getSherlockActivity().getResources().getString(R.string.menu_employees));
	}

	// GOOGLE ANALYTICS
	@Override
	public void onStart() {
		super.onStart();
		// Reporting is skipped whenever mGaTracker is null. The path is the stored gym name plus
		// "/staff", or just "/staff" when no name is stored.
		if (mGaTracker != null) {
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/staff");
			GAServiceManager.getInstance().dispatch();
		}
	}

	// MENU BUTTON ACTIONS
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home is consumed without any action. Every other item returns false, so other
			// handlers can still deal with it.
			return true;
		}
		return false;
	}

	// GET THE JSON STAFF DATA
	private class DownloadData extends AsyncTask<Void, Void, Exception> {

		WebRequest WR = new WebRequest();

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// The URL is BASE_URL, the staff path and "?GymId=" plus the stored id. parseJSON
				// stores its list in mInstructorItems, which is how the result reaches
				// onPostExecute.
				parseJSON(WR.getJSONFromURL(BASE_URL + mDataURLStaff + "?GymId=" + mPrefs.getString(Constants.GYM_ID, ""), false, null, null));
			}  catch (ClientProtocolException e) {
				// UnknownHostException and ClientProtocolException are both IOExceptions, so they
				// must be caught before the IOException clause below. These two get the network
				// message, other IO failures the data message, and JSON errors their own text.
				mErrorMsg = mContext.getResources().getString(R.string.error_network);
			} catch (UnknownHostException e) {
				mErrorMsg = mContext.getResources().getString(R.string.error_network);
			} catch (IOException e) {
				mErrorMsg = mContext.getResources().getString(R.string.error_data);
			} catch (JSONException e) {
				mErrorMsg = e.getLocalizedMessage();
			}
			// Always null. The outcome is carried only by mErrorMsg.
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// The screen may have been closed while the download ran.
			if (getActivity() == null) {
				return;
			}
			// An empty message means the download and parsing went through.
			if(mErrorMsg == ""){
				// INITIATE LISTVIEW
				initListView();
				mStaffListView.onRefreshComplete();
			}else{
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(getResources().getString(R.string.error_title));
				alert.setMessage(mErrorMsg).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.error_positive_btn), new DialogInterface.OnClickListener() {
					// A retry starts a new task. The list area stays as it was until that task
					// succeeds.
					public void onClick(DialogInterface dialog, int id) {
						// RETRY CONNECTION
						new DownloadData().execute();
					}
				})
				.setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Declining only stops the pull-to-refresh spinner. The flipper is not
						// switched.
						mStaffListView.onRefreshComplete();
					}
				});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				// Cleared right away, so the retry started from the dialog is not judged failed by
				// an old message.
				mErrorMsg = "";
			}
		}

		private ArrayList<InstructorItem> parseJSON(JSONObject json) throws JSONException {
			// A missing "Instructors" array throws JSONException, which ends in the error dialog
			// with that exception's message.
			JSONArray jsonArrayInstructors = json.getJSONArray("Instructors");
			mInstructorItems = new ArrayList<InstructorItem>();
			for (int index = 0; index < jsonArrayInstructors.length(); index++) {
				// Either of these may be null. An instructor without "Detail" keeps no address
				// fields, and one without "Medias" keeps no media.
				JSONObject jsonObjectDetails = jsonArrayInstructors.getJSONObject(index).optJSONObject("Detail");
				JSONArray jsonObjectMedias = jsonArrayInstructors.getJSONObject(index).optJSONArray("Medias");



				InstructorItem SI = new InstructorItem();
				SI.setFirstname(jsonArrayInstructors.getJSONObject(index).optString("Firstname"));
				SI.setLastname(jsonArrayInstructors.getJSONObject(index).optString("Lastname"));
				SI.setId(jsonArrayInstructors.getJSONObject(index).optString("Id"));
				if (jsonObjectDetails != null){
					SI.setAddress(jsonObjectDetails.optString("Address"));
					SI.setPostalCode(jsonObjectDetails.optString("Postalcode"));
					SI.setState(jsonObjectDetails.optString("State"));
					SI.setEmail(jsonObjectDetails.optString("Email"));
					SI.setPhone(jsonObjectDetails.optString("Phone"));
					SI.setCity(jsonObjectDetails.optString("City"));
				}
				if(jsonObjectMedias != null && jsonObjectMedias.length() != 0){
					// Only the first media entry is used. Non-YouTube paths are relative, so
					// "img/a.jpg" becomes BASE_URL + "img/a.jpg". YouTube entries keep their
					// values as given and also take the code and links.
					if (!jsonObjectMedias.optJSONObject(0).optString("Type").equals("youtube") ){
						SI.setYoutube(false);
						SI.setPreview(BASE_URL + jsonObjectMedias.optJSONObject(0).optString("Preview") );
						SI.setResource(BASE_URL + jsonObjectMedias.optJSONObject(0).optString("Resource") );
					} else{
						SI.setYoutube(true);
						SI.setPreview(jsonObjectMedias.optJSONObject(0).optString("Preview") );
						SI.setResource(jsonObjectMedias.optJSONObject(0).optString("Resource") );
						SI.setResourceCode(jsonObjectMedias.optJSONObject(0).optString("ResourceCode") );
						SI.setYoutubeLink(jsonObjectMedias.getJSONObject(0).optString("YoutubeLink") );
						SI.setVideoLink(jsonObjectMedias.getJSONObject(0).optString("VideoLink") );
					}
				}
				mInstructorItems.add(SI);

			}
			return mInstructorItems;
		}
	}	

	private void initListView() {

		// With no instructors, no adapter or listeners are attached, but the flipper below still
		// leaves the loading view.
		if (mInstructorItems.size() > 0){

			StaffListViewAdapter adapter = new StaffListViewAdapter(mContext, mInstructorItems,Integer.parseInt("f39b26", 16) - 16777216 );
			mStaffListView.setAdapter(adapter);
			mStaffListView.invalidate();

			mStaffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The staff id comes from the row view's tag under R.id.gym_id and is passed
					// as "staffID".
					String staffId = (String) view.getTag(R.id.gym_id);
					Intent intent = new Intent(mContext, StaffDetailActivity.class);
					intent.putExtra("staffID", staffId);
					startActivity(intent);

				}

			});

			// Pull-to-refresh downloads again, and the DownloadData success path ends the spinner
			// after rebuilding the list.
			mStaffListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					new DownloadData().execute();
				}
			});

			// SORT ARRAYLIST ON FIRSTNAME
			Collections.sort(mInstructorItems, new Comparator<InstructorItem>() {
				public int compare(InstructorItem first,
						InstructorItem second) {

					// Uses plain String.compareTo, so the order is case-sensitive: "Bob" comes
					// before "anna", because 'B' (66) sorts below 'a' (97).
					return first.getFirstname().compareTo(
							second.getFirstname());
				}
			});
		}

		// Display listview
		mViewFlipper.setDisplayedChild(1);
	}



}
