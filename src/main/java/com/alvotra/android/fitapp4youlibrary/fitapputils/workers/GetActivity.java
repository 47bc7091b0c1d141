/*
 * Loads one activity in the background and reports it to an observer. The URL in params[0] is
 * fetched whole, and the first entry of its "Activities" array is parsed using the base URL from
 * the app's string resources. onPostExecute then passes the item to the observer on the UI thread.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.ActivityParser;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActivity extends AsyncTask<String, ActivityItem, Exception> {

    //region Variables
    private ActivityItem mActivityItem;
    private static final String ACTIVITY_IDENTIFIER = "Activities";
    private Context mContext;
    private OnTaskCompleted mObserver;
    //endregion

    //region Constructor

    public GetActivity(OnTaskCompleted observer, Context activity) {
        super();
        mObserver = observer;
        mContext = activity;
    }

    //endregion

    //region Public Methods

    public void registerObserver(OnTaskCompleted observer) {
        // Replaces the observer given to the constructor. It must be set before the task finishes,
        // because onPostExecute reads it only once.
        mObserver = observer;
    }

    //endregion

    //region Override Methods

    @Override
    protected Exception doInBackground(String... params) {
        try {
            JSONObject mainObject = new WebRequest().getJSONFromURL(params[0], false, null, null);
            // getJSONArray and getJSONObject(0) throw JSONException when the array is missing or
            // empty. That exception is caught below and leaves mActivityItem null.
            JSONObject activityObject = mainObject.getJSONArray(ACTIVITY_IDENTIFIER).getJSONObject(0);
            mActivityItem = new ActivityParser().getItem(activityObject, mContext.getResources().getString(R.string.base_url));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returning null means the observer's exception argument is null on every path, so a
        // failure shows only as a null item.
        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        super.onPostExecute(e);

        if (mObserver != null)
            mObserver.onTaskCompleted(mActivityItem, e);
    }
    //endregion

}
