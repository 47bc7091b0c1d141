/*
 * Fetches, off the main thread, the Twitter accounts followed by a given user id and hands them to
 * InviteFriendsActivity together with event details. onPreExecute shows a progress dialog;
 * doInBackground pages through twitter4j's friends list, signing requests with the token pair
 * saved by TwitterSessionStore, and copies each user into a FacebookItems in mTwitterItems.
 * onPostExecute then dismisses the dialog and either shows an error toast or starts the activity.
 * mTwitterItems is the state the background and UI steps share, and AsyncTask runs onPostExecute
 * only after doInBackground returns, so the list is complete when it is read.
 */
package com.alvotra.android.fitapp4youlibrary.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.InviteFriendsActivity;
import com.alvotra.android.fitapp4youlibrary.items.FacebookItems;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.util.ArrayList;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterFriends extends AsyncTask<Long, PagableResponseList<User>, PagableResponseList<User>> {

    /**
     * Must be an Activity: ProgressDialog needs an activity window, and startActivity from a plain
     * Context without FLAG_ACTIVITY_NEW_TASK throws.
     */
    private Context mContext;
    private ArrayList<String> mValues;
    private SharedPreferences mPrefs;
    /**
     * Rebuilt on every doInBackground run and sent whole to the next activity.
     */
    private ArrayList<FacebookItems> mTwitterItems;
    private ProgressDialog pDialog;


    /**
     * values must hold five entries: event id, date, name, time and the dd-MM-yyyy date, in that
     * order, as onPostExecute reads indexes 0 to 4.
     */
    public TwitterFriends(Context context, ArrayList<String> values) {
        mContext = context;
        mValues = values;
        mPrefs = context.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Vriendenlijst ophalen...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        // Because the dialog cannot be cancelled, back presses cannot close it, so it stays up
        // until onPostExecute dismisses it on either path.
        pDialog.show();
    }


    @Override
    protected PagableResponseList<User> doInBackground(Long... params) {

        // execute must be given at least one id. A missing argument throws here, before the try,
        // and a null Long fails on unboxing with a NullPointerException; neither is a
        // TwitterException, so neither is caught.
        Long userID = params[0];

        PagableResponseList<User> response = null;
        try {

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(Constants.CONSUMER_KEY);
            builder.setOAuthConsumerSecret(Constants.CONSUMER_SECRET);

            // Reads the pair that TwitterSessionStore.save writes under the same keys in the same
            // preferences file.
            String access_token = mPrefs.getString(Constants.TOKEN, "");
            String access_token_secret = mPrefs.getString(Constants.TOKEN_SECRET, "");

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);


            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);


            mTwitterItems = new ArrayList<FacebookItems>();
            int total = twitter.getFriendsIDs(userID).getIDs().length;
            // A cursor of -1 asks Twitter's cursored endpoints for the first page.
            long cursor = -1;
            long[] friendIds = new long[total];

            response = twitter.getFriendsList(userID, cursor);

            // The do-while fetches at least one page. Each page's users are appended in order,
            // with the screen name stored in the place-ID slot, and the loop stops once a page
            // reports no next cursor.
            do {
                response = twitter.getFriendsList(userID, cursor);
                for (int i = 0; i < response.size(); i++) {

                    FacebookItems friend = new FacebookItems();
                    friend.setmName(response.get(i).getName());

                    friend.setmID(response.get(i).getId());
                    friend.setmPicture(response.get(i).getBiggerProfileImageURL());
                    friend.setmPlaceID(response.get(i).getScreenName());
                    mTwitterItems.add(friend);
                }
                cursor = response.getNextCursor();
            } while (response.hasNext());


            Log.d("Response", response.size() + "");


        } catch (TwitterException e) {
            Log.d("Twitter Error", e.getMessage());
            response = null;
        }
        // Returns only the last page fetched; onPostExecute builds its result from mTwitterItems
        // instead. After an exception it returns null, which onPostExecute reports as a failure.
        return response;
    }

    @Override
    protected void onPostExecute(final PagableResponseList<User> friendList) {
        pDialog.dismiss();
        if (friendList == null) {
            Toast.makeText(mContext, R.string.error_data, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(mContext, "Vriendenlijst geladen", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(mContext, InviteFriendsActivity.class);
        // The extra holds the ArrayList itself rather than text, so the receiver must read it back
        // with getSerializableExtra.
        intent.putExtra("JSONString", mTwitterItems);
        // parseInt throws NumberFormatException on the UI thread if the first value is not a
        // decimal integer; by then the dialog is already dismissed.
        intent.putExtra("eventID", Integer.parseInt(mValues.get(0)));
        intent.putExtra("eventDate", mValues.get(1));
        intent.putExtra("eventName", mValues.get(2));
        intent.putExtra("eventTime", mValues.get(3));
        intent.putExtra("realDate", mValues.get(4));
        mContext.startActivity(intent);
    }
}
