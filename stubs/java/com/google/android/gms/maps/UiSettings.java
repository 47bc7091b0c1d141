// Stand-in for Google Maps Android API v2 (UiSettings), which no registry serves: the map's control switches as plain flags.
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * The flags are only stored and nothing here reads them, while the library's settings change
     * the controls and gestures on the drawn map.
     */
    private boolean mZoomControls = true, mCompass = true, mMyLocationButton = true, mScrollGestures = true,
            mZoomGestures = true, mTiltGestures = true, mRotateGestures = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
    }
}
