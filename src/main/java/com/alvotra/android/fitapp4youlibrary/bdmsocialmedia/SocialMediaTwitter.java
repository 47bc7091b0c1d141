/*
 * Posts to Twitter through twitter4j in two ways. Photos go through the inner TweetPicture task,
 * which compresses the bitmap into a cache file and uploads it with the message. Text, video links
 * and check-ins go through TweetPost, a TwitterPost subclass. On success, both tasks notify every
 * observer in mObservers with "complete". postPhoto must store the context in mContext before it
 * starts TweetPicture, because that task reads the field and not its own context argument.
 */
package com.alvotra.android.fitapp4youlibrary.bdmsocialmedia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.twitter.TwitterPost;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class SocialMediaTwitter extends SocialMedia {

	/**
	 * Two UI strings: index 0 is the progress-dialog text and index 1 the success toast. The
	 * text-post methods pass both on to TweetPost.
	 */
	private String[] mValues;
	private Context mContext;
	/**
	 * The class's own observer list, kept beside the superclass registration so the inner tasks
	 * can notify it. It stays null until the first registerCallObserver call.
	 */
	private ArrayList<OnCallComplete> mObservers;

	public SocialMediaTwitter() {
		super();
		mValues = new String[] { "Tweet plaatsen op Twitter...",
				"Tweet is geplaatst !" };
	}

	/**
	 * Class for uploading a picture with a message to twitter
	 * 
	 */
	class TweetPicture extends AsyncTask<Object, Void, Exception> {
		private ProgressDialog pDialog;

		@Override
		protected Exception doInBackground(Object... params) {
			Exception ex = null;
			// Arguments follow postPhoto's order: index 0 is the context (unused, mContext is read
			// instead), 1 is the bitmap and 2 is the message text.
			Bitmap image = (Bitmap) params[1];
			SharedPreferences mPrefs = mContext.getSharedPreferences(
					Constants.BDMConstant, Context.MODE_PRIVATE);
			// compress the bitmap so it can be attached as a file
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG at quality 100 keeps the photo at full quality, and the whole compressed image
			// is held in memory before it is written.
			image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] data = bos.toByteArray();
			// write the bytes in file
			File f = new File(mContext.getCacheDir(), "image");
			try {
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(data);
				fos.close();
			

				// Set up a new Twitter instance
				ConfigurationBuilder cb = new ConfigurationBuilder();
				cb.setOAuthConsumerKey(Constants.CONSUMER_KEY);
				cb.setOAuthConsumerSecret(Constants.CONSUMER_SECRET);
				// The user's access token and secret are read from the private preferences file
				// named by Constants.BDMConstant. The consumer key and secret for the app come
				// from Constants.
				String access_token = mPrefs.getString(Constants.TOKEN, "");
				String access_token_secret = mPrefs
						.getString(Constants.TOKEN_SECRET, "");
				AccessToken ac = new AccessToken(access_token,
						access_token_secret);
				Twitter twitter = new TwitterFactory(cb.build())
						.getInstance(ac);
				StatusUpdate status = new StatusUpdate(params[2].toString());
				status.setMedia(f);
				// Post a status update
				twitter.updateStatus(status);
			} catch (IOException e) {
				e.printStackTrace();
				ex = e;
			} catch (TwitterException e) {
				ex = e;
				e.printStackTrace();
			}
			// Null means success. onPostExecute uses this value to pick its toast and to decide
			// whether to notify observers. Only IO and Twitter exceptions are caught here.
			return ex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage(mValues[0]);
			pDialog.setIndeterminate(false);
			// The dialog is not cancelable, so the user cannot dismiss it while the upload runs;
			// onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(Exception ex) {
			pDialog.dismiss();
			if (ex == null) {
				Toast.makeText(mContext, mValues[1], Toast.LENGTH_SHORT).show();
				if (mObservers != null) {
					for (OnCallComplete observer : mObservers) {
						observer.onComplete("complete");
					}
				}
			} else {
				Toast.makeText(mContext, "Tweet mislukt, probeer het later nog eens!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Text tweet: TwitterPost, which also tells this instance's observers when it succeeds.
	 */
	class TweetPost extends TwitterPost {

		/**
		 * The list holds the two texts (progress, success) that TwitterPost receives, and the
		 * caller decides their content.
		 */
		public TweetPost(Context mContext, ArrayList<String> mValues) {
			super(mContext, mValues);
		}

		@Override
		protected void onPostExecute(Exception ex) {
			// TwitterPost handles its own dialog and toast first. Observers are told only when no
			// exception came back.
			super.onPostExecute(ex);
			if (ex == null && mObservers != null) {
				for (OnCallComplete observer : mObservers) {
					observer.onComplete("complete");
				}
			}
		}
	}

	@Override
	public void postPhoto(Context ctx, Bitmap image, String message) {
		// to get context in the private class
		mContext = ctx;
		new TweetPicture().execute(ctx, image, message);
	}

	@Override
	public void postMessageWithVideo(Context ctx, MediaItem mediaItem,
			String comment) {
		ArrayList<String> values = new ArrayList<String>();
		values.add(mValues[0]);
		values.add(mValues[1]);
		// The tweet is the comment, a space, then the video's YouTube link. For example, comment
		// "Great run" gives "Great run " followed by the link.
		new TweetPost(ctx, values).execute(comment + " "
				+ mediaItem.getYoutubeLink());

	}

	/**
	 * Passes the observer to the superclass as well, then adds it to the local list. Registering
	 * the same observer twice adds it twice here, so it would be notified twice; removeObserver
	 * removes one occurrence.
	 */
	public void registerCallObserver(OnCallComplete observer) {
		super.registerCallObserver(observer);
		if (mObservers == null) {
			mObservers = new ArrayList<SocialMedia.OnCallComplete>();
		}
		mObservers.add(observer);
	}
	
	public void removeObserver(OnCallComplete observer) {
		super.removeObserver(observer);
		if (mObservers != null)
			mObservers.remove(observer);
	}

	/**
	 * This Bundle variant has an empty body, so calling it posts nothing.
	 */
	@Override
	public void postMessage(Context ctx, Bundle bundle) {

	}

	@Override
	public void checkIn(Context context, Bundle bundle) {
		super.checkIn(context, bundle);
		ArrayList<String> value = new ArrayList<String>();
		// Unlike the other post methods, the dialog and toast texts come from the bundle keys
		// "dialogMessage" and "toast", and the tweet text comes from "message".
		value.add(bundle.getString("dialogMessage"));
		value.add(bundle.getString("toast"));
		new TweetPost(context, value).execute(bundle.getString("message"));
	}
	
	@Override
	public void postMessage(Context ctx, String message) {
		ArrayList<String> value = new ArrayList<String>();
		value.add(mValues[0]);
		value.add(mValues[1]);
		new TweetPost(ctx, value).execute(message);
	}

}
