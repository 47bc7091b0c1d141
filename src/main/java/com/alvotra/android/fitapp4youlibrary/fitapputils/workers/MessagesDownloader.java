package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.MessageParser;
import com.alvotra.android.fitapp4youlibrary.items.MessagesItem;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * GetMessage and GetMessages are inner, non-static classes, so they need an instance of
 * MessagesDownloader to be created.
 */
public class MessagesDownloader {

	private static final String ARRAY_MESSAGES = "Messages";

	public class GetMessage extends
			AsyncTask<String, MessagesItem, Exception> {

		private OnTaskCompleted<MessagesItem> mObserver;
		private MessagesItem mMessagesItem;

		@Override
		protected Exception doInBackground(String... params) {
			try {

				// Only the first element of "Messages" is used. If the array is empty, a
				// JSONException is thrown and passed on, and mMessagesItem stays null. params[0] is
				// both the URL prefix and the parser's second argument.
				mMessagesItem = new MessageParser().getItem(new WebRequest()
						.getJSONFromURL(params[0] + params[1], false, null,
								null).getJSONArray(ARRAY_MESSAGES)
						.getJSONObject(0), params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return e;
			} catch (JSONException e) {
				e.printStackTrace();
				return e;
			}
			// A failure reaches the observer as the exception, with a null item.
			return null;
		}

		@Override
		protected void onPostExecute(Exception e) {
			super.onPostExecute(e);
			if(mObserver != null){
				mObserver.onTaskCompleted(mMessagesItem, e);
			}
		}

		public void registerObserver(
				OnTaskCompleted<MessagesItem> observer) {
			mObserver = observer;
		}
	}

	public class GetMessages extends
			AsyncTask<String, ArrayList<MessagesItem>, Exception> {

		private ArrayList<MessagesItem> mMessageItems;
		private OnTaskCompleted<ArrayList<MessagesItem>> mObserver;

		@Override
		protected Exception doInBackground(String... params) {

			try {
				mMessageItems = new MessageParser().getItems(new WebRequest()
						.getJSONFromURL(params[0] + params[1], false, null,
								null).getJSONArray(ARRAY_MESSAGES),
						params[0]);

			} catch (IOException e) {
				e.printStackTrace();
				return e;
			} catch (JSONException e) {
				e.printStackTrace();
				return e;
			}
			// As in GetMessage, a failure leaves mMessageItems null and passes the exception.
			return null;
		}

		@Override
		protected void onPostExecute(Exception e) {
			super.onPostExecute(e);

			if(mObserver != null){
				mObserver.onTaskCompleted(mMessageItems, e);
			}

		}

		/**
		 * Register before the task completes, because onPostExecute checks mObserver only once.
		 */
		public void registerObserver(OnTaskCompleted<ArrayList<MessagesItem>> observer){
			mObserver = observer;
		}
	}

}
