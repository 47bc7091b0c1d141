/*
 * Sends a user's answer to a message invitation as a form-encoded HTTP PUT and shows a toast when
 * it fails. doInBackground returns either null or an error text, and onPostExecute shows a
 * non-null text.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alvotra.android.fitapp4youlibrary.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MessageInvitation extends AsyncTask<String, Void, String> {

	public static final String ACCEPT_INVITATION = "Accepted";

	public static final String DECLINED_INVITATION = "Declined";

	private static final String INVATION_PARAM = "InvitationStatus";

	private static final String MESSAGE_ID = "MessageId";

	private static final String SECURITY_TOKEN = "SecurityToken";

	private Context mContext;

	public MessageInvitation(Context context) {
		mContext = context;
	}

	/**
	 * Callers pass four strings in this order: the messages URL, the status (ACCEPT_INVITATION or
	 * DECLINED_INVITATION), the security token, and the message id.
	 */
	@Override
	protected String doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		List<NameValuePair> para = new ArrayList<NameValuePair>();

		// Example: with URL u and id 7, the request goes to u/7. The status and token travel in
		// the form body, not the query.
		HttpPut httpPut = new HttpPut(params[0] + "/" + params[3]);
		try {

			para.add(new BasicNameValuePair(INVATION_PARAM, params[1]));
			para.add(new BasicNameValuePair(SECURITY_TOKEN, params[2]));

			httpPut.setEntity(new UrlEncodedFormEntity(para));
			HttpResponse response = httpClient.execute(httpPut);
			Log.d("", "response " + response.getStatusLine().getReasonPhrase());
			Log.d("", "response " + response.getStatusLine().getStatusCode());
			// Any status of 300 or more counts as failure and yields the generic error title. A
			// lower status falls through to the null return.
			if (response.getStatusLine().getStatusCode() >= 300) {
				return mContext.getResources().getString(R.string.error_title);
			}

		} catch (IOException e) {

			e.printStackTrace();
			// A network failure yields the network error text instead.
			return mContext.getResources().getString(R.string.error_network);
		}

		// Returns null once the answer is stored, else the error text that onPostExecute shows.
		return null;
	}

	@Override
	protected void onPostExecute(String errorText) {
		super.onPostExecute(errorText);
		// Null means success, so no toast is shown.
		if (errorText != null) {
			Toast.makeText(mContext, errorText, Toast.LENGTH_LONG).show();
		}
	}
}
