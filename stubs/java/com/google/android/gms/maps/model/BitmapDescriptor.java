// Stand-in for Google Maps Android API v2 (model.BitmapDescriptor), which no registry serves: names the marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
