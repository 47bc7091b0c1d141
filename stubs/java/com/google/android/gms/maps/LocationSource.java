// Stand-in for Google Maps Android API v2 (LocationSource), which no registry serves.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
