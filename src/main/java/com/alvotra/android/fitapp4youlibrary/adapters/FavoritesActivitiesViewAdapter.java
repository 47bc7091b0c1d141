/*
 * Builds the rows of a favourites list of activity items, each showing the item's name beside
 * either its first media preview loaded from a URL or a local placeholder. The constructor keeps
 * the caller's list and a system inflater. getView inflates a row only when no recycled row is
 * offered, stores a ViewHolder in that row's tag, and on later binds reads the child views back
 * from the tag.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class FavoritesActivitiesViewAdapter extends ArrayAdapter<ActivityItem>
{

	/**
	 * Child views of one inflated row, kept in the row's tag so that rebinding a recycled row
	 * skips the findViewById lookups.
	 */
	static class ViewHolder
	{
		ImageView itemImage;
		TextView itemName;
		RelativeLayout favoritesListViewLayout;
		String BASE_URL;
	}

	private ArrayList<ActivityItem> mActivities;
	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call, so it only ever refers to the row currently being bound.
	 */
	private ViewHolder mHolder;
	private Context mContext;

	public FavoritesActivitiesViewAdapter(Context context, ArrayList<ActivityItem> activities)
	{
		super(context, 0, activities);
		this.mActivities = activities;
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{

			mHolder = new ViewHolder();

			convertView = this.mInflater.inflate(R.layout.listview_favorites, parent, false);
			mHolder.itemName = (TextView) convertView.findViewById(R.id.favorites_itemname);
			mHolder.favoritesListViewLayout = (RelativeLayout) convertView.findViewById(R.id.favorites_listviewlayout);
			mHolder.itemImage = (ImageView) convertView.findViewById(R.id.favorites_itemimage);
			mHolder.BASE_URL = this.mContext.getResources().getString(R.string.base_url);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}

		ActivityItem item = mActivities.get(position);

		mHolder.itemName.setText(item.getName());
		// Only the first media entry is shown; a null or empty media list falls through to the
		// placeholder branch.
		if (item.getMedias()!=null&&item.getMedias().size()>0)
		{
			// cached for one day
			UrlImageViewHelper.setUrlDrawable(mHolder.itemImage, item.getMedias().get(0).getPreview(), R.drawable.placeholder_2, 1000 * 60 * 60 * 24);
			mHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mHolder.itemImage.setPadding(0, 0, 0, 0);
			
		}
		else
		{

			// The placeholder gets a 5-pixel inset on every side, and the media branch resets it
			// to zero when this row is reused for an item that has media.
			mHolder.itemImage.setPadding(5, 5, 5, 5);
			mHolder.itemImage.setImageResource(R.drawable.placeholder_2);

		}

		return convertView;
	}
}
