/*
 * Sends a map of keys and values as a URL-encoded UTF-8 form POST. Any reply outside 2xx becomes
 * an IOException. Each call builds its own client and shuts down that client's connection manager
 * in finally, so no connection is kept between calls.
 */
package com.alvotra.android.fitapp4youlibrary.utils.network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts the device registration to the backend.
 */
public class ServerUtilities {

    /**
     * POSTs params as a UTF-8 form to endpoint.
     *
     * @throws IOException when the server cannot be reached or answers with a status other than
     *                     2xx.
     */
    public static void post(String endpoint, Map<String, String> params) throws IOException {
        // The form fields follow the map's iteration order.
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        HttpPost httpPost = new HttpPost(endpoint);
        httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpPost);
            // Reads the reply body to its end and discards it; only the status is used.
            EntityUtils.consume(response.getEntity());
            int status = response.getStatusLine().getStatusCode();
            // For example, 200 or 204 passes, while 404 or 500 throws.
            if (status < 200 || status > 299) {
                throw new IOException("Post to " + endpoint + " failed with status " + status);
            }
        } finally {
            // Runs even when execute or the status check throws.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
