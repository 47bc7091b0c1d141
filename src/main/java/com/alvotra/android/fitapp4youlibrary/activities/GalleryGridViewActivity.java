/*
 * Shows the images of one album in a grid: the album id comes from the launching intent, and
 * GetAlbumImages fetches the list from the gallery API. When the fetch completes, onComplete fills
 * the grid and flips the ViewFlipper to child 1, replacing whatever child 0 shows while loading.
 * Tapping a cell opens GalleryPagerActivity with the whole list and the tapped position.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.GalleryGridViewAdapter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnCallCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetAlbumImages;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;

import java.util.ArrayList;

public class GalleryGridViewActivity extends BaseActivity
		implements OnCallCompleted<MediaItem>, AdapterView.OnItemClickListener {
	private static final String TAG = "GalleryGridViewActivity";
	
	// Views
	private GridView mGridView;
	private ViewFlipper mViewFlipper;
	
	// ArrayList
	private ArrayList<MediaItem> mMediaItems;
	
	// AsyncTask
	private GetAlbumImages mFetcher;
	
	// Context
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gallery_gridview_view);
		
		// Bind resources
		bindResources();
		
		// Set listeners
		bindListeners();
		
		// Create actionbar
		initActionBar("Album overview");

		// The fetcher gets the base URL and a relative path, so album 12 requests
		// "api/gallery/12". bindListeners must already have registered this activity as the
		// completion listener.
		mFetcher.execute(new String[] {getResources().getString(R.string.base_url), "api/gallery/" +
				String.valueOf(getAlbumId())});

	}
	
	@Override
	protected void bindResources() {
		// A new fetcher per onCreate; an AsyncTask can run only once.
		mFetcher = new GetAlbumImages();
		mContext = this;
		mGridView = (GridView) findViewById(R.id.gallery_gridview);
		mViewFlipper = (ViewFlipper) findViewById(R.id.gallery_viewflipper);
	}
	
	private void bindListeners() {
		mFetcher.setOnCallCompletedListener(this);
		mGridView.setOnItemClickListener(this);
	}
	
	private int getAlbumId() {
		Bundle extras = this.getIntent().getExtras();
		
		// Returns -1 when the intent has no extras at all; extras without an "id" key give
		// Bundle's default of 0.
		return extras != null ? extras.getInt("id") : -1;
	}
	
	@Override
	public void onComplete(ArrayList<MediaItem> result) {
		// Kept so onItemClick can hand the full list to the pager.
		mMediaItems = result;
		
		mGridView.setAdapter(new GalleryGridViewAdapter(mContext, result));
		mViewFlipper.setDisplayedChild(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, GalleryPagerActivity.class);
		
		intent.putExtra("medias", mMediaItems);
		// The grid position doubles as the pager's start index, since the adapter is built from
		// the same list.
		intent.putExtra("index", position);
		
		startActivity(intent);
	}
}
