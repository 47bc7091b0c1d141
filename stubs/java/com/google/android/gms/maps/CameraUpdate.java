// Stand-in for Google Maps Android API v2 (CameraUpdate), which no registry serves: a camera move as a plain value.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final LatLngBounds mBounds;
    /** Negative: keep the current zoom. */
    private final float mZoom;

    CameraUpdate(LatLng target, LatLngBounds bounds, float zoom) {
        mTarget = target;
        mBounds = bounds;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        LatLng target = mBounds != null ? mBounds.getCenter() : mTarget;
        return new CameraPosition(target, mZoom < 0 ? current.zoom : mZoom);
    }
}
