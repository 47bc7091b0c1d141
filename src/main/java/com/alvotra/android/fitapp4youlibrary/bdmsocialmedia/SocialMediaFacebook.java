/*
 * Publishes posts, photos, video links and check-ins through the Facebook SDK's Request and
 * Session types. Each post method calls uiHandler with the stored activity, records the context,
 * builds a Request on the active session and runs it asynchronously. onCompleted then shows an
 * optional toast and hands the Response to every registered observer. A check-in first runs a
 * background search for places near the gym coordinates in shared preferences, then posts either a
 * plain message or a bundle carrying the first place found. mActivity is set only by an outside
 * call to uiHandler, because the post methods only pass mActivity back to it.
 */
package com.alvotra.android.fitapp4youlibrary.bdmsocialmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alvotra.android.fitapp4youlibrary.items.FacebookItems;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaFacebook extends SocialMedia implements Request.Callback, Session.StatusCallback {

    private static final String TAG = "BDMSocialMediaFacebook";

    private boolean pendingPublishReauthorization = false;
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private static final List<String> PERMISSIONS = Arrays.asList("publish_stream");
    /**
     * Each post method builds this request and checkFacebookSession executes it; a new post
     * replaces it.
     */
    private Request mRequest;
    private UiLifecycleHelper uiHelper;
    private Activity mActivity;
    /**
     * onCompleted reads this value. Only the Bundle-based postMessage can make it non-null,
     * because the other post methods read "toast" from a bundle they never put it in.
     */
    private String mToastMessage;
    private Session mSession;
    /**
     * Created on the first registration; null means no observer was ever added.
     */
    private ArrayList<OnCallComplete> mObservers;
    private Context mContext;
    private ProgressDialog mDialog;

    public void postPhoto(Context context, Bitmap photo, String message) {

        // Passes mActivity, which only an earlier outside call to uiHandler sets; if the helper
        // already exists, it is only resumed.
        uiHandler(mActivity);
        mContext = context;
        // Convert bitmap to byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the bytes are sent as the picture parameter of
        // a POST to me/photos.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        Bundle params = new Bundle();
        params.putString("message", message);
        params.putByteArray("picture", data);

        Session session = Session.getActiveSession();

        mRequest = new Request(session, "me/photos", params, HttpMethod.POST, this);

        // The request is sent only when a session exists; with no active session nothing is posted
        // and onCompleted never runs.
        checkFacebookSession(session);

        mToastMessage = params.getString("toast");

    }

    @Override
    public void postMessage(Context context, String message) {
        uiHandler(mActivity);
        mContext = context;
        Bundle params = new Bundle();
        params.putString("message", message);

        Session session = Session.getActiveSession();
        mRequest = new Request(session, "me/feed", params, HttpMethod.POST, this);
        checkFacebookSession(session);
        mToastMessage = params.getString("toast");
    }

    @Override
    public void postMessageWithVideo(Context context, MediaItem item, String message) {
        uiHandler(mActivity);
        mContext = context;
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("link", item.getYoutubeLink());
        params.putString("source", item.getVideoLink());
        params.putString("picture", item.getPreview());
        Session session = Session.getActiveSession();
        mRequest = new Request(session, "me/feed", params, HttpMethod.POST, this);
        checkFacebookSession(session);
        mToastMessage = params.getString("toast");

    }

    @Override
    public void postMessage(Context context, Bundle fBundle) {
        uiHandler(mActivity);
        mContext = context;
        Session session = Session.getActiveSession();

        // The caller's bundle is posted as-is, so it must hold the feed fields itself; any "toast"
        // entry is posted along with it and is also shown when the call completes.
        mRequest = new Request(session, "me/feed", fBundle, HttpMethod.POST, this);

        checkFacebookSession(session);
        mToastMessage = fBundle.getString("toast");

    }

    /**
     * Awards loyalty through the base class, then looks up a nearby Facebook place in the
     * background; CheckIn then merges its place, message and coordinates into fBundle and posts it
     * to me/feed.
     */
    public void checkIn(final Context context, final Bundle fBundle) {
        // Loyalty is awarded before any Facebook work, so it happens even if the place search or
        // the post fails.
        super.checkIn(context, fBundle);
        uiHandler(mActivity);
        mContext = context;

        // Requires an active session. The search does not hold up the calling (UI) thread.
        new CheckIn(fBundle).execute(Session.getActiveSession().getAccessToken());

    }

    private void checkFacebookSession(Session session) {

        if (session != null) {
            new RequestAsyncTask(mRequest).execute();
        }

    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        onSessionStateChange(session, state, exception);

    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened() && pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
            pendingPublishReauthorization = false;
        }

    }

    @Override
    public void onCompleted(Response response) {

        // The toast and the observers run for every response, including failures; the Response is
        // passed on unexamined.
        if (mToastMessage != null) {
            Toast.makeText(mContext, mToastMessage, Toast.LENGTH_SHORT).show();
        }

        // Request complete
        if (mObservers != null) {
            for (OnCallComplete observer : mObservers) {
                observer.onComplete(response);
            }
        }

    }

    @Override
    public void registerCallObserver(OnCallComplete observer) {

        super.registerCallObserver(observer);
        // Observers are kept in a list, so registering the same one twice notifies it twice, and
        // removeObserver drops one occurrence.
        if (mObservers == null)
            mObservers = new ArrayList<SocialMedia.OnCallComplete>();
        mObservers.add(observer);

    }

    @Override
    public void removeObserver(OnCallComplete observer) {
        super.removeObserver(observer);
        if (mObservers != null)
            mObservers.remove(observer);

    }

    public void uiHandler(Activity activity) {
        super.uiHandler(activity);
        if (mActivity == null)
            mActivity = activity;

        // The first call creates the lifecycle helper and runs its onCreate with an empty bundle;
        // every later call only runs onResume.
        if (uiHelper == null) {
            uiHelper = new UiLifecycleHelper(activity, this);
            uiHelper.onCreate(new Bundle());
        } else {
            uiHelper.onResume();
        }
    }

    /**
     * The parameter is the access token and the result is the bundle of check-in fields; the
     * progress type is not used.
     */
    private class CheckIn extends AsyncTask<String,Bundle, Bundle>{

        WebRequest mWebRequest = new WebRequest();

        ArrayList<FacebookItems> mFacebookItems;
        private Bundle mBundle;

        CheckIn(Bundle bundle) {
            mBundle = bundle;
        }

        @Override
        protected Bundle doInBackground(String... params) {
            SharedPreferences prefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
            String gymName = prefs.getString(Constants.GYM_NAME,"");
            // Only the first word of the gym name is searched, lower-cased: "Fit Club West" splits
            // into "Fit" and "Club West", giving q=fit. An empty name yields one empty word.
            String [] searchStr = gymName.split(" ", 2);
            try {
                // The list is created before the request, so after a JSON or IO error it is empty
                // or partly filled rather than null.
                mFacebookItems = new ArrayList<FacebookItems>();
                parseJSON(mWebRequest.getJSONFromURL("https://graph.facebook.com/search?q="+ searchStr[0].toLowerCase() +"&type=place&center="+mContext.getSharedPreferences(Constants.BDMConstant, Activity.MODE_PRIVATE).getString(Constants.GYM_LAT, "")+","+mContext.getSharedPreferences(Constants.BDMConstant, Activity.MODE_PRIVATE).getString(Constants.GYM_LONG, "")+"&distance=200&access_token=" +params[0], false, null, null));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This runs whether or not the search succeeded; makeCheckin returns an empty bundle
            // when no place was found.
            return makeCheckin(mFacebookItems);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            super.onPostExecute(bundle);
            SharedPreferences prefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
            // Without a place, the task falls back to a plain text feed post built from the gym
            // name and the stored GYM_FACEBOOK value.
            if(mFacebookItems == null || mFacebookItems.size() == 0){
                postMessage(mContext, "Aan het sporten bij " + prefs.getString(Constants.GYM_NAME,"") + " ("+prefs.getString(Constants.GYM_FACEBOOK,"")+") - Connect to be fit!");
            } else {
                // putAll lets the check-in's place, message and coordinates overwrite same-named
                // keys in the caller's bundle; other keys such as "toast" stay.
                mBundle.putAll(bundle);
                postMessage(mContext, mBundle);
            }

        }

        private ArrayList<FacebookItems> parseJSON(JSONObject searchResult) throws JSONException {
            Log.d(TAG, searchResult.toString());

            // Each element of the data array must have an id and a location with latitude and
            // longitude. A missing key throws and stops the loop, keeping the places added so far.
            JSONArray jsonArrayFacebookPlaces = searchResult.getJSONArray("data");

            for (int i = 0; i < jsonArrayFacebookPlaces.length(); i++) {
                JSONObject jsonObjectDetails = jsonArrayFacebookPlaces.getJSONObject(i).getJSONObject("location");
                FacebookItems place = new FacebookItems();
                place.setmLatitude(jsonObjectDetails.getString("latitude"));
                place.setmLongitude(jsonObjectDetails.getString("longitude"));
                place.setmPlaceID(jsonArrayFacebookPlaces.getJSONObject(i).getString("id"));
                mFacebookItems.add(place);
            }

            return mFacebookItems;

        }

    }

    private Bundle makeCheckin(ArrayList<FacebookItems> places) {

        Bundle postParams = new Bundle();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.BDMConstant, Activity.MODE_PRIVATE);
        // Only the first place in the search result order is used.
        if(places != null && places.size() > 0){
            postParams.putString("place", places.get(0).getmPlaceID());
            postParams.putString("message", "Aan het sporten bij " + sharedPreferences.getString(Constants.GYM_NAME,"") + " ("+sharedPreferences.getString(Constants.GYM_FACEBOOK,"")+") - Connect to be fit!");

            JSONObject coordinates = new JSONObject();

            try {
                coordinates.put("latitude", places.get(0).getmLatitude());
                coordinates.put("longitude", places.get(0).getmLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            postParams.putString("coordinates", coordinates.toString());

        }

        return postParams;
    }

}
