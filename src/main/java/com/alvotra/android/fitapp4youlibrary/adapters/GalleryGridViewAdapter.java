/*
 * Fills a grid with one image per media item, loading each cell's image from the item's full
 * resource URL. The adapter takes its inflater from the Activity passed in and keeps each cell's
 * ImageView in a ViewHolder on the cell's tag, so a recycled cell only needs its image URL
 * swapped.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class GalleryGridViewAdapter extends ArrayAdapter<MediaItem>
{

	static class ViewHolder
	{
		ImageView imageView;
	}

	private ArrayList<MediaItem> mMediaItems;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;

	/**
	 * The context must be an Activity, because it is cast to one to obtain the layout inflater.
	 */
	public GalleryGridViewAdapter(Context context, ArrayList<MediaItem> items)
	{
		super(context, 0, items);
		mMediaItems = items;
		this.mInflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gallery_gridview_item, parent, false);
			mHolder.imageView = (ImageView) convertView.findViewById(R.id.gallery_gridview_item_imageview);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
			
		}

		// This call passes only the resource URL, with no placeholder drawable and no cache
		// duration, unlike the preview loads in the favourites adapters.
		UrlImageViewHelper.setUrlDrawable(mHolder.imageView, mMediaItems.get(position).getResource());

		return convertView;
	}
}
