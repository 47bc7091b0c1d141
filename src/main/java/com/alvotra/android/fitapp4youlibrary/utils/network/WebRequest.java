package com.alvotra.android.fitapp4youlibrary.utils.network;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON object with a GET. Blocks, so it runs on worker threads only.
 */
public class WebRequest {

    /**
     * GETs url (query included) and parses the UTF-8 body, whatever the status: error replies
     * such as {"error":{"code":404}} are read by the callers. post, params and extra are unused;
     * every caller passes false, null and null or "".
     *
     * @throws IOException   when the server cannot be reached.
     * @throws JSONException when the body is not a JSON object.
     */
    public JSONObject getJSONFromURL(String url, boolean post, List<NameValuePair> params,
                                     String extra) throws IOException, JSONException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            return new JSONObject(body);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
