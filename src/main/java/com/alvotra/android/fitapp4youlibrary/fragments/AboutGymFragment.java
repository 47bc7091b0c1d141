/*
 * Shows a gym's about screen. It downloads the gym's record once, then fills the description,
 * contact buttons, website and a swipeable media header from it, and lets the user call, mail,
 * navigate, view opening hours, send feedback or share a like. onCreateView binds views and
 * listeners. onActivityCreated either starts DownloadData or restores the saved gym and media
 * items, and both paths end in initInformation and in flipping the ViewFlipper to its second
 * child. For a facebook login the fragment drives the Facebook session itself: the wanted post
 * waits in pendingAction while publish permission is requested, and is replayed when the session
 * reports an updated token.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.FeedbackActivity;
import com.alvotra.android.fitapp4youlibrary.activities.GymHoursActivity;
import com.alvotra.android.fitapp4youlibrary.activities.LoginActivity;
import com.alvotra.android.fitapp4youlibrary.adapters.HeaderImageFragmentAdapter;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMedia;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMediaFactory;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.GymParser;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.items.GymHours;
import com.alvotra.android.fitapp4youlibrary.items.GymItem;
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

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SocialMedia.OnCallComplete so that the SocialMedia object from likeGym can report its
 * result back through onComplete.
 */
public class AboutGymFragment extends SherlockFragment implements SocialMedia.OnCallComplete {
	
	/**
	 * Request code passed to the YouTube service-missing error dialog when no activity can play
	 * the video intent.
	 */
	private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

	/**
	 * Request code for the YouTube standalone player; onActivityResult matches it to inspect a
	 * failed start.
	 */
	private static final int REQ_START_STANDALONE_PLAYER = 1;

	/**
	 * These seven strings are the intent extra keys under which the hours button passes each
	 * weekday's opening hours to GymHoursActivity.
	 */
	private static final String MONDAY = "monday";

	private static final String TUES = "thus";

	private static final String THUR = "thur";

	private static final String WED = "wed";

	private static final String FRI = "fr";

	private static final String SAT = "sat";

	private static final String SUN = "sun";

	private Activity mActivity;

	private Button mWebButton;

	private TextView mDescription;

	private TextView mContactTitle;

	private Button mFeedbackButton;

	private Button mPhone;

	private Button mMail;

	private Button mAddress;

	private Button mLike;
	
	private Button mHoursButton;


	private ViewFlipper mViewFlipper;

	private ImageView mViewFlipImage;

	private View mView;

	private ActionBar mActionBar;

	private int mHeaderCode;

	private Context mContext;

	/**
	 * Not set anywhere in the code shown here.
	 */
	boolean mDualPane;

	/**
	 * Saved under "curChoice" and restored in both onCreateView and onActivityCreated, defaulting
	 * to 0.
	 */
	private int mCurCheckPosition;

	private SharedPreferences mPrefs;

	private String mDataURLGyms;

	/**
	 * Static, so it is shared by every instance; bindResources fills it from resources before
	 * DownloadData builds its URL from it.
	 */
	private static String BASE_URL;

	private GymItem mGymItem;

	/**
	 * Progress dialog shown only for facebook likes; the Facebook request callbacks and onComplete
	 * dismiss it.
	 */
	private ProgressDialog dialog;

	/**
	 * Empty means the last download succeeded; DownloadData sets a message on failure, and
	 * onPostExecute clears it again after showing the error dialog.
	 */
	private String mErrorMsg;

	/**
	 * Opaque ARGB colour derived from the stored hex colour in bindResources and used for the
	 * contact title.
	 */
	private int mColorCode;

	/**
	 * Kept so that onSessionStateChange can still post the photo after a permission round trip,
	 * when the original argument is gone.
	 */
	private Bitmap mBitmap;

	private HeaderImageFragmentAdapter mAdapter;

	private ViewPager mPager;

	private PageIndicator mIndicator;

	/**
	 * Saved and restored with the instance state; initInformation replaces it with the downloaded
	 * gym's list.
	 */
	private ArrayList<MediaItem> mMediaItems;

	private ArrayList<String[]> mMonday;

	private ArrayList<String[]> mTuesday;

