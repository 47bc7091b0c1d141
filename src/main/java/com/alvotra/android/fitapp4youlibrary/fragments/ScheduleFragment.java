/*
 * Shows one day's gym event schedule, fetched as JSON over the network, grouped into hourly
 * sections and filtered by category. onCreateView builds a dd-MM-yyyy date, either today or the
 * "date" argument, and starts a DownloadData task. Pull-to-refresh, the calendar dialog's
 * onDateSet and the error dialog's retry button start the same task. The task fills mEventItems
 * and mCategories in the background. Back on the UI thread it calls updateList, which filters by
 * per-category preferences and passes the result through initListView and sortList to sort,
 * section and display it. The list is disabled while a download runs and re-enabled when it ends.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.ScheduleDetailActivity;
import com.alvotra.android.fitapp4youlibrary.adapters.ScheduleViewAdapter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.EventParser;
import com.alvotra.android.fitapp4youlibrary.items.CategoryItem;
import com.alvotra.android.fitapp4youlibrary.items.ChangeItem;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.PositionHolder;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.alvotra.android.fitapp4youlibrary.views.CategorySelectionBar;
import com.alvotra.android.fitapp4youlibrary.widgets.SeparatedListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvoro.calendarview.CalendarDatePickerDialog;
import com.elvoro.calendarview.CalendarView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The fragment acts as its own navigation, date-set and category-filter listener; updateList
 * implements the Filter interface that bindListeners registers on the selection bar.
 */
