/*
 * Binds each MessagesItem to a row showing its subject, its sent time reformatted, an unread
 * marker and an icon chosen by message type. Rows alternate between two background colours and
 * show the gym's stored colour from shared preferences while pressed. The row view is tagged with
 * the message id, so code holding the view can tell which message it shows.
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
import com.alvotra.android.fitapp4youlibrary.items.MessagesItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessagesListViewAdapter extends ArrayAdapter<MessagesItem> {

	/**
	 * Even positions get the first colour and odd positions the second, both fully opaque.
	 */
	private int[] colors = new int[] { 0xffffffff, Color.parseColor("#eeeeee") };

	private ArrayList<MessagesItem> mMessages;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;

	public MessagesListViewAdapter(Context context, ArrayList<MessagesItem> messages) {
		super(context, 0, messages);
		this.mMessages = messages;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	static class ViewHolder {
		RelativeLayout gymListViewLayout;
		ImageView messageIcon, messageLable;
		TextView messageTitle;
		TextView messageDate;
		SharedPreferences mPrefs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_messages, parent, false);
			mHolder.messageIcon = (ImageView) convertView.findViewById(R.id.message_icon);
			mHolder.messageLable = (ImageView) convertView.findViewById(R.id.message_lable);
			mHolder.messageTitle = (TextView) convertView.findViewById(R.id.messageTitle);
			mHolder.messageDate = (TextView) convertView.findViewById(R.id.messageDate);
			mHolder.gymListViewLayout = (RelativeLayout) convertView.findViewById(R.id.gymListViewLayout);
			// The preferences are fetched once per inflated row and reused whenever that row is
			// recycled.
			mHolder.mPrefs = mContext.getSharedPreferences( Constants.BDMConstant, Context.MODE_PRIVATE);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		MessagesItem message = mMessages.get(position);

		// With two colours this is the position's parity; for example, position 5 gives 5 % 2 = 1.
		int colorPos = position % colors.length;

		StateListDrawable rowBackground = new StateListDrawable();
		// Parsed in base 16, a six-digit value lies below 0x1000000, so adding 0xff000000 only
		// sets full alpha; the fallback, for example, gives 0xff0082c7. Pressed is listed first
		// because the first matching state wins.
		rowBackground.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Integer.parseInt(mHolder.mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mHolder.mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) + 0xff000000));
		rowBackground.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(colors[colorPos]));

		// setBackground exists from API 16 on, but the strict test sends API 16 itself down the
		// older setBackgroundDrawable path.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			mHolder.gymListViewLayout.setBackground(rowBackground);
		else
			mHolder.gymListViewLayout.setBackgroundDrawable(rowBackground);

		mHolder.messageTitle.setText(message.getSubject());

		try {
			// sentOn must read like yyyy-MM-dd HH:mm:ss. The row then shows day-month-year and
			// hours:minutes joined by "  -  ", and a parse failure is only logged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.ENGLISH);
			Date date = sdf.parse(message.getSentOn());

			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			String formatDate = formatter.format(date);

			SimpleDateFormat formatterHour = new SimpleDateFormat("HH:mm");
			String formatDateHour = formatterHour.format(date);
			mHolder.messageDate.setText(formatDate + "  -  " + formatDateHour);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Only the exact lowercase status "unread" shows the marker; any other status hides it.
		if(message.getStatus().equals("unread"))
            mHolder.messageLable.setVisibility(View.VISIBLE);
        else
            mHolder.messageLable.setVisibility(View.GONE);
		
		// Invite rows load the sender's photo by URL with the 24-hour cache, while the other
		// listed types use one of two bundled icons.
		if(message.getType().equals("system") || message.getType().equals("app_general"))
		    mHolder.messageIcon.setImageResource(R.drawable.icon_systemmessage);
		else if(message.getType().equals("gym_general") || message.getType().equals("gym_fitness") || message.getType().equals("gym_group"))
		    mHolder.messageIcon.setImageResource(R.drawable.icon_berichten_sportschool);
		else if(message.getType().equals("change"))
		    mHolder.messageIcon.setImageResource(R.drawable.icon_berichten_sportschool);
		else if(message.getType().equals("invite"))
		    UrlImageViewHelper.setUrlDrawable(mHolder.messageIcon, message.getSender().getPhoto(), R.drawable.placeholder_2, 86400000L);
		else if(message.getType().equals("gym_register"))
		    mHolder.messageIcon.setImageResource(R.drawable.icon_berichten_sportschool);

		convertView.setTag(R.id.message_id, message.getId());
		
		return convertView;
	}
}
