/*
 * Shows the signed-in user's profile. onCreateView inflates the layout, then bindResources looks
 * up views, string resources and the shared preferences, and bindListeners wires the buttons to
 * other screens. Each onResume checks the stored secure token: without one the not-logged-in
 * layout shows, otherwise a DownloadData task fetches the user record by the stored user id. The
 * task parses the record into UserItems on a background thread, then on the UI thread either fills
 * in the name, photo and membership number or offers a retry dialog. The two threads share the
 * error text through mErrorMsg, where an empty string means success.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.UserItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends SherlockFragment implements ActionBar.OnNavigationListener {

	/**
	 * Set from a string resource in bindResources; prefixes both the user data path and
	 * server-relative photo paths.
	 */
	private static String BASE_URL;

	private Button mBerichtGeving;
	private Button mFavoritesBtn;
	private Button mLoyaltiesBtn;
	private Button mEditProfileBtn;
	private RelativeLayout mContentLayout;
	private RelativeLayout mNotLoggedInLayout;
	private TextView mUsername;
	private TextView mUserRegistrationNumber;
	private ImageView mUserIcon;
	/**
	 * Rebuilt by each parse; initData shows only the entry at index 0.
	 */
	private ArrayList<UserItem> mUserItems;

	/**
	 * Empty means the last download succeeded; doInBackground sets it on failure and onPostExecute
	 * empties it again once the dialog is shown.
	 */
	private String mErrorMsg;

	private String mDataURLUsers;
	private Button mPoweredByButton;

	private SharedPreferences mPrefs;

	private TextView mPoweredByText;

	private Context mContext;

	private View mView;

	@Override
	public void onResume() {
		super.onResume();
		getSherlockActivity().invalidateOptionsMenu();
		// Without a stored token, the not-logged-in layout is shown and no download starts; with
		// one, the content layout is shown again and filled by the download.
		if (mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")) {
			mNotLoggedInLayout.setVisibility(View.VISIBLE);
			mContentLayout.setVisibility(View.GONE);
		}
		if (!mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")) {
			mNotLoggedInLayout.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.VISIBLE);
			new DownloadData().execute();
		}
	}
	
	private class DownloadData extends AsyncTask<Void, Void, Exception> {
		/**
		 * Each task gets its own WebRequest, so a retry never shares one with an earlier task.
		 */
		WebRequest WR = new WebRequest();

		@Override
		protected Exception doInBackground(Void... voids) {
			try {
				// The request path is the user data path, a slash and the stored user id, so an id
				// of 42 ends the URL in "/42" and a missing id ends it in "/".
				JSONObject json = WR
						.getJSONFromURL(
								BASE_URL + mDataURLUsers + "/"+ mPrefs.getString(Constants.USER_ID, ""), false, null, null);
				parseJSON(json);

			} catch (ClientProtocolException cpe) {
				// Both ClientProtocolException and UnknownHostException are IOExceptions, so they
				// must be caught before IOException to get the network message instead of the
				// generic data one.
				mErrorMsg = mContext.getResources().getString(R.string.error_network);
			} catch (UnknownHostException uhe) {
				mErrorMsg = mContext.getResources().getString(R.string.error_network);
			} catch (IOException e) {
				mErrorMsg = mContext.getResources().getString(R.string.error_data);
			} catch (JSONException e) {
				// A JSONException, such as a missing "Users" key, shows the parser's own message.
				mErrorMsg = e.getLocalizedMessage();
			}
			// The result is always null; onPostExecute decides from mErrorMsg alone.
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// A user who left the screen meanwhile gets neither the data nor the dialog.
			if (getActivity() == null) {
				return;
			}

			// On success parseJSON has already filled mUserItems, which initData reads.
			if (mErrorMsg == "") {
				initData();

			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(getSherlockActivity());
		        alert.setMessage(mErrorMsg)
		        .setCancelable(false)
		        .setPositiveButton(getResources().getString(R.string.error_positive_btn), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   // Retrying starts a fresh task because an AsyncTask instance can be
		            	   // executed only once.
		            	   new DownloadData().execute();
		               }
		           })
		        .setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   dialog.dismiss();
		               }
		           });
		            AlertDialog alertDialog = alert.create();
		            alertDialog.show();
		            // Reset after showing, so the next task starts from the success state; the
		            // dialog already holds its own copy of the text.
		            mErrorMsg = "";
			}
		}

		private ArrayList<UserItem> parseJSON(JSONObject json) throws JSONException {
			// Each user entry must have Firstname, Lastname and a Detail object or a JSONException
			// ends the parse, while optString turns an absent MembershipId or photo field into "".
			JSONArray jsonArrayUsers = json.getJSONArray("Users");

			mUserItems = new ArrayList<UserItem>();
			for (int i = 0; i < jsonArrayUsers.length(); i++) {
				UserItem UI = new UserItem();
				

				UI.setUserName(jsonArrayUsers.getJSONObject(i).getString("Firstname") + " " + jsonArrayUsers.getJSONObject(i).getString("Lastname"));
				// The photo source follows the stored login type: a Facebook picture by
				// FacebookId, a Twitter image by Twittername, or else the server's PhotoBig, then
				// PhotoSmall, prefixed with BASE_URL. For example, with PhotoBig "" and PhotoSmall
				// "/img/a.jpg" the photo is BASE_URL + "/img/a.jpg"; with both empty, no photo is
				// set.
				if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
					UI.setPhoto("http://graph.facebook.com/" + jsonArrayUsers.getJSONObject(i).getJSONObject("Detail").optString("FacebookId") + "/picture?width=200&height=200");
				}
				else if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")) {
					UI.setPhoto("https://api.twitter.com/1/users/profile_image/" + jsonArrayUsers.getJSONObject(i).getJSONObject("Detail").optString("Twittername") + "?size=original");
				} 
				else {
					if (!jsonArrayUsers.getJSONObject(i).getJSONObject("Detail").optString("PhotoBig").equals("")) {
						UI.setPhoto(BASE_URL  + jsonArrayUsers.getJSONObject(i).getJSONObject("Detail").optString("PhotoBig"));
					} else if (!jsonArrayUsers.getJSONObject(i).getJSONObject("Detail").optString("PhotoSmall").equals("")
							&& jsonArrayUsers.getJSONObject(i).getJSONObject("Detail").optString("PhotoBig").equals("")) {
						UI.setPhoto(BASE_URL + jsonArrayUsers.getJSONObject(i).getJSONObject("Detail").optString("PhotoSmall"));
					}

				}
				UI.setMembershipId((jsonArrayUsers.getJSONObject(i).optString("MembershipId")));
				mUserItems.add(UI);
			}
			return mUserItems;
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Navigation list selections are not handled here, and returning false reports that.
		return false;
	}

	private void bindResources() {
		mPoweredByButton = (Button) mView.findViewById(R.id.fragment_profile_power_button);

		// DownloadData builds its URLs from these two values, so this method has to run before the
		// first onResume starts a download.
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLUsers = getResources().getString(R.string.data_url_user);

		mContentLayout = (RelativeLayout) mView.findViewById(R.id.profilecontentlayout);
		mNotLoggedInLayout = (RelativeLayout) mView.findViewById(R.id.notloggedinlayout);
		// Holds the token, user id and login type that onResume and parseJSON read.
		mPrefs = getSherlockActivity().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		// DownloadData reads its error texts through the activity, which it may outlive.
		mContext = getSherlockActivity();
		mErrorMsg = "";
		mUsername = (TextView) mView.findViewById(R.id.profile_username);
		mUserRegistrationNumber = (TextView) mView.findViewById(R.id.profile_registrationnumber);
		mUserIcon = (ImageView) mView.findViewById(R.id.profile_usericon);
		mBerichtGeving = (Button) mView.findViewById(R.id.profile_button_berichtgeving);
		// One GymColor instance colours the four profile buttons below.
		GymColor color = new GymColor(mBerichtGeving.getContext());
		color.setButtonColor(mBerichtGeving);

		

		mFavoritesBtn = (Button) mView.findViewById(R.id.profile_favoritesbutton);
		color.setButtonColor(mFavoritesBtn);
		
		
		mLoyaltiesBtn = (Button) mView.findViewById(R.id.profile_btn_loyalty);
		color.setButtonColor(mLoyaltiesBtn);
		
		
		mEditProfileBtn = (Button) mView.findViewById(R.id.profile_btn_edit);
		color.setButtonColor(mEditProfileBtn);

	}

	private void bindListeners() {
		// Each profile button opens its screen through an explicit Intent.
		mFavoritesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(getSherlockActivity(),FavoritesFragment.class));

			}
		});
		mLoyaltiesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(getSherlockActivity(), LoyaltyFragment.class));

			}
		});
		mEditProfileBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(getSherlockActivity(), EditProfileFragment.class));

			}
		});
		mPoweredByButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the page in whichever app handles http links.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example")));
				
			}
		});
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Lets this fragment contribute items to the action bar menu.
		setHasOptionsMenu(true);
		mView = inflater.inflate(R.layout.fragment_profile, container, false);
		// A clickable, focusable root consumes taps on empty areas instead of letting them reach
		// views underneath.
		mView.setClickable(true);
		mView.setFilterTouchesWhenObscured(false);
		mView.setFocusable(true);
		mView.setFocusableInTouchMode(true);

		// bindListeners attaches to buttons that bindResources looks up, so the order matters.
		bindResources();
		bindListeners();

		return mView;
	}
	
	private void initData() {

			// The photo is cached for 86400000 ms, which is 24 hours, and the placeholder shows
			// until it loads or when there is no photo URL.
			UrlImageViewHelper.setUrlDrawable(mUserIcon, mUserItems.get(0).getPhoto(), R.drawable.placeholder_2,
					86400000L);
			mUsername.setText(mUserItems.get(0).getUserName());
			
			// optString yields "" for an absent membership number, and that case gets a fixed
			// text.
			if (mUserItems.get(0).getMembershipId().equals("") || mUserItems.get(0).getMembershipId() == null) {
				mUserRegistrationNumber.setText("Geen lidnummer ingevuld.");
			} else {
				mUserRegistrationNumber.setText(mUserItems.get(0).getMembershipId());
			}

	}
}
