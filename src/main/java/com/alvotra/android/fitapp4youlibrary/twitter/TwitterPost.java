package com.alvotra.android.fitapp4youlibrary.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts one text tweet with the stored access token, showing a progress dialog while it runs and
 * a toast with the outcome.
 */
public class TwitterPost extends AsyncTask<String, String, Exception> {

    private Context mContext;
    private ProgressDialog pDialog;
    private SharedPreferences mPrefs;
    private ArrayList<String> mValues;

    /**
     * values.get(0) is the progress dialog text, values.get(1) the toast shown after success.
     */
    public TwitterPost(Context context, ArrayList<String> values) {
        mContext = context;
        mValues = values;
        mPrefs = context.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(mValues.get(0));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Exception doInBackground(String... args) {
        // args[0] is the complete tweet text; only the first argument is used.
        Log.d("Tweet Text", "> " + args[0]);
        Exception exc = null;
        try {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(Constants.CONSUMER_KEY);
            builder.setOAuthConsumerSecret(Constants.CONSUMER_SECRET);
            AccessToken accessToken = new AccessToken(mPrefs.getString(Constants.TOKEN, ""),
                    mPrefs.getString(Constants.TOKEN_SECRET, ""));
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            twitter4j.Status response = twitter.updateStatus(args[0]);
            Log.d("Status", "> " + response.getText());
        } catch (TwitterException e) {
            exc = e;
            Log.d("Twitter Update Error", e.getMessage());
        }
        // null means the tweet was posted.
        return exc;
    }

    @Override
    protected void onPostExecute(Exception ex) {
        pDialog.dismiss();
        if (ex == null) {
            Toast.makeText(mContext, mValues.get(1), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Tweet mislukt, probeer het later nog eens!", Toast.LENGTH_SHORT).show();
        }
    }
}
