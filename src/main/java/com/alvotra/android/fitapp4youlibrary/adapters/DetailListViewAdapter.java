/*
 * Renders EventItem rows by parsing each event's nearest date and start time and showing the
 * weekday, the day with month name, and the hour and minute. Inflated rows are reused through a
 * ViewHolder in the plain tag. When the date parses, it is also stored in "dd-MM-yyyy" form under
 * a keyed tag.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DetailListViewAdapter extends ArrayAdapter<EventItem>{

	private ArrayList<EventItem> mEvents;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;

	public DetailListViewAdapter(Context context, ArrayList<EventItem> events) {
		super(context, 0, events);

		mEvents = events;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_detailpage, parent, false);

			mHolder.eventDay = (TextView)convertView.findViewById(R.id.detailpage_dayofweek);
			mHolder.eventDate = (TextView)convertView.findViewById(R.id.detailpage_date);
			mHolder.eventTime = (TextView)convertView.findViewById(R.id.detailpage_time);
			mHolder.detailLayout = (RelativeLayout)convertView.findViewById(R.id.listviewdetail);

			convertView.setTag(mHolder);

		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}

		EventItem item = mEvents.get(position);

		Date startDate = null;
		try {
			// Parses as "yyyy-MM-dd"; the start time below is parsed as "HH:mm:ss", so a time of
			// "18:30:00" is shown as "18:30".
			startDate = new SimpleDateFormat("yyyy-MM-dd", new Locale("nl-NL")).parse(item.getNearestDate());
			Date startTime = new SimpleDateFormat("HH:mm:ss", new Locale("nl-NL")).parse(item.getStartTime());

			// The output formats use the device's default locale, so weekday and month names
			// follow the device language.
			mHolder.eventDay.setText(new SimpleDateFormat("EEEE").format(startDate));
			mHolder.eventDate.setText(new SimpleDateFormat("d MMMM").format(startDate));
			mHolder.eventTime.setText(new SimpleDateFormat("HH:mm").format(startTime));

		} catch (ParseException e) {
			e.printStackTrace();
		}



		// Keyed tag holding the event date reformatted as "dd-MM-yyyy", when the date could be read.
		if (startDate != null)
			convertView.setTag(R.string.view_tag, new SimpleDateFormat("dd-MM-yyyy").format(startDate));

		return convertView;
	}

	static class ViewHolder{
		TextView eventDay;
		TextView eventDate;
		TextView eventTime;
		RelativeLayout detailLayout;
	}




}
