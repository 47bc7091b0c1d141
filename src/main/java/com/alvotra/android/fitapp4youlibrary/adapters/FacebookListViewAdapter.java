/*
 * Renders FacebookItems rows in the messages layout and reuses inflated rows through a ViewHolder
 * in the plain tag. The pressed color is computed once in the constructor from preferences and
 * shared by every row, while the unpressed color alternates by position. Each row shows the name
 * from HTML, clears the date, loads the picture URL into the icon, and stores the name and id
 * under keyed tags.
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
import com.alvotra.android.fitapp4youlibrary.items.FacebookItems;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class FacebookListViewAdapter extends ArrayAdapter<FacebookItems> {

	private ArrayList<FacebookItems> mFacebookItems;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;
	/**
	 * Unpressed backgrounds chosen by position % 2: white, then #eeeeee.
	 */
	private int[] colors = new int[] {Color.WHITE, Color.parseColor("#eeeeee")};
	
	private SharedPreferences mPrefs;
	private int mGymColor;

	public FacebookListViewAdapter(Context context, ArrayList<FacebookItems> facebookItems) {
		super(context, 0, facebookItems);

		mFacebookItems = facebookItems;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mPrefs = context.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		// Stored hex color, or "0082c7" when none is stored, parsed in base 16 minus 0x1000000.
		// For 0x0082c7 this gives 0xFF0082C7, opaque. It is read only here, so a color saved later
		// shows only in a new adapter, and a non-hex value throws from the constructor.
		mGymColor = Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_messages, parent, false);

			mHolder.messageIcon = (ImageView)convertView.findViewById(R.id.message_icon);
			mHolder.messageLable = (ImageView)convertView.findViewById(R.id.message_lable);
			mHolder.messageTitle = (TextView)convertView.findViewById(R.id.messageTitle);
			mHolder.messageDate = (TextView)convertView.findViewById(R.id.messageDate);
			mHolder.gymListViewLayout = (RelativeLayout)convertView.findViewById(R.id.gymListViewLayout);

			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}

		FacebookItems item = mFacebookItems.get(position);

		int colorPos = position % colors.length;
		StateListDrawable states = new StateListDrawable();
		// Pressed is added before enabled because StateListDrawable uses the first state that
		// matches.
		states.addState(new int[] {android.R.attr.state_pressed},
				new ColorDrawable(mGymColor));
		states.addState(new int[] {android.R.attr.state_enabled},
				new ColorDrawable(colors[colorPos]));
		// API 17 and above use setBackground; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
			mHolder.gymListViewLayout.setBackground(states);
		}else{
			mHolder.gymListViewLayout.setBackgroundDrawable(states);
		}

		
		mHolder.messageTitle.setText(Html.fromHtml(item.getmName()));	
		// Cleared on every bind so a recycled row never shows an earlier item's text.
		mHolder.messageDate.setText("");
		

		// The picture URL is passed as it is, with the placeholder shown meanwhile, and cached for
		// one day (86,400,000 ms).
		UrlImageViewHelper.setUrlDrawable(
				mHolder.messageIcon,
				item.getmPicture(),
				R.drawable.placeholder_2, 
				1000*60*60*24);

		// R.string.item_name and R.id.message_id serve only as tag keys; the values are the raw
		// name and id.
		convertView.setTag(R.string.item_name, item.getmName());
		convertView.setTag(R.id.message_id, item.getmID());


		return convertView;
	}

	static class ViewHolder{
		ImageView messageIcon;
		ImageView messageLable;
		TextView messageTitle;
		TextView messageDate;
		RelativeLayout gymListViewLayout;
	}




}
