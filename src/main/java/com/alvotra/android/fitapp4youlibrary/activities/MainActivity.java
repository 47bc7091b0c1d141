/*
 * Hosts the app's main screen: a navigation drawer built from stored preferences and a content
 * frame that shows the chosen fragment, starting with the schedule. initMenu reads the shared
 * preferences file to decide which drawer items exist, and a change listener on that file rebuilds
 * the whole menu whenever any value changes. Drawer items that carry a "menu_action" bundle
 * instead of a fragment class open dialogs for check-in, sign-off or the coach prompt. A Facebook
 * check-in runs through performPublish, handlePendingAction and postStatusUpdate, which share
 * pendingAction and messageBundle with the session callback. On every resume a background task
 * loads the gym record and forces a logout if the gym is not active.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMedia;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMediaFactory;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMediaTwitter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.GymParser;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetGymInfo;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.UnsubscribeUser;
import com.alvotra.android.fitapp4youlibrary.fragments.AboutGymFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.BodySupportFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.CreditFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.EditProfileFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.FavoritesFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.KlikschemaActivationFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.KlikschemaCodeFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.KlikschemaWebviewFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.LoyaltyFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.MessagesFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.ScheduleFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.SettingsFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.SubscriptionFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.grid.GallerySelectionFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.lists.ActivityListFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.lists.FacilityListFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.lists.NewsListFragment;
import com.alvotra.android.fitapp4youlibrary.fragments.lists.StaffListFragment;
import com.alvotra.android.fitapp4youlibrary.items.GymItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.Menu.BDMMenu;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphPlace;
import com.facebook.widget.FacebookDialog;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * Supplies the drawer views and menu adapter to the superclass through setDrawerView and
 * setListView, and reacts to drawer clicks by overriding onItemSelected.
 */
public class MainActivity extends SherlockMenuFragmentActivity {

    private static final String TAG = "";
    /**
     * Key under which the name of pendingAction is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.alvotra.android.fitapp4youlibrary.activities:PendingAction";
    /**
     * Facebook permission needed before a status update is posted. hasPublishPermission looks for
     * it in the active session, and performPublish requests it when the session lacks it.
     */
    private static final String PERMISSION = "publish_actions";
    
