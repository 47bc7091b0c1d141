/*
 * Confirmation screen for a class sign-up: it reads the event's details from the launching intent,
 * shows them in the gym's colour, and offers three buttons (add to calendar, invite friends, post
 * an open invitation). onCreate runs getExtras, bindResources, initActionBar, bindListeners and
 * initData in that order, because bindResources loads mPrefs, which the later steps read, and
 * bindListeners parses the date taken from the extras. The stored login type picks the behaviour:
 * "facebook" goes through the Facebook session and a status-update flow, "twitter" hands work to
 * TwitterPost and TwitterFriends, and "email" hides the invite button and turns the open
 * invitation into a prompt to log in. A Facebook post that still needs the publish permission is
 * parked in pendingAction and the text in mMessage, then run once the session reports an updated
 * token.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.twitter.TwitterFriends;
import com.alvotra.android.fitapp4youlibrary.twitter.TwitterPost;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ScheduleConfirmActivity extends SherlockActivity {
	
	
	
	/**
	 * Bundle key under which onSaveInstanceState stores pendingAction's name and onCreate reads it
	 * back, so a parked post survives the activity being recreated.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.alvotra.android.fitapp4youlibrary.activities:PendingAction";

	/**
	 * handlePendingAction acts only on POST_STATUS_UPDATE; every other value falls to its default
	 * branch and does nothing.
	 */
	private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
	//facebook variables
	private boolean canPresentShareDialog;
	/**
	 * The publish that is waiting for a permission; handlePendingAction resets it to NONE before
	 * each attempt.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private static final String PERMISSION = "publish_actions";
	
	/**
	 * Last status text given to performPublish; onSessionStateChange has no message of its own, so
	 * it posts this one once the permission arrives.
	 */
	private String mMessage = "";
	
	private Context mContext;
	/**
	 * mTextColor is the opaque ARGB colour built in bindResources; mEventID comes from the
	 * "eventID" extra and stays 0 when there are no extras.
	 */
	private int mTextColor,mEventID;
	/**
	 * Filled by getExtras and null when the intent lacks the extra; mDateYear and mEventTime are
	 * joined and parsed as "dd-MM-yyyy HH:mm" for the calendar intent.
	 */
	private String mEventDate, mEventName,mInstructorName, mLocationName, mEventDesc, mRealEventDate, mEventTime, mDateYear;
	private TextView mStartDateTime, mLocation,
	 mInstructor, mSignedUpFor,
	mDateText,mLocationText,mInstructorText;
	private SharedPreferences mPrefs;
	/**
	 * mCalendarDate is set only when the parse in bindListeners succeeds.
	 */
	private Date mCalendarDate, mStartTime;
	private Button mAddCalendarBtn, mInvitationBtn, mOpenInvitationBtn;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private ActionBar mActionBar;
	private ProgressDialog dialog;
	private ImageView mInstructorIcon;
	
	/**
	 * Forwards this activity's lifecycle and results to the Facebook SDK; created only in
	 * onCreate, and only for a Facebook login.
	 */
	private UiLifecycleHelper uiHelper;
	 /**
	  * Sends every Facebook session change to onSessionStateChange, where a granted permission
	  * turns into the parked post.
	  */
	 private Session.StatusCallback callback = new Session.StatusCallback() {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
	            onSessionStateChange(session, state, exception);
	        }
	    };
	    /**
	     * Passed to uiHelper.onActivityResult; both outcomes are only logged.
	     */
	    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.d("FITapp4you",
	                    String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.d("FITapp4you","Success!");

	        }
	    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_schedule_confirm);
		//obtain an instance of the GoogleAnalytics object
		mGaInstance = GoogleAnalytics.getInstance(this);
		//use the instance to initialize a Google Analytics tracker
		mGaTracker = mGaInstance.getDefaultTracker();
		mContext = this;		
		// bindResources must run before initActionBar, bindListeners and the login check below,
		// since it is where mPrefs is first loaded.
		getExtras();
		bindResources();
		initActionBar();
		bindListeners();
		initData();

		// uiHelper exists only for Facebook logins. Every lifecycle method repeats this login-type
		// check and also checks uiHelper, which stays null when the login type became "facebook"
		// after onCreate (a log-in started from this screen).
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);
			canPresentShareDialog = FacebookDialog.canPresentShareDialog(this,
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
			// Restores the action saved by onSaveInstanceState, so a permission request
			// interrupted by recreation still ends in the post.
			if (savedInstanceState != null) {
				String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
				pendingAction = PendingAction.valueOf(name);
			}
		}

	}
	@Override
    public void onResume() {
		
        super.onResume();
        // Preferences are read again because the login type may have changed while another screen,
        // such as LoginActivity, was in front.
        mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
			Session session = Session.getActiveSession();
			// Feeds the current state in at once, so that an OPENED_TOKEN_UPDATED state reached
			// while the activity was not resumed still runs the pending action.
			if (session != null && (session.isOpened() || session.isClosed()) ) {
				onSessionStateChange(session, session.getState(), null);
			}
			if (uiHelper != null)
				uiHelper.onResume();
		}
    }
	@Override
	protected void onPause() {
		super.onPause();
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook") && uiHelper != null){
			uiHelper.onPause();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook") && uiHelper != null){
			uiHelper.onDestroy();
		}
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook") && uiHelper != null){
			uiHelper.onSaveInstanceState(outState);
			// Saved next to the SDK state so onCreate can restore the parked post.
			outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
		}
    }
	
	//use onStart to send google analytics data
		@Override
		protected void onStart() {
			super.onStart();
			//send the screenname the google analytics engine
			if (mGaTracker != null) {
				// Screen path starts with the gym name, so a gym stored as "X" reports
				// "X/Schedule/Detail/Confirm"; dispatch sends the hit now instead of waiting for
				// the next batch.
				mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "")+"/Schedule/Detail/Confirm");
				GAServiceManager.getInstance().dispatch();
			}
		}

	/**
	 * A cancel or authorization failure while a post is parked shows a dialog and drops the post;
	 * an updated token, as after new permissions are granted, runs the parked post with mMessage.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(ScheduleConfirmActivity.this)
                .setTitle(R.string.cancelled)
                .setMessage(R.string.permission_not_granted)
                .setPositiveButton(R.string.ok, null)
                .show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction(mMessage);
        }

    }

	/**
	 * The action is copied and cleared first, so postStatusUpdate can set it again when the
	 * permission is still missing, and a repeated call never posts the same action twice.
	 */
	private void handlePendingAction(String message) {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_STATUS_UPDATE:
                postStatusUpdate(message);
                break;
            case NONE:
            default:
                break;
        }
    }

    /**
     * With publish_actions the status is posted asynchronously and the callback shows either a
     * toast or a dialog carrying Facebook's user message; without it the post is parked until the
     * token update.
     */
    private void postStatusUpdate(String message) {
        if (hasPublishPermission()) {
        	Request request = Request
                    .newStatusUpdateRequest(Session.getActiveSession(),message, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            if(response.getError() == null)
                            	Toast.makeText(mContext, getString(R.string.text_status_updated), Toast.LENGTH_LONG).show();
                            else {
                            	new AlertDialog.Builder(ScheduleConfirmActivity.this)
                            	.setTitle(R.string.cancelled)
                            	.setMessage(response.getError().getErrorUserMessage())
                            	.setPositiveButton(R.string.ok, null)
                            	.show();
                            }
                        }
                    });
            request.executeAsync();
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }
    
    /**
     * True only when there is an active session whose permission list contains publish_actions.
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains(PERMISSION);
    }
    
    /**
     * Session with the permission: post now. Open session without it: ask for the permission and
     * return, and the answer comes back through onActivityResult, uiHelper, callback and
     * onSessionStateChange. No session, or a session that is not open: post only when
     * allowNoSession is true, and postStatusUpdate then parks the action again if the permission
     * is missing.
     */
    private void performPublish(PendingAction action, boolean allowNoSession, String message) {
        mMessage = message;
        Session session = Session.getActiveSession();
        if (session != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                handlePendingAction(message);
                return;
            } else if (session.isOpened()) {
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
                        this, PERMISSION));
                return;
            }
        }

        if (allowNoSession) {
            pendingAction = action;
            handlePendingAction(message);
        }
    }
    
    //facebook end
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Keeps the screen in portrait after returning from any started activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook") && uiHelper != null){
        // Lets the Facebook SDK finish a login or permission request, which then reaches callback.
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
		}
    }
	private void bindResources() {
		mStartDateTime = (TextView) findViewById(R.id.confirm_startdatetimetext);
		mLocation = (TextView) findViewById(R.id.confirm_locationtext);
		mInstructor = (TextView) findViewById(R.id.confirm_instructortext);
		mSignedUpFor = (TextView) findViewById(R.id.confirm_signedupfor);
		mDateText = (TextView) findViewById(R.id.confirm_startdatetime);
		mLocationText = (TextView) findViewById(R.id.confirm_location);
		mInstructorText = (TextView) findViewById(R.id.confirm_teacher);
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		mInvitationBtn = (Button) findViewById(R.id.confirm_invitebutton);
		mOpenInvitationBtn = (Button) findViewById(R.id.confirm_openinvitation_button);
		mAddCalendarBtn = (Button) findViewById(R.id.confirm_addcalendar_button);
		mInstructorIcon = (ImageView) findViewById(R.id.detailpage_teacher_image);

		// GymColor sets the colour of the two invitation buttons only; the calendar button is left
		// unchanged.
		GymColor	gymcolor = new GymColor(mContext);
		gymcolor.setButtonColor(mInvitationBtn);
		gymcolor.setButtonColor(mOpenInvitationBtn);
		// Turns a six-digit hex RGB string into an opaque ARGB int. Subtracting 0x1000000 sets the
		// alpha byte to FF, so "0082c7" gives 33479 - 16777216 = -16743737, which is 0xFF0082C7. An
		// empty stored colour falls back to "0082c7", as in initActionBar; another non-hex value
		// throws NumberFormatException.
		mTextColor = Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216;
	}

	private void bindListeners() {
		mInvitationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inviteFriends();

			}
		});	
		mOpenInvitationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendOpenInvitation();

			}
		});
		//parse the date so it agrees with android.provider.CalendarContract.Events
		try {
			// mDateYear and mEventTime must match "dd-MM-yyyy" and "HH:mm"; on a ParseException
			// only the stack trace is printed.
			mCalendarDate =  new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH).parse(mDateYear+" "+mEventTime);
			} catch (ParseException e) {
			e.printStackTrace();
			}

		mAddCalendarBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a calendar editor for a new event with beginTime in epoch milliseconds,
				// the gym name as location and the class name as title; "realDate" is passed along
				// with them.
				final Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", mCalendarDate.getTime());
				intent.putExtra("allDay", false);
				intent.putExtra("eventLocation", mPrefs.getString(Constants.GYM_NAME, ""));
				intent.putExtra("title", mEventName);
				intent.putExtra("realDate", mRealEventDate);
				
				startActivity(intent);
			}
		});
		// For an email login the invite button and instructor icon are hidden, and this second
		// listener replaces the open-invitation listener set above with a dialog offering to go to
		// LoginActivity.
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("email")){
			mInvitationBtn.setVisibility(View.GONE);
			mInstructorIcon.setVisibility(View.GONE);	
			mOpenInvitationBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage("Voor deze functie moet je ingelogd zijn met Facebook \u00f3f Twitter. Wil je terug naar het inlogscherm?")
					       .setCancelable(false)
					       .setPositiveButton(getResources().getString(R.string.login),  new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	startActivity(new Intent(mContext,LoginActivity.class));                   
					           }
					       })
					       .setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.dismiss();
					           }
					       });
					AlertDialog alertDialog = alert.create();
					alertDialog.show();
				}
			});
		}
		

	}
	
	private void sendOpenInvitation(){
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
		// canPresentShareDialog serves as allowNoSession; the Dutch message combines class name,
		// date, time, gym name and the gym's Facebook value.
		performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog,"Wie gaat er mee naar "+mEventName+" op "+mEventDate+" om "+mEventTime+" bij "+mPrefs.getString(Constants.GYM_NAME, "")+" "+mPrefs.getString(Constants.GYM_FACEBOOK, "")+"!? Check hun nieuwe app! - Connect to be fit!");
		}
		else if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")){
			ArrayList<String> values = new ArrayList<String>();
			  values.add("Tweet plaatsen op Twitter...");
			  values.add("Tweet geplaatst op Twitter");
			// The two Dutch texts are handed to TwitterPost along with the tweet, which uses the
			// gym's Twitter value and the #connecttobefit tag.
			new TwitterPost(mContext, values).execute(new String[]{"Wie gaat er mee naar "+mEventName+" bij "+mPrefs.getString(Constants.GYM_TWITTER, "")+" op "+mEventDate+" om "+mEventTime+"!? Check hun nieuwe app! - " +
					" #connecttobefit"});
		}
		// Runs after either branch, and also when the login type matches neither of them.
		new GiveLoyalty(mContext, "send_open_invitation", String.valueOf(mEventID));
	}

	/**
	 * For Facebook this GETs me/friends with id, name and picture, then starts
	 * InviteFriendsActivity with the raw JSON and the event extras; an error only shows a toast,
	 * and without an active session nothing happens. For Twitter the work goes to TwitterFriends.
	 */
	private void inviteFriends() {
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
	Session session = Session.getActiveSession();
	if (session != null) {
	    // request the friends list with id, name and picture of each friend
	    Bundle postParams = new Bundle();
	    postParams.putString("fields", "id,name,picture");
	
	    Request.Callback callback = new Request.Callback() {
	    	    public void onCompleted(Response response) {
	    	      
	    	        //with the open graph stuff you get an error response if something is wrong
	    	        FacebookRequestError error = response.getError();
	    	        //check for the error
	    	        if (error != null){
	    	            //there is an error - show its message
	    	            Toast.makeText(mContext.getApplicationContext(),error.getErrorMessage(), Toast.LENGTH_SHORT).show();
	    	        }
	    	        else {
	    	            //get the actual JSON object from the response
	    	            JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
	  		            
		  	  			Intent inviteIntent = new Intent(mContext,InviteFriendsActivity.class);
		  	  			inviteIntent.putExtra("JSONString", graphResponse.toString());
		  	  			inviteIntent.putExtra("eventID", mEventID);
		  	  			inviteIntent.putExtra("eventDate", mEventDate);
		  	  			inviteIntent.putExtra("eventName", mEventName);
		  	  			inviteIntent.putExtra("eventTime", mEventTime);
		  	  			inviteIntent.putExtra("realDate", mRealEventDate);
		  	  			
		  	  			startActivity(inviteIntent);
	    	        }
	    	    }
	    	};
	    	Request request = new Request(session, "me/friends", postParams, 
	        HttpMethod.GET, callback);
	
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}
		}else if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")){
			ArrayList<String> values = new ArrayList<String>();
			  // TwitterFriends receives the list in this fixed order: event ID, date, name, time,
			  // real date.
			  values.add(String.valueOf(mEventID));
			  values.add(mEventDate);
			  values.add(mEventName);
			  values.add(mEventTime);
			  values.add(mRealEventDate);

			// Long.parseLong throws NumberFormatException when no Twitter user id is stored.
			new TwitterFriends(mContext, values).execute(Long.parseLong(mPrefs.getString(Constants.TWITTER_USER_ID, "")));
		}

	}

	/**
	 * Extra names differ from the fields: "startDate" is the shown date, "eventDate" becomes
	 * mRealEventDate, and "startDateYear" is the date used for the calendar parse.
	 */
	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mEventID = extras.getInt("eventID");
			mEventDate = extras.getString("startDate");
			mEventName = extras.getString("eventName");
			mEventTime = extras.getString("startTime");
			mDateYear = extras.getString("startDateYear");

			mInstructorName = extras.getString("instructorName");
			mLocationName = extras.getString("locationName");
			mEventDesc = extras.getString("eventDesc");
			mRealEventDate = extras.getString("eventDate");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home icon closes the screen; any other item is reported as not handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();

			return true;
		default:
			return false;
		}
	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);
			
		// Same hex-to-opaque-ARGB conversion as mTextColor in bindResources, with "0082c7" when
		// nothing is stored.
		if(!mPrefs.getString(Constants.GYM_COLOR_1, "").equals("")){
		mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"), 16) - 16777216));
		}else{
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) - 16777216));
		}
		mActionBar.setTitle("Bevestiging");
		// Above API level 14 the home icon gets a right margin of 8 pixels, which separates it
		// from the title.
		if(Build.VERSION.SDK_INT>14){
		ImageView actionbarIcon = (ImageView) findViewById(android.R.id.home);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 8, 0);
		actionbarIcon.setLayoutParams(lp);
		}
	}

	/**
	 * Needs both bindResources, for the views and mTextColor, and getExtras; null event strings
	 * appear as the text "null" where they are concatenated.
	 */
	private void initData() {
		mSignedUpFor.setTextColor(mTextColor);
		mDateText.setTextColor(mTextColor);
		mLocationText.setTextColor(mTextColor);
		mInstructorText.setTextColor(mTextColor);
		
		mSignedUpFor.setText(getResources().getString(R.string.signedup)+" "+mEventName);
		// Joins the date and time with the Dutch word "om", giving "date om time".
		mStartDateTime.setText(mEventDate + " om "+mEventTime);
		
		mLocation.setText(mLocationName);
		
		
		mInstructor.setText(mInstructorName);

	}
}
