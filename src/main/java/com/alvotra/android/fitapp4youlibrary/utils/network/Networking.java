/*
 * Sends HTTP requests through the Apache HttpClient for callers of the Request interface. put is
 * the working path: the varargs form copies its pairs into a list with convertParams and delegates
 * to the list form. That form parses the path as a URL, form-encodes the pairs as the PUT body and
 * returns the server's response. A new client is built for every call, so requests share no
 * connection state.
 */
package com.alvotra.android.fitapp4youlibrary.utils.network;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Networking implements Request {

    private static final String TAG = "BDM Networking class";

    public Networking() {
        Log.d(TAG, "networking started");
    }

    @Override
    public JSONObject getJSONObject(String path) {
        return null;
    }

    @Override
    public JSONArray getJSONArray(String path) {
        return null;
    }

    @Override
    public HttpResponse get(String path) {
        return null;
    }

    @Override
    public HttpResponse post(String path, NameValuePair... params) {
        return null;
    }

    @Override
    public HttpResponse put(String path, NameValuePair... params) {
        return put(path, convertParams(params));
    }

    /**
     * Returns null instead of throwing on any IOException, including a malformed path
     * (MalformedURLException) or a failed connection, after printing the stack trace; callers must
     * check for null.
     */
    @Override
    public HttpResponse put(String path, List<NameValuePair> params) {
        HttpResponse httpResponse = null;
        URL url = null;
        try {
            // Parsing the path first makes a malformed one fail before any client or request is
            // created.
            url = new URL(path);
            HttpClient client = new DefaultHttpClient();
            HttpPut httpput = new HttpPut(String.valueOf(url));
            // Pairs become an application/x-www-form-urlencoded body, e.g. (a, 1) and (b, x y)
            // give a=1&b=x+y.
            httpput.setEntity(new UrlEncodedFormEntity(params));
            httpResponse = client.execute(httpput);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpResponse;
    }

    @Override
    public HttpResponse delete(String path, NameValuePair... params) {
        return null;
    }

    /**
     * Copies the varargs into a new list in the same order; a call with no pairs gives an empty
     * list and so an empty PUT body.
     */
    private List<NameValuePair> convertParams(NameValuePair... params) {
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        for (NameValuePair item : params) {
            paramList.add(item);
        }
        return paramList;
    }

    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
