// Stand-in for Google Maps Android API v2 (GoogleMap), which no registry serves: markers, camera and listeners kept as plain objects, nothing drawn.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraPosition mCamera = new CameraPosition(null, 2);
    private boolean mMyLocationEnabled;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnCameraChangeListener mCameraChangeListener;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The new camera is set at once and no map is drawn, while the library moves the drawn map
     * view.
     */
    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera);
        // As on a device, the camera listener hears of the change afterwards, on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.onCameraChange(mCamera);
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once here, while the library animates the move over time.
        moveCamera(update);
    }

    public void clear() {
        mMarkers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }
}
