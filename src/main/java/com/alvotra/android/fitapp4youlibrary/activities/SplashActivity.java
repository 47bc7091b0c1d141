/*
 * Launch screen that loads settings, sets up crash and view reporting, starts background work and
 * routes to the next screen after a delay. onCreate must run bindResources before any preference
 * read, because every later step reads mPrefs. For premium builds the gym id from resources is
 * saved first. GetGymInfo then starts when a gym id is stored, and the messages download and
 * GetUserFavorites start when a security token is stored. The message result comes back through
 * onTaskCompleted. The delayed SplashHandler calls goToActivity, which picks the next screen from
 * the same preferences, and onDestroy cancels it if the splash goes away first.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetGymInfo;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetUserFavorites;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.MessagesDownloader;
import com.alvotra.android.fitapp4youlibrary.items.MessagesItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Implements OnTaskCompleted so getMessages can register this activity as the observer of the
 * message download.
 */
public class SplashActivity extends Activity implements OnTaskCompleted<ArrayList<MessagesItem>>{
	
	private static String TAG = SplashActivity.class.getSimpleName();
	
	/**
	 * Preferences file named by Constants.BDMConstant, set in bindResources; it holds the gym id,
	 * gym name, token and first-start flag that onCreate and goToActivity read.
	 */
	private SharedPreferences mPrefs;
	
	/**
	 * Message endpoint path from resources; getMessages appends the token and gym id as a query
	 * string to it.
	 */
	private String mDataURLMessages;
	
	private MessagesDownloader.GetMessages mMessageDownloader;
	
	private Context mContext;
	private ProgressBar mProgress;
	private Activity mActivity;
	private Handler mHandler;
	
	 //GA
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  //Bind resources
        bindResources();
        
        // Runs early so the exception reporter is the default handler for uncaught exceptions
        // thrown in the rest of onCreate.
        configGA();
		
		mContext = this;
		mActivity = this;
		
		setContentView(R.layout.activity_splash);
		getFacebookHash();
		
		// Premium builds overwrite the stored gym id with the resource value on every launch.
		// commit() writes synchronously, so the gym id check just below already sees the new
		// value.
		if (mContext.getResources().getBoolean(R.bool.premium)){
			mPrefs.edit().putString(Constants.GYM_ID, mContext.getResources().getString(R.string.GYM_ID)).commit();
		}
        
        
		// A missing key and an empty value both read as "", so either one skips the gym info task.
		if(!mPrefs.getString(Constants.GYM_ID, "").equals("")){
			new GetGymInfo(mContext).execute(); 
		}
		
		// Messages and favorites are fetched only for a signed-in user, meaning one with a stored
		// security token.
		if(!mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")){
			getMessages();
			new GetUserFavorites(mContext).execute();
		}
		
		// Registers for push messages only once; on later launches the existing registration id is
		// logged instead.
		if (!GCMRegistrar.isRegistered(mContext)) {
			GCMRegistrar.register(mContext, mContext.getResources().getString(R.string.GCM_APP_ID));
		}else{
			Log.d("Token", GCMRegistrar.getRegistrationId(mContext));
		}
		