	private ArrayList<String[]> mWednesday;

	private ArrayList<String[]> mThursday;

	private ArrayList<String[]> mFriday;

	private ArrayList<String[]> mSaturday;

	private ArrayList<String[]> mSunday;

	/**
	 * Copy of the last saved bundle, used whenever the framework passes null, so a view recreated
	 * from the back stack can still restore without downloading again.
	 */
	private Bundle savedState = null;

	private GoogleAnalytics mGaInstance;

	private Tracker mGaTracker;
	
	//SOCIAL MEDIA
	private final String PENDING_ACTION_BUNDLE_KEY = "com.alvotra.android.fitapp4youlibrary.activities:PendingAction";

	/**
	 * Last message passed to performPublish; it is replayed, with mBitmap, when the session token
	 * is updated.
	 */
	private String mMessage = "";

	/**
	 * Media item on the header page that was showing when like was pressed; postVideoUpdate reads
	 * its links.
	 */
	private MediaItem mMediaItem;

	/**
	 * Passed as allowNoSession to performPublish, so a post is only attempted without an active
	 * session when the share dialog is available.
	 */
	private boolean canPresentShareDialog;

	private static final String PERMISSION = "publish_actions";

	/**
	 * Post waiting for publish permission; NONE means nothing is waiting.
	 */
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE, POST_VIDEO
	}

	private UiLifecycleHelper uiHelper;

	/**
	 * Saved by enum name in onSaveInstanceState and turned back into a value with valueOf in
	 * onCreateView.
	 */
	private PendingAction pendingAction = PendingAction.NONE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_about, container, false);
		mContext = getSherlockActivity();

		// GOOGLE ANALYTICS
		initGA();

		bindResources();
		bindListeners();

		// Restores from savedState when the framework gives no bundle; the gym item itself is read
		// later in onActivityCreated.
		if (savedInstanceState != null || savedState != null) {
			if (savedState != null && savedInstanceState == null)
				savedInstanceState = savedState;

			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			mMediaItems = (ArrayList<MediaItem>) savedInstanceState
					.getSerializable("mediaItems");

			// Child 1 of the flipper shows the content, so a restored screen skips straight past
			// child 0.
			mViewFlipper.setDisplayedChild(1);
		}
		
		// mPrefs is read here, which works only because bindResources has already loaded it.
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
		{
			//SOCIALMEDIA
			uiHelper = new UiLifecycleHelper(getActivity(), callback);
			uiHelper.onCreate(savedInstanceState);

			canPresentShareDialog = FacebookDialog.canPresentShareDialog(
					getActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

			if (savedInstanceState != null) {
				String name = savedInstanceState
						.getString(PENDING_ACTION_BUNDLE_KEY);
				// valueOf uses the name written by onSaveInstanceState under the same key.
				pendingAction = PendingAction.valueOf(name);
			}
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Preferences are reloaded on each resume, so a login type changed elsewhere while paused
		// is seen here.
		mPrefs = this.getActivity().getSharedPreferences(
				Constants.BDMConstant, Context.MODE_PRIVATE);
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
		{
			// SOCIALMEDIA
			Session session = Session.getActiveSession();
			// Replays the current session state, so a session change that happened while the
			// fragment was paused still reaches onSessionStateChange.
			if (session != null && (session.isOpened() || session.isClosed())) {
				onSessionStateChange(session, session.getState(), null);
			}
			if(uiHelper != null)
			{
				uiHelper.onResume();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("curChoice", mCurCheckPosition);
		outState.putSerializable("gymItems", mGymItem);
		outState.putSerializable("mediaItems", mMediaItems);
		// Kept in the field as well, because onCreateView and onActivityCreated fall back to it
		// when the framework passes no bundle.
		savedState = outState;
		
		//SOCIALMEDIA
				mPrefs = this.getActivity().getSharedPreferences(
						Constants.BDMConstant, Context.MODE_PRIVATE);
				if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
				{
					// uiHelper is created only in onCreateView under the same facebook-login
					// check.
					uiHelper.onSaveInstanceState(outState);

					outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
				}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// No saved state from either source means a fresh start, so the gym data is fetched from
		// the server.
		if (savedInstanceState == null && savedState == null) {
			new DownloadData().execute();
			Log.d("About", "Download data");
		} else {
			if (savedState != null && savedInstanceState == null)
				savedInstanceState = savedState;

			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			mMediaItems = (ArrayList<MediaItem>) savedInstanceState
					.getSerializable("mediaItems");
			mGymItem = (GymItem) savedInstanceState.getSerializable("gymItems");

			// If either list is missing the saved data is incomplete, so everything is downloaded
			// again and the header image below is not set on this path.
			if (mMediaItems == null || mGymItem == null) {
				new DownloadData().execute();
				return;
			} else {
				initInformation();

				mViewFlipper.setDisplayedChild(1);
			}

		}
		// Loads the gym background into the flipper image with a cache lifetime of 1000*60*60*24
		// ms, which is 86,400,000 ms or one day, falling back to the bundled drawable.
		UrlImageViewHelper.setUrlDrawable(mViewFlipImage,
				mPrefs.getString(Constants.GYM_BACKGROUND, ""),
				R.drawable.introduction_bg_viewpager, 1000 * 60 * 60 * 24);
		Log.d("About", "onActivityCreated - " + savedInstanceState);
	}

	/**
	 * Must run before bindListeners, whose click handlers check mGaTracker before sending events.
	 */
	private void initGA() {
		mGaInstance = GoogleAnalytics.getInstance(getSherlockActivity());
		mGaTracker = mGaInstance.getDefaultTracker();
	}

	@Override
	public void onPause() {
		super.onPause();
		//SOCIALMEDIA
		mPrefs = this.getActivity().getSharedPreferences(
				Constants.BDMConstant, Context.MODE_PRIVATE);
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
		{
			// Forwards the pause to the Facebook lifecycle helper under the same login check that
			// guards its creation.
			uiHelper.onPause();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//SOCIALMEDIA
		mPrefs = this.getActivity().getSharedPreferences(
				Constants.BDMConstant, Context.MODE_PRIVATE);
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
		{
			uiHelper.onDestroy();		
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		mPrefs = getSherlockActivity().getSharedPreferences(
				Constants.BDMConstant, Context.MODE_PRIVATE);
		// Only the standalone YouTube player request is inspected here; a non-OK result carries
		// the player's initialization failure.
		if (requestCode == REQ_START_STANDALONE_PLAYER) {
			Activity activity = getActivity();
			if (resultCode != Activity.RESULT_OK) {
				YouTubeInitializationResult errorReason = YouTubeStandalonePlayer
						.getReturnedInitializationResult(data);
				// A recoverable failure gets the library's own fix-it dialog; any other shows a
				// toast with the error text formatted into error_player.
				if (errorReason.isUserRecoverableError()) {
					errorReason.getErrorDialog(getActivity(), 0).show();
				} else {
					String errorMessage = String.format(
							getString(R.string.error_player),
							errorReason.toString());
					Toast.makeText(getActivity(), errorMessage,
							Toast.LENGTH_LONG).show();
				}
			}
		}
		
		//SOCIALMEDIA
		mPrefs = this.getActivity().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
		{
			// Every result, including the YouTube one above, is also forwarded to the Facebook
			// helper, which reports share-dialog outcomes through dialogCallback.
			uiHelper.onActivityResult(requestCode, resultCode, data,
					dialogCallback);
			
		}
	}

	// PRIVATE METHODS
	private void bindResources() {
		GymColor touchColor = new GymColor(getSherlockActivity()
				.getSupportActionBar().getThemedContext());

		mActionBar = getSherlockActivity().getSupportActionBar();
		mPrefs = getSherlockActivity().getSharedPreferences(
				Constants.BDMConstant, Context.MODE_PRIVATE);

		// Both URL parts are read here for DownloadData, which appends "/", the gym id and
		// "?_v=2".
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLGyms = getResources().getString(R.string.data_url_gyms);

		mErrorMsg = "";

		mDescription = (TextView) mView.findViewById(R.id.about_description);

		mFeedbackButton = (Button) mView.findViewById(R.id.about_button_feedback);
		touchColor.setButtonColor(mFeedbackButton);

		mPhone = (Button) mView.findViewById(R.id.about_button_phone);
		touchColor.setButtonColor(mPhone);

		mMail = (Button) mView.findViewById(R.id.about_button_mail);
		touchColor.setButtonColor(mMail);

		mLike = (Button) mView.findViewById(R.id.about_button_like);
		touchColor.setButtonColor(mLike);

		mAddress = (Button) mView.findViewById(R.id.about_button_address);
		touchColor.setButtonColor(mAddress);

		mWebButton = (Button) mView.findViewById(R.id.about_button_website);
		touchColor.setButtonColor(mWebButton);
		
		mHoursButton = (Button) mView.findViewById(R.id.activity_about_openings_hours_button);
		touchColor.setButtonColor(mHoursButton);

		mViewFlipper = (ViewFlipper) mView.findViewById(R.id.about_viewFlipper);
		// Parses the stored hex colour, or "0082c7" when none is stored, and subtracts 0x1000000
		// to set full alpha: 0x0082c7 is 33479, and 33479 - 16777216 gives -16743737, which is
		// 0xFF0082C7 as an int.
		mColorCode = Integer.parseInt(
				mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216;
		mContactTitle = (TextView) mView.findViewById(R.id.about_contacttitle);
		mViewFlipImage = (ImageView) mView.findViewById(R.id.viewFlipImage);

		getSherlockActivity().getSupportActionBar().setTitle(
				mPrefs.getString(Constants.GYM_NAME, ""));
	}

	private void bindListeners() {
		// Liking first shows progress for facebook logins, then hands the stored login type to
		// likeGym, which decides how and where to post.
		mLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
				{
					// The progress dialog exists only for facebook logins and is dismissed when
					// the Facebook request completes.
					dialog = new ProgressDialog(mContext);
					dialog.setMessage("Bezig met liken...");
					dialog.show();
				}

				likeGym(mPrefs.getString(Constants.LOGIN_TYPE, ""));
				
				if (mGaTracker != null) {
					mGaTracker
							.send(mPrefs.getString(Constants.GYM_NAME, "")
									+ "/liked", null);
				}
			}
		});

		mWebButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only "http://" is taken off the shown address; an "https://" one is opened as it is.
				String website = mWebButton.getText().toString();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(website.startsWith("https://") ? website : "http://" + website)));

				if (mGaTracker != null) {
					mGaTracker.send(mPrefs.getString(Constants.GYM_NAME, "")
							+ "/website visit", null);
				}
			}
		});

		mFeedbackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(view.getContext(),
						FeedbackActivity.class);
				startActivity(i);
			}
		});

		// Opens a map search for "address, city"; the 0,0 coordinates are ignored by geo URIs that
		// carry a query, and a missing maps app only produces a toast.
		mAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("geo:0,0?q="
									+ mGymItem.getDetailItem().getAddress()
									+ ", "
									+ mGymItem.getDetailItem().getCity())));
					if (mGaTracker != null) {
						mGaTracker.send(
								mPrefs.getString(Constants.GYM_NAME, "")
										+ "/viewed with google maps", null);

					}
				} catch (ActivityNotFoundException e) {
					Toast.makeText(
							v.getContext(),
							getResources().getString(R.string.nogooglemaps),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Dials and mails use the downloaded detail item, so they need mGymItem to have been
		// loaded or restored.
		mPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
						+ mGymItem.getDetailItem().getPhone())));
				if (mGaTracker != null) {
					mGaTracker.set(mPrefs.getString(Constants.GYM_NAME, "")
							+ "/called", null);
				}
			}
		});

		mMail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"
						+ mGymItem.getDetailItem().getEmail())));
				if (mGaTracker != null) {
					mGaTracker.set(mPrefs.getString(Constants.GYM_NAME, "")
							+ "/mailed", null);
				}
			}
		});
		
		mHoursButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Reads the opening hours from the loaded gym item; each day is handed over as its own
			// extra.
			final Intent hoursIntent = new Intent(mContext, GymHoursActivity.class);
			GymHours gymHours = mGymItem.getSettingsItem().getOpeningHours();
			// The keys are the class constants, and GymHoursActivity must read the same strings.
			hoursIntent.putExtra(MONDAY, gymHours.getMonday());
			hoursIntent.putExtra(TUES, gymHours.getTuseday());
			hoursIntent.putExtra(THUR, gymHours.getThursday());
			hoursIntent.putExtra(WED, gymHours.getWednesday());
			hoursIntent.putExtra(FRI, gymHours.getFriday());
			hoursIntent.putExtra(SAT, gymHours.getSaturday());
			hoursIntent.putExtra(SUN, gymHours.getSunday());
			hoursIntent.putExtra("HoursDesc", mGymItem.getSettingsItem().getHoursDescription());
			startActivity(hoursIntent);
			}
		});
	}
	
	// SOCIALMEDIA
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * A cancelled or refused authorization while a post is waiting drops that post and tells the
	 * user; a refreshed token, as after newly granted publish permission, replays the waiting post
	 * with the stored message and bitmap.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (pendingAction != PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.cancelled)
					.setMessage(R.string.permission_not_granted)
					.setPositiveButton(R.string.ok, null).show();
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction(mMessage, mBitmap);
		}
	}

	/**
	 * pendingAction is cleared before the switch, so a post method that still lacks permission can
	 * set it again without it being cleared afterwards.
	 */
	private void handlePendingAction(String message, Bitmap bitmap) {
		PendingAction previouslyPendingAction = pendingAction;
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

		case NONE:
			break;
		}
	}
	
	/**
	 * Receives the outcome of the Facebook share dialog from uiHelper.onActivityResult; both
	 * outcomes are only logged.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall,
				Exception error, Bundle data) {
			Log.d("FITapp4you",
					String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall,
				Bundle data) {
			Log.d("FITapp4you", "Success!");

		}
	};

	/**
	 * With publish permission the status is posted at once; without it the post is parked in
	 * pendingAction for onSessionStateChange to replay.
	 */
	private void postStatusUpdate(String message) {
		if (hasPublishPermission()) {
			final Request request = Request.newStatusUpdateRequest(
					Session.getActiveSession(), message,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (dialog != null) dialog.dismiss();
							if (response.getError() == null) {
								Toast.makeText(
										mContext,
										getString(R.string.text_status_updated),
										Toast.LENGTH_LONG).show();
							} else {
								new AlertDialog.Builder(getActivity())
										.setTitle(R.string.cancelled)
										.setMessage(
												response.getError()
														.getErrorUserMessage())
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

	private void postVideoUpdate(String message) {
		if (hasPublishPermission()) {

			// A video is shared as a status update whose extra parameters carry the YouTube link,
			// the video source and the preview picture of mMediaItem.
			final Request request = Request.newStatusUpdateRequest(
					Session.getActiveSession(), message,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (dialog != null) dialog.dismiss();
							if (response.getError() == null) {
								Toast.makeText(
										mContext,
										getString(R.string.text_status_updated),
										Toast.LENGTH_LONG).show();
							} else {
								new AlertDialog.Builder(getActivity())
										.setTitle(R.string.cancelled)
										.setMessage(
												response.getError()
														.getErrorUserMessage())
										.setPositiveButton(R.string.ok, null)
										.show();
							}
						}
					});
			// The parameters are read, extended and set back, because the request was already
			// built with the message.
			Bundle params = request.getParameters();
			params.putString("link", mMediaItem.getYoutubeLink());
			params.putString("source", mMediaItem.getVideoLink());
			params.putString("picture", mMediaItem.getPreview());
			request.setParameters(params);

			request.executeAsync();
		} else {
			pendingAction = PendingAction.POST_VIDEO;
		}

	}

	/**
	 * Uploads the cached bitmap with the message set as the photo's caption parameter.
	 */
	private void postPhotoUpdate(String message, Bitmap bitmap) {
		if (hasPublishPermission()) {
			final Request request = Request.newUploadPhotoRequest(
					Session.getActiveSession(), bitmap, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (dialog != null) dialog.dismiss();
							if (response.getError() == null) {
								Toast.makeText(
										mContext,
										getString(R.string.text_status_updated),
										Toast.LENGTH_LONG).show();
							} else {
								new AlertDialog.Builder(getActivity())
										.setTitle(R.string.cancelled)
										.setMessage(
												response.getError()
														.getErrorUserMessage())
										.setPositiveButton(R.string.ok, null)
										.show();
							}
						}
					});
			Bundle params = request.getParameters();
			params.putString("caption", message);
			request.setParameters(params);
			request.executeAsync();
		} else {
			pendingAction = PendingAction.POST_PHOTO;
		}
	}

	/**
	 * True only when there is an active session whose granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {

		Session session = Session.getActiveSession();

		return session != null
				&& session.getPermissions().contains(PERMISSION);
	}

	/**
	 * With permission the post runs now; with an open session that lacks it, permission is
	 * requested and the post waits in pendingAction until the token update. Without a session, the
	 * post is handed to handlePendingAction only when allowNoSession is true, and there it parks
	 * again because permission is missing.
	 */
	private void performPublish(PendingAction action, boolean allowNoSession,
			String message, Bitmap bitmap) {
		mMessage = message;
		Session session = Session.getActiveSession();
		if (session != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				handlePendingAction(message, bitmap);
				return;
			} else if (session.isOpened()) {
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						this, PERMISSION));
				return;
			}
		}
		// No usable session: publish anyway only when allowed
		if (allowNoSession) {
			pendingAction = action;
			handlePendingAction(message, bitmap);

		}
	}

	private void likeGym(String type) {
		// A null media object means no supported login, which falls through to the login prompt at
		// the end.
		SocialMedia media = SocialMediaFactory.getMedia(type);

		if (media != null) {
			media.uiHandler(getSherlockActivity());
			media.registerCallObserver(this);
			
			String message = null;
			String gymName = mPrefs.getString(Constants.GYM_NAME, "");
			
			// The message text depends on the login type; any other type leaves it null.
			if(type.equals("facebook"))
				message = "Ik vind " + gymName + " ("+  mPrefs.getString(Constants.GYM_FACEBOOK, "") + ") leuk! - Connect To Be Fit";
			else if(type.equals("twitter"))
				message = "Sporten bij " + mPrefs.getString(Constants.GYM_NAME, "") + " is leuk! - " +  mPrefs.getString(Constants.GYM_TWITTER, "") + " #connecttobefit";
			
			// Shares the media item on the header page currently shown, if the pager exists and
			// has pages; otherwise the previous mMediaItem is kept.
			if (mPager != null && mPager.getChildCount() > 0) {
				mMediaItem = mAdapter.getMediaItemOnIndex(mPager
						.getCurrentItem());
			}
			
			if(mMediaItem != null)
			{
				// Images need a preview URL, whose cached bitmap is posted. By operator precedence
				// YouTube items count as video with or without a preview, while Vimeo needs one;
				// anything else posts plain text.
				if(mMediaItem.getType().equals(MediaItem.TYPE_IMAGE) && mMediaItem.getPreview() != null)
				{
					// Image
					if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
					{
						mBitmap = UrlImageViewHelper.getCachedBitmap(mMediaItem.getPreview());
						performPublish(PendingAction.POST_PHOTO, canPresentShareDialog, message, mBitmap);
					}else 
					{
						media.postPhoto(mContext, UrlImageViewHelper.getCachedBitmap(mMediaItem.getPreview()), message);
					}
				}
				else if(mMediaItem.getType().equals(MediaItem.TYPE_YOUTUBE) || (mMediaItem.getType().equals(MediaItem.TYPE_VIMEO) && mMediaItem.getPreview() != null))
				{
					// Video
					if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
					{
						performPublish(PendingAction.POST_VIDEO, canPresentShareDialog, message, null);			
					} else 
					{
						media.postMessageWithVideo(mContext, mMediaItem, message);
					}
				}
				else
				{
					// Message
					if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
					{
						performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog, message, null);
					} else 
					{
						media.postMessage(mContext, message);
					}
				}
			}
			else {
				// Message
				if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook"))
				{
					performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog, message, null);
				} else 
				{
					media.postMessage(mContext, message);
				}
			}
		} else 
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(
					mContext);
			alert.setMessage("Om van deze functie gebruik te kunnen maken, moet je ingelogd zijn met Facebook of Twitter.")
					.setCancelable(false)
					.setPositiveButton(
							"Inloggen",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									startActivity(new Intent(
											mContext,
											LoginActivity.class));
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.error_negative_btn),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		}
	}

	/**
	 * Needs mGymItem loaded, and the pager and indicator are looked up through the activity, so
	 * the fragment's layout must already be attached.
	 */
	private void initInformation() {
		mLike.setText("Like " + mPrefs.getString(Constants.GYM_NAME, ""));

		mContactTitle.setTextColor(mColorCode);
		mDescription.setText(Html.fromHtml(mGymItem.getDescription()));

		mMail.setText(mGymItem.getDetailItem().getEmail());
		mPhone.setText(mGymItem.getDetailItem().getPhone());

		mAddress.setText(mGymItem.getDetailItem().getAddress() + ", "
				+ mGymItem.getDetailItem().getCity());

		// A website of four characters or fewer, such as an empty one, hides the website button
		// together with the icon in imageView5.
		if (mGymItem.getSettingsItem().getWebsite().length() > 4) {
			mWebButton.setText(mGymItem.getSettingsItem().getWebsite()
					.replace("http://", ""));
		} else {
			mWebButton.setVisibility(View.GONE);
			ImageView v = (ImageView) getSherlockActivity().findViewById(
					R.id.imageView5);
			v.setVisibility(View.GONE);
		}

		mMediaItems = mGymItem.getMediaItems();
		// The header pager and indicator are set up only when the gym has at least one media item.
		if (mMediaItems.size() > 0) {
			mAdapter = new HeaderImageFragmentAdapter(getSherlockActivity(),
					mMediaItems);
			mPager = (ViewPager) getSherlockActivity()
					.findViewById(R.id.pager);

			// Een kwart van de schermhoogte.
			mPager.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, getSherlockActivity()
							.getWindowManager().getDefaultDisplay().getHeight() / 4));

			mPager.setAdapter(mAdapter);
			mPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Stops the parent view from taking over the gesture so horizontal swipes stay
					// with the pager; returning false still lets the pager handle the event.
					v.getParent().requestDisallowInterceptTouchEvent(true);

					return false;
				}
			});

			mAdapter
					.setOnYoutubeClickListener(new HeaderImageFragmentAdapter.onYoutubeClickListener() {

						@Override
						public Integer onIconTouch(Integer count) {
							// count is the page index of the touched icon in mMediaItems; YouTube
							// items open the standalone player and Vimeo items open the Vimeo
							// player page in a viewer.
							MediaItem item = mMediaItems.get(count.intValue());
							if (item.getType().equals(MediaItem.TYPE_YOUTUBE)) {
								// The arguments after the video id are start time 0, autoplay true
								// and lightbox mode true.
								Intent intent = YouTubeStandalonePlayer
										.createVideoIntent(
												getSherlockActivity(),
												"YOUR_YOUTUBE_API_KEY",
												mMediaItems.get(
														count.intValue())
														.getResourceCode(), 0,
												true, true);

								if (intent != null) {
									// If no activity can handle the player intent, the library's
									// service-missing dialog is shown.
									if (canResolveIntent(intent)) {
										startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
										if (mGaTracker != null) {
											mGaTracker
													.send(mPrefs
															.getString(
																	Constants.GYM_NAME,
																	"")
															+ "/about/watched video",
															null);

										}
									} else {
										// Could not resolve the intent - must
										// need to install or update the YouTube
										// API service.
										YouTubeInitializationResult.SERVICE_MISSING
												.getErrorDialog(getSherlockActivity(),
														REQ_RESOLVE_SERVICE_MISSING)
												.show();
									}
								}
							} else if (item.getType()
									.equals(MediaItem.TYPE_VIMEO)) {
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://player.vimeo.com/video/"
												+ item.getResourceCode())));

							}

							return null;
						}
					});

			CirclePageIndicator indicator = (CirclePageIndicator) getSherlockActivity()
					.findViewById(R.id.indicator);

			// A single item needs no page dots, so the indicator is hidden below two items.
			if (mMediaItems.size() < 2) {
				indicator.setVisibility(View.GONE);
			}

			mIndicator = indicator;

			indicator.setViewPager(mPager);
			// Sizes are given in dp and scaled by screen density, for example a radius of 8 at
			// density 1.5 becomes 12 pixels.
			final float density = getResources().getDisplayMetrics().density;
			indicator.setRadius(8 * density);
			indicator.setStrokeWidth(1 * density);
			indicator.setStrokeColor(0xffffffff);

			indicator.setFillColor(0xffffffff);
		}
	}

	/**
	 * Failures are recorded in mErrorMsg rather than returned, so doInBackground always returns
	 * null and onPostExecute decides from mErrorMsg.
	 */
	private class DownloadData extends AsyncTask<Void, Void, Exception> {

		WebRequest WR = new WebRequest();

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// Fetches the gym record for the stored gym id and parses the first entry of the
				// "Gyms" array into mGymItem.
				JSONObject jsonObject = WR.getJSONFromURL(
						BASE_URL
								+ mDataURLGyms
								+ "/"
								+ mPrefs.getString(Constants.GYM_ID, "")
								+ "?_v=2", false, null,
						null);
				mGymItem = new GymParser(mContext, null).getItem(jsonObject
						.optJSONArray("Gyms").optJSONObject(0), mContext
						.getResources().getString(R.string.base_url));

			} catch (ClientProtocolException e) {
				mErrorMsg = mContext.getResources().getString(R.string.error_network);
			} catch (UnknownHostException e) {
				mErrorMsg = mContext.getResources().getString(R.string.error_network);
			} catch (IOException e) {
				mErrorMsg = mContext.getResources().getString(R.string.error_data);
			} catch (JSONException e) {
				mErrorMsg = mContext.getResources().getString(R.string.error_data);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// The screen may have been closed while the download ran.
			if (getActivity() == null) {
				return;
			}

			// An unchanged message means the download succeeded; otherwise an alert offers a
			// retry, which starts a new DownloadData.
			if (mErrorMsg == "") {
				initInformation();

				mViewFlipper.setDisplayedChild(1);
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage(mErrorMsg)
						.setPositiveButton(
								getResources().getString(
										R.string.error_positive_btn),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new DownloadData().execute();
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.error_negative_btn),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});

				AlertDialog alertDialog = alert.create();
				alertDialog.show();

				// Reset so that the next run, such as a retry, starts with no error recorded.
				mErrorMsg = "";
			}
		}
	}

	/**
	 * Loyalty is granted by constructing GiveLoyalty with the login type and the stored gym id.
	 */
	private void giveLoyalty(String type) {
		new GiveLoyalty(mContext, type, mPrefs.getString(Constants.GYM_ID, ""));
	}

	/**
	 * Same login prompt as the one shown by likeGym when no social media object is available.
	 */
	private void makeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setMessage(
				"Om van deze functie gebruik te kunnen maken, moet je ingelogd zijn met Facebook of Twitter.")
				.setCancelable(false)
				.setPositiveButton("Inloggen",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(mContext,
										LoginActivity.class));
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.error_negative_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Stops at the first element missing from superset; an empty subset returns true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		boolean out = true;
		for (String e : subset) {
			if (superset.contains(e) == false) {
				out = false;
				break;
			}
		}
		return out;
	}
	
	/**
	 * True when the package manager finds at least one activity for the intent.
	 */
	private boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = 
				getSherlockActivity().getPackageManager().queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
		}

	/**
	 * Called by the SocialMedia object registered in likeGym; only Facebook Response results are
	 * handled, with a toast for failure or success before the progress dialog is closed.
	 */
	@Override
	public void onComplete(Object result) {
		if(result instanceof Response)
		{
			Response r = (Response) result;
			
			if(r.getError() != null)
			{
				Toast.makeText(mContext.getApplicationContext(), "Liken mislukt, probeer het later nog eens.", Toast.LENGTH_SHORT).show();
				this.dialog.dismiss();
			} else {
				Toast.makeText(mContext.getApplicationContext(), "Je hebt " + mPrefs.getString(Constants.GYM_NAME, "") + " geliked", Toast.LENGTH_SHORT).show();
				this.dialog.dismiss();
			}
		}
		
	}
}
