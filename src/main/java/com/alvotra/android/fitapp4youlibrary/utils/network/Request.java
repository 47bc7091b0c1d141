/*
 * Declares the HTTP operations a networking class offers by path: JSON object and array fetches,
 * GET, POST, PUT and DELETE, with name/value form parameters passed as varargs or, for PUT, also
 * as a list.
 */
package com.alvotra.android.fitapp4youlibrary.utils.network;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public interface Request {
    public JSONObject getJSONObject(String path);

    public JSONArray getJSONArray(String path);

    public HttpResponse get(String path);

    public HttpResponse post(String path, NameValuePair... params);

    public HttpResponse put(String path, NameValuePair... params);

    public HttpResponse put(String path, List<NameValuePair> params);

    public HttpResponse delete(String path, NameValuePair... params);
}
