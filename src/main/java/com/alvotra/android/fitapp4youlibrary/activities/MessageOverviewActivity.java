/*
 * Shows one message fetched from the server by its id and lets the user act on it according to its
 * type: accept or decline an event invite, sign off from a gym registration, delete it, or share
 * it or its reward on Facebook or Twitter. onCreate reads the extras, binds views and listeners,
 * then starts a MessagesDownloader.GetMessage task with this activity as observer. onTaskCompleted
 * stores the item, fills the views through initData and copies the event id, date and start time
 * that the sign-up task needs later. The network calls run in the inner SignUp and DeleteMessage
 * tasks, which read the shared URL fields and the security token from shared preferences and
 * report through toasts, setResult(999) and finish. For a Facebook login a UiLifecycleHelper
 * receives the lifecycle calls, and the pendingPublishReauthorization flag ties shareReward, the
 * session callback and the message load together.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMedia;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMediaFactory;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.MessageInvitation;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.MessagesDownloader;
import com.alvotra.android.fitapp4youlibrary.items.MessagesItem;
import com.alvotra.android.fitapp4youlibrary.items.UserItem;
import com.alvotra.android.fitapp4youlibrary.twitter.TwitterPost;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnTaskCompleted so the download task can hand back the parsed MessagesItem, or the
 * exception that stopped it, on onTaskCompleted.
 */
