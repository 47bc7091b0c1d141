/*
 * Builds the rows of a gym list, each showing the logo, the name (with HTML markup rendered), the
 * street address with the city, and an optional distance. getView recycles rows through a
 * ViewHolder tag, then gives every row a fresh state background: white and light grey alternate by
 * position, and the row turns blue while pressed. Each row also carries its gym's id under a keyed
 * tag for code that receives the row view.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.content.Context;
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
import com.alvotra.android.fitapp4youlibrary.items.GymItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class GymListViewAdapter extends ArrayAdapter<GymItem>
{

	static class ViewHolder
	{
		ImageView gymImage;
		TextView gymName;
		TextView gymAddress;
		TextView gymDistance;
		RelativeLayout gymListViewLayout;
	}

	private ArrayList<GymItem> mGyms;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;
	/**
	 * Background colours for even and odd rows, both fully opaque because of the leading ff alpha
	 * byte.
	 */
	private int[] colors = new int[] { 0xffffffff, 0xffeeeeee };
	private Context mContext;

	public GymListViewAdapter(Context context, ArrayList<GymItem> gyms)
	{
		super(context, 0, gyms);
		this.mGyms = gyms;
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{

			mHolder = new ViewHolder();

			convertView = this.mInflater.inflate(R.layout.listview_gyms, parent, false);
			mHolder.gymImage = (ImageView) convertView.findViewById(R.id.gymImage);
			mHolder.gymName = (TextView) convertView.findViewById(R.id.gymName);
			mHolder.gymAddress = (TextView) convertView.findViewById(R.id.gymAddress);
			mHolder.gymDistance = (TextView) convertView.findViewById(R.id.gymselect_distance);
			mHolder.gymListViewLayout = (RelativeLayout) convertView.findViewById(R.id.gymListViewLayout);
			convertView.setTag(mHolder);
		}
		else
		{

			mHolder = (ViewHolder) convertView.getTag();

		}

		GymItem item = mGyms.get(position);

		// alternating row colors, blue when pressed
		int colorPos = position % colors.length;
		// The pressed state is added first because a StateListDrawable uses the first state that
		// matches, and a pressed row is also enabled.
		StateListDrawable rowBackground = new StateListDrawable();
		// Parsing the hex text gives 0x0082c7, and adding 0xff000000 sets the alpha byte to make
		// the colour fully opaque.
		rowBackground.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Integer.parseInt("0082c7", 16) + 0xff000000));
		rowBackground.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(colors[colorPos]));
		// API levels above JELLY_BEAN use setBackground, while JELLY_BEAN and older ones take the
		// setBackgroundDrawable path.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
		{
			mHolder.gymListViewLayout.setBackground(rowBackground);
		}
		else
		{
			mHolder.gymListViewLayout.setBackgroundDrawable(rowBackground);
		}
		mHolder.gymName.setText(Html.fromHtml(item.getName()));
		// The address is written as "address, city" from the gym's detail item, which must not be
		// null here.
		mHolder.gymAddress.setText(item.getDetailItem().getAddress() + ", " + item.getDetailItem().getCity());
		if(item.getDistance()!=null)
		{
			mHolder.gymDistance.setText(item.getDistance());

		}
		else
		{
			// A recycled row may still show the previous gym's distance.
			mHolder.gymDistance.setText("");
		}
		
		// The logo loads by URL with no placeholder or cache duration given, so the row shows
		// whatever the helper provides while it loads.
		UrlImageViewHelper.setUrlDrawable(mHolder.gymImage, item.getLogoSmall());

		convertView.setTag(R.id.gym_id, item.getId());

		return convertView;
	}
}
