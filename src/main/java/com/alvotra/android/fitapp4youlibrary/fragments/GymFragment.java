/*
 * Home screen for the selected gym, with four buttons that start other screens, a cached
 * background image and, outside premium builds, an info menu item that opens the introduction
 * screen. When the stored login type is "facebook", it also keeps a Facebook Session alive. In
 * that case onCreateView creates the session if none is active and calls facebookCheck. onStart
 * registers the status callback, onActivityResult passes login results to the session, and
 * onSaveInstanceState stores the session. The callback runs updateView, which repeats
 * facebookCheck while the session is not opened.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.IntroductionActivity;
import com.alvotra.android.fitapp4youlibrary.fragments.lists.ActivityListFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.lists.FacilityListFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.lists.StaffListFragment;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class GymFragment extends SherlockFragment implements ActionBar.OnNavigationListener {

	private SharedPreferences mPrefs;
	private Context mContext;
	private View mView;
	private Button mStaffButton;
	private Button mAboutButton;
	private Button mFacilityButton;
	private Button mActivitiesButton;
	private ImageView mGymBackground;
	private static String BASE_URL;

	/**
	 * This callback is registered on the active session only in onStart, and only for facebook
	 * logins.
	 */
	private Session.StatusCallback mStatusCallback = new SessionStatusCallback();

	@Override
	public void onStart() {
		super.onStart();
		mPrefs = getSherlockActivity().getSharedPreferences(Constants.BDMConstant,
				getSherlockActivity().MODE_PRIVATE);
		// A missing login type reads as "", so no session code runs for other or unset logins.
		if ((mPrefs.getString(Constants.LOGIN_TYPE, "")).equals("facebook")) {
			Session.getActiveSession().addCallback(mStatusCallback);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPrefs = getSherlockActivity().getSharedPreferences(Constants.BDMConstant,
				getSherlockActivity().MODE_PRIVATE);
		if ((mPrefs.getString(Constants.LOGIN_TYPE, "")).equals("facebook")) {
			// Lets the session finish opening once the login screen started by facebookCheck
			// returns its result.
			Session.getActiveSession().onActivityResult(getSherlockActivity(), requestCode,
					resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPrefs = getSherlockActivity().getSharedPreferences(Constants.BDMConstant,
				getSherlockActivity().MODE_PRIVATE);
		if ((mPrefs.getString(Constants.LOGIN_TYPE, "")).equals("facebook")) {
			Session session = Session.getActiveSession();
			// Stores the session in the state bundle when the login type is facebook.
			Session.saveSession(session, outState);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only non-premium builds show the info item
		if (!this.getResources().getBoolean(R.bool.premium)) {
			menu.add(Menu.NONE, 0, Menu.NONE, "Over ")
					.setIcon(R.drawable.icon_info)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Invalidating makes the menu rebuild through onCreateOptionsMenu each time the fragment
		// resumes.
		getSherlockActivity().invalidateOptionsMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

		mView = inflater.inflate(R.layout.fragment_home, container, false);
		mContext = getSherlockActivity();

		// bindListeners and the image load read mPrefs and the buttons, which bindResources
		// assigns first.
		bindResources();
		bindListeners();

		// 1000 * 60 * 60 * 24 ms is one day of caching for the background image.
		UrlImageViewHelper
				.setUrlDrawable(mGymBackground,
						mPrefs.getString(Constants.GYM_BACKGROUND, ""),
						R.drawable.introduction_bg_viewpager, 1000 * 60 * 60 * 24);

		if ((mPrefs.getString(Constants.LOGIN_TYPE, "")).equals("facebook")) {
			Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
			Session session = Session.getActiveSession();
			// A new session tied to the activity is created and made active only when none is
			// active.
			if (session == null) {
				if (session == null) {
					session = new Session(getSherlockActivity());
				}
				Session.setActiveSession(session);
			}

			facebookCheck();
		}

		return mView;
	}

	private void facebookCheck() {
		Session session = Session.getActiveSession();
		// A session that is neither opened nor closed is opened for reading, with its audience
		// limited to the user and native sign-in falling back to the web dialog. Otherwise
		// openActiveSession is called with the login UI allowed and mStatusCallback attached.
		if (!session.isOpened() && !session.isClosed()) {
			Session.OpenRequest openRequest = null;
			openRequest = new Session.OpenRequest(this);

			if (openRequest != null) {
				openRequest.setDefaultAudience(SessionDefaultAudience.ONLY_ME);
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				session.openForRead(openRequest);
			}

		} else {
			Session.openActiveSession(getSherlockActivity(), true, mStatusCallback);
		}
	}

	private void updateView() {
		Session session = Session.getActiveSession();

		// An opened session needs nothing, so status changes only act while it is still not open.
		if (!session.isOpened()) {
			facebookCheck();
		}
	}

	private void bindResources() {

		mStaffButton = (Button) mView.findViewById(R.id.homefragment_btn_staff);
		mFacilityButton = (Button) mView.findViewById(R.id.homefragment_btn_facilities);
		mAboutButton = (Button) mView.findViewById(R.id.homefragment_btn_about);
		mActivitiesButton = (Button) mView.findViewById(R.id.homefragment_btn_feedback);
		mPrefs = getSherlockActivity()
				.getSharedPreferences(Constants.BDMConstant, getSherlockActivity().MODE_PRIVATE);
		mGymBackground = (ImageView) mView.findViewById(R.id.home_bgimage);
		BASE_URL = getResources().getString(R.string.base_url);
	}

	private void bindListeners() {
		// The about button shows the stored gym name, or is blank if none is stored.
		mAboutButton.setText(mPrefs.getString(Constants.GYM_NAME, ""));
		mAboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), AboutGymFragment.class);
				startActivity(intent);
			}
		});

		mStaffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), StaffListFragment.class);
				startActivity(intent);
			}
		});

		mFacilityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), FacilityListFragment.class);
				startActivity(intent);
			}
		});

		mActivitiesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), ActivityListFragment.class);
				startActivity(intent);
			}
		});

		GymColor touchColor = new GymColor(mContext);
		touchColor.setButtonColor(mAboutButton);
		touchColor.setButtonColor(mStaffButton);
		touchColor.setButtonColor(mFacilityButton);
		touchColor.setButtonColor(mActivitiesButton);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// mContext is refreshed from the current activity before it is used for the intent.
		mContext = getActivity();

		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(mContext, IntroductionActivity.class));
			result = true;
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Navigation selections are not handled here.
		return false;
	}

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Every state change goes to updateView, whatever the state or exception is.
			updateView();
		}
	}
}
