/*
 * Loads the gym's photo albums in the background and shows them in a grid, newest first.
 * onActivityCreated starts a GetAlbums worker with this fragment as its observer. The worker calls
 * back into onComplete, which sorts the albums, attaches the adapter and click listener, and flips
 * the ViewFlipper to its second child. A tap opens GalleryGridViewActivity with the album's id,
 * read from the tapped cell's tag.
 */
package com.alvotra.android.fitapp4youlibrary.fragments.grid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.GalleryGridViewActivity;
import com.alvotra.android.fitapp4youlibrary.adapters.GallerySelectionAdapter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnCallCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetAlbums;
import com.alvotra.android.fitapp4youlibrary.items.AlbumItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GallerySelectionFragment extends SherlockFragment implements OnCallCompleted<AlbumItem>,
		AdapterView.OnItemClickListener {

	private GridView mGridview;
	private ViewFlipper mViewFlipper;
	private static final String TAG = GallerySelectionFragment.class
			.getSimpleName();
	/**
	 * Intent extra key under which onItemClick passes the album id.
	 */
	private static final String ALBUM_ID = "id";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gallery_selection_view, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridview = (GridView) view
				.findViewById(R.id.gridview_selection_gridview);
		mViewFlipper = (ViewFlipper) view
				.findViewById(R.id.gallery_selection_viewflipper);
		getSherlockActivity()
				.getSupportActionBar()
				.setTitle(
						getSherlockActivity().getResources().getString(
								R.string.menu_gallery));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SharedPreferences settings = getSherlockActivity()
				.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		/*
		 * execute GetAlbums worker
		 */
		GetAlbums albumsFetcher = new GetAlbums();
		// This runs after onViewCreated, so mGridview and mViewFlipper are already bound when the
		// worker calls onComplete. The query ends with the gym id stored in shared preferences, or
		// with nothing after "GymId=" when none is stored.
		albumsFetcher.registerObserver(this);
		albumsFetcher.execute(getResources().getString(R.string.base_url),
				"api/gallery?GymId=" + settings.getString(Constants.GYM_ID, ""));

	}

	@Override
	public void onComplete(ArrayList<AlbumItem> items) {
		if (items != null && items.size() > 0) {
			// order gallery by date, newest first
			final SimpleDateFormat fromFormat = new SimpleDateFormat(
					"yyyy-MM-dd");

			Collections.sort(items, new Comparator<AlbumItem>() {
				public int compare(AlbumItem lhs, AlbumItem rhs) {
					int flag = 0;
					try {
						// The list is sorted in ascending order of parsed date, and the reverse
						// below turns that into newest first. When either date cannot be parsed
						// the pair compares as 0, so such albums get no defined place relative to
						// each other.
						flag = fromFormat.parse(lhs.getDate()).compareTo(
								fromFormat.parse(rhs.getDate()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return flag;
				}
			});
			Collections.reverse(items);
			mGridview.setAdapter(new GallerySelectionAdapter(
					getSherlockActivity(), items));
			mGridview.setOnItemClickListener(this);
		}
		// This runs even when items is null or empty, so child 1 is shown in every case; the grid
		// then simply has no adapter.
		mViewFlipper.setDisplayedChild(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent galleryIntent = new Intent(getSherlockActivity(),
				GalleryGridViewActivity.class);
		// The album id comes from the tag set on the cell view under R.string.view_tag and must be
		// an Integer, or the cast throws.
		galleryIntent.putExtra(ALBUM_ID, (Integer) view.getTag(R.string.view_tag));
		startActivity(galleryIntent);
	}

}
