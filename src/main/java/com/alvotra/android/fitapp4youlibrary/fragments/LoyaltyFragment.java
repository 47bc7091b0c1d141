/*
 * Shows a gym member's loyalty counters: check-ins, sent and accepted invitations, and shares and
 * likes. When the activity exists, onActivityCreated binds views and preferences, sets a bottom
 * margin on the counter block, loads a cached background image and starts DownloadData. The task
 * fetches JSON with the stored security token on a background thread, then either fills
 * mLoyaltyItems or sets mErrorMsg. onPostExecute then either paints the counters through initData
 * or shows a retry dialog. bindResources must run before the task, because the task reads
 * BASE_URL, mPrefs and the bound views.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.LoyaltyItems;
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
import org.json.JSONObject;

public class LoyaltyFragment extends SherlockFragment {
	private View				mView;
	/**
	 * Static, so it is shared by every instance of the fragment; bindResources overwrites it from
	 * the string resource each time it runs.
	 */
	private static String 		BASE_URL;
	private String 				mDataURLLoyalty;
	private Context 			mContext;
	private SharedPreferences 	mPrefs;
	/**
	 * An empty string means the last download succeeded; doInBackground sets a network message on
	 * any caught failure, and onPostExecute clears it after showing the dialog.
	 */
	private String				mErrorMsg;
	private TextView 			mSentInvitations;
	private TextView 			mCheckins;
	private TextView 			mAcceptedInvitations;
	private TextView 			mShareAndLikes;
	private TextView 			mCheckinsText;
	private TextView 			mSentInvitationsText;
	private TextView 			mAcceptedInvitationsText;
	private TextView 			mShareAndLikesText;
	private RelativeLayout		mLoyaltyLayout;
	private ImageView			mBackground;
	/**
	 * Holds at most one element, built by parseJSON; initData reads only index 0.
	 */
	private ArrayList<LoyaltyItems> mLoyaltyItems;
	/**
	 * Opaque ARGB colour for the counter numbers, derived in bindResources from the stored gym
	 * colour.
	 */
	private int 				mTextColor;
	private GoogleAnalytics		mGaInstance;
	private Tracker				mGaTracker;

	/**
	 * Only inflates the layout and keeps it in mView; view lookups happen later in bindResources,
	 * once the activity exists.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_loyalty, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().getSupportActionBar().setTitle(
				getSherlockActivity().getResources().getString(R.string.menu_usage));
		mContext = getSherlockActivity();
		
	  	//Google Analytics instance.
    	mGaInstance = GoogleAnalytics.getInstance( getSherlockActivity() );
	   	//Default Tracker
    	mGaTracker = mGaInstance.getDefaultTracker();
    	
		// Must come first: the margin code below uses mLoyaltyLayout and the image load reads
		// mPrefs, both set by bindResources.
		bindResources();
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(mLoyaltyLayout.getLayoutParams());
		// The bottom margin is a quarter of the display height, e.g. 200 px on an 800 px tall
		// screen, so the bottom-aligned counters sit above the lowest quarter.
		margin.setMargins(0, 0, 0, getSherlockActivity().getWindowManager().getDefaultDisplay().getHeight() / 4 );
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLoyaltyLayout.setLayoutParams(layoutParams);
		
		// An empty URL is passed when no background is stored; 86400000 ms is 24 × 60 × 60 × 1000,
		// so the image is cached for one day.
		UrlImageViewHelper.setUrlDrawable(mBackground, mPrefs.getString(Constants.GYM_LOYALTY_BACKGROUND, ""), null, 86400000L);
		// The fetch runs off the UI thread; its outcome comes back through onPostExecute.
		new DownloadData().execute(new Void[0]);
	}

	@Override
	public void onStart() {
	 	super.onStart();
    	
    	// The view name is the stored gym name plus a fixed path, e.g. "Gym/Profile/Loyalties";
    	// dispatch sends queued hits now instead of waiting for the periodic dispatch.
    	if (this.mGaTracker != null) {
    		this.mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/Profile/Loyalties");
	    	GAServiceManager.getInstance().dispatch();
    	}
	}

	private void bindResources() {
		//Load data-url from the String.xml
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLLoyalty = getResources().getString(R.string.data_url_loyalty);
		mPrefs = getSherlockActivity().getSharedPreferences(
				Constants.BDMConstant, Context.MODE_PRIVATE);
		mErrorMsg = "";
		
		mSentInvitations = (TextView)mView.findViewById(R.id.loyalty_sendedinvitations);
		mCheckins = (TextView)mView.findViewById(R.id.loyalty_checkins);
		mAcceptedInvitations = (TextView)mView.findViewById(R.id.loyalty_acceptedinvitations);
		mShareAndLikes = (TextView)mView.findViewById(R.id.loyalty_shareslikes);
		mCheckinsText = (TextView)mView.findViewById(R.id.loyalty_checkins_textview);
		mSentInvitationsText = (TextView)mView.findViewById(R.id.loyalty_sendedinvitations_textview);
		mAcceptedInvitationsText = (TextView)mView.findViewById(R.id.loyalty_acceptedinvitations_textview);
		mShareAndLikesText = (TextView)mView.findViewById(R.id.loyalty_sharesandlikes_textview);
		// Falls back to 0082c7 when no colour is stored. The hex is parsed as RGB and 16777216
		// (0x1000000) is subtracted, which in 32-bit int arithmetic sets the alpha byte to FF:
		// 0x0082c7 = 33479 becomes -16743737, i.e. 0xFF0082C7, fully opaque. A stored value that
		// is not hex throws NumberFormatException.
		mTextColor = Integer.parseInt( mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, "") ,16) - 16777216;
		mBackground = (ImageView)mView.findViewById(R.id.loyalty_background);
		mLoyaltyLayout = (RelativeLayout)mView.findViewById(R.id.loyalty_layout);
	}
	
	/**
	 * Consumes the home item without acting on it; any other item returns false, so it stays
	 * unhandled here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Runs only after a successful download, on the UI thread, and assumes parseJSON has placed
	 * one item in mLoyaltyItems; the label TextViews are left unchanged.
	 */
	private void initData() {
		mCheckins.setTextColor(mTextColor);
		mSentInvitations.setTextColor(mTextColor);
		mAcceptedInvitations.setTextColor(mTextColor);
		mShareAndLikes.setTextColor(mTextColor);
		
		mCheckins.setText(String.valueOf(mLoyaltyItems.get(0).getmCheckinsCount()));
		mSentInvitations.setText(String.valueOf(mLoyaltyItems.get(0).getmSentInvitationsCount()));
		mAcceptedInvitations.setText(String.valueOf(mLoyaltyItems.get(0).getmAcceptedInvitationsCount()));
		mShareAndLikes.setText(String.valueOf(mLoyaltyItems.get(0).getmShareAndLikesCount()));
	}


	/**
	 * doInBackground returns null in every case, so failures reach onPostExecute only through
	 * mErrorMsg.
	 */
	private class DownloadData extends AsyncTask<Void, Void, Exception> {

		private WebRequest WR;

		public DownloadData() {
			WR = new WebRequest();
		}

		@Override
		protected Exception doInBackground(Void... params) {

			try {
				// The URL is the base URL plus the loyalty path plus the stored token as a query
				// parameter; an empty token is sent when none is stored.
				parseJSON(WR
						.getJSONFromURL(BASE_URL + mDataURLLoyalty
								+ "?SecurityToken=" + mPrefs.getString(Constants.SECURE_TOKEN, ""), false, null, null));
			} catch (ClientProtocolException e) {
				// Every caught failure, including a malformed or incomplete JSON reply, yields the
				// same network error message.
				mErrorMsg  = mContext.getResources().getString(R.string.error_network );
			} catch (UnknownHostException e) {
				mErrorMsg  = mContext.getResources().getString(R.string.error_network );
			} catch (IOException e) {
				mErrorMsg  = mContext.getResources().getString(R.string.error_network );
			} catch (JSONException e) {
				mErrorMsg  = mContext.getResources().getString(R.string.error_network );
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// A user who left the screen meanwhile gets neither the counters nor the dialog.
			if (getActivity() == null) {
				return;
			}
			// An empty message means parseJSON finished and mLoyaltyItems is filled.
			if (mErrorMsg == "") {
				initData();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder( mContext );
				alert.setMessage(mErrorMsg).setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.error_positive_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										// Retry builds a fresh task, since an AsyncTask instance
										// can be executed only once.
										new DownloadData()
												.execute(new Void[0]);
									}
								})
						.setNegativeButton(getResources().getString(R.string.error_negative_btn),
								new DialogInterface.OnClickListener() {
									// Cancel only closes the dialog; no further download is
									// started.
									public void onClick(
											DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				// Reset so the next task, such as a retry, starts from the success state.
				mErrorMsg = "";
			}
		}

		
		/**
		 * Expects an object "Loyalties" with four integer fields; a missing or non-integer field
		 * throws JSONException, which doInBackground catches. It replaces mLoyaltyItems with a new
		 * one-element list and returns that same list, which the caller ignores.
		 */
		private ArrayList<LoyaltyItems> parseJSON(JSONObject response) throws JSONException {
			JSONObject jsonObjectLoyalties = response.getJSONObject("Loyalties");
			mLoyaltyItems = new ArrayList<LoyaltyItems>();
			LoyaltyItems LI = new LoyaltyItems();
			LI.setmAcceptedInvitationsCount( jsonObjectLoyalties.getInt("AcceptedInvitationsCount") );
			LI.setmCheckinsCount(	 		 jsonObjectLoyalties.getInt("CheckinsCount"));
			LI.setmSentInvitationsCount(	 jsonObjectLoyalties.getInt("SentInvitationsCount"));
			LI.setmShareAndLikesCount(	 	 jsonObjectLoyalties.getInt("ShareAndLikesCount"));
			mLoyaltyItems.add(LI);
			
			return mLoyaltyItems;
		}//end.parseJSON()
	}//end.DownloadData()

}//end.LoyaltyFragment
