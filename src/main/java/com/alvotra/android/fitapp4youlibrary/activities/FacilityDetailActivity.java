/*
 * Shows one gym facility fetched from the server. onCreate binds views and preferences and starts
 * DownloadData, whose parsed facilities and media fill the title, the HTML description and a
 * swipeable header of images and videos. The Like button goes through likeFacility and publish,
 * either to a SocialMedia object or to Facebook Session requests. For Facebook, a PendingAction
 * plus the saved message and bitmap let a post resume once publish permission is granted. The
 * favorite menu item toggles the facility in a comma-separated preference and sends the change to
 * the server through the Favorite task.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.HeaderImageFragmentAdapter;
import com.alvotra.android.fitapp4youlibrary.adapters.HeaderImageFragmentAdapter.onYoutubeClickListener;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMedia;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMediaFactory;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.MediaParser;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the facility id and a favorite flag as the intent extras "facilityID" and "fav", and
 * inflates the staff-detail layout, whose view ids it reuses.
 */
public class FacilityDetailActivity extends SherlockActivity {

	/**
	 * True when the launching intent passed "fav"; onCreateOptionsMenu then shows the active
	 * favorite icon whatever the stored list says.
	 */
	private boolean mFav = false;
	/**
	 * Facebook permission that postStatusUpdate, postPhotoUpdate and postVideoUpdate need before
	 * sending a request; without it they leave their action pending.
	 */
	private static final String PERMISSION = "publish_actions";
	/**
	 * Static, so every instance shares it; bindResources overwrites it from resources in each
	 * onCreate, before the background tasks build URLs from it.
	 */
	private static String BASE_URL;
	private TextView mFacilityName;
	private TextView mFacilityDesc;
	private ViewFlipper mViewFlipper;
	/**
	 * Routes each Facebook session change seen by uiHelper to onSessionStateChange, which is where
	 * a post waiting for permission is resumed.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Log.d("FITapp4you", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.d("FITapp4you", "Success!");
		}
	};
	/**
	 * Created only for Facebook logins and null otherwise, which is why each lifecycle method
	 * checks it before forwarding.
	 */
	private UiLifecycleHelper uiHelper;
	private Button mShareButton;
	/**
	 * Opaque ARGB form of the gym's first color, computed in bindResources and applied to the
	 * facility name text.
	 */
	private int mColorCode;
	private String mDataURLFacility;
	private String mFacilityID;
	private SharedPreferences mPrefs;
	/**
	 * Empty means the last download succeeded; DownloadData sets it to the network error text, and
	 * onPostExecute resets it after showing the dialog.
	 */
	private String mErrorMsg;
	private Activity mActivity;
	private ViewPager mPager;
	/**
	 * Header media for the page; parseJSON replaces it for each facility that has a "Medias"
	 * array, so with several facilities the last one with media wins.
	 */
	private ArrayList<MediaItem> mMediaItems;
	/**
	 * Filled by parseJSON on the background thread, and only element 0 is shown; the share button,
	 * favorite tracking and initData read it, so they rely on a finished download.
	 */
	private ArrayList<FacilityItem> mFacilityItems;
	/**
	 * Whether the Facebook share dialog can be shown; performPublish receives it as
	 * allowNoSession, so without a usable session a post is attempted only when true.
	 */
	private boolean canPresentShareDialog;
	private ImageView mViewFlipImage;
	private Context mContext;
	private PageIndicator mIndicator;
	private HeaderImageFragmentAdapter mAdapter;
	private ActionBar mActionBar;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Media item on the current header page at the moment of sharing; publish sets it and
	 * postVideoUpdate reads its links later, possibly after a permission round trip.
	 */
	private MediaItem mMediaItem;
	/**
	 * HTTP status of the last Favorite request, written in doInBackground and read in
	 * onPostExecute on the UI thread.
	 */
	private int mHeaderCode;
	/**
	 * The first code tags the YouTube player launch so onActivityResult can inspect its error; the
	 * second is passed to the service-missing error dialog.
	 */
	private static final int REQ_START_STANDALONE_PLAYER = 1;
	private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
	private final String PENDING_ACTION_BUNDLE_KEY = "com.alvotra.android.fitapp4youlibrary.activities:PendingAction";
	/**
	 * Facebook post waiting for publish permission; saved across recreation under
	 * PENDING_ACTION_BUNDLE_KEY and consumed by handlePendingAction.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Message and bitmap of the last share, kept so onSessionStateChange can replay the post when
	 * the token update arrives after a permission request.
	 */
	private String mMessage = "";
	private Bitmap mBitmap;

