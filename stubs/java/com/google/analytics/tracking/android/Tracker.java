// Stand-in for Google Analytics v2: a tracker that records its hits in memory and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final Map<String, String> mFields = new HashMap<String, String>();
    private final List<String> mHits = new ArrayList<String>();
    private ExceptionParser mExceptionParser;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void sendView(String screenName) {
        // The hit is only added to an in-memory list that nothing reads, while the library's
        // tracker queues each hit for dispatch to Google Analytics.
        mHits.add("view:" + screenName);
    }

    public void send(String hitType, Map<String, String> params) {
        mHits.add(hitType + (params == null ? "" : params.toString()));
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void setExceptionParser(ExceptionParser parser) {
        mExceptionParser = parser;
    }

    ExceptionParser getExceptionParser() {
        return mExceptionParser;
    }
}
