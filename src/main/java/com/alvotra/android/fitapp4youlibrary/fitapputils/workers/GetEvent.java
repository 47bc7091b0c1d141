/*
 * Loads a single event in the background and reports it to the observer set through
 * registerObserver. doInBackground fetches params[0] + params[1] and parses the first "Events"
 * entry with params[0] as the base. onPostExecute hands the item, or null after a failure, to the
 * observer on the UI thread.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.EventParser;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEvent extends AsyncTask<String, EventItem, Exception> {

  //region Variables
  private EventItem mEventItem;
  private OnTaskCompleted<EventItem> mObserver;
  //endregion

  //region Override Methods

  @Override
  protected Exception doInBackground(String... params) {
    try {
      JSONObject mainObject = new WebRequest().getJSONFromURL(params[0] + params[1], false, null, null);
      JSONArray jsRootArray = mainObject.getJSONArray("Events");
      // Only the first event in "Events" is parsed. A missing or empty array throws JSONException
      // and leaves mEventItem null.
      JSONObject jsonObject = jsRootArray.getJSONObject(0);
      mEventItem = new EventParser().getItem(jsonObject, params[0]);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Caught errors are only printed. Null is returned on every path, so onPostExecute always
    // passes a null exception to the observer.
    return null;
  }

  @Override
  protected void onPostExecute(Exception e) {
    super.onPostExecute(e);

    if (mObserver != null)
      mObserver.onTaskCompleted(mEventItem, e);
  }
  //endregion

  //region Public Methods

  public void registerObserver(OnTaskCompleted<EventItem> onTaskCompleted) {
    mObserver = onTaskCompleted;
  }


  //endregion

}
