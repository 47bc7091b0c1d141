/*
 * Renders ActivityItem rows in the gym list layout and reuses inflated rows through a ViewHolder
 * kept in each view's plain tag. Each row gets a background that alternates white and light grey
 * by position and turns the gym's stored color when pressed. The name is rendered from HTML, the
 * address is hidden, and the first media preview is loaded. The item id is stored as a string
 * under the keyed tag R.id.gym_id.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ActivityListViewAdapter extends ArrayAdapter<ActivityItem>{

	private ArrayList<ActivityItem> mActivities;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared across calls and reassigned on every getView, so it is valid only for the row being
	 * bound.
	 */
	private ViewHolder mHolder;
	/**
	 * Unpressed backgrounds chosen by position % 2, so rows alternate white and #eeeeee.
	 */
	private int[] colors = new int[] {Color.WHITE, Color.parseColor("#eeeeee")};

	public ActivityListViewAdapter(Context context, ArrayList<ActivityItem> activities) {
		super(context, 0, activities);

		mActivities = activities;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_gyms, parent, false);

			mHolder.gymImage = (ImageView)convertView.findViewById(R.id.gymImage);
			mHolder.gymName = (TextView)convertView.findViewById(R.id.gymName);
			mHolder.gymAddress = (TextView)convertView.findViewById(R.id.gymAddress);
			mHolder.gymListViewLayout = (RelativeLayout)convertView.findViewById(R.id.gymListViewLayout);
			mHolder.mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
			mHolder.BASE_URL = getContext().getResources().getString(R.string.base_url);

			// The plain tag holds the holder; the keyed tags set later do not replace it.
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}

		ActivityItem item = mActivities.get(position);

		// For example, position 3 gives 3 % 2 = 1, so the row is #eeeeee.
		int colorPos = position % colors.length;
		StateListDrawable states = new StateListDrawable();
		// The stored hex color, or "0082c7" when none is stored, is parsed in base 16 and reduced
		// by 16777216 (0x1000000). For 0x0082c7 this gives the int bits 0xFF0082C7, a fully opaque
		// color. A stored value with a "#" or other non-hex characters makes parseInt throw
		// NumberFormatException.
		states.addState(new int[] {android.R.attr.state_pressed},
				new ColorDrawable(Integer.parseInt(mHolder.mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mHolder.mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216));
		// StateListDrawable uses the first matching state, so the pressed state must be added
		// before the enabled one, which every row matches.
		states.addState(new int[] {android.R.attr.state_enabled},
				new ColorDrawable(colors[colorPos]));

		// API 17 and above use setBackground; older versions use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			mHolder.gymListViewLayout.setBackground(states);
		}else{
			mHolder.gymListViewLayout.setBackgroundDrawable(states);
		}

		mHolder.gymName.setText(Html.fromHtml(item.getName()));
		mHolder.gymAddress.setVisibility(View.GONE);

		// Loads only the first media preview and caches it for 1000*60*60*24 = 86,400,000 ms, one
		// day. With no media, the row shows the placeholder.
		if (item.getMedias() != null && item.getMedias().size() > 0){
			UrlImageViewHelper.setUrlDrawable(
					mHolder.gymImage,
					item.getMedias().get(0).getPreview(),
					R.drawable.placeholder_2, 
					1000*60*60*24);
		}else{
			mHolder.gymImage.setImageResource(R.drawable.placeholder_2);
		}

		// The id is converted to a String before it is stored, so readers of this tag get a
		// String.
		convertView.setTag(R.id.gym_id, String.valueOf(item.getId()));

		return convertView;
	}

	static class ViewHolder{
		ImageView gymImage;
		TextView gymName;
		TextView gymAddress;
		RelativeLayout gymListViewLayout;
		SharedPreferences mPrefs;
		String BASE_URL;
	}
}
