/*
 * Shows a five-page swipeable introduction with a circle page indicator and a continue button, and
 * reports a screen view to Google Analytics each time the screen starts. onCreate builds matching
 * arrays of slide images, texts and titles and hands them to the pager adapter. It then wires the
 * indicator to the pager and loads the shared preferences that the continue button consults.
 * Depending on the stored first-start flag, the button either opens gym selection or simply closes
 * this screen.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.IntroductionFragmentAdapter;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

/**
 * This class is used for setting up the Introduction Activity and his components.
 */
public class IntroductionActivity extends SherlockFragmentActivity { 
	 
	private ActionBar mActionBar;
	private Activity mActivity;
	private SharedPreferences mPrefs; 
	private IntroductionFragmentAdapter mAdapter;
	private PageIndicator mIndicator;
	private Button mContinueBtn;
	private ViewPager mPager;
	
	private int[] mImages;
	private String[] mText;
	private String[] mTitle;

	/**
	 * Obtained in onCreate; onStart sends a view only when the tracker is non-null.
	 */
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        
        mGaInstance = GoogleAnalytics.getInstance(this); 
        mGaTracker = mGaInstance.getDefaultTracker(); 
        
        //Configuring the images from the drawable
        mImages = new int[]{
			R.drawable.swipe_1,
			R.drawable.swipe_2,
			R.drawable.swipe_3,
			R.drawable.swipe_4,
			R.drawable.swipe_5
	    };
	        
        //Configuring the texts from the translatable strings
        mText = new String[]{
			getResources().getString(R.string.slider_text_1),
			getResources().getString(R.string.slider_text_2),
			getResources().getString(R.string.slider_text_3),
			getResources().getString(R.string.slider_text_4),
			getResources().getString(R.string.slider_text_5)
	    };
	        
        //Configuring the titles from the translatable strings
        mTitle = new String[]{
			getResources().getString(R.string.slider_title_1),
			getResources().getString(R.string.slider_title_2),
			getResources().getString(R.string.slider_title_3),
			getResources().getString(R.string.slider_title_4),
			getResources().getString(R.string.slider_title_5)
	    };
     
        mActionBar = getSupportActionBar();
		mActionBar.setTitle(getResources().getString(R.string.activity_introduction_title));
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		// Parsing "0082c7" as hex gives 0x0082C7; subtracting 16777216 (0x1000000) wraps it to the
		// int 0xFF0082C7, the same colour with full alpha, so the bar is opaque.
		mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) - 16777216));
        
        // The three arrays are built in the same order with five entries each and passed together,
        // so adding or removing a slide means changing all three.
        mAdapter = new IntroductionFragmentAdapter(IntroductionActivity.this, mImages, mText, mTitle);
		
        mPager = (ViewPager)findViewById(R.id.pager);
		// Replaces the pager's layout params from XML with wrap_content in both directions.
		mPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mPager.setAdapter(mAdapter);
        
        //Configuring and defining the page indicator with the correct settings and positions
        final CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator = indicator;
        // setViewPager needs the pager to already have its adapter, so this comes after
        // setAdapter.
        indicator.setViewPager(mPager);
 
        // Read later by the continue button's click handler.
        mPrefs = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);
        
        final float density = getResources().getDisplayMetrics().density;
        // The radius is scaled by screen density, so at density 2.0 the dots get a 16 px radius;
        // the stroke width below is raw pixels and is not scaled.
        indicator.setRadius(8 * density);
        indicator.setStrokeWidth(4);
        indicator.setStrokeColor(0xFFFFFFFF);
        indicator.setFillColor(0xFFFFFFFF);
        
        //Setting up the Continue Button in his properties
        mContinueBtn = (Button)findViewById(R.id.introduction_continuebtn);
		mContinueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no stored flag the default true applies, so this branch is taken.
				if(mPrefs.getBoolean(Constants.FIRST_START, true)){
					
					// Writing true leaves the flag set, so later taps also take this branch.
					mPrefs.edit().putBoolean(Constants.FIRST_START, true).commit();
					
					//Stop the current activity and start the GymSelectActivity
	    			Intent i = new Intent(v.getContext(), GymSelectActivity.class);
	    			// If a GymSelectActivity is already in the task, CLEAR_TOP removes the
	    			// activities above it; finish() below drops this screen so back does not
	    			// return here.
	    			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(i);
	    			finish();
					
				}else if(!mPrefs.getBoolean(Constants.FIRST_START, false)){
					
					// Reached only when the flag is stored as false, so the screen just closes and
					// returns to whatever launched it.
					finish();
					
				}
			}
		});
    }

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (mGaTracker != null) { 
	        // The screen name is fixed; dispatch() sends queued hits right away instead of waiting
	        // for the periodic dispatch.
	        mGaTracker.sendView("General/Introduction");
	        GAServiceManager.getInstance().dispatch();
		}
	}
}
