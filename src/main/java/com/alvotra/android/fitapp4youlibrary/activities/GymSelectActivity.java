/*
 * Lets the user pick a gym from a list or a map, then saves the chosen gym's settings and opens
 * the login screen. onCreate binds the views, asks for location updates, sets up the map at the
 * last known location and starts DownloadData. DownloadData fetches gyms in the background, either
 * 50 by position or a search result, and fills both the list and the map markers. A radio group in
 * the action bar flips between the two views, and the search box runs a search on Enter and
 * reloads when cleared. Tapping a row or a marker's info window runs DownloadGymDetails, which
 * loads one gym by id, saves an active gym and moves on to LoginActivity. The background tasks
 * return no useful value and hand their results back through the shared fields mGymItems and
 * mErrorMsg.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.GymListViewAdapter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.GymParser;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetGymInfo;
import com.alvotra.android.fitapp4youlibrary.items.GymItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class GymSelectActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener, TextWatcher, LocationListener, GoogleMap.OnInfoWindowClickListener {

    private GoogleMap mMap;
    private UiSettings mUiSettings;
    private View mCustomNav;
    private ViewFlipper mViewFlipper;
    /**
     * Lower-cased copy of the search box text, kept current by onTextChanged and sent as the
     * Search query parameter.
     */
    private String mSearchString;
    private View mSearchHolder;
    private ActionBar mActionBar;
    private ListView mGymListView;
    /**
     * Replaced by each successful DownloadData run and read by the list adapter, the map markers
     * and onInfoWindowClick; on a failed run it keeps the previous result.
     */
    private ArrayList<GymItem> mGymItems;
    /**
     * Static but assigned from resources in bindResources on every onCreate, before any download
     * task reads it.
     */
    private static String BASE_URL;
    private Context mContext;
    private String mGymId;
    private String mDataURLGyms;
    private String mDataURLImg;
    /**
     * Set once in onCreate from the provider's last known location and not updated by
     * onLocationChanged, so downloads and map bounds use that first fix.
     */
    private Location mLocation;
    private LocationManager mLocationManager;
    private String mProvider;
    private EditText mSearch;
    /**
     * Set by DownloadData.doInBackground when a request fails and read in onPostExecute; an empty
     * value means the load succeeded, and it is reset after the error dialog is shown.
     */
    private String mErrorMsg = "";
    private LocationSource.OnLocationChangedListener mListener;
    private ImageView mSearchIcon;
    /**
     * Chooses the query DownloadData sends: true after Enter with non-empty text, false again once
     * the box is emptied.
     */
    private boolean mSearched = false;
    private boolean mDownloadDetail;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymselect);

        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getDefaultTracker();

        mContext = this;

        mActionBar = getSupportActionBar();
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setHomeButtonEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            // opaque blue background (0xFF0082C7)
            mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) - 16777216));

        // These must run before the custom view is set and the text listener is added below, since
        // mCustomNav and mSearch are created in bindResources.
        bindResources();
        bindListeners();
        checkPreferences();

        // Get the location manager
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the location provider
        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to enabled providers; null means no enabled provider
        // fits, and then no updates are requested and the map is not set up here.
        mProvider = mLocationManager.getBestProvider(locationCriteria, true);
        if (mProvider != null) {
            // The two numbers are the minimum time (1 ms) and minimum distance (2 m) between
            // updates, so fixes arrive about as often as the provider delivers them.
            mLocationManager.requestLocationUpdates(mLocationManager.getBestProvider(locationCriteria, true), 1, 2, this);
            // Initialize the location fields
            mLocation = mLocationManager.getLastKnownLocation(mProvider);
            // Only reached when a provider exists, so without one mMap stays null and initMapView
            // later skips adding markers.
            setUpMapIfNeeded(mLocation);
        }

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        getSupportActionBar().setCustomView(mCustomNav, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Registers the activity's own watcher, which records mSearchString; the anonymous watcher
        // added in bindListeners handles the cleared-box case.
        mSearch.addTextChangedListener(this);

        // The first load always runs unsearched, because mSearched starts false: 50 gyms near
        // mLocation, or 50 without coordinates when no location is known.
        new DownloadData().execute();


    }

    @Override
    protected void onStart() {

        super.onStart();

        if (mGaTracker != null) {
            // Records the screen view on every start, and the dispatch sends queued hits straight
            // away rather than waiting for the next scheduled dispatch.
            mGaTracker.sendView("General/GymSelect");

            GAServiceManager.getInstance().dispatch();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The updates requested in onCreate would otherwise keep this screen alive.
        mLocationManager.removeUpdates(this);

    }

    @Override
    public boolean onNavigationItemSelected(int i, long l) {
        // Returning false reports the navigation item as unhandled.
        return false;
    }

    private void bindResources() {

        mGymListView = (ListView) findViewById(R.id.gymselect_listview);
        BASE_URL = getResources().getString(R.string.base_url);
        mDataURLGyms = getResources().getString(R.string.data_url_gyms);
        mCustomNav = LayoutInflater.from(this).inflate(R.layout.gymradiolayout, null);
        mViewFlipper = (ViewFlipper) findViewById(R.id.gymselect_viewflipper);

        mPrefs = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);

        mSearch = (EditText) findViewById(R.id.gymselect_searchbox);

        SharedPreferences settings = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);

        mSearchIcon = (ImageView) findViewById(R.id.gymselect_searchicon);
        mSearchHolder = findViewById(R.id.gymselect_upperlayout);

        // Clears the first-start flag in the same preferences file that mPrefs uses, as soon as
        // this screen is shown.
        settings.edit().putBoolean(Constants.FIRST_START, false).commit();

    }

    private void bindListeners() {

        // toggle between the list and the map whenever the radio selection changes
        ((RadioGroup)mCustomNav.findViewById(R.id.radio_nav)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Toggles on the currently shown child instead of the checked id, so each change
                // of selection swaps the view: leaving child 0 hides the search bar, and coming
                // back to child 0 shows it again.
                if (mViewFlipper.getDisplayedChild() == 0) {

                    mViewFlipper.setDisplayedChild(1);
                    mSearchHolder.setVisibility(View.GONE);

                } else if (mViewFlipper.getDisplayedChild() == 1) {

                    if (mGaTracker != null) {

                        // Sent when switching from child 1 back to child 0.
                        mGaTracker.send("Gym search by maps", null);

                    }

                    mViewFlipper.setDisplayedChild(0);
                    mSearch.setVisibility(View.VISIBLE);
                    mSearchIcon.setVisibility(View.VISIBLE);
                    mSearchHolder.setVisibility(View.VISIBLE);

                }

            }
        });

        mSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Reacts only to the key-down half of Enter, so one press starts one search, not
                // two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {

                    if (mSearch.getText().length() > 0) {

                        mSearched = true;

                        new DownloadData().execute();

                        if (mGaTracker != null) {

                            mGaTracker.send("Gym search", null);

                        }

                    } else {

                        Toast.makeText(mContext, "Geen zoekterm opgegeven...", Toast.LENGTH_LONG).show();

                    }

                }

                // Returning false lets the EditText go on handling the key itself.
                return false;

            }

        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Emptying the box drops back to the location-based query and reloads it, undoing
                // any earlier search.
                if (editable.length() == 0) {

                    mSearched = false;

                    new DownloadData().execute();

                }

            }
        });

    }

    private void checkPreferences() {

    }

    private void setUpMapIfNeeded(Location location) {

        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap(location);
            }
        }
    }

    private void setUpMap(Location location) {

        // The blue my-location dot and the my-location button set in setMapFunctions depend on
        // this layer being turned on.
        mMap.setMyLocationEnabled(true);

        // Has to be assigned before setMapFunctions runs, because that method configures
        // mUiSettings directly.
        mUiSettings = mMap.getUiSettings();

        setMapFunctions();

        if (location != null) {

            // Zoom 17 is a street-level view around the last known position; with no fix the
            // camera stays at the map's default.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));

        }

    }

    private boolean checkReady() {
        // Shows a short toast and stops the caller when no map could be obtained.
        if (mMap == null) {
            Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void setMapFunctions() {
        if (checkReady()) {

            mUiSettings.setZoomControlsEnabled(true);
            mUiSettings.setCompassEnabled(false);
            mUiSettings.setMyLocationButtonEnabled(true);
            mUiSettings.setScrollGesturesEnabled(true);
            mUiSettings.setZoomGesturesEnabled(true);
            mUiSettings.setTiltGesturesEnabled(true);
            mUiSettings.setRotateGesturesEnabled(true);

        }
    }

    private void initMapView() {

        // An empty result skips everything below, so the map keeps the markers from the previous
        // load.
        if (mGymItems.size() > 0) {

            final LatLngBounds.Builder bounds = new LatLngBounds.Builder();

            if (mMap != null) {

                // Removes the markers of the previous load before the new ones are added.
                mMap.clear();

                for (int i = 0; i < mGymItems.size(); i++) {

                    // Coordinates arrive as strings, and a value that is not a number throws
                    // NumberFormatException here.
                    float lat = Float.parseFloat(mGymItems.get(i).getDetailItem().getLatitude());
                    float lon = Float.parseFloat(mGymItems.get(i).getDetailItem().getLongitude());

                    // Title and snippet are set in the same form that onInfoWindowClick compares
                    // against, so the two must be changed together.
                    mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon)).position(new LatLng(lat, lon)).title(mGymItems.get(i).getName()).snippet(mGymItems.get(i).getDetailItem().getAddress() + " " +mGymItems.get(i).getDetailItem().getCity()));
                    bounds.include(new LatLng(lat, lon));

                    if (mLocation != null) {

                        // Adds the user's position as well, so the fitted view shows both the gyms
                        // and the user; adding it once per gym does not change the bounds.
                        bounds.include(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));

                    }

                }

                mMap.setOnInfoWindowClickListener(this);

                // One-shot listener: on the first camera change it fits the view to all markers
                // with 100 px of padding and then removes itself, so later pans and zooms by the
                // user are left alone.
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition arg0) {
                        // The builder is read only now, after the loop has filled it, and it
                        // always has at least one point because the list was not empty.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));

                        mMap.setOnCameraChangeListener(null);
                    }
                });

            }

        }

    }

    @Override
    public void onLocationChanged(Location location) {

        // Forwards the fix and recentres the camera only while a LocationSource listener is
        // present, and mMap must exist whenever that is so.
        if (mListener != null) {

            mListener.onLocationChanged(location);
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));

        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    private void initListView() {

        // Builds a new adapter over the current mGymItems on every load instead of refreshing the
        // old one.
        final GymListViewAdapter gymItemAdapter = new GymListViewAdapter(mContext, mGymItems);

        mGymListView.setAdapter(gymItemAdapter);

        mGymListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The gym id comes from the tag stored on the row view under R.id.gym_id, not from
                // the click position, and is passed as the path segment of the detail request.
                new DownloadGymDetails().execute((String.valueOf(view.getTag(R.id.gym_id))));

            }
        });

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Markers are matched by title and snippet (address and city), as initMapView set them, so
        // gyms sharing a name stay apart. Only the first match starts a detail download.
        for (int i = 0; i < mGymItems.size(); i++) {

            if (mGymItems.get(i).getName().equals(marker.getTitle()) && (mGymItems.get(i).getDetailItem().getAddress() + " " + mGymItems.get(i).getDetailItem().getCity()).equals(marker.getSnippet())) {

                new DownloadGymDetails().execute(String.valueOf(mGymItems.get(i).getId()));
                break;

            }

        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        // Lower-cases the text on every edit, so a search sends "Gold Gym" as "gold gym".
        mSearchString = charSequence.toString().toLowerCase();

    }

    /**
     * Loads the gym list off the main thread; the result goes into mGymItems and any failure into
     * mErrorMsg, and the returned Exception is always null.
     */
    private class DownloadData extends AsyncTask<Void, Void, Exception> {

        WebRequest webRequest = new WebRequest();

        @Override
        protected Exception doInBackground(Void... voids) {

            try {

                if (mSearched) {

                    // Search branch: spaces become %20, so "gold gym" is sent as
                    // ?Search=gold%20gym, with no limit or coordinates added.
                    mGymItems = new GymParser(mContext, mLocation).getItems(webRequest.getJSONFromURL(BASE_URL + mDataURLGyms + "?Search=" + mSearchString.replace(" ", "%20"), false, null, null).getJSONArray("Gyms"), mContext.getResources().getString(R.string.base_url));

                } else {

                    if (mLocation != null) {

                        // Nearby branch, for example ?Limit=50&Latitude=52.1&Longitude=5.1, which
                        // lets the server return the 50 gyms nearest that point.
                        mGymItems = new GymParser(mContext, mLocation).getItems(webRequest.getJSONFromURL(BASE_URL + mDataURLGyms + "?Limit=50&Latitude=" + mLocation.getLatitude() + "&Longitude=" + mLocation.getLongitude(), false, null, null).getJSONArray("Gyms"), mContext.getResources().getString(R.string.base_url));

                    } else {

                        mGymItems = new GymParser(mContext, mLocation).getItems(webRequest.getJSONFromURL(BASE_URL + mDataURLGyms + "?Limit=50", false, null, null).getJSONArray("Gyms"), mContext.getResources().getString(R.string.base_url));

                    }

                }

            } catch (ClientProtocolException e) {

                Log.d("FIT", "Client: " + e.getMessage());

                mErrorMsg = getResources().getString(R.string.error_network);

            } catch (UnknownHostException e) {

                Log.d("FIT", "Unknownhost: " + e.getMessage());

                mErrorMsg = getResources().getString(R.string.error_network);

            } catch (IOException e) {

                Log.d("FIT", "IOEx: " + e.getMessage());

                mErrorMsg = getResources().getString(R.string.error_data);

            } catch (JSONException e) {

                e.printStackTrace();
                Log.d("FIT", "JSON: " + e.getMessage());

                mErrorMsg = getResources().getString(R.string.error_data);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {

            super.onPostExecute(e);

            // Success path: the list and the map are rebuilt from the same mGymItems.
            if (mErrorMsg == "") {

                initListView();
                initMapView();

            } else {

                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(getResources().getString(R.string.error_title));
                // Not cancelable, so the user must either retry, which starts a fresh DownloadData
                // with the same mSearched state, or leave the screen.
                alert.setMessage(mErrorMsg).setCancelable(false).setPositiveButton(getResources().getString(R.string.error_positive_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new DownloadData().execute();

                    }
                }).setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();

                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();

                // Cleared after the dialog is shown, so a retry starts from a success state.
                mErrorMsg = "";

            }

        }

    }

    /**
     * Loads one gym by id for a row or marker tap while a progress dialog is on screen; a failed
     * load leaves the screen unchanged.
     */
    private class DownloadGymDetails extends AsyncTask<String, Void, GymItem> {

        private ProgressDialog mProgressDialog;

        @Override
        protected GymItem doInBackground(String... params) {

            GymItem gymItem = null;

            try {
                // Requests BASE_URL + mDataURLGyms + "/" + id and parses only the first entry of
                // the Gyms array, with no location passed to the parser.
                gymItem = new GymParser(mContext, null).getItem(new WebRequest().getJSONFromURL(BASE_URL + mDataURLGyms + "/" + params[0], false, null, null).getJSONArray("Gyms").getJSONObject(0), getString(R.string.base_url));
            } catch (JSONException e) {
                // JSON and I/O failures are only printed, and the null result makes onPostExecute
                // return quietly.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return gymItem;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.progress_dialog_loading_text));
            mProgressDialog.show();

        }

        @Override
        protected void onPostExecute(GymItem gymItem) {
            super.onPostExecute(gymItem);

            // Dismissed before the null check, so the dialog closes on failure as well.
            mProgressDialog.dismiss();

            // loading the details failed
            if (gymItem == null) {
                return;
            }

            // Only a gym whose settings are active can be chosen; otherwise a warning dialog is
            // shown and the user stays on this screen.
            if (gymItem.getSettingsItem().isActive()) {

                Intent intent = new Intent(mContext, LoginActivity.class);

                // Each value is written and committed on its own, and all of them are stored
                // before LoginActivity starts so the next screens can read the chosen gym.
                mPrefs.edit().putString(Constants.GYM_ID, String.valueOf(gymItem.getId())).commit();
                mPrefs.edit().putString(Constants.GYM_NAME, gymItem.getName()).commit();
                mPrefs.edit().putString(Constants.GYM_COLOR_1, gymItem.getSettingsItem().getColor1()).commit();
                mPrefs.edit().putString(Constants.GYM_BACKGROUND, gymItem.getGymBackgroundImage()).commit();
                mPrefs.edit().putString(Constants.GYM_CHECKING_BACKGROUND, gymItem.getGymCheckingBackgroundImage()).commit();
                mPrefs.edit().putString(Constants.GYM_LOYALTY_BACKGROUND, gymItem.getGymLoyaltyBackgroundImage()).commit();
                mPrefs.edit().putString(Constants.GYM_LAT, gymItem.getDetailItem().getLatitude()).commit();
                mPrefs.edit().putString(Constants.GYM_LONG, gymItem.getDetailItem().getLongitude()).commit();
                mPrefs.edit().putString(Constants.GYM_EMAIL, gymItem.getDetailItem().getEmail()).commit();
                mPrefs.edit().putString(Constants.GYM_TWITTER, gymItem.getDetailItem().getTwitterName()).commit();
                // Only the Facebook page name is delivered, and it is saved as a full URL by
                // adding the facebook.com prefix.
                mPrefs.edit().putString(Constants.GYM_FACEBOOK, "http://facebook.com/" + gymItem.getDetailItem().getFacebookName()).commit();
                mPrefs.edit().putString(Constants.GYM_WEBSITE, gymItem.getWebsite()).commit();

                // Started before the activity switch and without waiting for its result.
                new GetGymInfo(mContext).execute();

                startActivity(intent);
                // Finishing removes the picker from the back stack once a gym has been chosen.
                finish();

            } else {

                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle(getString(R.string.dialog_active_title_warning));
                dialog.setMessage(R.string.dialog_active_message);
                dialog.setNegativeButton("Sluiten", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();

                    }
                });
                dialog.create().show();

            }

        }

    }

}