    /**
     * Request code that onActivityResult matches to recognise a result from the standalone YouTube
     * player.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 1;	
	private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
	
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Set to this activity in bindResources so that anonymous listeners and the inner task can
     * reach it as a Context.
     */
    private Context mContext;
    /**
     * Replaced with a new BDMMenu on every initMenu call, so no items carry over from the previous
     * build.
     */
    private BDMMenu mBuilder;
    /**
     * Non-null only when the stored login type was "facebook" during onCreate.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Computed in onCreate only for a Facebook login and false otherwise. performPublish receives
     * it as allowNoSession.
     */
    private boolean canPresentShareDialog;
    /**
     * Static, so it can be set while this activity is in the background. onResume opens the
     * profile fragment once and then clears it.
     */
    public static boolean goToProfile = false;
    private FragmentManager mFragmentManager;
    /**
     * Always the same preferences file, but several callbacks fetch it again and reassign the
     * field before use.
     */
    private SharedPreferences mPrefs;
    /**
     * handlePendingAction only acts on POST_STATUS_UPDATE. NONE and POST_PHOTO fall through
     * without doing anything.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    /**
     * Records a publish that is waiting for permission, so that a later session callback can
     * finish it.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Shared between popCheckinDialog, which writes the message keys, and onSessionStateChange,
     * which passes it on when the token is updated. It is reused across check-ins, so keys from an
     * earlier check-in stay until they are overwritten.
     */
    Bundle messageBundle = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.main_panel_holder);

        // Has to run after setContentView, because it looks up views, and before initActionBar and
        // initMenu, which both read mPrefs and mDrawerList.
        bindResources();

        initActionBar();
 
        initMenu();
 
        setDrawerView(mDrawerLayout);
 
        setListView(mDrawerList);

		SharedPreferences sharedPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		// Kept as a field rather than a local because SharedPreferences holds registered listeners
		// only weakly. Any write to this file therefore rebuilds the drawer.
		sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // The first screen is the schedule with no date arguments. The back stack entry is never
        // popped by the back key, because onBackPressed shows an exit dialog instead.
        ScheduleFragment f = new ScheduleFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, f);
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();

        // The Facebook helper is created only when the stored login type is "facebook". Every
        // later lifecycle call re-reads the same preference before touching uiHelper, because
        // otherwise the field is null; onDestroy also checks the field, as a sign-in made on
        // another screen can change the login type to "facebook" and then destroy this one.
        if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            uiHelper = new UiLifecycleHelper(this, callback);
            uiHelper.onCreate(savedInstanceState);
            canPresentShareDialog = FacebookDialog.canPresentShareDialog(this,
                    FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
            if (savedInstanceState != null) {
                String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
                // Restores an action that was waiting for publish permission, so it can still be
                // completed after the activity is recreated.
                pendingAction = PendingAction.valueOf(name);
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the login type again, because it can change while this activity exists.
        mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            uiHelper.onSaveInstanceState(outState);
            outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // uiHelper gets its lifecycle calls only while the login type is "facebook", the same
        // condition under which onCreate created it.
        mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            uiHelper.onPause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook") && uiHelper != null) {
            uiHelper.onDestroy();
        }
    }
    
    /**
     * Passes every Facebook session state change on to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
                       onSessionStateChange(session, state, exception);
        }
    };
    /**
     * Given to uiHelper.onActivityResult for share dialog results. It only logs the outcome.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall,
                            Exception error, Bundle data) {
            Log.d("FITapp4you", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("FITapp4you", "Success!");
        }
    };
    /**
     * A cancelled or refused authorisation while an action is pending shows a notice and drops
     * that action. A token update, such as the one that follows a grant from
     * requestNewPublishPermissions, retries the pending action with messageBundle. In that way a
     * check-in started before permission was granted still gets posted.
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
            handlePendingAction(messageBundle);
        }
    }
    private void handlePendingAction(Bundle bundle) {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        // Only POST_STATUS_UPDATE does any work here.
        switch (previouslyPendingAction) {
            case POST_STATUS_UPDATE:
                postStatusUpdate(bundle);
                break;
            default:
                break;
        }
    }
    /**
     * Without publish permission it only records POST_STATUS_UPDATE, so the next token update from
     * onSessionStateChange can run it again.
     */
    private void postStatusUpdate(final Bundle bundle) {
        if (hasPublishPermission()) {
            Location location = new Location("");
            // The gym coordinates must be stored as decimal strings. A missing key yields an empty
            // string, and parseDouble throws NumberFormatException on it.
            location.setLatitude(Double.parseDouble(mPrefs.getString(Constants.GYM_LAT, "")));
            location.setLongitude(Double.parseDouble(mPrefs.getString(Constants.GYM_LONG, "")));

            SharedPreferences prefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
            // Only the first word of the gym name is used as the search query. "Sport Centrum
            // West" splits into "Sport" and "Centrum West", so the query is "sport". A name with
            // no space is used whole.
            String[] searchStr = prefs.getString(Constants.GYM_NAME, "").split(" ", 2);

            // This searches within 200 metres of the gym and asks for at most 1 place. The status
            // update below is tagged with the first place returned, or with none when the search
            // found none or failed.
            Request request = Request.newPlacesSearchRequest(Session.getActiveSession(), location, 200, 1, searchStr[0].toLowerCase(), new Request.GraphPlaceListCallback() {
                @Override
                public void onCompleted(List<GraphPlace> places, Response response) {
                    // The text comes from the bundle's "message" key, which popCheckinDialog fills
                    // in for Facebook before publishing.
                    Request request = Request.newStatusUpdateRequest(
                            Session.getActiveSession(), bundle.getString("message"),places == null || places.isEmpty() ? null : places.get(0),null, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            // Success shows a toast, and a failure shows the SDK's user-facing
                            // error text in a dialog. Either way this runs only after the nested
                            // request finishes.
                            if(response.getError() == null){
                                Toast.makeText(mContext, getString(R.string.text_checkin_complete), Toast.LENGTH_LONG).show();
                            } else {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(R.string.cancelled)
                                        .setMessage(response.getError().getErrorUserMessage())
                                        .setPositiveButton(R.string.ok, null)
                                        .show();
                            }
                        }
                    });
                    request.executeAsync();
                }
            });
            // Only starts the places search. The status update is sent from that search's
            // callback.
            request.executeAsync();


        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Applied on every returned result, whatever the request code.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


	    /** YOUTUBE PLAYER **/

        if (requestCode == REQ_START_STANDALONE_PLAYER) {
			// Only a failed player start is handled. Recoverable errors get the library's own
			// dialog, and other errors get a toast built from the error_player format and the
			// reason.
			if (resultCode != RESULT_OK) {
				YouTubeInitializationResult errorReason =
						YouTubeStandalonePlayer.getReturnedInitializationResult(data);
				if (errorReason.isUserRecoverableError()) {
					errorReason.getErrorDialog(this, 0).show();
				} else {
					String errorMessage =
							String.format(getString(R.string.error_player), errorReason.toString());
					Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
        /** END **/

        mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        // Every result is forwarded to uiHelper under a Facebook login, so that login and
        // permission flows started by the SDK can complete.
        if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
        }
	}

 
    /**
     * Needs the content view to be set already, because the view lookups would otherwise return
     * null.
     */
    private void bindResources() {
        mContext = this;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mFragmentManager = getSupportFragmentManager();
        mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
    }
 
    /**
     * Items whose bundle has a menu_action are handled here. "signoff" opens the confirmation and
     * returns without checking the row. "credit" and "subscription" show the coach prompt and
     * still check the row. "checking" opens the check-in dialog and explicitly unchecks the row.
     * Every other item is marked as checked.
     */
    @Override
    protected void onItemSelected(int position, Class<?> clazz, Bundle bundle) {
        super.onItemSelected(position, clazz, bundle);
        if (bundle != null){
            if (bundle.getString("menu_action") != null && bundle.getString("menu_action").equals("signoff")){
                popLogOffDialog();
                return;
            }
            else if((bundle.getString("menu_action") != null && bundle.getString("menu_action").equals("credit")) || (bundle.getString("menu_action") != null && bundle.getString("menu_action").equals("subscription"))){
                coachDialog();
            }
            else if (bundle.getString("menu_action") != null && bundle.getString("menu_action").equals("checking")){
                popCheckinDialog();
                mDrawerList.setItemChecked(position, false);
                return;
            }
        }
        mDrawerList.setItemChecked(position, true);
    }
    /**
     * Returns the current field, which callbacks reassign but always to the same preferences file.
     */
    public SharedPreferences getPref(){
        return mPrefs;
    }
    /**
     * Runs from onCreate and again from the preference listener after any change, each time
     * building a new menu and a new adapter. Guests, meaning an empty login type, get the gym
     * items, the three schedule days and logout. A signed-in user also gets messages, profile and
     * the optional feature items.
     */
    public void initMenu() {
        mBuilder = new BDMMenu(this);
 
        // Header item titled with the stored gym name, or "FITapp4you" when the name is absent.
        mBuilder.createMenuItem(mPrefs.getString(Constants.GYM_NAME, "FITapp4you"), R.drawable.icon_menu_gym,
                "", AboutGymFragment.class, null);
        mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_news), R.drawable.news,
                mContext.getResources().getString(R.string.section_gym), NewsListFragment.class,
                null);

        mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_gallery), R.drawable.gallery,
                mContext.getResources().getString(R.string.section_gym), GallerySelectionFragment.class,
                null);

        mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_facilities), R.drawable.icon_menu_facilities,
                mContext.getResources().getString(R.string.section_gym), FacilityListFragment.class,
                null);

        mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_activities), R.drawable.icon_menu_activities,
                mContext.getResources().getString(R.string.section_gym), ActivityListFragment.class,
                null);

        // Defaults to true, so the staff list is hidden only when the flag is explicitly stored as
        // false.
        if (mPrefs.getBoolean(Constants.GYM_SHOW_INSTRUCTORS, true)) {
            mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_employees), R.drawable.staff,
                    mContext.getResources().getString(R.string.section_gym), StaffListFragment.class,
                    null);
        }
 
        String type = mPrefs.getString(Constants.LOGIN_TYPE, "");

        // Check-in is offered only for social logins, meaning a login type that is neither empty
        // nor "email".
        if(!type.equals("") && !type.equals("email")){
        	Bundle checkingBundle = new Bundle();
        	checkingBundle.putString("menu_action", "checking");
        	
        	mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_checkin), R.drawable.icon_menu_checkin,
        			mContext.getResources().getString(R.string.section_gym), null,
        			checkingBundle);
        }        
 
        // Builds "dd-MM-yyyy" strings for today and the next two days. The month is zero-based, so
        // +1 is added, and DecimalFormat("00") pads the values. Day 5 with month index 2 gives
        // "05-03-" followed by the year.
        Calendar c = Calendar.getInstance();
        DecimalFormat df = new DecimalFormat("00");

        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = df.format(c.get(Calendar.MONTH) + 1 );
        String day = df.format(c.get(Calendar.DAY_OF_MONTH));

        Bundle today = new Bundle();
        Bundle tomorrow = new Bundle();
        Bundle day_after_tomorrow = new Bundle();

        if(month.length() == 1){
            month = "0" + month;
        }

        today.putString("date", day + "-" + month + "-" + year);

        // The bare day number, stored next to the date string as "menu_date_day".
        today.putInt("menu_date_day", Integer.parseInt(day));

        // Calendar.add carries over month and year, so the last day of a month becomes day 01 of
        // the next month, and the year advances past its last day.
        c.add(Calendar.DATE, 1);
        year = String.valueOf(c.get(Calendar.YEAR));
        String dayTwoS = df.format(c.get(Calendar.DAY_OF_MONTH));

        tomorrow.putInt("menu_date_day", Integer.parseInt(dayTwoS));

        Integer monthTomorrow = c.get(Calendar.MONTH) + 1;
        String strMonthTomorrow ;

        if(monthTomorrow.toString().length() == 1){
            strMonthTomorrow = "0" + monthTomorrow;
        }
        else {
            strMonthTomorrow = monthTomorrow.toString();
        }

        tomorrow.putString("date", dayTwoS + "-" + strMonthTomorrow + "-" + year);

        // Moves on to the day after tomorrow. The year and month below are read again after this
        // step.
        c.add(Calendar.DATE, 1);

        if(monthTomorrow.toString().length() == 1){
            strMonthTomorrow = "0" + monthTomorrow;
        }

        tomorrow.putString("date", dayTwoS + "-" + strMonthTomorrow + "-" + year);


        year = String.valueOf(c.get(Calendar.YEAR));
        String dayThreeS = df.format(c.get(Calendar.DAY_OF_MONTH));
        day_after_tomorrow.putInt("menu_date_day", Integer.parseInt(dayThreeS));

        String monthDayAfterTomorrow = String.valueOf(c.get(Calendar.MONTH) + 1);

        if(monthDayAfterTomorrow.length() == 1){
            monthDayAfterTomorrow = "0" + monthDayAfterTomorrow;
        }

        day_after_tomorrow.putString("date", dayThreeS + "-" + monthDayAfterTomorrow + "-" + year );



        // Each schedule item opens ScheduleFragment with its own date bundle and has no icon.
        mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_schedule_today), "",
                mContext.getResources().getString(R.string.section_schedule), ScheduleFragment.class,
                today);

        mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_schedule_tomorrow), "",
                mContext.getResources().getString(R.string.section_schedule), ScheduleFragment.class,
                tomorrow);

        mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_schedule_day_after_tomorrow), "",
                mContext.getResources().getString(R.string.section_schedule), ScheduleFragment.class,
                day_after_tomorrow);

        if (!mPrefs.getString(Constants.LOGIN_TYPE, "").equals("")) {
            Bundle messages = new Bundle();
            // The message count starts at 0 in this bundle.
            messages.putInt("menu_count", 0);
            mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_messages), R.drawable.messages,
                    mContext.getResources().getString(R.string.section_messages), MessagesFragment.class,
                    messages);
            // Profile item using the stored full name and an image given as a string rather than a
            // drawable id.
            mBuilder.createMenuItem(mPrefs.getString("com.alvotra.user.fullname", ""),
                    mPrefs.getString("com.alvotra.user.image", ""), mContext.getResources().getString(R.string.section_profile),
                    EditProfileFragment.class, null);

            // With an activated coach account, subscription and credit open their fragments.
            // Without activation, the same items carry a menu_action bundle instead of a class, so
            // onItemSelected shows coachDialog.
            if(mPrefs.getBoolean(Constants.COACH_CLUB,false)) {

                Bundle subscription = new Bundle();
                subscription.putString("menu_action","subscription");

                Bundle credit= new Bundle();
                credit.putString("menu_action","credit");

                if(mPrefs.getBoolean(Constants.COACH_ACTIVATED,false)) {
                    mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_subscription), R.drawable.icon_subscription,
                            mContext.getResources().getString(R.string.section_profile), SubscriptionFragment.class,
                            null);

                    mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_credit), R.drawable.icon_credit,
                            mContext.getResources().getString(R.string.section_profile), CreditFragment.class,
                            null);
                } else {

                    mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_subscription), R.drawable.icon_subscription,
                            mContext.getResources().getString(R.string.section_profile), null,
                            subscription);

                    mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_credit), R.drawable.icon_credit,
                            mContext.getResources().getString(R.string.section_profile), null,
                            credit);
                }
            }
			// The flags are checked in order. A filled-in code opens the web view, otherwise a
			// sent code opens code entry, otherwise the activation screen opens.
			if(mPrefs.getBoolean(Constants.KLIKSCHEMA_ACTIVATED,false)) {
				if(mPrefs.getBoolean(Constants.KLIKSCHEMA_CODE_FILLEDIN,false)) {
					mBuilder.createMenuItem(getString(R.string.fragment_klikschema_title), R.drawable.icon_todo,
							mContext.getResources().getString(R.string.section_profile), KlikschemaWebviewFragment.class,
							null);
				} else if(mPrefs.getBoolean(Constants.KLIKSCHEMA_CODE_SENDED,false)) {
					mBuilder.createMenuItem(getString(R.string.fragment_klikschema_title), R.drawable.icon_todo,
							mContext.getResources().getString(R.string.section_profile), KlikschemaCodeFragment.class,
							null);
				} else {
					mBuilder.createMenuItem(getString(R.string.fragment_klikschema_title), R.drawable.icon_todo,
							mContext.getResources().getString(R.string.section_profile), KlikschemaActivationFragment.class,
							null);
				}
			}
			if(mPrefs.getBoolean(Constants.BODYSUPPORT_AVAILABLE,false)) {
				mBuilder.createMenuItem(getString(R.string.fragment_bodysupport_title), R.drawable.icon_bodysupport,
						mContext.getResources().getString(R.string.section_profile), BodySupportFragment.class,
						null);
			}


            mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_favorites), R.drawable.favorites,
                    mContext.getResources().getString(R.string.section_profile), FavoritesFragment.class,
                    null);
            mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_usage), R.drawable.stats,
                    mContext.getResources().getString(R.string.section_profile), LoyaltyFragment.class,
                    null);
            mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_settings), R.drawable.settings,
                    mContext.getResources().getString(R.string.section_profile), SettingsFragment.class,
                    null);
        }
        // Logout is added for every user, guests included. It carries only a menu_action, so
        // selecting it opens popLogOffDialog.
        Bundle signoff = new Bundle();
        signoff.putString("menu_action","signoff");

        mBuilder.createMenuItem(mContext.getResources().getString(R.string.menu_logout), R.drawable.powerswitch,
                mContext.getResources().getString(R.string.section_profile), null,
                signoff);
 
        // Colours are stored as hex without '#'. The defaults apply when the key is absent or
        // empty.
        String color1 = mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, "");
        String color2;
        if(mPrefs.getString(Constants.GYM_COLOR_2, "ffffff").equals("")){
        	color2 = "ffffff";
        }
        else {
        	color2 = mPrefs.getString(Constants.GYM_COLOR_2, "ffffff");
        }
        
        // Color.parseColor expects "#" followed by 6 or 8 hex digits. A stored value in any other
        // form makes it throw IllegalArgumentException.
        mBuilder.setHeaderColor(Color.parseColor("#" + color1), Color.parseColor("#" + color2));
 
        mBuilder.build();
 
        // Swapping the adapter makes the rebuilt menu show up in the drawer.
        mDrawerList.setAdapter((ListAdapter) mBuilder.getAdapter());
    }
 
    /**
     * The stored hex colour is parsed as RGB, and 0xFF000000 is added to make it fully opaque. For
     * "0082c7", 0x0082C7 + 0xFF000000 wraps to the int 0xFF0082C7. An empty stored value falls
     * back to that same default.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        if(!mPrefs.getString(Constants.GYM_COLOR_1, "").equals("")) {
        	actionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"), 16) + 0xFF000000)); 
        }
        else {
        	actionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) + 0xFF000000)); 
        }
    }

    /**
     * On "yes", the check-in goes to the network matching the login type. Facebook takes the
     * permission-aware performPublish path, and every other network uses its own checkIn.
     * Twitter's message uses the gym's Twitter handle, Facebook's uses the gym name and Facebook
     * page, and the dialog text and toast are set for all networks.
     */
    private void popCheckinDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Wil je inchecken bij " + mPrefs.getString(Constants.GYM_NAME, "") + "?");
        alert.setNegativeButton("Nee", null);
        alert.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SocialMedia socialMedia = SocialMediaFactory
                        .getMedia(mPrefs.getString(Constants.LOGIN_TYPE, ""));
 
                socialMedia.uiHandler((Activity) mContext);
                messageBundle.putString("dialogMessage", "Bezig met inchecken.");
                messageBundle.putString("toast", mContext.getResources().getString(R.string.checked_in_toast));
 
                if (socialMedia instanceof SocialMediaTwitter) {
                    messageBundle.putString("message",
                            "Aan het sporten bij " + mPrefs.getString(Constants.GYM_TWITTER, "") + "! #connecttobefit ");
                }
                if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
                    messageBundle.putString("message", "Aan het sporten bij " + mPrefs.getString(Constants.GYM_NAME, "") + " ("
                            + mPrefs.getString(Constants.GYM_FACEBOOK, "") + ") - Connect to be fit!");
                    performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog, messageBundle);
                } else {
                    socialMedia.checkIn(mContext, messageBundle);

                }
                
            }
        });
        alert.show();
    }
    /**
     * False when there is no active session, as well as when the session lacks publish_actions.
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains(PERMISSION);
    }
    /**
     * There are three outcomes. With permission, the action runs at once. With an open session
     * that lacks permission, permission is requested and the token update finishes the action
     * later. Otherwise the action runs only when allowNoSession is set. With no session,
     * handlePendingAction resets the action to NONE, postStatusUpdate finds no permission, and the
     * action is set back to POST_STATUS_UPDATE to wait.
     */
    private void performPublish(PendingAction action, boolean allowNoSession, Bundle bundle) {
        Session session = Session.getActiveSession();
        if (session != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction(bundle);
                return;
            } else if (session.isOpened()) {
                // We need to get new permissions, then complete the action when we get called back.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
                return;
            }
        }

        if (allowNoSession) {
            pendingAction = action;
            handlePendingAction(bundle);
        }
    }
 
    /**
     * The positive button keeps the user signed in. The negative button carries out the sign-off.
     */
    private void popLogOffDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage("Weet je zeker dat je je wilt afmelden bij " + mPrefs.getString(Constants.GYM_NAME, "") + "?")
            .setPositiveButton("Nee", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.setNegativeButton("Ja", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// These values are read before the preferences are cleared below. The security
					// token is read the same way, inside the request parameters.
					String gym_id = mPrefs.getString(Constants.GYM_ID, "");
					String gym_name = mPrefs.getString(Constants.GYM_NAME, "");
					String gym_color = mPrefs.getString(Constants.GYM_COLOR_1, "");
					String params = "api/users/unsubscribe?SecurityToken=" + mPrefs.getString(Constants.SECURE_TOKEN, "") + "&GymId=" + mPrefs.getString(Constants.GYM_ID, "") + "&DeviceToken=" + GCMRegistrar.getRegistrationId(mContext) + "&IsPremium=" + mContext.getResources().getString(R.string.is_premium);
            		
	            	// Everything is wiped, then the first-start flag, gym id and gym name are
	            	// written back so the login screen still knows the gym. The premium build also
	            	// keeps the gym colour.
	            	mPrefs.edit().clear().commit();
	            	mPrefs.edit().putBoolean(Constants.FIRST_START, true).commit();
            		mPrefs.edit().putString(Constants.GYM_ID, gym_id).commit();
            		mPrefs.edit().putString(Constants.GYM_NAME, gym_name).commit();

	            	if(mContext.getResources().getBoolean(R.bool.premium)) {
	            		mPrefs.edit().putString(Constants.GYM_COLOR_1, gym_color).commit();
	            	}

	            	// The unsubscribe call uses parameters captured before the wipe. GetGymInfo
	            	// reloads the gym data before the login screen opens.
	            	new UnsubscribeUser().execute(mContext.getResources().getString(R.string.base_url), params);
            		new GetGymInfo(mContext).execute();

	            	startActivity(new Intent(mContext, LoginActivity.class));
	            	finish();
				}
			});
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * The back key never pops fragments here. It only offers to close the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder closeDialog = new AlertDialog.Builder(this);
        closeDialog.setMessage(String.format(getResources().getString(R.string.dialog_logout_message),getResources().getString(R.string.app_name)));
		closeDialog.setPositiveButton("Ja",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        closeDialog.setNegativeButton("Nee",null);
        closeDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the profile without adding it to the back stack, and clears the flag so it happens
        // only once.
        if(goToProfile){
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame,new EditProfileFragment()).commit();
            goToProfile = false;
        }
		if(mPrefs == null){
            mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		}

		// The regular build checks whichever gym id is stored. The premium build always uses the
		// gym id from resources and writes it to the preferences first.
		if(!getResources().getBoolean(R.bool.premium)) {
            new GymActiveChecker().execute(mPrefs.getString(Constants.GYM_ID, ""));
		}
		else {
            mPrefs.edit().putString(Constants.GYM_ID, getString(R.string.GYM_ID)).commit();
			new GymActiveChecker().execute(getString(R.string.GYM_ID));
		}
        // The Facebook helper resumes only under a Facebook login, matching its creation in
        // onCreate.
        mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")) {
            uiHelper.onResume();
        }
    }

    /**
     * Fetches a single gym by id from the gyms endpoint and warns and logs out if that gym is no
     * longer active.
     */
    private class GymActiveChecker extends AsyncTask<String, Void, GymItem> {

        @Override
        protected GymItem doInBackground(String... strings) {
            GymItem item = null;
            try {

			    Log.d(getClass().getName(),getString(R.string.base_url) + getString(R.string.data_url_gyms) + "/" + strings[0]);

			    // The first entry of the "Gyms" array is parsed. An empty array makes
			    // getJSONObject(0) throw JSONException, which is caught, so the task returns null.
			    item = new GymParser(mContext, null).getItem(new WebRequest().getJSONFromURL(getString(R.string.base_url) + getString(R.string.data_url_gyms) + "/" + strings[0], false,null,null)
		            .getJSONArray("Gyms").getJSONObject(0),getString(R.string.base_url));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return item;
        }

        @Override
        protected void onPostExecute(GymItem gymItem) {
            super.onPostExecute(gymItem);

            // The gym could not be loaded when the request or parsing failed
            if(gymItem != null && !gymItem.getSettingsItem().isActive()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle(getString(R.string.dialog_active_title_warning));
                dialog.setMessage(R.string.dialog_active_message_logout);
		          dialog.setNegativeButton("Sluiten", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// All stored values are cleared, including the login. The premium build
						// then goes to login and the regular build to the introduction screen.
						mPrefs.edit().clear().commit();
                        Intent introIntent;
						if(getResources().getBoolean(R.bool.premium)) {
						    introIntent = new Intent(mContext, LoginActivity.class);
						}
                        else{
                            introIntent = new Intent(mContext,IntroductionActivity.class);
                        }
                        // CLEAR_TOP removes any instances of the target that sit above it in the
                        // task before this activity finishes.
                        introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivity(introIntent);
						finish();
					}

				});
                AlertDialog alertDialog = dialog.create();
                // Touching outside does not close the warning, so the user has to press the button
                // that logs them out.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }

    /**
     * Explains that the coach features are not activated and offers to open the profile. Either
     * way the drawer closes as soon as the dialog is shown.
     */
    private void coachDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.general_dialog_title_error));
        alertDialogBuilder.setMessage(getString(R.string.coach_dialog_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.coach_dialog_button_notnow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.coach_dialog_button_toprofile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Replaces the content with the profile fragment without adding a back stack
                // entry.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,new EditProfileFragment()).commit();
            }
        });
        alertDialogBuilder.show();
        mDrawerLayout.closeDrawer(mDrawerList);
    }

	/**
	 * Rebuilds the whole menu for any changed key, whichever it is, so writes made during sign-off
	 * or by other screens show up in the drawer.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener () {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			initMenu();
		}
		
	};
}
