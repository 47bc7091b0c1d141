/*
 * Shows the detail page of one staff member, whose id arrives as an intent extra, and lets the
 * user favourite or publicly like that person. onCreate binds views, reads extras and starts
 * DownloadData, which fetches the staff JSON and, on success, lets initData fill the name,
 * description and a media pager. The share button goes through likeStaff and publish, either to
 * the Facebook session flow (performPublish, pendingAction, onSessionStateChange, the post
 * methods) or to a SocialMedia implementation. The favourite menu item toggles a comma-separated
 * id list in shared preferences and sends the change through the Favorite task.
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
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.HeaderImageFragmentAdapter;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.DownloadImage;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMedia;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMediaFactory;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.MediaParser;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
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
 * The image-download callback this class provides has an empty body, so downloaded bitmaps are not
 * used here.
 */
public class StaffDetailActivity extends BaseActivity implements DownloadImage.OnImageDownloaded {

    /**
     * Opaque ARGB color for the instructor name, derived from the GYM_COLOR_1 hex preference in
     * bindResources.
     */
    private int mColorCode;
    private TextView mInstructorName;
    private TextView mInstructorDesc;
    /**
     * Filled by DownloadData.parseJSON; every screen element, share message and analytics event
     * reads only index 0.
     */
    private ArrayList<InstructorItem> mInstructorItems;
    private ImageView mViewFlipImage;
    private Context mContext;
    private Activity mActivity;
    private static String TAG = "StaffDetailActivity";
    private SharedPreferences mPrefs;
    private String mErrorMsg, mDataURLStaff;
    /**
     * Server root read from resources in bindResources; being static, it is shared by the activity
     * and both AsyncTask classes that build request URLs.
     */
    private static String BASE_URL;
    private ViewFlipper mViewFlipper;
    private Button mShareButton;
    /**
     * Staff id from the "staffID" extra; it forms the detail and favourite URLs and is the entry
     * looked up in the stored favourites list.
     */
    private String mStaffID;
    /**
     * HTTP status of the last favourite request, written on the Favorite background thread and
     * read in its onPostExecute to decide whether to reward the user.
     */
    private int mHeaderCode;
    /**
     * When the launching intent passes fav as true, the menu icon is shown active regardless of
     * the stored list.
     */
    private boolean mFav = false;
    /**
     * Request code for the YouTube player, matched in onActivityResult to report player failures.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    /**
     * Request code passed to the dialog shown when the YouTube service cannot be resolved.
     */
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    private HeaderImageFragmentAdapter mAdapter;
    private PageIndicator mIndicator;
    private ViewPager mPager;
    /**
     * Media of the parsed staff record, backing the header pager; publish maps the current page
     * back to an item through the adapter.
     */
    private ArrayList<MediaItem> mMediaItems;

    private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

