package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnCallCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.AlbumParser;
import com.alvotra.android.fitapp4youlibrary.items.AlbumItem;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the gym's gallery albums. params[0] is the base URL and params[1] the path appended to it.
 */
public class GetAlbums extends AsyncTask<String, Void, Void> {

  //region Variables
  private ArrayList<AlbumItem> mAlbumItems = new ArrayList<>();
  private OnCallCompleted<AlbumItem> mObserver;
  //endregion

  //region Public Methods


  public void registerObserver(OnCallCompleted<AlbumItem> observer) {
    mObserver = observer;
  }

  //endregion

  //region Override Methods

  @Override
  protected Void doInBackground(String... params) {
    WebRequest wr = new WebRequest();

    try {
      JSONObject jsonObject = wr.getJSONFromURL(params[0] + params[1], false, null, null);
      // getJSONArray throws when "Albums" is missing, which leaves the list empty.
      JSONArray jsonArray = jsonObject.getJSONArray(AlbumParser.IDENTIFIER);

      mAlbumItems = new AlbumParser().getItems(jsonArray, params[0]);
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

    if (mObserver != null)
      mObserver.onComplete(mAlbumItems);
  }

  //endregion
}
