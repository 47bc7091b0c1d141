/*
 * Marks one message as read by sending an HTTP PUT to the messages endpoint, with the message id
 * in the path and the security token in the query, and then notifies an optional observer. The
 * constructor reads the URL parts and the token once, so this instance does not see a token saved
 * later. The observer receives the id passed to execute whether or not the request succeeded.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnMessageMarked;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

public class MarkAsRead extends AsyncTask<String, Void, String> {

private Context mContext;
    private OnMessageMarked mObserver;
    private String mSecureToken;
    private String mDataURLMessages;
	private String baseURL;
    
    public MarkAsRead(Context context,OnMessageMarked observer){
    	this.mContext = context;
    	this.mObserver = observer;
    	getResources();
    }
    
    private void getResources() {
    	baseURL = mContext.getResources().getString(R.string.base_url);
    	mDataURLMessages = mContext.getResources().getString(R.string.data_url_messages);

      	SharedPreferences prefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
    	mSecureToken = prefs.getString(Constants.SECURE_TOKEN, "");
	}
    
	@Override
	protected String doInBackground(String... messageIds) {

		HttpClient httpclient = new DefaultHttpClient();

		// Example: for id 42 the URL is base + messages path + "/42?SecurityToken=" + token. Only
		// the first id passed to execute is used.
		HttpPut httpput = new HttpPut(baseURL
				+ mDataURLMessages + "/" + messageIds[0] +"?SecurityToken=" + mSecureToken);

		try {
			HttpResponse response = httpclient.execute(httpput);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			BufferedReader reader = null;
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// The body is read to its end. An IOException here or in execute is printed, and the
			// task still returns the id.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
		} catch (IOException e) {


			e.printStackTrace();
		}

		return messageIds[0];
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		// With no observer, the result is dropped.
		if(mObserver != null){
			mObserver.onMessageMarked(result);
		}
	}

}
