/*
 * Loads a web page inside the fragment, addressed by a base URL and user ids that are read from
 * private shared preferences. onCreate opens the preferences, and onCreateView reads the URL and
 * ids and loads the page in an HTML5WebView with JavaScript on. onCreateView also sends the back
 * key to the page history. onActivityCreated sets the action-bar title.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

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

public class BodySupportFragment extends SherlockFragment{

	private SharedPreferences mSharedPreferences;
	private String mBodySupportUrl;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().getSupportActionBar().setTitle(getActivity().getString(R.string.fragment_bodysupport_title));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened here because Android calls onCreate before onCreateView, and onCreateView reads
		// from these preferences.
		mSharedPreferences=getActivity().getSharedPreferences(Constants.BDMConstant, getActivity().MODE_PRIVATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setValues();
		final HTML5WebView html5WebView=new HTML5WebView(getActivity());
		html5WebView.getSettings().setJavaScriptEnabled(true);
		html5WebView.getSettings().setBuiltInZoomControls(false);
		// Each missing value falls back to an empty string, so the URL is still built when nothing
		// is stored.
		String userID=mSharedPreferences.getString(Constants.USER_ID, "");
		String emailAdress=mSharedPreferences.getString(Constants.EMAIL_ADRES, "");
		String twitterID= mSharedPreferences.getString(Constants.TWITTER_USER_ID, "");
		String facebookID= mSharedPreferences.getString(Constants.FACEBOOK_USER_ID, "");
		html5WebView.loadUrl(mBodySupportUrl+"/fid="+userID+"_"+emailAdress+"_"+facebookID+"_"+twitterID);
		html5WebView.setOnKeyListener(new View.OnKeyListener() {
			
		          @Override
		          public boolean onKey(View v, int keyCode, KeyEvent event) {

		              boolean handled = false;
		              if (keyCode == KeyEvent.KEYCODE_BACK) {
		                  if (html5WebView.canGoBack()) {
		                      // goBack runs only on the non-UP event, but both events are reported
		                      // as handled, so one press moves back one page and the host never
		                      // sees it. With no history the method returns false and the host
		                      // handles the back key.
		                      if (event.getAction() != KeyEvent.ACTION_UP) {
		                    	  html5WebView.goBack();
		                      }
		                      handled = true;
		                  }
		              }
		              return handled;
		          }
	      });
		// The view returned by getLayout, not the web view itself, is what the fragment shows.
		return html5WebView.getLayout();
	}

	private void setValues() {
		mBodySupportUrl=mSharedPreferences.getString(Constants.BODYSUPPORTURL, "");
	}

}
