// Stand-in for Google Maps Android API v2 (SupportMapFragment), which no registry serves: a fragment with an empty view and a plain GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is drawn; a fragment placed with <fragment> must still give a view.
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
