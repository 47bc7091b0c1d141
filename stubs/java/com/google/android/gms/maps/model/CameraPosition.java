// Stand-in for Google Maps Android API v2 (model.CameraPosition), which no registry serves.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    /** Null until the camera has been moved somewhere. */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