        // The Handler is bound to the main thread, so routing runs on the UI thread. It fires
        // after 3000 ms whether or not the downloads above have finished, unless the splash is
        // destroyed first (left, or recreated on rotation, which posts it again).
        mHandler = new Handler();
        mHandler.postDelayed(new SplashHandler(), 3000);

	}
	
	/**
	 * Wraps the current default uncaught-exception handler in an ExceptionReporter bound to the
	 * tracker, then installs the wrapper as the new default, keeping the previous handler chained
	 * in. The custom parser returns null for every description.
	 */
	private void configGA() {
        /** Create a Google Analytics instance */
        mGaInstance = GoogleAnalytics.getInstance(this);

        /** Create a Tracker */
        mGaTracker = mGaInstance.getTracker(getResources().getString(R.string.GA_ID));

        final ExceptionReporter gaReporter = new ExceptionReporter(
        		mGaTracker,
        		GAServiceManager.getInstance(),
        		Thread.getDefaultUncaughtExceptionHandler());

        Thread.setDefaultUncaughtExceptionHandler(gaReporter);

        /** Exception parser that reports no description */
        ExceptionParser myParser = new ExceptionParser() {
            @Override
            public String getDescription(String thread, Throwable throwable) {
                return null;
            }
        };
        /** Set the exception parser on the tracker */
        mGaTracker.setExceptionParser(myParser);

        mGaInstance.setDefaultTracker(mGaTracker);

    }
	
	/**
	 * The observer is registered before execute so the result reaches onTaskCompleted. Token and
	 * gym id go into the query as stored, without URL encoding. For example, path "m", token "abc"
	 * and gym id "7" give "m?SecurityToken=abc&GymId=7". The base URL is passed as a separate
	 * first argument.
	 */
	private void getMessages() {
		mMessageDownloader = new MessagesDownloader().new GetMessages();
        mMessageDownloader.registerObserver(this);
        
        mMessageDownloader.execute(getResources().getString(R.string.base_url),
        		mDataURLMessages+"?SecurityToken="+mPrefs.getString(Constants.SECURE_TOKEN, "")+"&GymId="+mPrefs.getString(Constants.GYM_ID, ""));
	}

	/**
	 * For each signing signature of the hard-coded package, logs the Base64 text of its SHA
	 * digest. Both exceptions are swallowed, so a package that is not installed produces no log
	 * and no error.
	 */
	private void getFacebookHash(){
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.alvotra.android.fitapp4you.sportstudiobuiten",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		 // Send current activity's tracking data
        if (mGaTracker != null) {
            mGaTracker.sendView("General/Splash");

            GAServiceManager.getInstance().dispatch();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message, so a SplashHandler that has not
		// yet fired never routes away from a destroyed splash.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runnable that onCreate posts with a delay; it only calls goToActivity.
	 */
	class SplashHandler implements Runnable{

		@Override
		public void run() {
			goToActivity();
		}
		
	}

	private void bindResources() {
		mDataURLMessages = getResources().getString(R.string.data_url_messages);
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
	}

	/**
	 * Conditions are tested in order and the first match wins; each match starts a screen and
	 * finishes the splash. A missing FIRST_START counts as true. If nothing matches, no screen
	 * starts and the splash stays open. For example, a non-premium build with FIRST_START false,
	 * gym name "", gym id "5" and no token fails all four tests. A premium build with no gym id
	 * and no token also starts nothing.
	 */
	public void goToActivity(){
		Intent i;

		if (!getResources().getBoolean(R.bool.premium)){
			// Non-premium case with a known gym name, a completed first start and no token goes
			// back to gym selection.
			if(!mPrefs.getString(Constants.GYM_NAME, "").equals("") && !mPrefs.getBoolean(Constants.FIRST_START, true) && mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")){
				i = new Intent(this, GymSelectActivity.class);
				startActivity(i);
				finish();
			}else if (mPrefs.getBoolean(Constants.FIRST_START, true)){
				i = new Intent(this, IntroductionActivity.class);
				startActivity(i);
				finish();
			}
			else if((mPrefs.getString(Constants.GYM_NAME, "").equals("") && mPrefs.getString(Constants.GYM_ID, "").equals(""))){
				i = new Intent(this, GymSelectActivity.class);
				startActivity(i);
				finish();
			}
			else if(!mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")){
				i = new Intent(this, MainActivity.class);
				startActivityForResult(i, 999);
				finish();
			}
		}else{ 
			if(!mPrefs.getString(Constants.GYM_ID, "").equals("") && mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")){
				i = new Intent(this, LoginActivity.class);
				startActivity(i);
				finish();
			}else if(!mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")){
				i = new Intent(this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Counts messages whose status is exactly "unread" (case-sensitive) and overwrites the stored
	 * count. For example, 5 messages with 2 unread stores 2. A failed download (null) leaves the
	 * count as it was. The exception argument is not read.
	 */
	@Override
	public void onTaskCompleted(ArrayList<MessagesItem> messages, Exception e) {

		if (messages == null)
			return;
		Integer newMessages = 0;
		for (MessagesItem message : messages) {
			if (message.getStatus().equals("unread"))
				newMessages++;
		}
		if (mPrefs != null)
			mPrefs.edit().putInt("com.alvotra.unreadmessages", newMessages).commit();
		
	}


}