    private UiLifecycleHelper uiHelper;
    /**
     * Result of the Facebook share-dialog check, passed to performPublish as allowNoSession so a
     * post is still attempted when no session is active.
     */
    private boolean canPresentShareDialog;
    private static final String PERMISSION = "publish_actions";
    private final String PENDING_ACTION_BUNDLE_KEY = "com.alvotra.android.fitapp4youlibrary.activities:PendingAction";
    /**
     * Publish request waiting for permission; saved in the instance state and restored in onCreate
     * so it survives recreation during the permission prompt.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        POST_VIDEO
    }

    /**
     * Message of the last publish request, kept in a field because a post that waited for
     * permission is replayed from onSessionStateChange, which has no other access to it.
     */
    private String mMessage = "";
    /**
     * Media item that was on screen when the user last shared; postVideoUpdate reads its links
     * from here.
     */
    private MediaItem mMediaItem;
    /**
     * Photo for a deferred Facebook photo post, replayed together with mMessage.
     */
    private Bitmap mBitmap;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staffdetail);
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getDefaultTracker();
        mContext = this;
        mActivity = this;
        // bindResources must run first: it loads mPrefs and the views that bindListeners, the
        // background image call and DownloadData rely on.
        bindResources();
        bindListeners();
        getExtras();
        initActionBar("");
        // Loads the gym background into the flipper image, showing the placeholder drawable
        // meanwhile; the cache lifetime is 1000*60*60*24 = 86,400,000 ms, one day.
        UrlImageViewHelper.setUrlDrawable(mViewFlipImage, mPrefs.getString(Constants.GYM_BACKGROUND, ""), R.drawable.introduction_bg_viewpager, 1000L*60*60*24);
        // The fetch runs off the main thread; its onPostExecute fills the screen or offers a
        // retry.
        new DownloadData().execute();

        if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            // The Facebook helper is created only for Facebook logins; the callback field is
            // already set here because field initializers run before onCreate.
            this.uiHelper = new UiLifecycleHelper(this, callback);
            this.uiHelper.onCreate(savedInstanceState);
            this.canPresentShareDialog = FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

            // Restores the action stored by onSaveInstanceState, so a publish interrupted by the
            // permission screen can still complete when the token update arrives.
            if (savedInstanceState != null) {
                String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
                this.pendingAction = PendingAction.valueOf(name);
            }
        }

    }

    public void onResume() {
        super.onResume();
        // Preferences are reloaded so a login type changed in another screen is seen.
        mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            Session session = Session.getActiveSession();
            // Forwards an opened or closed session to onSessionStateChange, so a permission grant
            // or cancellation that happened while paused is acted upon.
            if (session != null && (session.isOpened() || session.isClosed()) ) {
                onSessionStateChange(session, session.getState(), null);
            }

            if (this.uiHelper != null) {
                this.uiHelper.onResume();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Undoes the sensor orientation set before launching the YouTube player, returning the
        // screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (requestCode == REQ_START_STANDALONE_PLAYER) {
            // A non-OK result from the standalone player carries the initialization failure;
            // recoverable ones get the YouTube error dialog, others a toast with the reason
            // formatted into R.string.error_player.
            if (resultCode != RESULT_OK) {
                YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(this, 0).show();
                } else {
                    String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

        mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            // Lets the Facebook helper finish any pending share dialog call; the outcome is only
            // logged.
            this.uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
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
        mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            this.uiHelper.onSaveInstanceState(outState);

            // Saved by name so onCreate can rebuild the enum with valueOf.
            outState.putString(PENDING_ACTION_BUNDLE_KEY, this.pendingAction.name());
        }
    }

    public void onPause() {
        super.onPause();
        mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            // The helper's lifecycle calls are forwarded only for Facebook logins, matching the
            // condition under which onCreate created it.
            this.uiHelper.onPause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            this.uiHelper.onDestroy();
        }
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();

        // Without extras mStaffID stays null and mFav stays false.
        if (extras != null) {
        	this.mStaffID = extras.getString("staffID");
        	this.mFav     = extras.getBoolean("fav");
        }
    }

    @Override
    protected void bindResources() {
        BASE_URL = getResources().getString(R.string.base_url);
        mDataURLStaff = getResources().getString(R.string.data_url_staff);
        mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

        mErrorMsg = "";
        mInstructorName = (TextView)findViewById(R.id.staff_name);
        mInstructorDesc = (TextView)findViewById(R.id.staff_description);
		mViewFlipper = (ViewFlipper) findViewById(R.id.staffdetail_viewflip);
		mShareButton = (Button) findViewById(R.id.staff_btn_share);
        // Parses the GYM_COLOR_1 hex string, falling back to 0082c7, and subtracts 2^24 to set the
        // alpha byte: 0x0082C7 = 33479, minus 16777216 gives -16743737, which as an int is
        // 0xFF0082C7, the same color fully opaque.
        mColorCode = Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16)-16777216;
        mViewFlipImage = (ImageView) findViewById(R.id.viewFlipImage);
    }

    private void bindListeners() {
		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Facebook and Twitter users get a prefilled like message built from the first
                // instructor's name and gym preferences; any other login type, including none,
                // gets the login prompt. Both messages need mInstructorItems filled by
                // DownloadData.
                if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
                    String message = "Ik vind " + mInstructorItems.get(0).getFirstname() + " " + mInstructorItems.get(0).getLastname() + " van " + mPrefs.getString(Constants.GYM_NAME, " ") + " ("+ mPrefs.getString(Constants.GYM_FACEBOOK, "") + ") leuk! - Connect to be fit!";
                    likeStaff(message);
                } else if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")) {
                    String message = mInstructorItems.get(0).getFirstname() + " " + mInstructorItems.get(0).getLastname() + " van " + mPrefs.getString(Constants.GYM_TWITTER, "") + " is leuk! - #connecttobefit ";
                    likeStaff(message);
                } else {
                    makeDialog();
                }
			}
		});
    }



    /**
     * Facebook session callback handed to UiLifecycleHelper in onCreate; every state change is
     * routed to onSessionStateChange.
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
     * A cancelled or refused permission request while an action is waiting shows a notice and
     * drops the action; a token update, which follows a granted permission request, replays the
     * waiting action with the stored message and bitmap.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.cancelled)
                    .setMessage(R.string.permission_not_granted)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction(mMessage, mBitmap);
        }
    }

    private void handlePendingAction(String message, Bitmap bitmap) {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        // NONE matches no case, so nothing is posted when no action was waiting.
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
        }

    }

    private void postStatusUpdate(String message) {
        // Without publish permission nothing is sent; the action is marked pending again so it can
        // run once permission arrives.
        if (hasPublishPermission()) {
            Request request = Request
                    .newStatusUpdateRequest(Session.getActiveSession(), message,
                            new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {
                                    if (response.getError() == null) {
                                        Toast.makeText(mContext, getString(R.string.text_status_updated), Toast.LENGTH_LONG).show();
                                    } else {
                                        new AlertDialog.Builder(StaffDetailActivity.this)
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
     * Sent as a status update whose link, source and picture parameters come from mMediaItem,
     * which publish sets before this runs.
     */
    private void postVideoUpdate(String message) {
        if (hasPublishPermission()) {
            Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), message,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            if (response.getError() == null) {
                                Toast.makeText(mContext, getString(R.string.text_status_updated), Toast.LENGTH_LONG).show();
                            } else {
                                new AlertDialog.Builder(StaffDetailActivity.this)
                                        .setTitle(R.string.cancelled)
                                        .setMessage(response.getError().getErrorUserMessage())
                                        .setPositiveButton(R.string.ok, null)
                                        .show();
                            }
                        }
                    });
            Bundle parameters = request.getParameters();
            parameters.putString("link", mMediaItem.getYoutubeLink());
            parameters.putString("source", mMediaItem.getVideoLink());
            parameters.putString("picture", mMediaItem.getPreview());
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            pendingAction = PendingAction.POST_VIDEO;
        }
    }

    /**
     * Uploads the bitmap as a photo with the message as its caption; success and failure are
     * reported like a status update.
     */
    private void postPhotoUpdate(String message, Bitmap bitmap) {
        if (hasPublishPermission()) {
            Request request = Request
                    .newUploadPhotoRequest(Session.getActiveSession(), bitmap,
                            new Request.Callback() {
                                @Override
                                public void onCompleted(Response response) {
                                    if (response.getError() == null) {
                                        Toast.makeText(mContext, getString(R.string.text_status_updated), Toast.LENGTH_LONG).show();
                                    } else {
                                        new AlertDialog.Builder(StaffDetailActivity.this)
                                                .setTitle(R.string.cancelled)
                                                .setMessage(response.getError().getErrorUserMessage())
                                                .setPositiveButton(R.string.ok, null)
                                                .show();
                                    }
                                }
                            });
            Bundle parameters = request.getParameters();
            parameters.putString("caption", message);
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            pendingAction = PendingAction.POST_PHOTO;
        }
    }

    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // True only when an active session exists and its granted permissions include
        // publish_actions.
        return session != null && session.getPermissions().contains(PERMISSION);
    }

    /**
     * Stores the message for replay and records the action. With permission it posts at once; with
     * an opened session lacking permission it asks for publish permission and the post happens
     * later from onSessionStateChange. With no session, or one not opened, it continues only if
     * allowNoSession, and the post methods then check permission again and, lacking it, leave the
     * action pending.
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
            } else if (session.isOpened()) {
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
     * Loads one staff record in the background. Failures are reported through mErrorMsg rather
     * than the returned Exception, which is always null.
     */
    private class DownloadData extends AsyncTask<Void, Void, Exception> {
        WebRequest webRequest = new WebRequest();

        @Override
        protected Exception doInBackground(Void... params) {
            String url;
            JSONObject staffJson;


            try {
                // The staff id is appended after a slash to the base URL and staff path.
                url = BASE_URL + mDataURLStaff + "/"+mStaffID;
                staffJson = webRequest.getJSONFromURL(url, false, null, null);
                parseJSON(staffJson);
            } catch (ClientProtocolException CPE) {
                CPE.printStackTrace();
                mErrorMsg = getResources().getString(R.string.error_network);
            } catch (UnknownHostException UKE) {
                UKE.printStackTrace();
                mErrorMsg = getResources().getString(R.string.error_network);
            } catch (IOException IOE) {
                IOE.printStackTrace();
                mErrorMsg = getResources().getString(R.string.error_data);
            } catch (JSONException JSONE) {
                JSONE.printStackTrace();
                mErrorMsg = getResources().getString(R.string.error_data);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // An empty mErrorMsg means parsing succeeded; the flipper then switches to child 1,
            // the loaded content. On error the dialog offers a retry, which starts a new
            // DownloadData, or closes the activity.
            if (mErrorMsg == "") {
                initData();
            	mViewFlipper.setDisplayedChild(1);
            } else {
                // Set up alert
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                // Set title
                alert.setTitle(getResources().getString(R.string.error_title));
                // Set dialog message
                alert.setMessage(mErrorMsg).setCancelable(false).setPositiveButton(getResources().getString(R.string.error_positive_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            new DownloadData().execute();
                        }
                    }).setNegativeButton(getResources().getString(R.string.error_negative_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            StaffDetailActivity.this.finish();
                        }
                    });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                // Cleared so a retry starts without the previous error.
                mErrorMsg = "";
            }
        }

        /**
         * Reads the Instructors array; each entry yields an InstructorItem with name, description
         * and id, plus address fields when a Detail object exists. Medias is required per entry,
         * and each entry's parsed media replaces mMediaItems, so the list left holds the last
         * entry's media.
         */
        private ArrayList<InstructorItem> parseJSON(JSONObject staffJson) throws JSONException {


            JSONArray jsonArrayInstructors = staffJson.getJSONArray("Instructors");

            mInstructorItems = new ArrayList<InstructorItem> ();
            mMediaItems = new ArrayList<MediaItem> ();

            for (int i = 0; i < jsonArrayInstructors.length(); i++) {
                JSONObject jsonObjectDetails = jsonArrayInstructors.getJSONObject(i).optJSONObject("Detail");
                JSONArray jsonArrayMedias = jsonArrayInstructors.getJSONObject(i).getJSONArray("Medias");
                InstructorItem instructor = new InstructorItem();


                instructor.setFirstname(jsonArrayInstructors.getJSONObject(i).optString("Firstname"));
                instructor.setLastname(jsonArrayInstructors.getJSONObject(i).optString("Lastname"));
                instructor.setDescription(jsonArrayInstructors.getJSONObject(i).optString("Description"));
                instructor.setId(jsonArrayInstructors.getJSONObject(i).optString("Id"));

                if (jsonObjectDetails != null) {
                    instructor.setAddress(jsonObjectDetails.optString("Address"));
                    instructor.setPostalCode(jsonObjectDetails.optString("Postalcode"));
                    instructor.setState(jsonObjectDetails.optString("State"));
                    instructor.setEmail(jsonObjectDetails.optString("Email"));
                    instructor.setPhone(jsonObjectDetails.optString("Phone"));
                    instructor.setCity(jsonObjectDetails.optString("City"));
                }

                if (jsonArrayMedias != null) {
                    MediaParser parser = new MediaParser();
                    mMediaItems = parser.getItems(jsonArrayMedias, BASE_URL);

                }

                mInstructorItems.add(instructor);
            }

            return mInstructorItems;
        }
    }

    /**
     * Shown when the user is not signed in with Facebook or Twitter; the positive button opens
     * LoginActivity, the negative only closes the dialog.
     */
    private void makeDialog() {
        // Set up alert
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        // Set dialog message
        alert.setMessage("Om van deze functie gebruik te kunnen maken, moet je ingelogd zijn met Facebook of Twitter.").setCancelable(false).setPositiveButton("Inloggen",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
            }).setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }

    public boolean onCreateOptionsMenu(Menu menu) {



        // The favourite item appears only when some login type is stored. Its icon is active when
        // mStaffID is in the INSTRUCTORS list or mFav is set; a missing list splits to null, which
        // indexOf reports as -1, so the icon stays inactive. Adding by title alone gives the item
        // id 0, which onOptionsItemSelected matches.
        if (!mPrefs.getString(Constants.LOGIN_TYPE, "").equals("")) {
            Drawable d = getResources().getDrawable(R.drawable.icon_favorite_notactive);
            String[] favorite = StringUtils.split(mPrefs.getString(Constants.INSTRUCTORS, null), ",");
            if (ArrayUtils.indexOf(favorite, String.valueOf(mStaffID)) < 0) {
                d = getResources().getDrawable(R.drawable.icon_favorite_notactive);
            } else if (ArrayUtils.indexOf(favorite, String.valueOf(mStaffID)) >= 0) {
                d = getResources().getDrawable(R.drawable.icon_favorite_active);
            }

            if(mFav){
                 d = getResources().getDrawable(R.drawable.icon_favorite_active);
            }
            menu.add(getResources().getString(R.string.favoritelesson)).setIcon(d).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Toggles the favourite and then recomputes the icon from the list markFavorite just
            // wrote; without a secure token the list is unchanged and the icon is recomputed from
            // it as it was.
            case 0:
                markFavorite();
                Drawable d = getResources().getDrawable(R.drawable.icon_favorite_notactive);
                String[] favorite = StringUtils.split(mPrefs.getString(Constants.INSTRUCTORS, null), ",");
                if (ArrayUtils.indexOf(favorite, String.valueOf(mStaffID)) < 0) {
                    d = getResources().getDrawable(R.drawable.icon_favorite_notactive);
                } else if (ArrayUtils.indexOf(favorite, String.valueOf(mStaffID)) >= 0) {
                    d = getResources().getDrawable(R.drawable.icon_favorite_active);
                }

                item.setIcon(d);
            default:
                return false;
        }
    }

    /**
     * Requires a non-empty SECURE_TOKEN, otherwise offers to log in. An absent id is appended and
     * sent as favorite, a present one removed and sent as unfavorite: list "3,7" with id 5 becomes
     * "3,7,5"; with id 7 index 1 is removed, leaving "3". The preference is written at once,
     * before the server answers.
     */
    private void markFavorite() {
        if (!mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")) {
            // Logged in
            String[] favorite = StringUtils.split(mPrefs.getString(Constants.INSTRUCTORS, null), ",");
            if (ArrayUtils.indexOf(favorite, String.valueOf(mStaffID)) < 0) {
                new Favorite().execute(new String[]{"favorite"});
                String favorites = StringUtils.join(ArrayUtils.add(favorite, String.valueOf(mStaffID)), ",");


                mPrefs.edit().putString(Constants.INSTRUCTORS, favorites).commit();
            } else if (ArrayUtils.indexOf(favorite, String.valueOf(mStaffID)) >= 0) {
                new Favorite().execute(new String[]{"unfavorite"});
                String favorites = StringUtils.join(ArrayUtils.remove(favorite, ArrayUtils.indexOf(favorite, String.valueOf(mStaffID))), ",");
                mPrefs.edit().putString(Constants.INSTRUCTORS, favorites).commit();
            }

        } else {
            // Set up alert
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            // Set title
            alert.setTitle(getResources().getString(R.string.notloggedinalert));
            // Set dialog message
            alert.setMessage(getResources().getString(R.string.notloggedinmessage)).setCancelable(false).setPositiveButton(getResources().getString(R.string.login),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Sends one favourite change to the server. type[0] must be "favorite" or "unfavorite".
     */
    private class Favorite extends AsyncTask<String, Void, String> {
        /**
         * A favourite is a form POST of SecurityToken and InstructorId to the favorites/{id} path,
         * followed by a POST recording a favorite_instructor activity; an unfavourite is a DELETE
         * with the token in the query string. mHeaderCode takes the status of the favourite or
         * delete call, not of the activity post.
         */
        protected String doInBackground(String... type) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = null;
            HttpPost favoritePost = null;
            HttpDelete unfavoriteDelete = null;

            if (type[0].equals("favorite")) {
                favoritePost = new HttpPost(BASE_URL + mDataURLStaff + "/favorites/" + mStaffID);
            } else if (type[0].equals("unfavorite")) {
                unfavoriteDelete = new HttpDelete(BASE_URL + mDataURLStaff + "/favorites/" + mStaffID + "?SecurityToken=" + mPrefs.getString(Constants.SECURE_TOKEN, ""));
            }
            HttpPost activityPost = new HttpPost(BASE_URL + mDataURLStaff);

            try {
                // Add your data
                List<NameValuePair> favoritePairs = new ArrayList<NameValuePair>();
                List<NameValuePair> activityPairs = new ArrayList<NameValuePair>();
                favoritePairs.add(new BasicNameValuePair("SecurityToken", mPrefs.getString(Constants.SECURE_TOKEN, "")));
                favoritePairs.add(new BasicNameValuePair("InstructorId", mStaffID));
                activityPairs.add(new BasicNameValuePair("SecurityToken", mPrefs.getString(Constants.SECURE_TOKEN, "")));
                activityPairs.add(new BasicNameValuePair("Type", "favorite_instructor"));
                activityPairs.add(new BasicNameValuePair("SubjectId", mStaffID));
                if (favoritePost != null) {
                    favoritePost.setEntity(new UrlEncodedFormEntity(favoritePairs));
                }
                activityPost.setEntity(new UrlEncodedFormEntity(activityPairs));

                if (favoritePost != null) {
                    response = httpclient.execute(favoritePost);
                    // The response body is consumed so the same client can send the activity post
                    // over its connection.
                    org.apache.http.util.EntityUtils.consume(response.getEntity());
                    httpclient.execute(activityPost);
                } else {
                    response = httpclient.execute(unfavoriteDelete);
                }
                mHeaderCode = response.getStatusLine().getStatusCode();


            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // Only 201 Created counts as success; it grants favorite_instructor loyalty points,
            // sends an analytics event and shows a toast.
            if (mHeaderCode == HttpStatus.SC_CREATED) {
                new GiveLoyalty(mContext, "favorite_instructor", mStaffID);

                if (mGaTracker != null) {
                     mGaTracker.send(mInstructorItems.get(0).getFirstname()+" "+mInstructorItems.get(0).getLastname()+"/favorite", null);
                }
                Toast.makeText(mContext, "Favoriet toegevoegd", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * True when at least one installed activity can handle the intent.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    private void initData() {

        GymColor gymColor = new GymColor(mContext);
        gymColor.setLineColorWithGymTouchColor(mShareButton, true);

        if (mGaTracker != null) {
            // Records a screen view named gym/staff/full name and dispatches queued hits
            // immediately.
            mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "")+"/staff/"+mInstructorItems.get(0).getFirstname() + " " + mInstructorItems.get(0).getLastname());
		    GAServiceManager.getInstance().dispatch();
        }

        mShareButton.setText("Like " + mInstructorItems.get(0).getFirstname() + " " + mInstructorItems.get(0).getLastname());
        setTitle(mInstructorItems.get(0).getFirstname()+" "+mInstructorItems.get(0).getLastname());
        mInstructorName.setTextColor(mColorCode);
        mInstructorName.setText(mInstructorItems.get(0).getFirstname() + " " + mInstructorItems.get(0).getLastname());
        // The description arrives as HTML and is rendered with Html.fromHtml.
        mInstructorDesc.setText(Html.fromHtml(mInstructorItems.get(0).getDescription()));


        // The pager, indicator and video handling are set up only when media was parsed.
        if (mMediaItems.size() > 0) {
            mAdapter = new HeaderImageFragmentAdapter(this, mMediaItems);



            mPager = (ViewPager) findViewById(R.id.pager);
            // Pager height is a quarter of the display height, e.g. 320 px on a 1280 px tall
            // screen.
            mPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getWindowManager().getDefaultDisplay().getHeight() / 4));
            mPager.setAdapter(mAdapter);
            mPager.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // disallow the touch request for parent scroll on touch of child view
                    mPager.getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning false leaves the event to the pager's own handling.
                    return false;
                }
            });

            mAdapter.setOnYoutubeClickListener(new HeaderImageFragmentAdapter.onYoutubeClickListener() {
                // Tapping a media page plays it: YouTube items through the standalone player when
                // it resolves, else the service-missing dialog; Vimeo items open the Vimeo player
                // page through a view intent. Other types do nothing.
                public Integer onIconTouch(Integer index) {
                    MediaItem mediaItem = mMediaItems.get(index);
                    if (mediaItem.getType().equals(MediaItem.TYPE_YOUTUBE)) {
                         // Arguments after the video id: start at 0 ms, autoplay on, lightbox mode
                         // on.
                         Intent intent = YouTubeStandalonePlayer.createVideoIntent(mActivity, "YOUR_YOUTUBE_API_KEY", mMediaItems.get(index).getResourceCode(), 0, true, true);
                        if (intent != null) {
                            if (canResolveIntent(intent)) {
                                // Rotation is allowed while the video plays and reset to portrait
                                // in onActivityResult.
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
                                if (mGaTracker != null) {
                                    mGaTracker.send(mPrefs.getString(Constants.GYM_NAME, "")+"/about/watched video", null);
                                }

                            } else {
                                // Could not resolve the intent - must need to install or update the YouTube API service.
                                YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(mActivity, REQ_RESOLVE_SERVICE_MISSING).show();
                            }
                        }

                    } else if (mediaItem.getType().equals(MediaItem.TYPE_VIMEO)) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                        		Uri.parse("http://player.vimeo.com/video/" + mediaItem.getResourceCode())));
                    }

                    return null;
                }
            });


            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            // A single page needs no indicator, so it is hidden for fewer than two items but still
            // attached to the pager.
            if(mMediaItems.size() < 2) {
            	indicator.setVisibility(View.GONE);
            }
            mIndicator = indicator;
            indicator.setViewPager(mPager);

            // Sizes are given in dp and converted to pixels: at density 2.0 the radius is 16 px
            // and the stroke 2 px.
            final float density = getResources().getDisplayMetrics().density;
            indicator.setRadius(8 * density);
            indicator.setStrokeWidth(1 * density);
            indicator.setStrokeColor(Color.WHITE);
            indicator.setFillColor(Color.WHITE);
        }


    }


    /**
     * Returns true when every element of subset is in superset; an empty subset gives true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    
	/**
	 * Add points to the loyalty database
	 */
    private void addPoints() {
    	// The analytics event uses the first loaded instructor's name.
    	new GiveLoyalty(mContext, "like_instructor", mStaffID);
		if (mGaTracker != null) {
             mGaTracker.send(mInstructorItems.get(0).getFirstname()+" "+mInstructorItems.get(0).getLastname()+"/liked", null);
        }
	}

    @Override
    public void onImageDownloaded(Bitmap bitmap) {
    }

    /**
     * Picks the SocialMedia implementation for the stored login type, hands it this activity for
     * its UI, publishes, and grants like_instructor loyalty points without waiting for the post to
     * finish.
     */
    private void likeStaff(String message) {


        SocialMedia media = SocialMediaFactory.getMedia(mPrefs.getString(Constants.LOGIN_TYPE, ""));
        media.uiHandler(this);
        if(mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            this.publish(media, message);

        }  else {
            publish(media, message);
        }

        new GiveLoyalty(mContext, "like_instructor", mStaffID);

    }

    private void publish(SocialMedia media, String message) {


        media.registerCallObserver(new SocialMedia.OnCallComplete() {

            @Override
            public void onComplete(Object result) {
            }
        });


        // The item shared is the one on the current pager page; if the pager is absent or empty,
        // mMediaItem keeps any earlier value, and with none the message goes out as plain text.
        if (mPager != null) {
            if (mPager.getChildCount() > 0) {
                mMediaItem = mAdapter.getMediaItemOnIndex(mPager.getCurrentItem());
            }
        }


        if (mMediaItem != null) {
            // Images with a preview go out as photos, YouTube items and Vimeo items with a preview
            // as video posts, everything else as a plain message. Facebook logins go through
            // performPublish; other logins call the matching SocialMedia method directly.
            if (mMediaItem.getType().equals(MediaItem.TYPE_IMAGE) && mMediaItem.getPreview() != null) {

                if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
                    // The preview is looked up in UrlImageViewHelper's cache, and mBitmap keeps it
                    // so a post deferred for permission can still use it.
                    mBitmap = UrlImageViewHelper.getCachedBitmap(mMediaItem.getPreview());
                    performPublish(PendingAction.POST_PHOTO, canPresentShareDialog, message, mBitmap);

                } else {

                    media.postPhoto(mContext, UrlImageViewHelper.getCachedBitmap(mMediaItem.getPreview()), message);

                }
            } else if (mMediaItem.getType().equals(MediaItem.TYPE_YOUTUBE) || (mMediaItem.getType().equals(MediaItem.TYPE_VIMEO) && mMediaItem.getPreview() != null)) {

                if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
                    performPublish(PendingAction.POST_VIDEO, canPresentShareDialog, message, null);

                } else {
                    media.postMessageWithVideo(mContext, mMediaItem, message);
                }
            } else {


                if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
                    performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog, message, null);

                } else {

                    media.postMessage(mContext, message);
                }

            }

        } else {


            if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {

                performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog, message, null);
            } else {
                media.postMessage(mContext, message);
            }
        }


    }

}