public class MessageOverviewActivity extends SherlockActivity implements
		OnTaskCompleted<MessagesItem> {

	private LinearLayout mEventAcceptLayout;
	private TextView mSender, mDate, mSubject, mDesc, mAanvang, mLocation, mAanvangLabel, mLocationLabel;
	private Button mLikeBtn, mSignOff, mNoBtn, mYesBtn;
	private Context mContext;
	private RelativeLayout mLikeLayout, mRewardRule, mBottomRule;
	private ProgressDialog dialog;
	private ImageView mIcon, mViewFlipImage;
	private ActionBar mActionBar;
	/**
	 * mEventID, mEventDate and mEventStartTime are set only when the loaded message has an event.
	 * mMessageType is set in initData, so it stays null until the download has finished.
	 */
	private String mErrorMsg, mEventID, mEventIdDelete, mMessageType, mEventDate, mEventStartTime;
	/**
	 * mHeaderCode is written by SignUp on its background thread and read in its onPostExecute.
	 * mEnterType comes from the "type" extra, and the value 1 makes leaving the screen start
	 * MainActivity. mColorCode holds an opaque ARGB colour.
	 */
	private int mHeaderCode, mEnterType, mColorCode;
	/**
	 * Set in bindResources and read again in several lifecycle methods before the login type is
	 * checked.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Static, so it is shared by all instances and reassigned each time bindResources runs.
	 */
	private static String BASE_URL;
	private String mDataURLMessages, mDataURLEvents, mDataURLUsers, mDataURLLoyalty, mMessageID;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private boolean isLikable;
	private ViewFlipper mViewFlipper;
	/**
	 * Null until onTaskCompleted delivers a result. The like button and shareReward read it.
	 */
	private MessagesItem mMessageItem;
	private MessagesDownloader.GetMessage mMessageDownload;

	private ArrayList<UserItem> mUserItems;

	// Facebook permission stuff
	private UiLifecycleHelper uiHelper;
	/**
	 * Sends each Facebook session state change to onSessionStateChange while the UiLifecycleHelper
	 * is active.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	/**
	 * Set by shareReward when it has to ask for publish permission. Cleared by
	 * onSessionStateChange just before the share runs, and restored from the saved state in
	 * onCreate.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * Becomes true only in SignUp.onPostExecute after an accept answered with 200. The yes button
	 * checks it.
	 */
	private boolean alreadySignedOn = false;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * The single permission that shareReward requires before it posts to the feed.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * The order of steps matters here. getExtras supplies mMessageID for the request URL.
	 * bindResources loads mPrefs and the views that bindListeners, initActionBar and the
	 * background image call all use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetail);
		mContext = this;

		// setup Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(this);

		// On a new activity the field is still null, so a tracker is created and set as the
		// default. The line after this block reads that default back.
		if (mGaTracker == null) {
			mGaTracker = mGaInstance.getTracker("UA-00000000-0");
			mGaInstance.setDefaultTracker(mGaTracker);
		}
		mGaTracker = mGaInstance.getDefaultTracker();

		// First get the extras
		getExtras();
		// bind all resources to variables
		bindResources();

		// bind all listeners to the resources
		bindListeners();

		initActionBar();

		// Set the gym background image
		UrlImageViewHelper.setUrlDrawable(mViewFlipImage,
				mPrefs.getString(Constants.GYM_BACKGROUND, ""), R.drawable.introduction_bg_viewpager,
				86400000L);

		// Start the Facebook uiHelper
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
			if (savedInstanceState != null) {
				// Keeps a publish-permission request alive across recreation, so the reward share
				// still happens once the token update arrives, or once the message has loaded after it.
				pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY,
						false);
			}
			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);
		}
		// Download the data
		mMessageDownload = new MessagesDownloader().new GetMessage();
		mMessageDownload.registerObserver(this);
		// The relative path is the messages path, then "/" and the id, then "?SecurityToken=" and
		// the stored token. The base URL goes to the task as a separate first argument.
		String apiTarget = mDataURLMessages + "/" + mMessageID + "?SecurityToken="
				+ mPrefs.getString(Constants.SECURE_TOKEN, "");
		mMessageDownload.execute(mContext.getResources().getString(R.string.base_url), apiTarget);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Send view
		if (mGaTracker != null) {
			// The screen view is reported under the gym name followed by "/messages/Detail" and is
			// dispatched at once instead of waiting for the next batch.
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/messages/Detail");
			GAServiceManager.getInstance().dispatch();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {

			// The status callback fires only on changes, so a session that is already open or
			// closed is handed to onSessionStateChange by hand on each resume.
			Session session = Session.getActiveSession();
			if (session != null && (session.isOpened() || session.isClosed())) {
				onSessionStateChange(session, session.getState(), null);
			}

			uiHelper.onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result from another activity also locks this screen to portrait before Facebook
		// gets the result.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
			uiHelper.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
			uiHelper.onDestroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
			// The pending flag goes into the bundle alongside the helper's own state, so onCreate
			// can restore it after recreation.
			outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
			uiHelper.onSaveInstanceState(outState);

		}
	}

	/** Facebook stuff **/
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Called from the status callback, from onResume and from onTaskCompleted. A closed
		// session does nothing.
		if (state.isOpened()) {
			// Only the token update that follows a permission request triggers the share. The flag
			// is cleared first so the share runs once per request; before the message has loaded it
			// waits for onTaskCompleted.
			if (pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED) && mMessageItem != null) {
				pendingPublishReauthorization = false;
				// A message without a reward code clears the flag without sharing anything.
				if (!mMessageItem.getRewardCode().equals("")) {
					shareReward();
				}
			}
		} else if (state.isClosed()) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/* Add menu button */
		menu.add(getResources().getString(R.string.deleteitem))
				.setIcon(R.drawable.icon_delete)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The action-bar home icon acts like back: type 1 starts MainActivity, and the screen then
		// finishes.
		case android.R.id.home:
			if (mEnterType == 1) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
			handled = true;
			break;
		// Starts deleting the current message. Execution then falls into default, so the method
		// returns false after the delete has started.
		case 0:
			/* Deleted item */
			new DeleteMessage().execute(mMessageID);

		default:
			handled = false;
		}
		return handled;
	}

	private void bindResources() {
		/* Sets all the API variables */
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLMessages = getResources().getString(R.string.data_url_messages);
		mDataURLEvents = getResources().getString(R.string.data_url_events);
		mDataURLUsers = getResources().getString(R.string.data_url_user);
		mDataURLLoyalty = getResources().getString(R.string.data_url_loyalty);

		mViewFlipper = (ViewFlipper) findViewById(R.id.messagedetail_viewflip);

		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

		/* Init Button */
		mSignOff = (Button) findViewById(R.id.activity_messagedetail_signoff_button);
		mNoBtn = (Button) findViewById(R.id.messagedetail_btn_no);
		mYesBtn = (Button) findViewById(R.id.messagedetail_btn_yes);
		mLikeBtn = (Button) findViewById(R.id.messagedetail_like);

		// DeleteMessage.onPostExecute compares against this empty value to decide between success
		// and the error dialog.
		mErrorMsg = "";

		/* Init TextViews */
		mSender = (TextView) findViewById(R.id.messagedetail_sender);
		mDate = (TextView) findViewById(R.id.messagedetails_date);
		mSubject = (TextView) findViewById(R.id.messagedetail_subject);
		mDesc = (TextView) findViewById(R.id.messagedetail_message);
		mAanvang = (TextView) findViewById(R.id.messagedetail_aanvang);
		mLocation = (TextView) findViewById(R.id.messagedetail_location);
		mAanvangLabel = (TextView) findViewById(R.id.messagedetail_av);
		mLocationLabel = (TextView) findViewById(R.id.messagedetail_lc);

		/* Init ImageView */
		mIcon = (ImageView) findViewById(R.id.messagedetail_icon);

		/* Init layouts */
		mLikeLayout = (RelativeLayout) findViewById(R.id.likelayout);
		mBottomRule = (RelativeLayout) findViewById(R.id.bottomrulelayout);
		mRewardRule = (RelativeLayout) findViewById(R.id.rewardrule);
		mEventAcceptLayout = (LinearLayout) findViewById(R.id.accepteventlayout);

		// Adds an opaque alpha to the RGB hex colour. Example: 0x0082c7 is 33479, and 33479 −
		// 0x1000000 is −16743737, which is 0xFF0082C7 as an int. An empty stored colour falls back
		// to 0082c7, as in initActionBar.
		mColorCode = Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7"
				: mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) - 0x1000000;

		mViewFlipImage = (ImageView) findViewById(R.id.viewFlipImage);

	}

	private void bindListeners() {
		GymColor touchColor = new GymColor(mContext);

		mYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!alreadySignedOn) {
					// GiveLoyalty is created with an action key and the event id, and no method is
					// called on the object here. SignUp(true) then sends the PUT that accepts the
					// invite.
					new GiveLoyalty(mContext, "accept_invite_recipient", mEventID);
					new SignUp().execute(true);

					if (mGaTracker != null) {
						mGaTracker.send("invite accepted", null);
					}
				} else {
					Toast.makeText(mContext, "Je bent al aangemeld", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// NO
		mNoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The decline is sent and the screen finishes right away, without waiting for the
				// response; a failure shows as a toast.
				new MessageInvitation(mContext).execute(BASE_URL + mDataURLMessages, "Declined",
						mPrefs.getString(Constants.SECURE_TOKEN, ""), mMessageID);
				new GiveLoyalty(mContext, "cancel_participate_event", mEventID);

				if (mGaTracker != null) {
					mGaTracker.send("invite declined", null);
				}

				finish();
			}
		});

		// Set the colors
		touchColor.setLineColorWithGymTouchColor(mNoBtn, false);
		touchColor.setLineColorWithGymTouchColor(mYesBtn, true);

		mLikeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If a reward code is present then skip the normal content
				if (!"".equals(mMessageItem.getRewardCode())) {
					shareReward();
					// Show dialog if you are connected with facebook
					if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
						dialog = new ProgressDialog(mContext);
						dialog.setMessage("Bezig met liken...");
						dialog.show();

					}
				} else {
					SocialMedia media = SocialMediaFactory.getMedia(mPrefs.getString(
							Constants.LOGIN_TYPE, ""));
					// uiHandler runs only when the factory returns a media object for the stored
					// login type.
					if (media != null) media.uiHandler((Activity) mContext);

					// When using facebook we make the complete message
					// otherwise the message will be too long
					if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {

						// Set the subject and the message as facebook message
						String completeMessage = mMessageItem.getSubject() + "\n \n"
								+ mMessageItem.getMessage();

						// Add the gym facebook address if available
						if (!mPrefs.getString(Constants.GYM_FACEBOOK, "").equals("")) {
							completeMessage += ("\n Via: " + mPrefs.getString(Constants.GYM_NAME, "")
									+ " (" + mPrefs.getString(Constants.GYM_FACEBOOK, "") + ")");
						}

						media.postMessage(mContext, completeMessage);
					}
					// If twitter we shorten the message and add the hashtag
					else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")) {

						// Leave room for the hashtag connecttobefit
						int subStringRange = Math.min(110, mMessageItem.getMessage().length());
						media.postMessage(mContext, mMessageItem.getMessage().substring(0, subStringRange)
								+ " - #connecttobefit");
					}

					// Mail share is not usable
					else {
						Toast.makeText(
								mContext,
								"Meld u aan via Facebook of Twitter of van deze mogelijkheid gebruik te maken.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		touchColor.setButtonColor(mLikeBtn);

		mSignOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SignUp(false) sends a DELETE for this event's participant entry. Result 999 is
				// set here without finishing, so the screen stays open while the request runs.
				new SignUp().execute(false);
				if (mMessageType.equals("system")) {
					new GiveLoyalty(mContext, "cancel_participate_event", mEventID);
				}
				setResult(999);
			}
		});
	}

	/**
	 * Without extras, mMessageID stays null and mEnterType stays 0.
	 */
	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			mMessageID = extras.getString("messageID");
			mEnterType = extras.getInt("type");

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same rule as the home action: type 1 starts MainActivity as the screen closes.
		if (mEnterType == 1) {
			startActivity(new Intent(this, MainActivity.class));
		}

		finish();
	}

	private void initActionBar() {
		/* Init actionbar */
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);
		// Uses the same colour formula as mColorCode in bindResources, with 0082c7 as the fallback
		// when no colour is stored.
		if (!mPrefs.getString(Constants.GYM_COLOR_1, "").equals("")) {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(
					mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"), 16) - 0x1000000));
		} else {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) - 0x1000000));
		}
		mActionBar.setTitle(getResources().getString(R.string.activity_messagedetail_title));

		// Only on API level 15 and above: the home icon gets WRAP_CONTENT size and an 8-pixel
		// right margin.
		if (Build.VERSION.SDK_INT > 14) {
			ImageView logo = (ImageView) findViewById(android.R.id.home);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 8, 0);
			logo.setLayoutParams(layoutParams);
		}
	}

	/**
	 * true accepts the invite with a PUT to the message. false removes the participant for the
	 * event and date with a DELETE. The returned string is always empty, and the outcome travels
	 * through mHeaderCode and isSignUp.
	 */
	private class SignUp extends AsyncTask<Boolean, Void, String> {
		private boolean isSignUp;

		@Override
		public String doInBackground(Boolean... param) {
			isSignUp = param[0];
			HttpClient httpclient = new DefaultHttpClient();

			if (param[0]) {
				HttpPut httpPut;

				// The token and InvitationStatus=Accepted are sent as a form-encoded body, not in
				// the query string.
				httpPut = new HttpPut(BASE_URL + mDataURLMessages + "/" + mMessageID);

				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("SecurityToken", mPrefs.getString(
							Constants.SECURE_TOKEN, "")));
					nameValuePairs.add(new BasicNameValuePair("InvitationStatus", "Accepted"));

					httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httpPut);
					// If execute throws, this line is skipped and mHeaderCode keeps its previous
					// value.
					mHeaderCode = response.getStatusLine().getStatusCode();
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}

			} else {
				HttpDelete httpDelete;
				try {
					// The path holds the event id and the event date copied in onTaskCompleted,
					// and the token goes in the query string.
					httpDelete = new HttpDelete(BASE_URL + mDataURLEvents + "/participants/" + mEventID
							+ "/" + mEventDate + "?SecurityToken="
							+ mPrefs.getString(Constants.SECURE_TOKEN, ""));
					Log.d("",
							"URL: " + BASE_URL + mDataURLEvents + "/participants/" + mEventID + "/"
									+ mEventDate);
					HttpResponse response = httpclient.execute(httpDelete);
					mHeaderCode = response.getStatusLine().getStatusCode();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Check if event was accepted
			if ((isSignUp && mHeaderCode == HttpStatus.SC_OK)) {


					// Gives loyalty a second time with the same action key as the yes button, this
					// time with the message id. Then it builds the confirmation screen's extras.
					new GiveLoyalty(mContext, "accept_invite_recipient", mMessageID);
					Intent signUpIntent = new Intent(mContext, ScheduleConfirmActivity.class);

					try {
						// The start time arrives as HH:mm:ss. For example, 18:30:00 becomes the
						// "startTime" extra 18:30.
						Date startTime = new SimpleDateFormat("HH:mm:ss",
								Locale.ENGLISH).parse(mEventStartTime);

						signUpIntent.putExtra("startTime",
								new SimpleDateFormat("HH:mm").format(startTime));
						// EventDate is yyyy-MM-dd; the confirmation shows "EEEE d MMMM" and reads dd-MM-yyyy.
						Date eventDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(mEventDate);
						// The display date is formatted with a Dutch locale, so day and month
						// names come out in Dutch. The two dd-MM-yyyy extras carry the same value.
						signUpIntent.putExtra("startDate", new SimpleDateFormat("EEEE d MMMM", new Locale("nl", "NL")).format(eventDate));
						signUpIntent.putExtra("startDateYear", new SimpleDateFormat("dd-MM-yyyy").format(eventDate));
						signUpIntent.putExtra("eventDate", new SimpleDateFormat("dd-MM-yyyy").format(eventDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Set after the date formatting, so a parse failure still marks the user as
					// signed on and still opens the confirmation screen.
					alreadySignedOn = true;

					signUpIntent.putExtra("eventID", Integer.parseInt(mEventID));
					signUpIntent.putExtra("eventName", mMessageItem.getEventName());
					signUpIntent.putExtra("locationName", mMessageItem.getEventLocation());
					signUpIntent.putExtra("eventDesc", mMessageItem.getEventDescription());
					// The instructor's full name is added only when the event has an instructor.
					if (mMessageItem.getEvent().getInstructor() != null)
						signUpIntent.putExtra("instructorName", mMessageItem.getEvent().getInstructor().getFirstname() + " " + mMessageItem.getEvent().getInstructor().getLastname());
					startActivity(signUpIntent);

			}// Deregistered
			else if (!isSignUp && mHeaderCode == HttpStatus.SC_OK || mHeaderCode == HttpStatus.SC_NO_CONTENT) {
				// Set text and log.
				Toast.makeText(mContext, "U bent afgemeld", Toast.LENGTH_SHORT).show();
				// If the messagetype is gymregister this action deletes the message as the
				// user has deregistered
				if (mMessageType.equals("gym_register")) {
					// Result 999 goes back to the caller, and the message is deleted as well,
					// because signing off from a gym registration ends its purpose.
					setResult(999);
					new DeleteMessage().execute(mMessageID);
					finish();
				}
			} else {
				// Any other status, including one left unchanged after a failed request, shows a
				// generic error toast.
				Toast.makeText(mContext, "Er is iets fout gegaan, probeer het later opnieuw !", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Deletes a message by its id with the token in the query string, then closes the screen on
	 * success.
	 */
	private class DeleteMessage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... messageIds) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpDelete httpdelete = new HttpDelete(BASE_URL + mDataURLMessages + "/" + messageIds[0]
					+ "?SecurityToken=" + mPrefs.getString(Constants.SECURE_TOKEN, ""));
			try {
				HttpResponse response = httpclient.execute(httpdelete);
				HttpEntity entity = response.getEntity();
				// A 204 No Content answer has no entity, so there is no body to read.
				if (entity == null) {
					// Even without a body, the id is returned so onPostExecute runs normally.
					return messageIds[0];
				}
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The id comes back on an IOException too, so an exception alone does not decide the
			// outcome here.
			return messageIds[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success sends result 999 to the caller, records the event and finishes the screen.
			if (mErrorMsg == "") {
				Toast.makeText(mContext, "Bericht verwijderd", Toast.LENGTH_SHORT).show();
				setResult(999);

				if (mGaTracker != null) {
					mGaTracker.send("message deleted", null);
				}

				finish();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(getResources().getString(R.string.error_title));
				alert.setMessage(mErrorMsg)
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.error_positive_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								})
						.setNegativeButton(getResources().getString(R.string.error_negative_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				// Cleared after the dialog is shown, so the next delete starts from the success
				// state.
				mErrorMsg = "";
			}
		}
	}

	// Check if all permissions of the subset are in the superset
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		// Returns false at the first missing entry. An empty subset returns true. Example: subset
		// [publish_actions] with superset [basic_info] gives false.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}

		return true;
	}

	/** Action in case of a Reward message **/

	// A message with reward = receive content, like on facebook etc
	private void shareReward() {

		// Facebook
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
			Session session = Session.getActiveSession();

			// With no active session nothing is posted, but the loyalty call at the end still
			// runs.
			if (session != null) {

				// Check for publish permissions
				List<String> permissions = session.getPermissions();
				if (!isSubsetOf(PERMISSIONS, permissions)) {
					// The flag is set before the request, so the token update can run this method
					// again through onSessionStateChange.
					pendingPublishReauthorization = true;
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							this, PERMISSIONS);
					session.requestNewPublishPermissions(newPermissionsRequest);
					// Returning here skips the loyalty call as well. It happens on the later call,
					// once permission has been granted.
					return;
				}

				Bundle postParams = new Bundle();
				postParams.putString("message", "Ik heb een " + mMessageItem.getSubject() + " van "
						+ mPrefs.getString(Constants.GYM_NAME, "") + " "
						+ mPrefs.getString(Constants.GYM_FACEBOOK, "") + " gekregen! - Connect to be fit!");

				// Put in a callback object
				Request.Callback callback = new Request.Callback() {
					// Both branches dismiss the progress dialog the like button opened (a recreated
					// screen shares without one); only the error branch shows a toast.
					public void onCompleted(Response response) {
						FacebookRequestError error = response.getError();
						if (error != null) {
							Toast.makeText(mContext.getApplicationContext(), "Liken mislukt, probeer het later nog eens.",
									Toast.LENGTH_SHORT).show();
							if (dialog != null) {
								dialog.dismiss();
							}
						} else if (dialog != null) {
							dialog.dismiss();
						}
					}
				};
				final String graphPath = "me/feed";
				// A POST to the graph path with a single message parameter. The callback above
				// handles the result on completion.
				Request request = new Request(session, graphPath, postParams, HttpMethod.POST, callback);
				// Execute the request
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}

		}
		// Twitter
		else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")) {
			ArrayList<String> values = new ArrayList<String>();
			// The first value is the progress text and the second the success text TwitterPost
			// receives. The execute argument is the tweet itself.
			values.add("Tweet plaatsen op twitter...");
			values.add("Je hebt " + mMessageItem.getSubject() + " van "
					+ mPrefs.getString(Constants.GYM_NAME, "") + " geliked");
			new TwitterPost(
					mContext,
					values)
					.execute("Zomaar " + mMessageItem.getSubject() + " van "
							+ mPrefs.getString(Constants.GYM_TWITTER, "") + " gekregen! #connecttobefit");

		}

		// Give loyalty
		new GiveLoyalty(mContext, "share_reward", mMessageID);
	}

	// AsyncTasks
	@Override
	public void onTaskCompleted(MessagesItem result, Exception e) {
		// On an exception a toast says why and the screen closes.
		if (e == null) {
			mMessageItem = result;

			if (mMessageItem != null) {
				initData();
				if (mMessageItem.getEvent() != null) {
					// Copied here because SignUp and the loyalty calls read these fields, not the
					// item.
					mEventID = String.valueOf(mMessageItem.getEvent().getId());
					mEventDate = mMessageItem.getEventDate();
					mEventStartTime = mMessageItem.getEvent().getStartTime();
				}
				// Switches the flipper to its second child after initData has filled the views.
				mViewFlipper.setDisplayedChild(1);
				// A publish permission that arrived before the message shares the reward now.
				Session session = Session.getActiveSession();
				// Covers the case where the token update came before the message had loaded and
				// could not share yet.
				if (pendingPublishReauthorization && session != null) {
					onSessionStateChange(session, session.getState(), null);
				}
			}
			// Close the activity if the message is null
			else {
				finish();
			}
		} else {
			Toast.makeText(mContext, getResources().getString(
					e instanceof IOException ? R.string.error_network : R.string.error_data), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Sets up the screen for the message type. The type checks are independent ifs, so later
	 * blocks can override earlier ones. For example, app_general passes through both the system
	 * and the general block and ends with the gym icon and the gym name as sender.
	 */
	private void initData() {

		/* Sets all the colors */
		mSubject.setTextColor(mColorCode);
		mAanvangLabel.setTextColor(mColorCode);
		mLocationLabel.setTextColor(mColorCode);

		// Remove message... ONLY for gymregistrations!
		if (mMessageItem.getType().equals("gym_register")) {
			// The sign-off button appears only for gym_register messages and keeps its layout
			// visibility for every other type.
			mSignOff.setVisibility(View.VISIBLE);
			// Set the button colors
			GymColor gymColor = new GymColor(mContext);
			gymColor.setButtonColor(mSignOff);
		}

		/* Messagetype params */
		// Invite
		if (mMessageItem.getType().equals("invite")) {
			// Yes and no appear only for invites. Every other type hides them.
			mNoBtn.setVisibility(View.VISIBLE);
			mYesBtn.setVisibility(View.VISIBLE);
		}

		// No button + yes button
		else {
			mNoBtn.setVisibility(View.GONE);
			mYesBtn.setVisibility(View.GONE);

		}
		// set the icon + recipient
		if (mMessageItem.getType().equals("invite")) {

			// Load url image
			UrlImageViewHelper.setUrlDrawable(mIcon, mMessageItem.getPhoto(), R.drawable.placeholder_2,
					86400000L);
			// The sender's first and last name are joined with nothing between them.
			mSender.setText(mMessageItem.getSender().getFirstName() + mMessageItem.getSender().getLastName());
		}
		mMessageType = mMessageItem.getType();

		// System message
		if (mMessageItem.getType().equals("system")
				|| mMessageItem.getType().equals("app_general")
				|| mMessageItem.getType().equals("gym_register")) {
			mIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_systemmessage));
			mEventAcceptLayout.setVisibility(View.GONE);

			// Make surrounding layout smaller
			mRewardRule.setVisibility(View.GONE);
			mBottomRule.setVisibility(View.GONE);
			mDesc.setBackgroundResource(R.drawable.textview_bottom_rounded);
			mDesc.setPadding(10, 15, 10, 10);
			mSender.setText("Systeembericht");
		}

		// General message
		if (mMessageItem.getType().equals("gym_general")
				|| mMessageItem.getType().equals("gym_fitness")
				|| mMessageItem.getType().equals("gym_group")
				|| mMessageItem.getType().equals("app_general")) {

			mIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_berichten_sportschool));
			mEventAcceptLayout.setVisibility(View.GONE);

			// Without a reward code the layout is made compact. With one, the start and location
			// fields are reused to show the code and its expiry date.
			if (mMessageItem.getRewardCode() == null || mMessageItem.getRewardCode().equals("")) {
				// Make surrounding layout smaller
				mRewardRule.setVisibility(View.GONE);
				mBottomRule.setVisibility(View.GONE);
				mDesc.setBackgroundResource(R.drawable.textview_bottom_rounded);
				mDesc.setPadding(10, 15, 10, 10);
			} else {

				mAanvangLabel.setText("Code");
				mLocationLabel.setText("Geldig tot");

				// Parse date
				try {
					Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(mMessageItem
							.getRewardExpireDate());
					mLocation.setText(new SimpleDateFormat("dd-MM-yyyy").format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				mAanvang.setText(mMessageItem.getRewardCode());
				// mLikeLayout is set again at the end of this method from isLikeAble, so that
				// later check decides its final visibility.
				mLikeLayout.setVisibility(View.VISIBLE);
			}

			mSender.setText(mPrefs.getString(Constants.GYM_NAME, ""));
		}

		// Change message
		if (mMessageItem.getType().equals("change")) {
			mIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_berichten_sportschool));
			mEventAcceptLayout.setVisibility(View.GONE);

			// Make surrounding layout smaller
			mRewardRule.setVisibility(View.GONE);
			mBottomRule.setVisibility(View.GONE);

			mSender.setText(mPrefs.getString(Constants.GYM_NAME, ""));

			mDesc.setBackgroundResource(R.drawable.textview_bottom_rounded);
			mDesc.setPadding(10, 15, 10, 10);
		}

		/* Messagetitle */
		if (!mMessageItem.getSubject().equals("")) {
			mSubject.setText(mMessageItem.getSubject());
		}

		/* Send date */
		// Parse the date
		try {
			// The parse runs before the empty check, so an empty sentOn throws a ParseException
			// and the date text stays as it was.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(mMessageItem
					.getSentOn());
			if (!mMessageItem.getSentOn().equals("")) {
				mDate.setText(new SimpleDateFormat("dd MMMM yyyy  -  HH:mm").format(date));
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		/* Description */
		if (!mMessageItem.getMessage().equals("")) {
			// The message body is rendered as HTML, not as plain text.
			mDesc.setText(Html.fromHtml(mMessageItem.getMessage()));
		}

		Log.d("MessageOverviewActivity", mMessageID);

		// Event date
		if (mMessageItem.getType().equals("invite")) {
			try {
				if (mMessageItem.getEvent() != null) {
					// Make a date out of 2 strings
					Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
							.parse(mMessageItem.getEventDate() + " "
									+ mMessageItem.getEvent().getStartTime());
					mAanvang.setText(new SimpleDateFormat("dd-MM-yyyy").format(date) + " om "
							+ new SimpleDateFormat("HH:mm").format(date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The location is set only when both the event and its facility are present. Otherwise
			// the layout's text stays.
			if (mMessageItem.getEvent() != null && mMessageItem.getEvent().getFacility() != null) {
				mLocation.setText(mMessageItem.getEvent().getFacility().getTitle());
			}
		}
		// Add the like button
		if (mMessageItem.isLikeAble()) {
			// Decides the like area's final visibility, overriding what the reward block set.
			mLikeLayout.setVisibility(View.VISIBLE);
		} else {
			mLikeLayout.setVisibility(View.GONE);
		}

	}
}
