// Stand-in for Google Analytics v2: hits stay on the device, so dispatching has nothing to send.
package com.google.analytics.tracking.android;

public class GAServiceManager implements ServiceManager {

    private static final GAServiceManager sInstance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return sInstance;
    }

    public void dispatch() {
    }
}
