/*
 * Shows the gym's activities in a pull-to-refresh list sorted by name. onActivityCreated binds
 * views and preferences, loads the header image and starts a GetActivities download. The worker
 * reports back through onTaskCompleted, which builds the list, and each pull-to-refresh calls
 * downloadData again. A tap opens FavoriteActivityDetailActivity with the activity id taken from
 * the row's tag. onStart also reports a screen view to Google Analytics.
 */
package com.alvotra.android.fitapp4youlibrary.fragments.lists;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.FavoriteActivityDetailActivity;
import com.alvotra.android.fitapp4youlibrary.adapters.ActivityListViewAdapter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetActivities;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityListFragment extends SherlockListFragment implements
		OnTaskCompleted<ArrayList<ActivityItem>> {

	private String mDataURLActivities;
	private GetActivities mActivitiesFetcher;
	private Context mContext;
	private PullToRefreshListView mActivityListView;
	private ViewFlipper mViewFlipper;
	private ImageView mViewFlipImage;
	private View mView;
	private GoogleAnalytics mGaInstance;
	/**
	 * These analytics handles are set in onActivityCreated, and onStart sends a view only while
	 * the tracker is non-null.
	 */
	private Tracker mGaTracker;
	private ActionBar mActionBar;
	private SharedPreferences mPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.listfragment_staff, container, false);
		return mView;
	}

	/**
	 * mContext must be set before bindResources, which uses it for mPrefs. bindResources must run
	 * before the image and the download, which read mPrefs, mViewFlipImage and mDataURLActivities.
	 * The background image is cached for 86400000 ms, which is 24 hours, with
	 * introduction_bg_viewpager as the fallback.
	 */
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
		 * download activity data
		 */
		downloadData();

	}

	/**
	 * Builds a fresh GetActivities worker on every call, both for the first load and for each
	 * pull-to-refresh, and registers this fragment to receive its result. The request path is
	 * data_url_activity followed by the stored gym id as the GymId query value.
	 */
	private void downloadData() {
		mActivitiesFetcher = new GetActivities();
		mActivitiesFetcher.registerOnTaskCompleteListnerer(this);
		mActivitiesFetcher.execute(
				getResources().getString(R.string.base_url), mDataURLActivities
						+ "?GymId="
						+ mPrefs.getString(Constants.GYM_ID, ""));
	}

	@Override
	public void onStart() {
		super.onStart();
		// The screen view is named after the stored gym name, so a stored name X gives
		// "X/Gym/Activities". dispatch sends the queued hits right away instead of waiting for the
		// next scheduled send.
		if (mGaTracker != null) {
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "")
					+ "/Gym/Activities");
			GAServiceManager.getInstance().dispatch();
		}
	}

	/**
	 * Looks up the data path, the action bar title, the list, the flipper and its image, and opens
	 * the shared preferences. It reads mView, so it must run after onCreateView.
	 */
	private void bindResources() {
		mDataURLActivities = getResources().getString(R.string.data_url_activity);
		mActionBar = getSherlockActivity().getSupportActionBar();
		mActionBar.setTitle(getSherlockActivity().getResources().getString(
				R.string.menu_activities));
		mActivityListView = (PullToRefreshListView) mView
				.findViewById(R.id.staff_listview);
		mPrefs = mContext.getSharedPreferences(
				Constants.BDMConstant, mContext.MODE_PRIVATE);
		mViewFlipper = (ViewFlipper) mView.findViewById(R.id.viewFlipper);
		mViewFlipImage = (ImageView) mView.findViewById(R.id.viewFlipImage);
	}

	/**
	 * Called on each successful download, so the adapter, the click listener and the refresh
	 * listener are replaced every time rather than added to.
	 */
	private void initListView(final ArrayList<ActivityItem> items) {
		ActivityListViewAdapter adapter = new ActivityListViewAdapter(
				mContext, items);
		mActivityListView.setAdapter(adapter);
		mActivityListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row view must carry a String activity id under the R.id.gym_id tag;
						// it is passed on as the "activityID" extra.
						String activityId = (String) view
								.getTag(R.id.gym_id);
						Intent intent = new Intent(mContext,
								FavoriteActivityDetailActivity.class);
						intent.putExtra("activityID", activityId);
						startActivity(intent);
					}
				});
		mActivityListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				downloadData();
			}
		});

		// Orders by name with String.compareTo, which is case-sensitive: "Yoga" sorts before
		// "aerobics" because upper-case letters come first. Every item needs a non-null name, or
		// the sort throws.
		Collections.sort(items, new Comparator<ActivityItem>() {

			@Override
			public int compare(ActivityItem first, ActivityItem second) {
				return first.getName().compareTo(
						second.getName());
			}
		});

		mViewFlipper.setDisplayedChild(1);
	}

	@Override
	public void onTaskCompleted(ArrayList<ActivityItem> items, Exception e) {
		// On failure nothing runs here, so the list and the pull indicator keep their current
		// state.
		if (e == null) {
			initListView(items);
			mActivityListView.onRefreshComplete();
		}
	}
}
