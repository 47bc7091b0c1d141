/*
 * Sends one loyalty record to the server as a form-encoded POST carrying the security token, a
 * subject id and a type. The constructor builds the URL, reads the token from shared preferences
 * and then starts the task itself, so creating an instance is enough to send the request. Because
 * it calls execute, it must be created on the main thread. No result or failure is reported back
 * to the caller.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GiveLoyalty extends
		AsyncTask<String, Integer, Void> {

	private static final String SECURITY_TOKEN = "SecurityToken";
	private static final String SUBJECT_ID = "SubjectId";
	private static final String TYPE = "Type";

	public GiveLoyalty(Context context, String type, String subjectID) {
		SharedPreferences settings = context.getSharedPreferences(
				Constants.BDMConstant, Context.MODE_PRIVATE);

			String fullURL = context.getResources().getString(
					R.string.base_url)
					+ context.getResources().getString(
							R.string.data_url_loyalty);
			String securityToken = settings.getString(Constants.SECURE_TOKEN,
					"");

			// The array order is the contract with doInBackground, which reads by index: URL,
			// token, subject id, type.
			execute(new String[] { fullURL, securityToken, subjectID,
					type });

	}

	@Override
	public Void doInBackground(String... params) {

		final HttpClient httpclient = new DefaultHttpClient();

		final HttpPost httpPost = new HttpPost(params[0]);

		try {

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(SECURITY_TOKEN,
					params[1]));
			nameValuePairs.add(new BasicNameValuePair(SUBJECT_ID, params[2]));
			nameValuePairs.add(new BasicNameValuePair(TYPE, params[3]));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// The response is not read. A protocol or I/O failure ends the task with nothing
			// reported.
			httpclient.execute(httpPost);

		} catch (final ClientProtocolException e) {
		} catch (final IOException e) {
		}
		return null;
	}
}
