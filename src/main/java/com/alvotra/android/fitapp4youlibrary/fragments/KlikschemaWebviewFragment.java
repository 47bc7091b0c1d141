/*
 * Shows the final step, a web view logged in through a URL built from the map credentials and the
 * user id and app password that KlikschemaCodeFragment stored. onCreate opens the preferences, and
 * onCreateView reads them and loads the page. A key listener maps the back key to the web view's
 * history.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.HTML5WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KlikschemaWebviewFragment extends SherlockFragment {

    private SharedPreferences mSharedPreferences;

    private String mMap, mMapPass, mUserId, mUserPass;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getSherlockActivity().getSupportActionBar().setTitle(getActivity().getString(R.string.fragment_klikschema_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferences = getActivity().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Must run here, after onCreate has opened the preferences and before the URL is
        // formatted.
        setValues();

        final HTML5WebView html5WebView = new HTML5WebView(getActivity());
        html5WebView.getSettings().setJavaScriptEnabled(true);
        html5WebView.getSettings().setBuiltInZoomControls(false);
        // All four values are URL-encoded and are "" if the code step never stored them.
        html5WebView.loadUrl(getString(R.string.klikschema_url_webview, encode(mMap), encode(mMapPass), encode(mUserId), encode(mUserPass)));
        html5WebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // The back key is consumed while the web view has history, and goBack runs on the
                // down event only, so one press steps back one page. Without history it returns
                // false and the activity handles back.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && html5WebView.canGoBack()) {
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        html5WebView.goBack();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // The fragment's view is the wrapper returned by getLayout rather than the web view
        // itself.
        return html5WebView.getLayout();
    }

    private void setValues() {
        mMap = mSharedPreferences.getString(Constants.KLIKSCHEMA_MAP, "");
        mMapPass = mSharedPreferences.getString(Constants.KLIKSCHEMA_MAP_PASSWORD, "");
        mUserId = mSharedPreferences.getString(Constants.KLIKSCHEMA_USER_ID, "");
        mUserPass = mSharedPreferences.getString(Constants.KLIKSCHEMA_USER_APP_PASS, "");
    }

    /**
     * UTF-8 URL encoding for query values, returning the raw value only if the charset is missing.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
