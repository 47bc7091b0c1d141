/*
 * Builds the rows of a favourites list of instructors. Each row shows the instructor's full name
 * and the first media preview, or a placeholder when there is no media. Rows come from the shared
 * favourites layout and are recycled through a ViewHolder stored in the row's tag. Image styling
 * is reset on every bind, so no padding from a previous item carries over.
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
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class FavoritesInstructorViewAdapter extends ArrayAdapter<InstructorItem>
{

	/**
	 * Child views of one row; it is created once per inflated row and read back from the tag
	 * whenever that row is recycled.
	 */
	static class ViewHolder
	{
		ImageView itemImage;
		TextView itemName;
		RelativeLayout favoritesListViewLayout;
		String BASE_URL;
	}

	private ArrayList<InstructorItem> mInstructors;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;
	private Context mContext;

	public FavoritesInstructorViewAdapter(Context context, ArrayList<InstructorItem> instructors)
	{
		super(context, 0, instructors);
		this.mInstructors = instructors;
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

		InstructorItem item = mInstructors.get(position);

		// The first and last name are joined with a single space, so an instructor with an empty
		// last name still shows a trailing space.
		mHolder.itemName.setText(item.getFirstname()+" "+item.getLastname());
		// Styling is set for the media case first; only the placeholder branch changes the padding
		// afterwards.
		mHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mHolder.itemImage.setPadding(0, 0, 0, 0);
		// A null or empty media list leads to the placeholder; otherwise only the first entry's
		// preview URL is used.
		if (item.getMediaItems()!=null&&item.getMediaItems().size()>0)
		{
			// cached for one day
			UrlImageViewHelper.setUrlDrawable(mHolder.itemImage, item.getMediaItems().get(0).getPreview(), R.drawable.placeholder_2, 1000 * 60 * 60 * 24);
			

		}
		else
		{

			mHolder.itemImage.setPadding(5, 5, 5, 5);
			mHolder.itemImage.setImageResource(R.drawable.placeholder_2);

		}

		return convertView;
	}
}