	/**
	 * NONE means nothing is waiting; each other value selects one post method in
	 * handlePendingAction.
	 */
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE, POST_VIDEO
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staffdetail);

		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getDefaultTracker();
		mContext = this;
		mActivity = this;

		// Order matters: mContext is set first because bindResources passes it to GymColor, and
		// bindResources loads mPrefs, BASE_URL and the views that bindListeners, initActionBar and
		// the download use. getExtras must run before DownloadData reads mFacilityID.
		bindResources();
		bindListeners();
		getExtras();
		initActionBar();
		UrlImageViewHelper.setUrlDrawable(mViewFlipImage, mPrefs.getString(Constants.GYM_BACKGROUND, ""),
				R.drawable.introduction_bg_viewpager, 86400000L); // cache for 24 hours

		// Fetches off the UI thread; its onPostExecute fills the page and flips the view flipper
		// to its second child.
		new DownloadData().execute();

		// Facebook support is set up only for facebook logins; the pending action is restored from
		// the bundle key that onSaveInstanceState writes.
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);
			canPresentShareDialog = FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
			if (savedInstanceState != null) {
				String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
				pendingAction = PendingAction.valueOf(name);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Undoes the sensor orientation set just before launching the YouTube player, returning
		// the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A non-OK result from the player carries its initialization error; recoverable errors get
		// the library's own dialog, others a toast with the error name.
		if (requestCode == REQ_START_STANDALONE_PLAYER && resultCode != RESULT_OK) {
			YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
			if (errorReason.isUserRecoverableError()) {
				errorReason.getErrorDialog(this, 0).show();
			} else {
				String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}

		// FACEBOOK
		mPrefs = this.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		// Re-reads the login type from preferences each time; the result is handed to uiHelper so
		// the Facebook SDK can complete flows it started from this activity.
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook") && uiHelper != null) {
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
					Log.e("Activity", String.format("Error: %s", error.toString()));
				}

				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					Log.i("Activity", "Success!");
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPrefs = this.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		// The SDK state and the pending action are stored only when Facebook was set up in
		// onCreate.
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook") && uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
			outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mPrefs = this.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
			Session session = Session.getActiveSession();
			// Replays the state of an already opened or closed session, so a token update that
			// arrived while paused still triggers the waiting post.
			if (session != null && (session.isOpened() || session.isClosed())) {
				onSessionStateChange(session, session.getState(), null);
			}
			if (uiHelper != null) {
				uiHelper.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPrefs = this.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook") && uiHelper != null) {
			uiHelper.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPrefs = this.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook") && uiHelper != null) {
			uiHelper.onDestroy();
		}
	}

	/**
	 * Without extras both fields keep their defaults: mFacilityID null and mFav false.
	 */
	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFacilityID = extras.getString("facilityID");
			mFav = extras.getBoolean("fav");
		}
	}

	private void bindResources() {
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLFacility = getResources().getString(R.string.data_url_facilities);
		mPrefs = this.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		mErrorMsg = "";

		mFacilityName = (TextView) findViewById(R.id.staff_name);
		mFacilityDesc = (TextView) findViewById(R.id.staff_description);
		mViewFlipper = (ViewFlipper) findViewById(R.id.staffdetail_viewflip);
		mShareButton = (Button) findViewById(R.id.staff_btn_share);

		// TOUCH COLOR
		GymColor touchColor = new GymColor(mContext);
		touchColor.setLineColorWithGymTouchColor(mShareButton, true);

		// A missing color falls back to 0082c7. Subtracting 16777216 (0x1000000) from the 24-bit
		// RGB value fills the alpha byte: 0x0082c7 is 33479, minus 16777216 gives -16743737, which
		// as an int is 0xFF0082C7, fully opaque.
		mColorCode = Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216;

		mViewFlipImage = (ImageView) findViewById(R.id.viewFlipImage);
	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);

		// Same opaque-color conversion as mColorCode, so the action bar matches the facility name
		// color.
		if (!mPrefs.getString(Constants.GYM_COLOR_1, "").equals("")) {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"), 16) - 16777216));
		}
		else {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) - 16777216));
		}

		mActionBar.setTitle(getResources().getString(R.string.activity_staff_title));

		// On API levels above 14 the home icon view gets an 8-pixel right margin, separating the
		// back icon from the title.
		if (Build.VERSION.SDK_INT > 14) {
			ImageView logo = (ImageView) findViewById(android.R.id.home);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 8, 0);
			logo.setLayoutParams(params);
		}

	}

	private void bindListeners() {

		// Facebook and Twitter users post a prefilled message naming the facility and gym; anyone
		// else gets the login prompt. The text reads mFacilityItems, which exists only after
		// DownloadData succeeded.
		mShareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
					likeFacility("Ik vind " + mFacilityItems.get(0).getTitle() + " van " + mPrefs.getString(Constants.GYM_NAME, "") + " (" + mPrefs.getString(Constants.GYM_FACEBOOK, "") + ") leuk! - Connect to be fit!");
				}
				else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")) {
					likeFacility("Sporten in " + mFacilityItems.get(0).getTitle() + " van " + mPrefs.getString(Constants.GYM_TWITTER, "") + " is leuk! - #connecttobefit");
				}
				else {
					makeDialog();
				}

				// Analytics event path is the facility title followed by "/liked".
				if (mGaTracker != null)
					mGaTracker.send(mFacilityItems.get(0).getTitle() + "/liked", null);
			}
		});
	}

	/**
	 * A cancelled or refused permission request clears the waiting action and tells the user; a
	 * token update means new permissions arrived, so the saved message and bitmap are posted.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (pendingAction != PendingAction.NONE && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			new AlertDialog.Builder(this).setTitle(R.string.cancelled).setMessage(R.string.permission_not_granted).setPositiveButton(R.string.ok, null).show();
			pendingAction = PendingAction.NONE;
		}
		else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction(mMessage, mBitmap);
		}
	}

	private void handlePendingAction(String message, Bitmap bitmap) {
		// Cleared before dispatch; a post method that still lacks permission sets it back, so the
		// attempt stays pending instead of being lost.
		PendingAction previouslyPendingAction = pendingAction;
		// These actions may re-set pendingAction if they are still pending, but we assume they will succeed.
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
			case POST_STATUS_UPDATE:
				postStatusUpdate(message);
				break;
			case POST_PHOTO:
				postPhotoUpdate(message, bitmap);
				break;
			case POST_VIDEO:
				postVideoUpdate(message);
				break;
			// NONE needs no work.
			default:
				;
		}
	}

	private void postStatusUpdate(String message) {
		if (hasPublishPermission()) {

			// Posts the text as a status update; the callback shows a toast on success or the
			// server's user-facing error in a dialog.
			final Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), message, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (response.getError() == null) {
						Toast.makeText(mContext, getString(R.string.text_status_updated), Toast.LENGTH_LONG).show();
					}
					else {
						new AlertDialog.Builder(FacilityDetailActivity.this).setTitle(R.string.cancelled).setMessage(response.getError().getErrorUserMessage()).setPositiveButton(R.string.ok, null).show();
					}
				}
			});
			request.executeAsync();
		}
		else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	private void postVideoUpdate(String message) {
		if (hasPublishPermission()) {
			final Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), message, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (response.getError() == null) {
						Toast.makeText(mContext, getString(R.string.text_status_updated), Toast.LENGTH_LONG).show();
					}
					else {
						new AlertDialog.Builder(FacilityDetailActivity.this).setTitle(R.string.cancelled).setMessage(response.getError().getErrorUserMessage()).setPositiveButton(R.string.ok, null).show();
					}
				}
			});
			// Adds the current media item's YouTube link, video source and preview picture to the
			// status request, so mMediaItem must already have been set by publish.
			Bundle params = request.getParameters();

			params.putString("link", mMediaItem.getYoutubeLink());
			params.putString("source", mMediaItem.getVideoLink());
			params.putString("picture", mMediaItem.getPreview());
			request.setParameters(params);

			request.executeAsync();
		}
		else {
			pendingAction = PendingAction.POST_VIDEO;
		}
	}

	private void postPhotoUpdate(String message, Bitmap bitmap) {
		if (hasPublishPermission()) {
			// Uploads the bitmap, with the message added below as its caption parameter.
			final Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (response.getError() == null) {
						Toast.makeText(mContext, getString(R.string.text_status_updated), Toast.LENGTH_LONG).show();
					}
					else {
						new AlertDialog.Builder(FacilityDetailActivity.this).setTitle(R.string.cancelled).setMessage(response.getError().getErrorUserMessage()).setPositiveButton(R.string.ok, null).show();
					}
				}
			});
			Bundle params = request.getParameters();
			params.putString("caption", message);
			request.setParameters(params);
			request.executeAsync();
		}
		else {
			pendingAction = PendingAction.POST_PHOTO;
		}
	}

	/**
	 * True only when an active session holds publish_actions.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains(PERMISSION);
	}

	/**
	 * Records action and message, then posts at once if permitted, or asks an opened session for
	 * publish permission and resumes through onSessionStateChange. With no session, or one neither
	 * permitted nor opened, the action goes to handlePendingAction only when allowNoSession is
	 * true; otherwise nothing is posted.
	 */
	private void performPublish(PendingAction action, boolean allowNoSession, String message, Bitmap bitmap) {
		mMessage = message;
		Session session = Session.getActiveSession();
		if (session != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction(message, bitmap);
				return;
			}
			else if (session.isOpened()) {
				// We need to get new permissions, then complete the action when we get called back.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
				return;
			}
		}

		if (allowNoSession) {
			pendingAction = action;
			handlePendingAction(message, bitmap);
		}
	}

	/**
	 * Non-cancelable prompt for users with neither a Facebook nor a Twitter login; the positive
	 * button opens LoginActivity.
	 */
	private void makeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setMessage(
				"Om van deze functie gebruik te kunnen maken, moet je ingelogd zijn met Facebook of Twitter.").setCancelable(false).setPositiveButton("Inloggen",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(mContext, LoginActivity.class));
					}
				});
		alert.setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Returns true when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string))
				return false;
		}
		return true;
	}

	/**
	 * Gets the SocialMedia object for the stored login type, passes this activity to its
	 * uiHandler, publishes, then constructs a GiveLoyalty with "like_instructor" and the facility
	 * id. Both branches of the login check call publish the same way.
	 */
	private void likeFacility(String message) {
		SocialMedia media = SocialMediaFactory.getMedia(mPrefs.getString(Constants.LOGIN_TYPE, ""));
		media.uiHandler(this);

		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
			publish(media, message);
		}
		else {
			publish(media, message);
		}

		new GiveLoyalty(mContext, "like_instructor", mFacilityID);
	}

	private void publish(SocialMedia media, String message) {	
		media.registerCallObserver(new SocialMedia.OnCallComplete() {
			@Override
			public void onComplete(Object response) {
			}
		});

		
		// The current header page decides what is shared; with no pager, or a pager without pages,
		// mMediaItem keeps whatever value it already had.
		if (mPager != null && mPager.getChildCount() > 0)
			mMediaItem = mAdapter.getMediaItemOnIndex(mPager.getCurrentItem());

		// Images with a preview go out as photos, YouTube items and Vimeo items with a preview as
		// video posts, everything else as plain text. For Facebook the bitmap is whatever
		// UrlImageViewHelper has cached for the preview URL.
		if (mMediaItem != null) {
			if (mMediaItem.getType().equals(MediaItem.TYPE_IMAGE) && mMediaItem.getPreview() != null) {
				if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
					mBitmap = UrlImageViewHelper.getCachedBitmap(mMediaItem.getPreview());
					performPublish(PendingAction.POST_PHOTO, canPresentShareDialog, message, mBitmap);
				}
				else {
					media.postPhoto(mContext, UrlImageViewHelper.getCachedBitmap(mMediaItem.getPreview()), message);
				}
			}
			else if (mMediaItem.getType().equals(MediaItem.TYPE_YOUTUBE) || (mMediaItem.getType().equals(MediaItem.TYPE_VIMEO) && mMediaItem.getPreview() != null)) {
				if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
					performPublish(PendingAction.POST_VIDEO, canPresentShareDialog, message, null);
				}
				else {
					media.postMessageWithVideo(mContext, mMediaItem, message);
				}
			}
			else {
				if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
					performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog, message, null);
				}
				else {
					media.postMessage(mContext, message);
				}
			}
		}
		else {
			
			if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
				performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog, message, null);
			}
			else {
				media.postMessage(mContext, message);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item appears only for logged-in users. StringUtils.split of a missing list returns
		// null and ArrayUtils.indexOf on null returns -1, so no stored favorites means the
		// inactive icon.
		if (!mPrefs.getString(Constants.LOGIN_TYPE, "").equals("")) {
			Drawable favoriteIcon = getResources().getDrawable(R.drawable.icon_favorite_notactive);
			String[] favorite = StringUtils.split(mPrefs.getString(Constants.FACILITIES, null), ",");

			if (ArrayUtils.indexOf(favorite, String.valueOf(mFacilityID)) < 0) {
				favoriteIcon = getResources().getDrawable(R.drawable.icon_favorite_notactive);
			}
			else if (ArrayUtils.indexOf(favorite, String.valueOf(mFacilityID)) >= 0) {
				favoriteIcon = getResources().getDrawable(R.drawable.icon_favorite_active);
			}

			if (mFav)
				favoriteIcon = getResources().getDrawable(R.drawable.icon_favorite_active);

			// Added without an id, so the item's id is 0, which onOptionsItemSelected matches.
			menu.add(getResources().getString(R.string.favoritelesson)).setIcon(favoriteIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			// Toggles the favorite, then recomputes the icon from the updated preference list.
			case 0:
				markFavorite();

				Drawable favoriteIcon = getResources().getDrawable(R.drawable.icon_favorite_notactive);
				String[] favorite = StringUtils.split(mPrefs.getString(Constants.FACILITIES, null), ",");

				if (ArrayUtils.indexOf(favorite, String.valueOf(mFacilityID)) < 0) {
					favoriteIcon = getResources().getDrawable(R.drawable.icon_favorite_notactive);
				}
				else if (ArrayUtils.indexOf(favorite, String.valueOf(mFacilityID)) >= 0) {
					favoriteIcon = getResources().getDrawable(R.drawable.icon_favorite_active);
				}

				item.setIcon(favoriteIcon);
			default:
				return false;
		}
	}

	/**
	 * Needs a secure token, otherwise prompts for login. The favorites list is a comma-separated
	 * preference: with "3,7" and facility 5 it becomes "3,7,5", and unfavoriting 7 in "3,7,5"
	 * gives "3,5". The local list changes at once, without waiting for the server reply.
	 */
	private void markFavorite() {
		if (!mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")) {
			String[] favorite = StringUtils.split(mPrefs.getString(Constants.FACILITIES, null), ",");

			if (ArrayUtils.indexOf(favorite, String.valueOf(mFacilityID)) < 0) {
				new Favorite().execute("favorite");

				String favorites = StringUtils.join(ArrayUtils.add(favorite, String.valueOf(mFacilityID)), ",");
				mPrefs.edit().putString(Constants.FACILITIES, favorites).commit();

				new GiveLoyalty(mContext, "favorite_facility", mFacilityID);

				// The facility is known only once DownloadData has filled mFacilityItems.
				if (mGaTracker != null && mFacilityItems != null && !mFacilityItems.isEmpty())
					mGaTracker.send(mFacilityItems.get(0).getTitle() + "/favorite", null);
			}
			else if (ArrayUtils.indexOf(favorite, String.valueOf(mFacilityID)) >= 0) {
				new Favorite().execute("unfavorite");

				String favorites = StringUtils.join(ArrayUtils.remove(favorite, ArrayUtils.indexOf(favorite, String.valueOf(mFacilityID))), ",");
				mPrefs.edit().putString(Constants.FACILITIES, favorites).commit();
			}
		}
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle(getResources().getString(R.string.notloggedinalert));
			alert.setMessage(
					getResources().getString(R.string.notloggedinmessage)).setCancelable(false).setPositiveButton(
					getResources().getString(R.string.login),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(mContext, LoginActivity.class);
							startActivity(intent);

							dialog.dismiss();
						}
					});
			alert.setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = alert.create();

			alertDialog.show();
		}
	}

	/**
	 * Sends a favorite or unfavorite for mFacilityID, chosen by its single argument "favorite" or
	 * "unfavorite".
	 */
	private class Favorite extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... type) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost favoritePost = null;
			HttpDelete unfavoriteDelete = null;

			// Favorite is a POST with the token in its form body; HttpDelete takes no entity, so
			// unfavorite passes the token as a query parameter.
			if (type[0].equals("favorite"))
				favoritePost = new HttpPost(BASE_URL + mDataURLFacility + "/favorites/" + mFacilityID);
			else if (type[0].equals("unfavorite"))
				unfavoriteDelete = new HttpDelete(BASE_URL + mDataURLFacility + "/favorites/" + mFacilityID + "?SecurityToken=" + mPrefs.getString(Constants.SECURE_TOKEN, ""));

			HttpPost activityPost = new HttpPost(BASE_URL + mDataURLFacility);
			// A failed request leaves 0, not the code of an earlier one.
			mHeaderCode = 0;
			try {
				// Add your data
				List<NameValuePair> favoritePairs = new ArrayList<NameValuePair>();
				List<NameValuePair> activityPairs = new ArrayList<NameValuePair>();

				favoritePairs.add(new BasicNameValuePair("SecurityToken", mPrefs.getString(Constants.SECURE_TOKEN, "")));
				favoritePairs.add(new BasicNameValuePair("FacilityId", mFacilityID));

				activityPairs.add(new BasicNameValuePair("SecurityToken", mPrefs.getString(Constants.SECURE_TOKEN, "")));
				activityPairs.add(new BasicNameValuePair("Type", "favorite_facility"));
				activityPairs.add(new BasicNameValuePair("SubjectId", mFacilityID));

				if (favoritePost != null)
					favoritePost.setEntity(new UrlEncodedFormEntity(favoritePairs));

				activityPost.setEntity(new UrlEncodedFormEntity(activityPairs));

				HttpResponse response;
				// The favorite response body is consumed before activityPost reuses the same
				// client, freeing its connection. The status kept is that of the favorite request,
				// not of activityPost, and unfavorite sends no activity post.
				if (favoritePost != null) {
					response = httpclient.execute(favoritePost);
					org.apache.http.util.EntityUtils.consume(response.getEntity());
					httpclient.execute(activityPost);
				}
				else
					response = httpclient.execute(unfavoriteDelete);

				mHeaderCode = response.getStatusLine().getStatusCode();
			}
			catch (ClientProtocolException e) {
			}
			catch (IOException e) {
			}

			// The returned string goes unused; onPostExecute reads mHeaderCode instead.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a 201 Created reply shows the toast; unfavorite replies and failures show
			// nothing.
			if (mHeaderCode == HttpStatus.SC_CREATED) {
				ArrayList<String> values = new ArrayList<String>();
				values.add(mPrefs.getString(Constants.SECURE_TOKEN, ""));
				values.add("favorite_facility");
				values.add(mFacilityID);

				Toast.makeText(mContext, "Favoriet toegevoegd", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Downloads and parses the facility JSON in the background; each handled failure becomes the
	 * same network error text.
	 */
	private class DownloadData extends AsyncTask<Void, Void, Exception> {

		WebRequest webRequest = new WebRequest();

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// URL is BASE_URL, then the facilities path, "/" and the facility id.
				parseJSON(webRequest.getJSONFromURL(BASE_URL + mDataURLFacility + "/" + mFacilityID, false, null, null));

			}
			catch (ClientProtocolException e) {
				mErrorMsg = getResources().getString(R.string.error_network);
			}
			catch (UnknownHostException e) {
				mErrorMsg = getResources().getString(R.string.error_network);
			}
			catch (IOException e) {
				mErrorMsg = getResources().getString(R.string.error_network);
			}
			catch (JSONException e) {
				mErrorMsg = getResources().getString(R.string.error_network);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// An empty message means success: the page is filled and the flipper leaves its first
			// child. On failure the user can retry, which starts a fresh DownloadData, or leave;
			// the message is cleared so the retry starts clean.
			if (mErrorMsg == "") {
				initData();
				mViewFlipper.setDisplayedChild(1);
			}
			else {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage(mErrorMsg).setCancelable(false).setPositiveButton(getResources().getString(R.string.error_positive_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new DownloadData().execute();
					}
				});
				alert.setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				mErrorMsg = "";
			}
		}

		private ArrayList<FacilityItem> parseJSON(JSONObject facilityJson) throws JSONException {
			// A missing "Facilities" array throws JSONException, which DownloadData reports as a
			// network error. A facility without a "Medias" array has no header media.
			JSONArray jsonArrayFacilities = facilityJson.getJSONArray("Facilities");
			mFacilityItems = new ArrayList<FacilityItem>();

			for (int index = 0; index < jsonArrayFacilities.length(); index++) {
				JSONArray jsonArrayMedias = jsonArrayFacilities.getJSONObject(index).optJSONArray("Medias");
				FacilityItem facility = new FacilityItem();

				// optString gives an empty string for an absent field, so missing Id, GymId, Title
				// or Description do not throw.
				facility.setId(jsonArrayFacilities.getJSONObject(index).optString("Id"));
				facility.setGymId(jsonArrayFacilities.getJSONObject(index).optString("GymId"));
				facility.setTitle(jsonArrayFacilities.getJSONObject(index).optString("Title"));
				facility.setDescription(jsonArrayFacilities.getJSONObject(index).optString("Description"));

				// Check for medias
				if (jsonArrayMedias != null) {
					MediaParser mediaParser = new MediaParser();
					mMediaItems = mediaParser.getItems(jsonArrayMedias, BASE_URL);
				}

				// Add the item to the facility list
				mFacilityItems.add(facility);
			}
			return mFacilityItems;
		}
	}

	/**
	 * Shows the first parsed facility; the header pager is set up only when media were parsed.
	 */
	private void initData() {
		if (mGaTracker != null) {
			// Page view path is the gym name, "/Gym/Facilities/" and the facility title; dispatch
			// sends queued hits right away.
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/Gym/Facilities/" + mFacilityItems.get(0).getTitle());
			GAServiceManager.getInstance().dispatch();
		}

		// Set dynamic titles
		mShareButton.setText("Like " + mFacilityItems.get(0).getTitle());
		mActionBar.setTitle(mFacilityItems.get(0).getTitle());
		mFacilityName.setTextColor(mColorCode);
		mFacilityName.setText(mFacilityItems.get(0).getTitle());
		mFacilityDesc.setText(Html.fromHtml(mFacilityItems.get(0).getDescription()));

		if (mMediaItems != null && mMediaItems.size() > 0) {
			mAdapter = new HeaderImageFragmentAdapter(this, mMediaItems);

			mPager = (ViewPager) findViewById(R.id.pager);

			// Pager height is a quarter of the display height, for example 320 px on a screen 1280
			// px high.
			mPager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getWindowManager().getDefaultDisplay().getHeight() / 4));
			mPager.setAdapter(mAdapter);
			// Asks the parent not to intercept touches so horizontal swipes reach the pager;
			// returning false lets the pager still handle the event itself.
			mPager.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mPager.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			mAdapter.setOnYoutubeClickListener(new onYoutubeClickListener() {
				@Override
				public Integer onIconTouch(Integer index) {

					// YouTube items open the standalone player (starting at 0 ms, autoplay,
					// lightbox) if some app can take the intent, otherwise the service-missing
					// dialog; Vimeo items open the player URL with ACTION_VIEW. The return value
					// is null in every case.
					MediaItem item = mMediaItems.get(index);
					if (item.getType().equals(MediaItem.TYPE_YOUTUBE)) {
						Intent intent = YouTubeStandalonePlayer.createVideoIntent(mActivity, "YOUR_YOUTUBE_API_KEY", mMediaItems.get(index).getResourceCode(), 0, true, true);
						if (intent != null) {
							if (canResolveIntent(intent)) {
								// Sensor orientation lets the video rotate; onActivityResult
								// restores portrait when the player returns.
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);

								mGaTracker.send(mPrefs.getString(Constants.GYM_NAME, "") + "/about/watched video", null);
							}
							else {
								YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(mActivity, REQ_RESOLVE_SERVICE_MISSING).show();
							}
						}
					}
					else if (item.getType().equals(MediaItem.TYPE_VIMEO)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://player.vimeo.com/video/" + item.getResourceCode())));
					}

					return null;
				}
			});

			// CIRCLE INDICATOR
			CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

			// A single page needs no indicator, so it is hidden for fewer than two items.
			if (mMediaItems.size() < 2) {
				indicator.setVisibility(View.GONE);
			}

			mIndicator = indicator;
			indicator.setViewPager(mPager);

			// Radius and stroke are given in dp and scaled to pixels: at density 2 the radius is
			// 16 px and the stroke 2 px.
			final float density = getResources().getDisplayMetrics().density;
			indicator.setRadius(8 * density);

			indicator.setStrokeWidth(1 * density);
			indicator.setStrokeColor(0xFFFFFFFF);
			indicator.setFillColor(0xFFFFFFFF);
		}
	}

	/**
	 * True when at least one activity can handle the intent; used to detect a missing YouTube
	 * player before starting it.
	 */
	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

}
