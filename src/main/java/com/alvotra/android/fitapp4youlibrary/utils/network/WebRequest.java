package com.alvotra.android.fitapp4youlibrary.utils.network;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON object with a GET, or with a form POST. Blocks, so it runs on worker threads only.
 */
public class WebRequest {

    /**
     * GETs url (query included), or POSTs params to it as a UTF-8 form when post is true, and
     * parses the UTF-8 body, whatever the status: error replies such as {"error":{"code":404}}
     * are read by the callers. extra is unused; sign-in posts its credentials, every other caller
     * passes false, null and null or "".
     *
     * @throws IOException   when the server cannot be reached.
     * @throws JSONException when the body is not a JSON object.
     */
    public JSONObject getJSONFromURL(String url, boolean post, List<NameValuePair> params,
                                     String extra) throws IOException, JSONException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpUriRequest request = post ? new HttpPost(url) : new HttpGet(url);
            if (post) {
                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            return new JSONObject(body);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