public class ScheduleFragment extends SherlockFragment implements
        ActionBar.OnNavigationListener,
        CalendarDatePickerDialog.OnDateSetListener,
        CategorySelectionBar.Filter {

    private View mView;
    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * Two-digit day, two-digit month and the year joined by hyphens, the form that onCreateView
     * parses and that is sent as the Date query parameter.
     */
    private String mDate;
    /**
     * An empty string means the last download succeeded; a non-empty value is shown in the error
     * dialog and then reset.
     */
    private String mErrorMsg;
    private String mDataURLEvents;
    private PullToRefreshListView mEventListView;
    /**
     * Full unfiltered result of the last successful download; it stays null until one completes.
     */
    private ArrayList<EventItem> mEventItems;
    private RelativeLayout mNoEventsLayout;
    private TextView mNoEventsTextView;
    /**
     * Distinct categories of the downloaded events keyed by category id, handed to the selection
     * bar after each successful download.
     */
    private HashMap<Integer, CategoryItem> mCategories;
    private ViewFlipper mViewFlipper;
    private CategorySelectionBar mCategorySelectionBar;

    /**
     * Static, so every instance shares it; each bindResources call assigns it again from
     * resources.
     */
    private static String BASE_URL;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 0 is the value onOptionsItemSelected matches to open the calendar dialog.
        menu.add(0, 0, 0, getResources()
                .getString(R.string.fragment_schedule_btn_calendar))
                .setIcon(R.drawable.icon_calendar)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM
                                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        mView = inflater.inflate(R.layout.fragment_schedule, null, false);

        mContext = getSherlockActivity();

        // GET TODAY'S DATE
        Calendar c = Calendar.getInstance();
        DecimalFormat df = new DecimalFormat("00");
        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so one is added, and the "00" pattern pads: month index 2
        // becomes "03" and day 7 becomes "07".
        String month = df.format(c.get(Calendar.MONTH) + 1);
        String day = df.format(c.get(Calendar.DAY_OF_MONTH));

        // bindResources needs mView already inflated, and it must run before bindListeners, which
        // attaches to the views it looks up.
        bindResources();
        bindListeners();

        mDate = day + "-" + month + "-" + year;


        // CHECK FOR BUNDLE EXTRAS
        Bundle extras = getArguments();
        if (extras != null) {
            // GET DATE FOR QUERY FROM EXTRA
            mDate = extras.getString("date");
            try {
                Date d = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                        .parse(mDate);

                getSherlockActivity().getSupportActionBar().setTitle(
                        new SimpleDateFormat("EEEE - d MMMM").format(d));

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            getSherlockActivity().getSupportActionBar().setTitle(
                    new SimpleDateFormat("EEEE - d MMMM").format(c.getTime()));
        }

        // Stays disabled until DownloadData.onPostExecute re-enables it, so rows cannot be tapped
        // while mEventItems is being replaced.
        mEventListView.setEnabled(false);

        // TRIGGER NEW EVENT QUERY
        new DownloadData().execute(mDate);

        return mView;
    }

    /**
     * Bind global constants and resources
     */
    private void bindResources() {

        mErrorMsg = "";

        mDataURLEvents = getResources().getString(R.string.data_url_events);
        BASE_URL = getResources().getString(R.string.base_url);

        mPrefs = getSherlockActivity().getSharedPreferences(
                Constants.BDMConstant, Context.MODE_PRIVATE);

        mEventListView = (PullToRefreshListView) mView
                .findViewById(R.id.events_listview);
        mNoEventsLayout = (RelativeLayout) mView
                .findViewById(R.id.noeventslayout);
        mNoEventsTextView = (TextView) mView
                .findViewById(R.id.noeventstextview);
        mCategorySelectionBar = (CategorySelectionBar) mView
                .findViewById(R.id.category_selection_bar_view);
        mViewFlipper = (ViewFlipper) mView
                .findViewById(R.id.schedule_viewflipper);
    }

    private void bindListeners() {
        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                // Each row carries its event id as a view tag. The click scans the loaded events
                // for that id and opens the detail activity for every match, passing the event and
                // the current query date with request code 998.
                int activityId = (Integer) view.getTag(R.id.activity_id);

                int eventId = (Integer) view.getTag(R.id.event_id);

                String name = (String) view.getTag(R.string.item_name);

                for (EventItem myEvent : mEventItems) {
                    // getId() is compared with equals against the boxed tag value, so ids match by
                    // value, not by identity.
                    if (myEvent.getId().equals(eventId)) {
                        Intent intent = new Intent(mContext,
                                ScheduleDetailActivity.class);
                        intent.putExtra("event", myEvent);
                        intent.putExtra("date", mDate);
                        startActivityForResult(intent, 998);
                    }

                }

            }
        });

        mEventListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // A pull-to-refresh reloads the same date; onPostExecute calls
                        // onRefreshComplete to end the refresh indicator.
                        mEventListView.setEnabled(false);
                        // TRIGGER NEW EVENT QUERY
                        new DownloadData().execute(mDate);
                    }

                });

        mCategorySelectionBar.setFilterListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Takes mContext from the activity again before the calendar dialog is built with it.
        mContext = getActivity();
        boolean handled;
        switch (item.getItemId()) {
            case 0:
                initCalendarDialog();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // Returning false leaves action bar navigation events unhandled.
        return false;
    }

    private void initListView(ArrayList<EventItem> showItems) {

        PositionHolder.TOTAL_SIZE = showItems.size();
        PositionHolder.TOTAL_MINUS = -1;

        // sortList also switches the flipper and may return null. It is called before the size
        // check so the no-events and no-match messages still appear when no adapter is built.
        Map<String, ArrayList<EventItem>> sectiondEvents = sortList(showItems);

        // With no items the previous adapter stays attached, and the flipper hides it by showing
        // the message child.
        if (showItems.size() > 0) {

            // The stored gym color is six hex digits with no alpha; an empty one falls back to
            // "0082c7". For "0082c7", parseInt gives 0x000082C7, and subtracting 0x01000000 wraps
            // the int to 0xFF0082C7, which is the same color fully opaque.
            SeparatedListAdapter sectionAdapter = new SeparatedListAdapter(mContext,
                    R.layout.listview_header);

            // Hex RGB gym color made fully opaque for the section headers
            sectionAdapter.setColors(
                    Integer.parseInt(
                            mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""),
                            16) - 0x01000000, Color.WHITE);

            Collection<ArrayList<EventItem>> collection = sectiondEvents
                    .values();
            List<ArrayList<EventItem>> sectionList = new ArrayList<ArrayList<EventItem>>(
                    collection);
            for (ArrayList<EventItem> section : sectionList) {
                ScheduleViewAdapter adapter = new ScheduleViewAdapter(mContext,
                        section);
                // Each hour section is headed by its first event's own getStartTime, not by a
                // changed start time, even when that event has a change item.
                sectionAdapter.addSection(section.get(0).getStartTime(), adapter);
            }

            mEventListView.setAdapter(sectionAdapter);
        }

        mEventListView.getRefreshableView().invalidate();

    }

    private Map<String, ArrayList<EventItem>> sortList(
            ArrayList<EventItem> showItems) {

        // Stays null when there are no downloaded events or showItems is null or empty;
        // initListView reads the map only when showItems has items.
        Map<String, ArrayList<EventItem>> sectiondEvents = null;
        if (mEventItems != null && mEventItems.size() >= 1) {
            if (showItems != null && showItems.size() < 1) {
                // Events exist but the category filter removed all of them, so child 2 shows the
                // no-filter text; the outer else uses the same child with the no-events text.
                mViewFlipper.setDisplayedChild(2);
                mNoEventsTextView.setText(getResources().getString(
                        R.string.text_no_filter));
            } else {

                // Child 1 holds the event list.
                mViewFlipper.setDisplayedChild(1);

                if (showItems != null) {
                    // Sorting before grouping creates the hour buckets in ascending order, and the
                    // LinkedHashMap keeps that insertion order.
                    Collections.sort(showItems, new Comparator<EventItem>() {
                        @Override
                        public int compare(EventItem firstEvent,
                                           EventItem secondEvent) {
                            // Start times are compared as strings, so the order is lexicographic
                            // and follows the clock only for fixed-width times.
                            ChangeItem changeItemFirst = firstEvent
                                    .getChangeItem();
                            ChangeItem changeItemSecond = secondEvent
                                    .getChangeItem();
                            // a changed event is ordered by its changed start time
                            if (changeItemFirst == null
                                    && changeItemSecond != null) {
                                return firstEvent.getStartTime()
                                        .compareTo(
                                                changeItemSecond.getStartTime());
                            } else if (changeItemFirst != null
                                    && changeItemSecond == null) {
                                return changeItemFirst.getStartTime()
                                        .compareTo(
                                                secondEvent.getStartTime());
                            } else if (changeItemFirst != null
                                    && changeItemSecond != null) {
                                return changeItemFirst.getStartTime().compareTo(
                                        changeItemSecond.getStartTime());
                            } else {
                                return firstEvent.getStartTime().compareTo(
                                        secondEvent.getStartTime());
                            }
                        }
                    });

                    // group events by the hour of their start time
                    Map<String, ArrayList<EventItem>> sections = new LinkedHashMap<String, ArrayList<EventItem>>();
                    for (EventItem item : showItems) {
                        String hour;
                        ChangeItem change = item.getChangeItem();
                        if (change == null) {
                            // The key is the first two characters of the effective start time, so
                            // a start beginning "09" falls into section "09"; a start time shorter
                            // than two characters would throw here.
                            hour = item.getStartTime().substring(0, 2);
                        } else {
                            hour = change.getStartTime().substring(0, 2);
                        }

                        if (sections.containsKey(hour)) {
                            ArrayList<EventItem> eventsItemsSection = sections
                                    .get(hour);
                            eventsItemsSection.add(item);
                        } else {

                            ArrayList<EventItem> eventsItemsSection = new ArrayList<EventItem>();
                            eventsItemsSection.add(item);

                            sections.put(hour, eventsItemsSection);
                        }
                    }

                    // Copying into a new LinkedHashMap keeps the same hour order.
                    sectiondEvents = new LinkedHashMap<String, ArrayList<EventItem>>();
                    sectiondEvents.putAll(sections);
                }
            }
        } else {
            mViewFlipper.setDisplayedChild(2);
            mNoEventsTextView.setText(getResources().getString(
                    R.string.text_no_events));
        }

        return sectiondEvents;
    }

    private void initCalendarDialog() {
        // The picker always opens on today's date, not on the date currently shown.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        CalendarDatePickerDialog datePicker = new CalendarDatePickerDialog(
                mContext, this, year, month, day);
        datePicker.show();
    }

    @Override
    public void onDateSet(CalendarView view, int year, int monthOfYear,
                          int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        // Only year, month and day are replaced; the time of day is kept, and the title format
        // ignores it.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        getSherlockActivity().getSupportActionBar().setTitle(
                new SimpleDateFormat("EEEE - d MMMM").format(c.getTime()));

        DecimalFormat df = new DecimalFormat("00");
        String strDay = df.format(dayOfMonth);
        // monthOfYear is set as a zero-based Calendar.MONTH above, so one is added here:
        // monthOfYear 0 with dayOfMonth 5 gives "05-01-" followed by the year.
        String strMonth = df.format(monthOfYear + 1);
        String strYear = String.valueOf(year);

        mDate = strDay + "-" + strMonth + "-" + strYear;
        System.out.println("DATE = " + mDate);

        mEventListView.setEnabled(false);

        // TRIGGER NEW EVENT QUERY
        new DownloadData().execute(mDate);
    }

    /**
     * Each execute runs one events query, with the date string as its only parameter. The
     * Exception result is always null, so success or failure is passed through mErrorMsg instead.
     */
    private class DownloadData extends AsyncTask<String, Void, Exception> {

        WebRequest WR = new WebRequest();

        @Override
        protected Exception doInBackground(String... params) {
            try {

                // The URL is BASE_URL, then the events path, then GymId from preferences and Date
                // from the parameter, and the reply's "Events" array is parsed together with
                // BASE_URL. Both fields are written on the background thread and replaced only on
                // success, so a failed download leaves the previous events and categories in
                // place.
                mEventItems = new EventParser().getItems(
                        WR.getJSONFromURL(
                                BASE_URL + mDataURLEvents + "?GymId="
                                        + mPrefs.getString(Constants.GYM_ID, "")
                                        + "&Date=" + params[0], false, null, null).getJSONArray("Events"), BASE_URL);

                // Add categories
                mCategories = new HashMap<Integer, CategoryItem>();
                // Only the first category object seen for each id is kept.
                for (EventItem eventItem : mEventItems) {
                    if (!mCategories.containsKey(eventItem.getActivity()
                            .getCategory().getId())) {
                        mCategories.put(eventItem.getActivity().getCategory()
                                        .getId(), eventItem.getActivity()
                                        .getCategory()
                        );
                    }
                }

            } catch (ClientProtocolException e) {
                // Protocol and unknown-host failures get the network message, while other I/O and
                // malformed JSON get the data message; other exceptions are not caught here.
                mErrorMsg = getResources().getString(R.string.error_network);
            } catch (UnknownHostException e) {
                mErrorMsg = getResources().getString(R.string.error_network);
            } catch (IOException e) {
                mErrorMsg = getResources().getString(R.string.error_data);
            } catch (JSONException e) {
                mErrorMsg = getResources().getString(R.string.error_data);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);

            // Compares by reference with the empty literal that bindResources and the reset below
            // assign, so any message taken from getString counts as a failure.
            if (mErrorMsg == "") {

                // On success the list is rebuilt with the current filter, then the refresh
                // indicator stops and the bar receives the new categories.
                updateList();

                mEventListView.onRefreshComplete();
                mCategorySelectionBar.setCategories(mCategories);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getSherlockActivity());

                alert.setTitle(getResources()
                        .getString(R.string.error_title));
                // Not cancelable, so the user must either retry, which reloads the same mDate, or
                // dismiss.
                alert.setMessage(mErrorMsg)
                        .setCancelable(false)
                        .setPositiveButton(
                                getResources().getString(R.string.error_positive_btn),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        mEventListView.setEnabled(false);
                                        // TRIGGER NEW EVENT QUERY
                                        new DownloadData().execute(mDate);
                                    }
                                })
                        .setNegativeButton(
                                getResources().getString(R.string.error_negative_btn),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                // Ends a pull-to-refresh that started this download.
                mEventListView.onRefreshComplete();
                // Resetting lets the next download report success unless it sets a message again.
                mErrorMsg = "";
            }

            // Runs on both paths, so each setEnabled(false) before a download is matched here.
            mEventListView.setEnabled(true);

        }
    }

    /**
     * Keeps each event whose category is enabled in preferences under "schedule.category.<id>",
     * with a missing key counting as shown: category 7 is hidden only when "schedule.category.7"
     * is stored as false. Before any download the filtered list is empty, and initListView then
     * shows the no-events message.
     */
    @Override
    public void updateList() {

        ArrayList<EventItem> filteredList = new ArrayList<EventItem>();

        filteredList.clear();
        if (mEventItems != null) {
            for (EventItem item : mEventItems) {
                int catId = item.getActivity().getCategory().getId();
                if (mPrefs.getBoolean("schedule.category." + String.valueOf(catId), true)) {
                    filteredList.add(item);
                }
            }
        }


        initListView(filteredList);

    }

}
