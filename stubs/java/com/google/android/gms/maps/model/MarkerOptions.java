// Stand-in for Google Maps Android API v2 (model.MarkerOptions), which no registry serves.
package com.google.android.gms.maps.model;

/**
 * Chained setters only store the fields that Marker reads; unlike the Maps API class, this stub
 * has no getters.
 */
public final class MarkerOptions {

    BitmapDescriptor mIcon;
    LatLng mPosition;
    String mTitle;
    String mSnippet;

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }
}
