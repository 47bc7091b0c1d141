/*
 * Pages a header strip of media previews in a ViewPager, one freshly inflated page per media item.
 * Each page loads its preview image by URL and, for YouTube or Vimeo items, shows a play button
 * that reports the page's position to the listener registered through setOnYoutubeClickListener.
 * Pages are added to and removed from the pager directly, and isViewFromObject matches a page by
 * identity. The save and restore hooks are empty, so no pager state is kept.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class HeaderImageFragmentAdapter extends PagerAdapter
{

	private Activity activity;
	public LayoutInflater mInflater;
	public ArrayList<MediaItem> mMediaItems;
	public Context mContext;
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	public onYoutubeClickListener mOnYoutubeClickListener;

	/**
	 * Receives the position of the page whose play button was tapped. This adapter ignores the
	 * returned value.
	 */
	public interface onYoutubeClickListener
	{
		public Integer onIconTouch(Integer position);
	}

	public HeaderImageFragmentAdapter(Activity activity, ArrayList<MediaItem> mMediaItems)
	{
		this.activity = activity;
		this.mGestureDetector = new GestureDetector(activity, new YScrollDetector());
		this.mMediaItems = mMediaItems;
		this.mContext = activity;
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Treats a scroll as vertical when the movement along Y is larger than along X; for example,
	 * dx 3 and dy 10 return true.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}

	@Override
	public int getCount()
	{
		return mMediaItems.size();
	}

	@Override
	public Object instantiateItem(View collection, int position)
	{
		// Copied into a final local so that the anonymous click listener below can capture it.
		final int finalPosition = position;

		View page = mInflater.inflate(R.layout.headerimagepager, null);
		ImageView headerImage = (ImageView) page.findViewById(R.id.headerImage);

		// cached for one day
		UrlImageViewHelper.setUrlDrawable(headerImage, mMediaItems.get(position).getPreview().replace(" ", "%20"), null, 1000 * 60 * 60 * 24);
		headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Button youtubePlayBtn = (Button) page.findViewById(R.id.youtubePlayBtn);
		// Each page is a new inflation, so items of other types keep whatever visibility the
		// layout sets for the button.
		if(mMediaItems.get(position).getType().equals(MediaItem.TYPE_VIMEO)||mMediaItems.get(position).getType().equals(MediaItem.TYPE_YOUTUBE))
		{
			youtubePlayBtn.setVisibility(View.VISIBLE);
		}

		youtubePlayBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A listener must be registered before a play button can be tapped, because the
				// handler calls it without checking for null.
				mOnYoutubeClickListener.onIconTouch(finalPosition);


			}
		});

		((ViewPager) collection).addView(page, 0);

		return page;
	}
	
	public MediaItem getMediaItemOnIndex(int i)
	{
		return mMediaItems.get(i);
	}

	public void setOnYoutubeClickListener(onYoutubeClickListener listener)
	{
		this.mOnYoutubeClickListener = listener;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void finishUpdate(View container)
	{
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
	}

	@Override
	public Parcelable saveState()
	{
		return null;
	}

	@Override
	public void startUpdate(View container)
	{
	}

}
