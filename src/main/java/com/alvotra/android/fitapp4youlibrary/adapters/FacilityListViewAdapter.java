/*
 * Renders FacilityItem rows in the gym list layout and reuses inflated rows through a ViewHolder
 * in the plain tag. Each row gets a background that alternates white and light grey by position
 * and shows the gym's stored color when pressed. The title is rendered from HTML, the address is
 * hidden, and the preview is loaded or the placeholder shown. The item's id is stored under the
 * keyed tag R.id.gym_id.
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
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class FacilityListViewAdapter extends ArrayAdapter<FacilityItem>{

	private ArrayList<FacilityItem> mFacilities;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;
	/**
	 * Unpressed background by position % 2; for example, position 4 gives 0, which is white.
	 */
	private int[] colors = new int[] {Color.WHITE, Color.parseColor("#eeeeee")};
    private ArrayList<MediaItem> mMedia;

	public FacilityListViewAdapter(Context context, ArrayList<FacilityItem> facilities) {
		super(context, 0, facilities);

		mFacilities = facilities;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_gyms, parent, false);

			mHolder.gymImage = (ImageView)convertView.findViewById(R.id.gymImage);
			mHolder.gymName = (TextView)convertView.findViewById(R.id.gymName);
			mHolder.gymAddress = (TextView)convertView.findViewById(R.id.gymAddress);
			mHolder.gymListViewLayout = (RelativeLayout)convertView.findViewById(R.id.gymListViewLayout);
			// Preferences are looked up once per inflated row and reused when that row is
			// recycled.
			mHolder.mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
			mHolder.BASE_URL = getContext().getResources().getString(R.string.base_url);

			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}

		FacilityItem item = mFacilities.get(position);

		int colorPos = position % colors.length;
		StateListDrawable states = new StateListDrawable();
		// The stored hex color, or "0082c7" when none is stored, is re-read and parsed on every
		// bind, so a newly saved color shows on the next scroll. Subtracting 0x1000000 turns
		// 0x0082c7 into 0xFF0082C7, an opaque color. A non-hex stored value throws
		// NumberFormatException.
		states.addState(new int[] {android.R.attr.state_pressed},
				new ColorDrawable(Integer.parseInt(mHolder.mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mHolder.mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216));
		// Added after the pressed state because StateListDrawable uses the first state that
		// matches.
		states.addState(new int[] {android.R.attr.state_enabled},
				new ColorDrawable(colors[colorPos]));
		// API 17 and above use setBackground; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			mHolder.gymListViewLayout.setBackground(states);
		}else{
			mHolder.gymListViewLayout.setBackgroundDrawable(states);
		}

		
		mHolder.gymName.setText(Html.fromHtml(item.getTitle()));
		mHolder.gymAddress.setVisibility(View.GONE);

		// Only null falls back to the placeholder; any other value, including an empty string,
		// goes to the loader, which caches it for one day (86,400,000 ms).
		if (item.getPreview() != null){
			UrlImageViewHelper.setUrlDrawable(
					mHolder.gymImage,
					item.getPreview(),
					R.drawable.placeholder_2, 
					1000*60*60*24);
		}else{
			mHolder.gymImage.setImageResource(R.drawable.placeholder_2);
		}

		// Stores the value getId returns, with no conversion.
		convertView.setTag(R.id.gym_id, item.getId());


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
