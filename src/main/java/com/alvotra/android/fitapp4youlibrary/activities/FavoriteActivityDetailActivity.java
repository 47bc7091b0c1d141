/*
 * Shows one gym activity fetched from the server and lets a logged-in user mark it as a favourite
 * or share it on a social network. onCreate reads the activity id from the intent and starts
 * GetActivity, which calls back into onTaskCompleted to fill the title, description, media slider
 * and related event rows before flipping the ViewFlipper to its content child. Favourite state
 * lives in shared preferences as a comma-separated id list; the menu icon and markFavorite both
 * read it, and markFavorite rewrites it while the inner Favorite task sends the matching POST or
 * DELETE. The like button picks the social network from the stored login type and posts text, a
 * photo or a video depending on the media page currently shown.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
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
import com.alvotra.android.fitapp4youlibrary.adapters.DetailListViewAdapter;
import com.alvotra.android.fitapp4youlibrary.adapters.HeaderImageFragmentAdapter;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMedia;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMediaFactory;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetActivity;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.items.ActivityItem;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.facebook.Response;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * Implements OnTaskCompleted so that GetActivity can hand the loaded ActivityItem, or the
 * exception it hit, back to onTaskCompleted on this screen.
 */
public class FavoriteActivityDetailActivity extends SherlockActivity implements OnTaskCompleted<ActivityItem>{

    private Activity mActivity;
    /**
     * Set only by getExtras from the "activityID" intent extra; the favourites list, the like
     * message and the favourite URLs all key on this value.
     */
    private String mActivityID;
    private String mActivityUri;
    private String mBaseURL;
    private SharedPreferences mPrefs;
    private Context mContext;
    private ActionBar mActionBar;
    private ViewPager mPager;
    private ViewFlipper mViewFlipper;
    private ImageView mViewFlipImage;
    private HeaderImageFragmentAdapter mAdapter;
    private Button mLikeButton;
    private TextView mDescription;
    private ActivityItem mActivityItem;
    private LinearLayout mAlsoGiven;
    private RelativeLayout mPagerLayout;
    private TextView mAlsoGivenText;
    /**
     * Written by the Favorite task on its background thread and read in onPostExecute, which
     * compares it with HTTP 201.
     */
    private int headerCode;
    /**
     * Copied from the "fav" intent extra; when true it forces the active favourite icon in
     * onCreateOptionsMenu, whatever the stored list says.
     */
    private boolean fav = false;

