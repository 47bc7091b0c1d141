/*
 * Downloads a gym's staff and reports them to an OnReqeustComplete observer. The constructor reads
 * the base URL and staff path from string resources. doInBackground appends "/" and params[0], and
 * parseJSON turns the "Instructors" array into InstructorItem objects kept in mList. onPostExecute
 * hands that list to the observer on the UI thread.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnReqeustComplete;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInstructor extends AsyncTask<String, Void, Exception> {

    //region Variables

    ArrayList<InstructorItem> mList;

    /**
     * Filled by bindResources in the constructor. mBaseURL also prefixes image previews in
     * parseJSON.
     */
    private String mBaseURL, mDataURLStaff;
    private OnReqeustComplete mObserver;
    private Context mContext;

    //endregion

    //region Constructor
    public GetInstructor(Context context) {
        super();
        this.mContext = context;
        bindResources();
    }

    //endregion

    //region Private Methods
    private void bindResources() {
        mBaseURL = mContext.getResources().getString(R.string.base_url);
        mDataURLStaff = mContext.getResources().getString(R.string.data_url_staff);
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
            // Request and parse failures are only printed. doInBackground returns null on every
            // path, so the observer learns of a failure only through the list.
            rootObject = wr.getJSONFromURL(mBaseURL + mDataURLStaff + "/" + params[0], false, null, null);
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
            // mList is null if the request failed or "Instructors" was missing. It holds only the
            // instructors already added when a later entry threw.
            mObserver.onTaskComplete(mList);
        }

    }
    //endregion

    //region JSONParser Methods

    private ArrayList<InstructorItem> parseJSON(JSONObject rootObject) throws JSONException {

        JSONArray jsonArrayInstructors = rootObject.getJSONArray("Instructors");
        mList = new ArrayList<InstructorItem>();
        JSONObject jsonObjectDetails;
        JSONArray jsonObjectMedias;

        for(int index = 0; index < jsonArrayInstructors.length(); index++) {

            // Detail is optional: optJSONObject gives null when it is absent, and then the contact
            // setters are skipped. Inside it, optString gives an empty string for any missing
            // field.
            jsonObjectDetails = jsonArrayInstructors.getJSONObject(index).optJSONObject("Detail");
            // Medias, like the four name and id strings below, is required. getJSONArray or
            // getString throws on a missing key and ends the whole parse.
            jsonObjectMedias = jsonArrayInstructors.getJSONObject(index).getJSONArray("Medias");

            InstructorItem SI = new InstructorItem();
            SI.setFirstname(jsonArrayInstructors.getJSONObject(index).getString("Firstname"));
            SI.setLastname(jsonArrayInstructors.getJSONObject(index).getString("Lastname"));
            SI.setDescription(jsonArrayInstructors.getJSONObject(index).getString("Description"));
            SI.setId(jsonArrayInstructors.getJSONObject(index).getString("Id"));

            if(jsonObjectDetails != null) {
                SI.setAddress(jsonObjectDetails.optString("Address"));
                SI.setPostalCode(jsonObjectDetails.optString("Postalcode"));
                SI.setState(jsonObjectDetails.optString("State"));
                SI.setEmail(jsonObjectDetails.optString("Email"));
                SI.setPhone(jsonObjectDetails.optString("Phone"));
                SI.setCity(jsonObjectDetails.optString("City"));
            }

            // Media Items
            if(jsonObjectMedias != null) {
                for(int i = 0; i < jsonObjectMedias.length(); i++) {
                    // Only "image" and "youtube" media count, and each match overwrites the
                    // previous one's fields, so the last wins. With [image, youtube] the item ends
                    // as YouTube with an unprefixed preview, and the image's base-prefixed preview
                    // is lost.
                    if(jsonObjectMedias.getJSONObject(i).getString("Type").equals("image") || jsonObjectMedias.getJSONObject(i).getString("Type").equals("youtube")) {
                        if(jsonObjectMedias.getJSONObject(i).getString("Type").equals("youtube")) {
                            SI.setYoutube(true);
                            SI.setPreview(jsonObjectMedias.getJSONObject(i).optString("Preview"));
                            SI.setResourceCode( jsonObjectMedias.getJSONObject(i).getString("ResourceCode") );
                            SI.setYoutubeLink(jsonObjectMedias.getJSONObject(i).getString("YoutubeLink"));
                            SI.setVideoLink(jsonObjectMedias.getJSONObject(i).getString("VideoLink"));
                        } else {
                            SI.setYoutube(false);
                            // Image previews get the base URL prepended. Base B and Preview
                            // "/p.jpg" give B + "/p.jpg", and a missing Preview gives just B.
                            SI.setPreview(mBaseURL + jsonObjectMedias.getJSONObject(i).optString("Preview"));
                        }

                    }
                }
            }

            // Add Instructor Item to List
            mList.add(SI);
        }

        return mList;
    }
    //endregion
}
