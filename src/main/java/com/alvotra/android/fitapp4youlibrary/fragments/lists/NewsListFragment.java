/*
 * Shows a gym's news items in a pull-to-refresh list, newest first, and opens a detail screen for
 * the tapped item. onActivityCreated binds the views, the preferences and a NewsDownloader with
 * this fragment as its listener, then starts a download for the stored gym id. The downloader
 * reports back through onComplete: a list goes to initListView, which sorts, binds the adapter and
 * switches the ViewFlipper from its loading child to the list. A null result only ends the refresh
 * spinner and shows a toast. A pull-to-refresh runs the same download with a new downloader.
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
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockListFragment;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.NewsDetailActivity;
import com.alvotra.android.fitapp4youlibrary.adapters.NewsListAdapter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnCallCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.NewsDownloader;
import com.alvotra.android.fitapp4youlibrary.items.NewsItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class NewsListFragment extends SherlockListFragment implements
		OnCallCompleted<NewsItem>, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	
	private static final String TAG = NewsListFragment.class.getSimpleName();
	
// OBJECTS-----------------------------------------------------------------------------------------------------------------------
	private NewsDownloader mNewsDownloader;
	/**
	 * Supplies the background image address and the gym id that goes into the news URL.
	 */
	private SharedPreferences mPrefs;
	
// VIEW--------------------------------------------------------------------------------------------------------------------------
	private PullToRefreshListView mNewsList;
	private View mView;
	
	// LOADING VIEW
	private ViewFlipper mViewFlipper;
	private ImageView mViewFlipImage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The staff list layout is reused here. bindResources looks up the list, the flipper and
		// the image in mView, so it only works after this inflation.
		mView = inflater.inflate(R.layout.listfragment_staff, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must run before the lines below, because it creates mNewsDownloader, mPrefs and
		// mViewFlipImage, which they use.
		bindResources();
		
		// Set background
		UrlImageViewHelper.setUrlDrawable(mViewFlipImage, mPrefs.getString(Constants.GYM_BACKGROUND, ""), R.drawable.introduction_bg_viewpager, 86400000);
		
		// Download data
		mNewsDownloader.execute(getResources().getString(R.string.base_url) + "api/news?GymId=" + mPrefs.getString(Constants.GYM_ID, ""), getResources().getString(R.string.base_url));
		
		// Taps work at once, but the refresh listener is only attached in initListView, after the
		// first successful load.
		mNewsList.setOnItemClickListener(this);
	}

	private void bindResources() {
		
		// News downloader
		mNewsDownloader = new NewsDownloader();
		// Without this listener the downloader has no one to hand its result to, so onComplete
		// would never run.
		mNewsDownloader.setListeners(this);
		
		mNewsList = (PullToRefreshListView) mView.findViewById(R.id.staff_listview);
		mViewFlipper = (ViewFlipper) mView.findViewById(R.id.viewFlipper);
		mViewFlipImage = (ImageView) mView.findViewById(R.id.viewFlipImage);
		
		// Opens the same private preferences file as the staff screen, which holds the gym id,
		// name and background.
		mPrefs = getSherlockActivity().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		
		// Set actionbar title
		getSherlockActivity().getSupportActionBar().setTitle(getSherlockActivity().getResources().getString(R.string.menu_news));
	}

	
	private void initListView(ArrayList<NewsItem> result) {
	
		mNewsList.setVisibility(View.VISIBLE);
		
		// Sort list with dates
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Sorts ascending by the parsed date, and the reverse below turns that into newest first.
		// Equal dates also swap their order in the reverse.
		Collections.sort(result, new Comparator<NewsItem>() {

			@Override
			public int compare(NewsItem lhs, NewsItem rhs) {
				
				// Stays 0 when either date fails to parse, so an item with an unreadable date
				// counts as equal to the one it is compared with.
				int retVal = 0;
				try {
					// Only the leading year-month-day part is read. Any text after it, such as a
					// time, is ignored, so items from the same day tie.
					Date lhsDate = format.parse(lhs.getDate());
					Date rhsDate = format.parse(rhs.getDate());
					retVal = lhsDate.compareTo(rhsDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				return retVal;
			}
		});
		
		// Reverse list with dates
		Collections.reverse(result);
		
		// Set adapter
		NewsListAdapter adapter = new NewsListAdapter(getSherlockActivity(), result);
		// Each successful load or refresh replaces the adapter with one built on the new list.
		mNewsList.setAdapter(adapter);
		
		// Set refresh listener
		mNewsList.setOnRefreshListener(this); 
		
		// Stop refresh
		mNewsList.onRefreshComplete();
		
		// DIsplay list
		mViewFlipper.setDisplayedChild(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The item is read from the row view's tag under R.string.view_tag, not looked up by
		// position. The item is passed whole to the detail activity under "item".
		NewsItem item = (NewsItem)view.getTag(R.string.view_tag);
		
		Intent intent = new Intent(getSherlockActivity(), NewsDetailActivity.class);
		intent.putExtra("item", item);
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// A fresh downloader is made for each refresh and given this fragment as listener. It uses
		// the same URL as the first load.
		mNewsDownloader = new NewsDownloader();
		mNewsDownloader.setListeners(this);
		mNewsDownloader.execute(getResources().getString(R.string.base_url) + "api/news?GymId=" + mPrefs.getString(Constants.GYM_ID, ""), getResources().getString(R.string.base_url));
	}

	@Override
	public void onComplete(ArrayList<NewsItem> result) {
		// A null result shows the toast and ends a refresh. On the first download the flipper
		// stays on the loading child.
		if(result != null){
			// initListView also ends the refresh and shows the list, so both the first load and a
			// refresh finish there.
			initListView(result);
		}else{
			mNewsList.onRefreshComplete();
			Toast.makeText(mView.getContext(), "Geen items gevonden.", Toast.LENGTH_LONG).show();
		}
	}
}
