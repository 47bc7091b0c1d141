package com.alvotra.android.fitapp4youlibrary.fitapputils.workers;

import android.os.AsyncTask;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnReqeustComplete;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Asks the server to mail a new password. params[0] is the reset URL, params[1] the e-mail
 * address. The observer gets the HTTP status as text ("204" mailed, "404" unknown address), or ""
 * when the server could not be reached.
 */
public class ResetPassword extends AsyncTask<String, Void, String> {

	private static final String EMAIL = "Email";

	private OnReqeustComplete mObserver;

	public void registerObserver(OnReqeustComplete observer) {
		mObserver = observer;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(params[0]);
		List<NameValuePair> para = new ArrayList<NameValuePair>();
		para.add(new BasicNameValuePair(EMAIL, params[1]));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(para, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			EntityUtils.consume(response.getEntity());
			return String.valueOf(response.getStatusLine().getStatusCode());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mObserver != null) {
			mObserver.onTaskComplete(result);
		}
	}
}
