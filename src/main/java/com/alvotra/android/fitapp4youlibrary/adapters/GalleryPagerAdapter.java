package com.alvotra.android.fitapp4youlibrary.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

/**
 * Full-screen pages of an album: one image per media item, loaded from its resource URL through
 * UrlImageViewHelper, so share and save find the bitmap in its cache.
 */
public class GalleryPagerAdapter extends PagerAdapter
{

	private Context mContext;
	private ArrayList<MediaItem> mMediaItems;

	public GalleryPagerAdapter(Context context, ArrayList<MediaItem> mediaItems)
	{
		this.mContext = context;
		this.mMediaItems = mediaItems;
	}

	@Override
	public int getCount()
	{
		return mMediaItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		UrlImageViewHelper.setUrlDrawable(imageView, mMediaItems.get(position).getResource(), R.drawable.placeholder_2);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	public MediaItem getMediaItemOnIndex(int i)
	{
		return mMediaItems.get(i);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
