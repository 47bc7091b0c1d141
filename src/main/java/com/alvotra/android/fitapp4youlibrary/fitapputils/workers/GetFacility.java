/*
 * Downloads the facilities of one gym and reports them to an OnReqeustComplete observer. The
 * constructor reads the base URL and facilities path from string resources. doInBackground appends
 * "/" and params[0], and parseJSON turns the "Facilities" array into FacilityItem objects kept in
 * mFacilityItems. onPostExecute then hands that list to the observer on the UI thread.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnReqeustComplete;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFacility extends AsyncTask<String, Void, Exception> {

    //region Variables

    ArrayList<FacilityItem> mFacilityItems;

    /**
     * Set once by bindResources from the constructor. mBaseURL also prefixes image previews in
     * parseJSON.
     */
    private String mBaseURL, mDataURLFacility;
    private OnReqeustComplete mObserver;
    private Context mContext;

    //endregion

    //region Constructor
    public GetFacility(Context context) {
        super();
        this.mContext = context;
        bindResources();
    }

    //endregion

    //region Private Methods
    private void bindResources() {
        mBaseURL = mContext.getResources().getString(R.string.base_url);
        mDataURLFacility = mContext.getResources().getString(R.string.data_url_facilities);
    }
    //endregion

    //region Public Methods
    public void registerObserver(OnReqeustComplete observer) {
        mObserver = observer;
    }
    //endregion

    //region Overrided Methods
    @Override
    protected Exception doInBackground(String... params) {
        WebRequest wr = new WebRequest();
        JSONObject rootObject = null;
        try {
            // With base B, path P and params[0] of "12", the request goes to B + P + "/12".
            rootObject = wr.getJSONFromURL(mBaseURL + mDataURLFacility + "/" + params[0], false, null, null);
            parseJSON(rootObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Exception result) {
        super.onPostExecute(result);


        if (mObserver != null) {
            // mFacilityItems is null if the request failed or "Facilities" was missing. It holds
            // only the facilities already added if a later entry threw.
            mObserver.onTaskComplete(mFacilityItems);
        }

    }
    //endregion

    //region JSONParser Methods
    private ArrayList<FacilityItem> parseJSON(JSONObject rootObject) throws JSONException {

        JSONArray jsonArrayFacilities = rootObject.getJSONArray("Facilities");
        mFacilityItems = new ArrayList<FacilityItem>();
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
        JSONArray jsonObjectMedias;

        for(int index = 0; index < jsonArrayFacilities.length(); index++) {

            // Every facility needs a "Medias" array and the Id, GymId, Title and Description
            // strings. getJSONArray or getString throws on any missing key and ends the whole
            // parse.
            jsonObjectMedias = jsonArrayFacilities.getJSONObject(index).getJSONArray("Medias");

            FacilityItem FI = new FacilityItem();
            FI.setId(jsonArrayFacilities.getJSONObject(index).getString("Id"));
            FI.setGymId(jsonArrayFacilities.getJSONObject(index).getString("GymId"));
            FI.setTitle(jsonArrayFacilities.getJSONObject(index).getString("Title"));
            FI.setDescription(jsonArrayFacilities.getJSONObject(index).getString("Description"));

            // Media Items
            if(jsonObjectMedias != null) {
                for(int i = 0; i < jsonObjectMedias.length(); i++) {
                    // Only "image" and "youtube" media are used, and each match overwrites the
                    // item's media fields, so the last match wins. For [youtube, image] the item
                    // ends with youtube false and a base-prefixed preview.
                    if(jsonObjectMedias.getJSONObject(i).getString("Type").equals("image") || jsonObjectMedias.getJSONObject(i).getString("Type").equals("youtube")) {
                        if(jsonObjectMedias.getJSONObject(i).getString("Type").equals("youtube")) {
                            FI.setYoutube(true);
                            // YouTube previews are stored as given, with no base URL. The resource
                            // code and both links are required keys.
                            FI.setPreview(jsonObjectMedias.getJSONObject(i).optString("Preview"));
                            FI.setResourceCode( jsonObjectMedias.getJSONObject(i).getString("ResourceCode") );
                            FI.setYoutubeLink(jsonObjectMedias.getJSONObject(i).getString("YoutubeLink"));
                            FI.setVideoLink(jsonObjectMedias.getJSONObject(i).getString("VideoLink"));
                        } else {
                            FI.setYoutube(false);
                            FI.setPreview(mBaseURL + jsonObjectMedias.getJSONObject(i).optString("Preview"));
                        }
                    }
                }
            }

            // Add Facility Item to List
            mFacilityItems.add(FI);
        }

        // The same list is also kept in mFacilityItems, which is what onPostExecute reports.
        return mFacilityItems;
    }
    //endregion
}
