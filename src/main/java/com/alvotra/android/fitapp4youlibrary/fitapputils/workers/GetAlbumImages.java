/*
 * Fetches the images of an album in the background and delivers them to an OnCallCompleted
 * observer. doInBackground requests params[0] + params[1], reads the "Images" array and parses it
 * with params[0] as the base. onPostExecute passes the resulting list to the observer on the UI
 * thread.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnCallCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.MediaParser;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAlbumImages extends AsyncTask<String, Void, Void> {

  //region Variables
  private ArrayList<MediaItem> mMediaItems = new ArrayList<>();
  private OnCallCompleted mOnCallCompletedObserver;
  private static final String IMAGES = "Images";
  //endregion

  //region Public Methods


  public void setOnCallCompletedListener(OnCallCompleted onCallCompletedObserver) {
    mOnCallCompletedObserver = onCallCompletedObserver;
  }

  //endregion

  //region Override Methods

  @Override
  protected Void doInBackground(String... params) {
    WebRequest wr = new WebRequest();

    try {
      // If the request or the "Images" lookup throws, mMediaItems keeps its initial empty list, so
      // the observer gets an empty list rather than null.
      JSONObject jsonObject = wr.getJSONFromURL(params[0] + params[1], false, null, null);
        JSONArray jsonArray = jsonObject.getJSONArray(IMAGES);

        mMediaItems = new MediaParser().getItems(jsonArray, params[0]);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    if (mOnCallCompletedObserver != null)
      mOnCallCompletedObserver.onComplete(mMediaItems);
  }

  //endregion
}
