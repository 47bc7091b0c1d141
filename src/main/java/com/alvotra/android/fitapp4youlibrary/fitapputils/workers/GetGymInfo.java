/*
 * Refreshes the stored gym settings from the server. The constructor opens the private preferences
 * file and reads the URL pieces from resources. doInBackground requests the gym whose id is
 * already saved in those preferences, parses the "Gyms" array into mGymItems, and records a
 * network error message if anything fails. onPostExecute writes the first gym's details back into
 * the same preferences, but only when no error was recorded and the list is not empty. No observer
 * is told the outcome.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.GymParser;
import com.alvotra.android.fitapp4youlibrary.items.GymItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGymInfo extends AsyncTask<Void, Void, Exception> {

    //region Variables
    private SharedPreferences mPrefs;
    private Context mContext;
    private String mDataURLGym;
    /**
     * Static, so each new instance overwrites the value shared by all instances. doInBackground
     * reads it to build the request.
     */
    private static String BASE_URL;
    /**
     * Starts as the literal "" and is replaced by the error_network string on any failure.
     * onPostExecute checks it by reference against that literal.
     */
    private String mErrorMsg;
    private ArrayList<GymItem> mGymItems;
    WebRequest WR = new WebRequest();
 //endregion

    //region Constructor
    public GetGymInfo(Context context) {
        super();
        this.mContext = context;
        mErrorMsg = "";
        mPrefs = context.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        BASE_URL = context.getResources().getString(R.string.base_url);
        mDataURLGym = context.getResources().getString(R.string.data_url_gyms);
    }
//endregion

    //region Private Methods
    private void setData() {
        // Every read uses get(0), so it runs only for a non-empty gym list. Each put is committed
        // separately and synchronously.
        mPrefs.edit().putString(Constants.GYM_BACKGROUND, mGymItems.get(0).getGymBackgroundImage()).commit();
        mPrefs.edit().putString(Constants.GYM_LOYALTY_BACKGROUND, mGymItems.get(0).getGymLoyaltyBackgroundImage()).commit();
        mPrefs.edit().putString(Constants.GYM_CHECKING_BACKGROUND, mGymItems.get(0).getGymCheckingBackgroundImage()).commit();
        mPrefs.edit().putString(Constants.GYM_COLOR_1, mGymItems.get(0).getSettingsItem().getColor1()).commit();
        mPrefs.edit().putString(Constants.GYM_COLOR_2, mGymItems.get(0).getSettingsItem().getColor2()).commit();
        mPrefs.edit().putString(Constants.GYM_NAME, mGymItems.get(0).getName()).commit();
        mPrefs.edit().putBoolean(Constants.GYM_SHOW_INSTRUCTORS, mGymItems.get(0).getSettingsItem().isShowInstructors()).commit();
        // Storing the id here feeds the next run, since doInBackground builds its URL from GYM_ID.
        mPrefs.edit().putString(Constants.GYM_ID, String.valueOf(mGymItems.get(0).getId())).commit();
        mPrefs.edit().putString(Constants.GYM_LAT, mGymItems.get(0).getDetailItem().getLatitude()).commit();
        mPrefs.edit().putString(Constants.GYM_LONG, mGymItems.get(0).getDetailItem().getLongitude()).commit();
        mPrefs.edit().putString(Constants.GYM_EMAIL, mGymItems.get(0).getDetailItem().getEmail()).commit();
        mPrefs.edit().putString(Constants.GYM_TWITTER, mGymItems.get(0).getDetailItem().getTwitterName()).commit();
        // The stored Facebook value is the profile name behind a fixed URL prefix, not the bare
        // name.
        mPrefs.edit().putString(Constants.GYM_FACEBOOK, "http://facebook.com/" + mGymItems.get(0).getDetailItem().getFacebookName()).commit();
        mPrefs.edit().putString(Constants.GYM_WEBSITE, mGymItems.get(0).getWebsite()).commit();

        // Settings
        mPrefs.edit().putBoolean(Constants.COACH_CLUB, mGymItems.get(0).getSettingsItem().isCoach()).commit();
        mPrefs.edit().putBoolean(Constants.KLIKSCHEMA_ACTIVATED, mGymItems.get(0).getSettingsItem().isKlikschema()).commit();
        mPrefs.edit().putString(Constants.KLIKSCHEMA_MAP, mGymItems.get(0).getSettingsItem().getMap()).commit();
        mPrefs.edit().putString(Constants.KLIKSCHEMA_MAP_PASSWORD, mGymItems.get(0).getSettingsItem().getMapPassword()).commit();
        mPrefs.edit().putString(Constants.BODYSUPPORTURL, mGymItems.get(0).getSettingsItem().getBodySupportUrl()).commit();
        mPrefs.edit().putBoolean(Constants.BODYSUPPORT_AVAILABLE, mGymItems.get(0).getSettingsItem().isBodySupport()).commit();
    }
    //endregion

    //region Overrided Methods
    @Override
    protected Exception doInBackground(Void... params) {

        try {
            // With no saved GYM_ID the default "" is used, so the URL ends in a bare "/".
            JSONObject jRoot = WR.getJSONFromURL(BASE_URL + mDataURLGym + "/" + mPrefs.getString(Constants.GYM_ID, ""), false, null, null);
            parseJSON(jRoot);
        } catch (ClientProtocolException e) {
            // All four handlers store the same error_network message. ClientProtocolException and
            // UnknownHostException are IOException subtypes, so their own handlers give the same
            // result as the IOException one.
            mErrorMsg = mContext.getResources().getString(R.string.error_network);
        } catch(UnknownHostException e) {
            mErrorMsg = mContext.getResources().getString(R.string.error_network);
        }catch (IOException e) {
            mErrorMsg = mContext.getResources().getString(R.string.error_network);
        } catch (JSONException e) {
            mErrorMsg = mContext.getResources().getString(R.string.error_network);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Exception result) {
        super.onPostExecute(result);

        // The == test passes only while mErrorMsg still holds the constructor's literal, which
        // means no handler ran and parseJSON assigned mGymItems. The && short-circuit keeps
        // mGymItems from being read after a failure. setData's commits run here on the UI thread.
        if (mErrorMsg == "" && !mGymItems.isEmpty()){
            setData();
        }

    }
    //endregion

    //region JSONParser Methods

    private ArrayList<GymItem> parseJSON(JSONObject rootObject) throws JSONException {

        JSONArray jsonArrayGyms = rootObject.getJSONArray("Gyms");
        // The base URL is read again from resources rather than from BASE_URL. The parsed list
        // replaces any earlier one.
        mGymItems = new GymParser(mContext, null).getItems(jsonArrayGyms, mContext.getResources().getString(R.string.base_url));
        return mGymItems;
    }
    //endregion
}
