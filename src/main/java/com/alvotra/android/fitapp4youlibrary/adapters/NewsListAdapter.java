/*
 * Binds each NewsItem to a row of the gym list layout: its image loaded by URL, its title and its
 * date reformatted for reading. Rows alternate between two background colours and show the gym's
 * stored colour while pressed. The row view carries the item's id and the item itself as keyed
 * tags for code that holds the view.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.NewsItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsListAdapter extends ArrayAdapter<NewsItem> {

	private ArrayList<NewsItem> mItems;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ViewHolder mHolder;
	/**
	 * Indexed by position % 2, so rows alternate between the two opaque colours.
	 */
	private int[] colors = new int[] { 0xffffffff, Color.parseColor("#eeeeee") };

	public NewsListAdapter(Context context, ArrayList<NewsItem> objects) {
		super(context, 0, objects);
		this.mItems = objects;
		this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
	}

	static class ViewHolder {
		RelativeLayout gymListViewLayout;
		ImageView imageView;
		TextView date, title;
		SharedPreferences mPrefs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mHolder = new ViewHolder();
			// The gym row layout is reused: the title goes in the view with id gymName and the
			// date in the one with id gymAddress.
			convertView = mLayoutInflater.inflate(R.layout.listview_gyms, parent, false);
			mHolder.imageView = (ImageView) convertView.findViewById(R.id.gymImage);
			mHolder.title = (TextView) convertView.findViewById(R.id.gymName);
			mHolder.date = (TextView) convertView.findViewById(R.id.gymAddress);
			mHolder.gymListViewLayout = (RelativeLayout) convertView.findViewById(R.id.gymListViewLayout);
			mHolder.mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		int colorPos = position % colors.length;
		StateListDrawable rowBackground = new StateListDrawable();
		// A stored value such as "0082c7", which is also the fallback when the value is empty,
		// parses in base 16 to 0x0082c7, and adding 0xff000000 makes it the opaque 0xff0082c7.
		rowBackground.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Integer.parseInt(mHolder.mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mHolder.mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) + 0xff000000));
		rowBackground.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(colors[colorPos]));

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			mHolder.gymListViewLayout.setBackground(rowBackground);
		else
			mHolder.gymListViewLayout.setBackgroundDrawable(rowBackground);

		NewsItem item = mItems.get(position);

		// No cache duration is passed here, so the library's default applies, with placeholder_2
		// shown until the image loads.
		UrlImageViewHelper.setUrlDrawable(mHolder.imageView, item.getImage(), R.drawable.placeholder_2);
		mHolder.title.setText(item.getTitle());
		
		try {
			// The input must start as yyyy-MM-dd. The output spells the month out in full, and
			// because no locale is given, its language follows the device default.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date date = sdf.parse(item.getDate());
			
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
            String formatDate = formatter.format(date);
			
			mHolder.date.setText(formatDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The id and the item are kept under different string resource keys, so setting one never
		// overwrites the other.
		convertView.setTag(R.string.tag_id, item.getId());
		convertView.setTag(R.string.view_tag, item);

		return convertView;
	}
}
