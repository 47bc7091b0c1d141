/*
 * Binds each EventItem to a row: activity name, category icon, a description of times, instructor
 * and facility, hour columns and a status label. When the event has a ChangeItem, the changed
 * times, instructor, facility, spot count and name are shown instead, with the parts that differ
 * from the plan coloured red. A row that starts in the same hour as the row above hides its hour
 * columns, so each hour heading appears once. The gym's colour and instructor setting come from
 * shared preferences, and the event id, activity id and activity name are tagged on the row.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.ChangeItem;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.PositionHolder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ScheduleViewAdapter extends ArrayAdapter<EventItem> {

	private ArrayList<EventItem> mEventItems;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;

	private int[] colors = new int[] { 0xffffffff, Color.parseColor("#eeeeee") };

	public ScheduleViewAdapter(Context context, ArrayList<EventItem> events) {
		super(context, 0, events);
		this.mEventItems = events;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	static class ViewHolder {
		RelativeLayout gymListViewLayout;
        TextView startTime, endTime, name, description;
        ImageView lable_full, scheduleIcon;
        SharedPreferences mPrefs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_schedule, parent, false);
			mHolder.scheduleIcon = (ImageView) convertView.findViewById(R.id.schedule_icon);
			mHolder.startTime = (TextView) convertView.findViewById(R.id.schedule_starttime);
			mHolder.endTime = (TextView) convertView.findViewById(R.id.schedule_endtime);
			mHolder.name = (TextView) convertView.findViewById(R.id.schedule_name);
			mHolder.description = (TextView) convertView.findViewById(R.id.schedule_description);
			mHolder.gymListViewLayout = (RelativeLayout) convertView.findViewById(R.id.gymListViewLayout);
			mHolder.lable_full = (ImageView) convertView.findViewById(R.id.lable_full);
			mHolder.mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		EventItem eventItem = mEventItems.get(position);
		
		// The colour index comes from PositionHolder rather than from position, so it must stay
		// within 0 and 1 for the two-entry colors array.
		int colorPos = PositionHolder.color();
		StateListDrawable rowBackground = new StateListDrawable();
		// The pressed state must precede enabled, because the first matching state wins. The
		// stored colour must be six hex digits with no '#'; an empty one falls back to "0082c7".
		rowBackground.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Integer.parseInt(mHolder.mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mHolder.mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) + 0xff000000));
		rowBackground.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(colors[colorPos]));

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			mHolder.gymListViewLayout.setBackground(rowBackground);
		else
			mHolder.gymListViewLayout.setBackgroundDrawable(rowBackground);
		
		
		// Compares the first two characters, the hour, of the planned start times of this row and
		// the previous one. For example, "09:30:00" and "09:45:00" both give "09", so the second
		// row hides its hour columns, and INVISIBLE keeps their space in the layout. Start times
		// therefore need a two-digit hour, and the first row always shows its hours.
		if(position > 0) {
		    if(mEventItems.get(position).getStartTime().substring(0, 2).equals(mEventItems.get(position-1).getStartTime().substring(0, 2))) {
    		    mHolder.startTime.setVisibility(View.INVISIBLE);
    		    mHolder.endTime.setVisibility(View.INVISIBLE);
		    } else {
		        mHolder.startTime.setVisibility(View.VISIBLE);
		        mHolder.endTime.setVisibility(View.VISIBLE);
		    }
        } else {
            mHolder.startTime.setVisibility(View.VISIBLE);
            mHolder.endTime.setVisibility(View.VISIBLE);
        }
		
		// The icon is the category image of the planned activity, loaded by URL with the library's
		// default cache.
		UrlImageViewHelper.setUrlDrawable(mHolder.scheduleIcon, eventItem.getActivity().getCategory().getImage());	
		
		ChangeItem ci = eventItem.getChangeItem();
		Date start = null;
		Date end = null;
		
		// A change supplies its own start and end, which drive both the description times and the
		// hour columns below. All times must read like HH:mm:ss.
		try {
		    if(ci != null) {
		        start = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(ci.getStartTime());
                end = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(ci.getEndTime());
		    } else {
		        start = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(eventItem.getStartTime());
                end = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(eventItem.getEndTime());
		    }
			
			new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(mEventItems.get(mEventItems.size() - 1).getEndTime());
			
			String startString = new SimpleDateFormat("HH:mm").format(start);
			String endString = new SimpleDateFormat("HH:mm").format(end);
			
			String times = startString + " - " + endString;
			// The instructor and its comma are dropped when GYM_SHOW_INSTRUCTORS is false (default
			// true) or the planned instructor opts out, giving for example "09:30 - 10:30, Hall"
			// instead of "09:30 - 10:30, name, Hall".
			String instructorName = eventItem.getInstructor().getFirstname() + ", ";
			String facillityName = eventItem.getFacility().getTitle();
			
			if(!mHolder.mPrefs.getBoolean(Constants.GYM_SHOW_INSTRUCTORS, true) || !mEventItems.get(position).getInstructor().isShowInstructor())
			    instructorName = "";
			
			if(ci == null) {
    			mHolder.description.setText(times + ", " + instructorName + facillityName);
			} else {
			    Spannable changedInstructorName = new SpannableString(ci.getInstructor().getFirstname());
                Spannable changedFacillityName = new SpannableString(ci.getFacility().getTitle());
                Spannable changedTime = new SpannableString(times);
			    
                // Changed parts are highlighted in red
                if(!ci.getStartTime().equals(eventItem.getStartTime()) || !ci.getEndTime().equals(eventItem.getEndTime()))
                    changedTime.setSpan(new ForegroundColorSpan(Color.RED), 0, times.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(!ci.getInstructor().getFirstname().equals(eventItem.getInstructor().getFirstname()))
                    changedInstructorName.setSpan(new ForegroundColorSpan(Color.RED), 0, ci.getInstructor().getFirstname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(!ci.getFacility().getTitle().equals(eventItem.getFacility().getTitle()))
                    changedFacillityName.setSpan(new ForegroundColorSpan(Color.RED), 0, ci.getFacility().getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                // Clearing and then appending keeps each part's colour spans, which joining
                // Strings would drop.
                mHolder.description.setText("");
                mHolder.description.append(changedTime); mHolder.description.append(", ");
                // The changed instructor is hidden as above: by the gym preference or their opt-out.
                if(mHolder.mPrefs.getBoolean(Constants.GYM_SHOW_INSTRUCTORS, true) && ci.getInstructor().isShowInstructor()) {
                    mHolder.description.append(changedInstructorName); mHolder.description.append(", ");
                }
                mHolder.description.append(changedFacillityName);
			}

			// The hour columns show whole hours taken from the shown start and end. If both fall
			// in the same hour, the end column shows the next hour; for example, 10:15 to 10:45
			// gives 10:00 and 11:00. Integer.valueOf drops a leading zero, so 08:10 to 08:40 gives
			// 08:00 and 9:00.
			String startTimeString = new SimpleDateFormat("HH").format(start);
			String endTimeString = new SimpleDateFormat("HH").format(end);

			if (!startTimeString.equals(endTimeString)) {
				mHolder.startTime.setText(startTimeString + ":00");
				mHolder.endTime.setText(endTimeString + ":00");
			} else {
				mHolder.startTime.setText(startTimeString + ":00");
				mHolder.endTime.setText((Integer.valueOf(endTimeString) + 1) + ":00");
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		try {
            Date startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(eventItem.getStartDateString());
            // A change overrides the planned free-spot count unless its own count is -1, which
            // this code treats as not given.
            int spotsLeft = eventItem.getmAvailableSpots();
            
            if(ci != null) {
                if(ci.getAvalibleSpots() != -1)
                    spotsLeft = ci.getAvalibleSpots();
            }
            
            // The first match in this order sets the label: a canceled change, no spots left, any
            // other change, then a start date that is not yet past.
            if(ci != null && ci.getType().equals("canceled")) {
                mHolder.lable_full.setImageResource(R.drawable.lable_listview_schedule_canceled);
                mHolder.lable_full.setVisibility(View.VISIBLE);
            } else if(spotsLeft != -1 && spotsLeft == 0) {
                mHolder.lable_full.setImageResource(R.drawable.lable_listview_schedule_full);
                mHolder.lable_full.setVisibility(View.VISIBLE);
            } else if(ci != null) {
                mHolder.lable_full.setImageResource(R.drawable.lable_listview_schedule_updated);
                mHolder.lable_full.setVisibility(View.VISIBLE);
            } else if(startDate.compareTo(new Date()) >= 0) {
                mHolder.lable_full.setImageResource(R.drawable.lable_listview_schedule_new);
                mHolder.lable_full.setVisibility(View.VISIBLE);
            } else {
                mHolder.lable_full.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
		
		// A changed event shows the changed activity's name in red.
		if(ci != null) {
		    mHolder.name.setText(ci.getActivity().getName());
		    mHolder.name.setTextColor(Color.RED);
		} else {
		    mHolder.name.setText(eventItem.getActivity().getName());
		    // The layout's colour, which a recycled row of a changed event has replaced with red.
		    mHolder.name.setTextColor(0xFF222222);
		}
		
		// The keyed tags hold the ids of the planned event and activity and the planned activity
		// name, even when a change shows a different name.
		convertView.setTag(R.id.event_id, eventItem.getId());
		convertView.setTag(R.id.activity_id, eventItem.getActivity().getId());
		convertView.setTag(R.string.item_name, eventItem.getActivity().getName());

		return convertView;
	}
}
