/*
 * Shows photo albums in a grid, each cell holding a cover image, the album title and its date.
 * Count and items are read from a field list that setItems can replace, rather than from
 * ArrayAdapter's own storage. Each cell keeps a ViewHolder as its plain tag and the album id under
 * a keyed tag, so code holding a cell can find out which album it shows.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.AlbumItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class GallerySelectionAdapter extends ArrayAdapter<AlbumItem>
{

	static class ViewHolder
	{
		ImageView imageView;
		TextView textView;
		TextView dateTextView;
	}

	private ArrayList<AlbumItem> mItems;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;

	/**
	 * The context is cast to Activity to reach its inflater, so any other Context type fails here.
	 */
	public GallerySelectionAdapter(Context context, ArrayList<AlbumItem> items)
	{
		super(context, 0, items);
		mItems = items;
		this.mInflater = ((Activity) context).getLayoutInflater();
	}

	/**
	 * Replaces the list that the rows are read from.
	 */
	public void setItems(ArrayList<AlbumItem> items)
	{
		mItems = items;
	}

	@Override
	public int getCount()
	{
		// Overridden together with getItem so that both follow the list set by setItems instead of
		// the one ArrayAdapter received in the constructor.
		return mItems.size();
	}

	@Override
	public AlbumItem getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{

			mHolder = new ViewHolder();

			convertView = this.mInflater.inflate(R.layout.gridview_item, parent, false);
			mHolder.imageView = (ImageView) convertView.findViewById(R.id.gridview_item_imageview);
			mHolder.textView = (TextView) convertView.findViewById(R.id.gridview_item_album_title);
			mHolder.dateTextView = (TextView) convertView.findViewById(R.id.gridview_item_date);
			convertView.setTag(mHolder);

		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}

		AlbumItem item = mItems.get(position);

		// The cover image is the album's single media resource, loaded by URL.
		UrlImageViewHelper.setUrlDrawable(mHolder.imageView, item.getMedia().getResource());
		mHolder.textView.setText(item.getAlbumTitle());
		mHolder.dateTextView.setText(item.getDate());
		// A keyed tag sits alongside the plain tag that holds the ViewHolder, so the album id can
		// be stored without replacing the holder.
		convertView.setTag(R.string.view_tag, item.getId());

		return convertView;
	}

}
