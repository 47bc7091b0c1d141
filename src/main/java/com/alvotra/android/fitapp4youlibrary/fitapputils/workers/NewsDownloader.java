package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnCallCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.NewsParser;
import com.alvotra.android.fitapp4youlibrary.items.NewsItem;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Loads the gym's news. Unlike the other workers params[0] is the whole URL; params[1] is the base
 * URL that image paths are appended to. The listener gets null when the request or the parse
 * fails.
 */
public class NewsDownloader extends AsyncTask<String, Void, ArrayList<NewsItem>> {

	private static final String ARRAY_NEWS = "News";

	private OnCallCompleted<NewsItem> mListener;

	public void setListeners(OnCallCompleted<NewsItem> listener) {
		mListener = listener;
	}

	@Override
	protected ArrayList<NewsItem> doInBackground(String... params) {
		try {
			return new NewsParser().getItems(new WebRequest().getJSONFromURL(
					params[0], false, null, null).optJSONArray(ARRAY_NEWS),
					params[1]);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<NewsItem> result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onComplete(result);
		}
	}
}