    /**
     * Request code the standalone YouTube player returns to onActivityResult; other request codes
     * skip the player error handling there.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    /**
     * Passed to the SERVICE_MISSING error dialog when no app can resolve the YouTube intent.
     */
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_activity_detail_activity);

        // bindResources must run first, because bindListeners needs mLikeButton and initActionBar
        // reads colours from mPrefs.
        bindResources();
        bindListeners();
        initActionBar();

        mActivity = this;
        mContext = this;

        // Loads the gym background into the placeholder image, caching it for 3600 * 24 * 1000 =
        // 86,400,000 ms, one day.
        UrlImageViewHelper.setUrlDrawable(mViewFlipImage, mPrefs.getString(Constants.GYM_BACKGROUND, ""), null, (long) 3600 * 24 * 1000);

        // A six-digit hex colour minus 0x1000000 gives an opaque ARGB int: "0082c7" is 33,479, and
        // 33,479 - 16,777,216 = -16,743,737, which is 0xFF0082C7. An empty stored colour falls
        // back to "0082c7".
        mAlsoGivenText.setTextColor(Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) - 0x1000000);
        // getExtras also sets mActivityID and fav as a side effect, so the request URL is base +
        // activity path + "/" + id.
        new GetActivity(this, this).execute(mBaseURL + mActivityUri + "/" + getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restores portrait after the player returns, undoing the SENSOR orientation set just
        // before launching it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (requestCode == REQ_START_STANDALONE_PLAYER) {
            // Only a failed player launch needs handling: recoverable errors get the library's own
            // dialog, and any other reason is shown in a long toast.
            if (resultCode != RESULT_OK) {
                YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(this, 0).show();
                } else {
                    String errorMessage=String.format(getString(R.string.error_player), errorReason.toString());
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void bindResources() {
        mPrefs = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);
        mActivityUri = getResources().getString(R.string.data_url_activity);
        mBaseURL=getResources().getString(R.string.base_url);
        mPagerLayout = (RelativeLayout) findViewById(R.id.about_imageslider);
        mAlsoGiven = (LinearLayout) findViewById(R.id.layout_alsogiven);
        mDescription = (TextView) findViewById(R.id.activity_description);
        mAlsoGivenText = (TextView) findViewById(R.id.text_alsogiven);
        mViewFlipper = (ViewFlipper) findViewById(R.id.about_viewFlipper);
        mViewFlipImage = (ImageView) findViewById(R.id.viewFlipImage);

        mLikeButton = (Button) findViewById(R.id.likeactivity);

        GymColor g = new GymColor(this);
        // Applies the gym's touch colour to the like button; GymColor reads its settings through
        // this activity.
        g.setLineColorWithGymTouchColor(mLikeButton, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favourite item appears only when some login type is stored; with none the menu gets
        // no extra item.
        if(!mPrefs.getString(Constants.LOGIN_TYPE, "").equals("")) {
            Drawable favoriteIcon =    getResources().getDrawable(R.drawable.icon_favorite_notactive);
            // With no stored list, StringUtils.split returns null and ArrayUtils.indexOf then
            // returns -1, so the inactive icon is chosen.
            String[] favorite = StringUtils.split(mPrefs.getString(Constants.ACTIVITIES, null), ",");

            if (ArrayUtils.indexOf(favorite, String.valueOf(mActivityID)) < 0) {
                favoriteIcon =    getResources().getDrawable(R.drawable.icon_favorite_notactive);

            } else if (ArrayUtils.indexOf(favorite, String.valueOf(mActivityID)) >= 0) {
                favoriteIcon =    getResources().getDrawable(R.drawable.icon_favorite_active);

            }
            if(fav){
                favoriteIcon =    getResources().getDrawable(R.drawable.icon_favorite_active);
            }
            // menu.add(title) gives the item the id 0, which is the case onOptionsItemSelected
            // handles as the favourite toggle.
            menu.add(getResources().getString(R.string.favoritelesson)).setIcon(favoriteIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // The untitled item added in onCreateOptionsMenu arrives with id 0.
            case 0:
                markFavorite();

                // The icon is recomputed from preferences after markFavorite has rewritten them;
                // if the user had no token, the list is unchanged and the icon keeps its state.
                Drawable favoriteIcon =    getResources().getDrawable(R.drawable.icon_favorite_notactive);
                String[] favorite = StringUtils.split(mPrefs.getString(Constants.ACTIVITIES, null), ",");

                if (ArrayUtils.indexOf(favorite, String.valueOf(mActivityID)) < 0) {
                    favoriteIcon =    getResources().getDrawable(R.drawable.icon_favorite_notactive);

                } else if (ArrayUtils.indexOf(favorite, String.valueOf(mActivityID)) >= 0) {
                    favoriteIcon =    getResources().getDrawable(R.drawable.icon_favorite_active);

                }
                item.setIcon(favoriteIcon);
                break;
        }
        // Returns false for the favourite toggle too, after its work is done.
        return false;
    }

    private void markFavorite() {
        // Favouriting needs a secure token, not just a login type, so a user who passes the menu
        // check can still land in the login dialog below.
        if(!mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")) {
            String[] favorite = StringUtils.split(mPrefs.getString(Constants.ACTIVITIES, null), ",");
            if (ArrayUtils.indexOf(favorite, String.valueOf(mActivityID)) < 0) {
                //favorite not on list, add!
                new Favorite().execute("favorite");
                // ArrayUtils.add on a null array makes a one-element array; otherwise "12,34" with
                // id 56 becomes "12,34,56". The stored list changes right away, without waiting
                // for the request's outcome.
                String[] newFavorite = ArrayUtils.add(favorite, String.valueOf(mActivityID));
                String favorites = StringUtils.join(newFavorite, ",");
                mPrefs.edit().putString(Constants.ACTIVITIES, favorites).commit();
            } else if (ArrayUtils.indexOf(favorite, String.valueOf(mActivityID)) >= 0) {
                //favorite on list, remove!
                new Favorite().execute("unfavorite");
                // Removes the id at its first index: "12,34,56" without 34 becomes "12,56";
                // removing the only id stores an empty string.
                String[] newFavorite = ArrayUtils.remove(favorite, ArrayUtils.indexOf(favorite, String.valueOf(mActivityID)));
                String favorites = StringUtils.join(newFavorite, ",");
                mPrefs.edit().putString(Constants.ACTIVITIES, favorites).commit();
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle(getResources().getString(R.string.notloggedinalert));
            alert.setMessage(getResources().getString(R.string.notloggedinmessage))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Unlike the like-button dialog, this login button also finishes this
                            // screen, so returning from login does not land here.
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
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
    }

    private void bindListeners() {
        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The factory picks the network from the stored login type; a null result means no
                // supported network and leads to the login prompt below.
                SocialMedia media = SocialMediaFactory.getMedia(mPrefs.getString(Constants.LOGIN_TYPE, ""));
                if(media != null) {
                    // The network object gets this activity before the observer is registered and
                    // again before posting.
                    media.uiHandler((Activity)mContext);
                    media.registerCallObserver(new SocialMedia.OnCallComplete() {
                        @Override
                        public void onComplete(Object response) {
                            // Only a Facebook reply is inspected: it is cast to Response and
                            // points are given only when there is no error. Any other network gets
                            // points unconditionally.
                            if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
                                Response res = (Response)response;
                                if (res.getError() == null) {
                                    Toast.makeText(mContext.getApplicationContext(), "Status update gelukt !", Toast.LENGTH_SHORT).show();
                                    addPoints("like_facility");
                                } else {
                                    Toast.makeText(mContext.getApplicationContext(), "Status update mislukt, probeer het later nog eens", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                addPoints("like_facility");
                            }
                        }
                    });

                    // Stays null for a login type other than facebook or twitter; mActivityItem is
                    // set only in onTaskCompleted.
                    String message = null;
                    if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
                        message = "Ik vind " + mActivityItem.getName() + " bij " + mPrefs.getString(Constants.GYM_NAME, "") + " (" + mPrefs.getString(Constants.GYM_FACEBOOK, "") + ") leuk! - Connect to be fit!'";
                    } else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")) {
                        message = mActivityItem.getName() +" bij "+ mPrefs.getString(Constants.GYM_NAME, "")+ " leuk! - " + mPrefs.getString(Constants.GYM_TWITTER, "")+" #connecttobefit";
                    }

                    MediaItem mediaItem = null;
                    media.uiHandler(mActivity);
                    // mPager is assigned only when the loaded activity has media, so without media
                    // the plain-message branch is taken.
                    if (mPager != null && mPager.getChildCount() > 0) {
                        // Shares whatever media page is currently visible in the slider.
                        mediaItem = mAdapter.getMediaItemOnIndex(mPager.getCurrentItem());
                    }
                    if (mediaItem != null) {
                        if (mediaItem.getType().equals(MediaItem.TYPE_IMAGE) && mediaItem.getPreview() != null) {
                            // Images are posted from the bitmap already cached for their preview
                            // URL.
                            media.postPhoto(mContext, UrlImageViewHelper.getCachedBitmap(mediaItem.getPreview()), message);
                        } else if (mediaItem.getType().equals(MediaItem.TYPE_YOUTUBE) || (mediaItem.getType().equals(MediaItem.TYPE_VIMEO) && mediaItem.getPreview() != null)) {
                            media.postMessageWithVideo(mContext, mediaItem, message);
                        } else {
                            media.postMessage(mContext, message);
                        }
                    } else {
                        media.postMessage(mContext, message);
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage("Om van deze functie gebruik te kunnen maken, moet je ingelogd zijn met Facebook of Twitter.")
                            .setCancelable(false)
                            .setPositiveButton("Inloggen", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(mContext, LoginActivity.class));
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
            }
        });
    }

    private void addPoints(String action) {
        // Builds a GiveLoyalty worker from the context, the action name and the current activity
        // id; the constructor call is all this method does.
        new GiveLoyalty(mContext, action,mActivityID);
    }
    /**
     * Builds the same Facebook-or-Twitter login prompt as the like button; its login button opens
     * LoginActivity without finishing this screen.
     */
    private void makeDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage("Om van deze functie gebruik te kunnen maken, moet je ingelogd zijn met Facebook of Twitter.")
                .setCancelable(false)
                .setPositiveButton("Inloggen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(mContext, LoginActivity.class));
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

    /**
     * Returns null and leaves mActivityID and fav untouched when the intent has no extras.
     */
    private String getExtras() {
        String activityId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityId = extras.getString("activityID");
            mActivityID = activityId;
            // A missing "fav" key reads as false.
            fav = extras.getBoolean("fav");
        }
        return  activityId;
    }

    private void initActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        // The back arrow serves as the home icon; pressing it reaches android.R.id.home in
        // onOptionsItemSelected, which finishes the activity.
        mActionBar.setIcon(R.drawable.icon_back);

        if(!mPrefs.getString(Constants.GYM_COLOR_1, "").equals("")) {
            // Same hex-to-opaque conversion as in onCreate; the "0082c7" default here is never
            // used, because the empty case goes to the else branch.
            mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"), 16) - 0x1000000));
        } else {
            mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) - 0x1000000));
        }

        // Left blank until onTaskCompleted sets the loaded activity's name.
        mActionBar.setTitle("");
        // On API levels above 14 the home icon view gets an 8-pixel right margin.
        if (Build.VERSION.SDK_INT > 14) {
            ImageView logo = (ImageView) findViewById(android.R.id.home);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 8, 0);
            logo.setLayoutParams(params);
        }
    }

    /**
     * True when at least one installed activity can handle the intent, checked here before
     * launching the YouTube player.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    @Override
    public void onTaskCompleted(final ActivityItem activityItem, Exception e) {
        // On failure nothing changes, so the flipper keeps showing its current child.
        if (e == null) {
            mActivityItem = activityItem;
            mActionBar.setTitle(activityItem.getName());
            // The description is treated as HTML, so its markup becomes styled text.
            mDescription.setText(Html.fromHtml(activityItem.getDescription()));
            if (activityItem.getMedias().size() > 0) {
                mAdapter = new HeaderImageFragmentAdapter(FavoriteActivityDetailActivity.this, activityItem.getMedias());

                mPager = (ViewPager) findViewById(R.id.pager);
                // The slider is sized to a quarter of the display height; on a 1280-pixel-high
                // display that is 320 pixels.
                mPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        getWindowManager().getDefaultDisplay().getHeight() / 4));
                mPager.setAdapter(mAdapter);

                // Keep the parent from intercepting swipes on the view pager
                mPager.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Returning false lets the pager still handle the touch itself after it
                        // has asked its parent not to intercept.
                        mPager.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });

                mAdapter.setOnYoutubeClickListener(new HeaderImageFragmentAdapter.onYoutubeClickListener()
                {
                    @Override
                    public Integer onIconTouch(Integer index)
                    {
                        // The index from the adapter indexes the same media list the adapter was
                        // built from.
                        MediaItem mediaItem = activityItem.getMedias().get(index);

                        if (mediaItem.getType().equals(MediaItem.TYPE_YOUTUBE))
                        {

                            Intent intent = YouTubeStandalonePlayer.createVideoIntent(mActivity, "YOUR_YOUTUBE_API_KEY", mediaItem.getResourceCode(), 0, true, true);
                            if (intent != null) {
                                if (canResolveIntent(intent)) {
                                    // Lets the player rotate freely; onActivityResult forces
                                    // portrait again afterwards.
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                    startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
                                } else {
                                    // No app can play the video, so the SERVICE_MISSING dialog is
                                    // shown with its own request code.
                                    YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(mActivity, REQ_RESOLVE_SERVICE_MISSING).show();
                                }
                            }
                        } else if (mediaItem.getType().equals(MediaItem.TYPE_VIMEO))
                        {
                            // Vimeo videos open through a generic VIEW intent on the player URL
                            // built from the resource code.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://player.vimeo.com/video/" + mediaItem.getResourceCode())));
                        }
                        // The listener's Integer result carries nothing here.
                        return null;
                    }
                });

                // Indicator
                CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
                indicator.setViewPager(mPager);
                final float density = getResources().getDisplayMetrics().density;
                // Sizes are in density-independent units: at density 2.0 the dot radius is 16
                // pixels and the stroke 2 pixels.
                indicator.setRadius(8 * density);
                indicator.setStrokeWidth(1 * density);
                indicator.setStrokeColor(Color.WHITE);
                indicator.setFillColor(Color.WHITE);

                // A single media item needs no page dots.
                if (activityItem.getMedias().size() < 2) indicator.setVisibility(View.GONE);
            } else if(activityItem.getMedias().size() == 0 || activityItem.getMedias() == null)
            {
                // No media means no slider at all, so the whole slider layout is hidden.
                mPagerLayout.setVisibility(View.GONE);
            }

            ArrayList<EventItem> relativeEvent = activityItem.getFeatureEvents();
            DetailListViewAdapter adapter = new DetailListViewAdapter(mContext, relativeEvent);

            // Looks up the same view id as mAlsoGiven, so both names refer to one container.
            LinearLayout alsoGivenList = (LinearLayout) findViewById(R.id.layout_alsogiven);
            // Sorts in place by EventItem's natural order before any row is built.
            Collections.sort(relativeEvent);

            if(relativeEvent.size() > 0){
                for(int i=0; i < relativeEvent.size();i++){
                    // Rows come straight from the adapter and are added to a plain LinearLayout,
                    // so every event row is inflated at once.
                    View eventRow = adapter.getView(i, null, alsoGivenList);
                    alsoGivenList.addView(eventRow);
                }
            } else {
                mAlsoGiven.setVisibility(View.GONE);
                mAlsoGivenText.setVisibility(View.GONE);
                alsoGivenList.setVisibility(View.GONE);
            }

            // Child 1 of the flipper holds the loaded content.
            mViewFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Sends the favourite change to the server off the UI thread; markFavorite passes "favorite"
     * or "unfavorite" as the single argument.
     */
    private class Favorite extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... type) {
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost favoritePost = null;
            HttpDelete unfavoriteDelete = null;
                // Both requests put the token in the query string; the favourite POST also repeats
                // it in its form body.
                if (type[0].equals("favorite")) {
                    favoritePost = new HttpPost(mBaseURL + mActivityUri + "/favorites/" + mActivityID + "?SecurityToken=" + mPrefs.getString(Constants.SECURE_TOKEN, ""));
                } else if (type[0].equals("unfavorite")) {
                    unfavoriteDelete = new HttpDelete(mBaseURL+mActivityUri + "/favorites/" +  mActivityID + "?SecurityToken=" + mPrefs.getString(Constants.SECURE_TOKEN, ""));
                }

            // A second POST to the activity path records a "favorite_activity" entry, but it is
            // sent only after a favourite POST.
            HttpPost activityPost = new HttpPost(mBaseURL+mActivityUri);
            // Reset before any request so that a failed run leaves 0 for onPostExecute.
            headerCode = 0;

            try {

                List<NameValuePair> favoritePairs = new ArrayList<NameValuePair>();
                List<NameValuePair> activityPairs = new ArrayList<NameValuePair>();

                favoritePairs.add(new BasicNameValuePair("SecurityToken", mPrefs.getString(Constants.SECURE_TOKEN, "")));
                favoritePairs.add(new BasicNameValuePair("ActivityId", mActivityID));

                activityPairs.add(new BasicNameValuePair("SecurityToken", mPrefs.getString(Constants.SECURE_TOKEN, "")));
                activityPairs.add(new BasicNameValuePair("Type", "favorite_activity"));
                activityPairs.add(new BasicNameValuePair("SubjectId", mActivityID));

                UrlEncodedFormEntity entity = null;
                if (favoritePost != null) {
                    entity = new UrlEncodedFormEntity(favoritePairs);
                    favoritePost.setEntity(entity);
                }
                entity = new UrlEncodedFormEntity(activityPairs);
                activityPost.setEntity(entity);

                HttpResponse response;
                if (favoritePost != null) {
                    response = httpclient.execute(favoritePost);
                    // The entity is consumed so the same client can send the next request on its
                    // connection.
                    org.apache.http.util.EntityUtils.consume(response.getEntity());
                    // The response to this second POST is not read; headerCode comes from the
                    // favourite POST.
                    httpclient.execute(activityPost);
                } else {
                    response = httpclient.execute(unfavoriteDelete);
                }
                // If either request throws, the exception is swallowed and headerCode stays 0.
                headerCode = response.getStatusLine().getStatusCode();

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            // The returned string carries nothing; onPostExecute reads headerCode instead.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
             // Only a 201 reply triggers loyalty points and the toast, so an unfavourite DELETE
             // shows no message whatever its status.
             if (headerCode == HttpStatus.SC_CREATED) {
                 new GiveLoyalty(mContext, "favorite_activity", mActivityID);
                 Toast.makeText(mContext, "Favoriet toegevoegd", Toast.LENGTH_SHORT).show();
             }
        }
    }
}
