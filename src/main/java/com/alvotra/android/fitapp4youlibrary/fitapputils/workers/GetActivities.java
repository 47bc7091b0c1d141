/*
 * Fetches a list of activities off the UI thread and hands it to a registered listener.
 * doInBackground requests params[0] + params[1], takes the "Activities" array and parses it with
 * params[0] as the base, storing the list in mItems. onPostExecute then passes that list to the
 * listener on the UI thread.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.ActivityParser;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetActivities extends AsyncTask<String, ArrayList<ActivityItem>, Exception> {

  //region Variables
  private ArrayList<ActivityItem> mItems;
  private static final String ARRAY_FETCHER = "Activities";
  private OnTaskCompleted<ArrayList<ActivityItem>> mOnTaskCompletedListener;
  //endregion

  //region Override Methods


  @Override
  protected Exception doInBackground(String... params) {
    try {
        // params[0] is both the URL prefix and the base given to the parser, so it must be the
        // base URL. optJSONArray yields null instead of throwing when "Activities" is absent.
        JSONArray jsonArray = new WebRequest().getJSONFromURL(params[0] + params[1], false, null, null).optJSONArray(ARRAY_FETCHER);
        mItems = new ActivityParser().getItems(jsonArray, params[0]);

    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return null;
  }

  @Override
  protected void onPostExecute(Exception e) {
    super.onPostExecute(e);

    if (mOnTaskCompletedListener != null)
      mOnTaskCompletedListener.onTaskCompleted(mItems, e);
  }
  //endregion

  //region Public Methods


  public void registerOnTaskCompleteListnerer(OnTaskCompleted onTaskCompleteListener) {
    this.mOnTaskCompletedListener = onTaskCompleteListener;
  }

  //endregion

}
