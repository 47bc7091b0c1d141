/*
 * Lets a signed-in user invite a friend from their Facebook or Twitter list to a gym event. The
 * login type stored in shared preferences chooses the friend source and every later branch.
 * onCreate reads the intent extras, builds a searchable friend list, and typing in the search box
 * refilters it. Tapping a friend first posts the invitation to the backend's invitations endpoint.
 * A reply of exactly an empty JSON array counts as success; any other reply falls back to posting
 * on the network itself: a Graph place search plus a feed post for Facebook, or a mention tweet
 * for Twitter. Event fields and the chosen friend live in instance fields shared by these steps.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.FacebookListViewAdapter;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.items.FacebookItems;
import com.alvotra.android.fitapp4youlibrary.twitter.TwitterPost;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.MultiPartEntityUtil;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TextWatcher, so edits in the search box reach onTextChanged and refilter
 * the list.
 */
public class InviteFriendsActivity extends SherlockActivity implements TextWatcher { 

	// Class vars
	private Context mContext;
	private ActionBar mActionBar;
	private ListView mFacebookListView;
	private RelativeLayout mUpperLayout;
	/**
	 * Friends for Facebook, places found near the gym by the Graph search, and friends for
	 * Twitter. The search results are read only when inviteFriend builds the feed post.
	 */
	private ArrayList<FacebookItems>mFacebookItems,mFacebookGymItmes,mTwitterItems;
	/**
	 * Parsed Facebook friend list; initData reads its "data" array.
	 */
	private JSONObject mFriendsObject;
	private EditText mSearch;
	private SharedPreferences mPrefs;
	private String mFriendsString;
	private String mErrorMsg;
	private String mFriendName;
	private String mEventDate,mEventTime,mEventName;
	/**
	 * mRealEventDate is expected as dd-MM-yyyy, because InviteFriend parses it with that pattern.
	 */
	private String mDataURLMessages,mRealEventDate;
	/**
	 * Static, but reassigned from resources in every bindResources call.
	 */
	private static String BASE_URL;
	private ProgressDialog dialog;
	/**
	 * The friend last tapped. It is read later by the async tasks and by inviteFriend for the feed
	 * post's tags.
	 */
	private Long mFriendID;
	private WebDialog feedDialog;
	private int mEventID;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	private UiLifecycleHelper uiHelper;
    /**
     * Forwards Facebook session state changes to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    /**
     * Set when a feed post had to stop to ask for publish permission. onSessionStateChange then
     * retries the post once the token is updated.
     */
    private boolean pendingPublishReauthorization = false;
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Permissions that inviteFriend requires before posting to the feed.
     */
    private static final List<String> PERMISSIONS = 
            Arrays.asList("publish_actions");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: mPrefs must exist before getExtras reads the login type.
		// getExtras must fill mFriendsString before bindResources parses it. bindResources must
		// find mSearch and the list view before the listener is added and initData fills the list.
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.activity_invitefriends);
		
		// Init google analytics
		mContext = this;
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getDefaultTracker();
		mPrefs = getSharedPreferences(Constants.BDMConstant,MODE_PRIVATE);

		// Get the data from the intent
		getExtras();
		bindResources();
		initActionBar();

		// Register search text change listener
		mSearch.addTextChangedListener(this);

		initData();
	}

	@Override
	protected void onStart() {
	
		// Google analytics
		super.onStart();
		// The screen path sent to Analytics is prefixed with the stored gym name, or with nothing
		// if no name is stored.
		if (mGaTracker != null){			
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/Schedule/Detail/Confirm/Invite");
			GAServiceManager.getInstance().dispatch();
		}	
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from Facebook login or permission screens are passed to the active session only
		// for Facebook logins. Without this, a permission request would never finish.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mPrefs = getSharedPreferences(Constants.BDMConstant,MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPrefs = getSharedPreferences(Constants.BDMConstant,MODE_PRIVATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		mPrefs = getSharedPreferences(Constants.BDMConstant,MODE_PRIVATE);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
			Session session = Session.getActiveSession();
			// Replays the current session state on resume, so a publish reauthorization that
			// finished on another screen still triggers the pending post.
			if (session != null && (session.isOpened() || session.isClosed()) ) {
				onSessionStateChange(session, session.getState(), null);
			}
		}
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception){
		if (state.isOpened()) {
			// The post is retried only when the token was updated after a permission request.
			// Clearing the flag first keeps inviteFriend from looping if the state is replayed
			// again.
			if (pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				pendingPublishReauthorization = false;
				inviteFriend();
			} 
		} else if (state.isClosed()) {
		}
	}

	
	/**
	 * Besides finding views, this parses the Facebook friend JSON. A parse failure is only
	 * printed, which leaves mFriendsObject null for initData.
	 */
	private void bindResources() {
		// Parse the friends list passed by facebook login
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
			try {
				mFriendsObject = new JSONObject(mFriendsString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mFacebookListView = (ListView)findViewById(R.id.invite_listview);
		mSearch = (EditText)findViewById(R.id.friendinvite_searchbox);
		BASE_URL = getResources().getString(R.string.base_url); 
		mDataURLMessages = getResources().getString(R.string.data_url_messages); 
		mUpperLayout = (RelativeLayout)findViewById(R.id.gymselect_upperlayout);

	}
	
	/**
	 * The friend list arrives under the same "JSONString" key in both cases: a JSON string for
	 * Facebook, a serialized list of FacebookItems for Twitter.
	 */
	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
				mFriendsString = extras.getString("JSONString");
			} else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")){
				mTwitterItems =  (ArrayList<FacebookItems>)getIntent().getSerializableExtra("JSONString") ;
			}
			mEventDate = extras.getString("eventDate");
			mEventID = extras.getInt("eventID");
			mEventName = extras.getString("eventName");
			mEventTime = extras.getString("eventTime");
			mRealEventDate =extras.getString("realDate");
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The action bar's home icon acts as a back button and closes the screen.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}
	
	private void initActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);
		
		// Set the background color
		if (!mPrefs.getString(Constants.GYM_COLOR_1, "").equals("")){
			// Subtracting 16777216 (0x1000000) from a six-digit hex RGB value sets the alpha byte
			// to full opacity. For example, parseInt("0082c7", 16) = 33479, and 33479 - 16777216 =
			// -16743737, which is 0xFF0082C7.
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"), 16)-16777216));
		} else {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16)-16777216));
		}
		
		// Set the title
		mActionBar.setTitle("Vrienden uitnodigen");
		
		// Check the android api level
		if(Build.VERSION.SDK_INT>14){
			// Background image
			ImageView logo = (ImageView) findViewById(android.R.id.home);
	    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 8, 0);
	      	logo.setLayoutParams(params);
		}
	}
	
	private void initData() {	
		//  Initialize parsing of the data
		mUpperLayout.setBackgroundColor(Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""),16)-16777216);
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
			mFacebookItems = new ArrayList<FacebookItems>();
			// Each entry of "data" gives one friend. The id, name and firstname are read, and the
			// picture URL comes from the nested picture.data.url path.
			for (int i = 0; i< mFriendsObject.optJSONArray("data").length(); i++){
				FacebookItems friend = new FacebookItems();
				friend.setmID(mFriendsObject.optJSONArray("data").optJSONObject(i).optLong("id"));
				friend.setmName(mFriendsObject.optJSONArray("data").optJSONObject(i).optString("name"));
				friend.setFirstname(mFriendsObject.optJSONArray("data").optJSONObject(i).optString("firstname"));
				friend.setmPicture(mFriendsObject.optJSONArray("data").optJSONObject(i).optJSONObject("picture").optJSONObject("data").optString("url"));		
				mFacebookItems.add(friend);
			}
			
			// Init listview
			initListView(mFacebookItems);
					
			// Sort array on names
			Collections.sort(mFacebookItems, new Comparator<FacebookItems>() {
				public int compare(FacebookItems first, FacebookItems second) {
					return first.getmName().compareTo(second.getmName());
				}
			});
		} else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")){
			
			initListView(mTwitterItems);
			Collections.sort(mTwitterItems, new Comparator<FacebookItems>() {
				public int compare(FacebookItems first, FacebookItems second) {
					return first.getmName().compareTo(second.getmName());
				}
			});
		} else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
			
		}
	}
	
	/**
	 * Rebuilds the adapter on every keystroke. An empty query shows the whole list for the login
	 * type. Any other query keeps entries whose lower-cased name contains the lower-cased text, so
	 * "an" matches "Jan". If the login type is neither value, the list becomes empty.
	 */
	private void searchData(String searchText) {
		ArrayList<FacebookItems>searchArray = new ArrayList<FacebookItems>();
		if(searchText.length()<1) {
			if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
				searchArray = mFacebookItems;
			} else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")){
				searchArray = mTwitterItems;
			}
			
		}else if(searchText.length()>0) {
			if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
				for (FacebookItems item:mFacebookItems) {
					if(item.getmName().toLowerCase().contains(searchText.toLowerCase())) {
						searchArray.add(item);
					}
				}
			} else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")){
				for (FacebookItems item:mTwitterItems) {
					if(item.getmName().toLowerCase().contains(searchText.toLowerCase())) {
						searchArray.add(item);
					}
				}
			}
			
		}		
		// Init listview
		initListView(searchArray);		
	}
	
	/**
	 * Each call installs a new adapter and click listener bound to this list. A tap therefore
	 * resolves position against the list currently shown, whether full or filtered.
	 */
	private void initListView(final ArrayList<FacebookItems>items) {

		final FacebookListViewAdapter friendAdapter = new FacebookListViewAdapter(mContext, items);
		mFacebookListView.setAdapter(friendAdapter);
		mFacebookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
				// Get the friend ID
				mFriendID = Long.parseLong(String.valueOf(v.getTag(R.id.message_id)));
				// mFriendName is set after execute, but the task's onPostExecute runs later on the
				// main thread, after this handler returns. It therefore always sees the name.
				new InviteFriend(mContext).execute(mFriendID);

				if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")){
					// For Twitter the name comes from the item's mPlaceID field; makePostOnWall
					// later prefixes it with "@" for the tweet.
					mFriendName = items.get(position).getmPlaceID();
				} else {
					mFriendName = (String) v.getTag(R.string.item_name);
				}
			}
		});
	}
	
	/**
	 * Returns true when every string in subset occurs in superset. An empty subset therefore
	 * returns true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	private void inviteFriend(){
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
			Session session = Session.getActiveSession();
			if (session != null) {

		        // Check for publish permissions    
		        List<String> permissions = session.getPermissions();
		            // Missing publish permission stops the post here. onSessionStateChange calls
		            // inviteFriend again once the session reports OPENED_TOKEN_UPDATED.
		            if (!isSubsetOf(PERMISSIONS, permissions)) {
		                pendingPublishReauthorization = true;
		                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
		            session.requestNewPublishPermissions(newPermissionsRequest);
		            return;
		        }
				
				Bundle bundle = new Bundle();
				bundle.putString("message", "Ga je mee naar " + mEventName + " op " + mEventDate + " om " + mEventTime + "? Check hun nieuwe app! - Connect to be fit!");
				// The feed post tags the friend by ID. It adds a place only if GetData found at
				// least one place, and then uses the first result.
				bundle.putString("tags", String.valueOf(mFriendID));
				
				// Check if gym is found in FB db
				if (mFacebookGymItmes != null && mFacebookGymItmes.size() > 0){
					bundle.putString("place", mFacebookGymItmes.get(0).getmPlaceID());
				}

				bundle.putString("dialog", "Bezig met vriend uitnodigen...");
				
				Request.Callback callback = new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						FacebookRequestError error = response.getError();
						// On a Graph error the message is shown as a toast. Otherwise a
						// non-cancelable dialog lets the user invite another friend or close the
						// screen.
						if (error != null){
							Toast.makeText(mContext.getApplicationContext(),
									error.getErrorMessage(),
									Toast.LENGTH_SHORT).show();
							if (dialog != null) {
								dialog.dismiss();
							}
						} else {
							// Dialog builder
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage("Uitnodiging is verstuurd naar " + mFriendName);
							builder.setPositiveButton("Nog een vriend uitnodigen",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {	
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("Sluiten",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {	
									finish();
								}
							});
	
							builder.setCancelable(false);
							builder.create().show();
						}
					    
					}                  
				};
				
				// Posts asynchronously to the user's own feed; the callback above runs when the
				// request completes.
				Request request = new Request(session, "me/feed", bundle, HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
	            task.execute();
			}	
		}
		
	}
	
	/**
	 * Facebook ignores twitterName and goes through inviteFriend. Twitter sends a mention tweet
	 * that names the event, the gym's Twitter handle, the date and the time. Loyalty points are
	 * requested for this event in both cases.
	 */
	private void makePostOnWall(String twitterName) {
		if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
			inviteFriend();
		} else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")){
			ArrayList<String>values = new ArrayList<String>();
			values.add("Vriend uitnodigen...");
			values.add("Vriend uitgenodigd via Twitter");		
			
			new TwitterPost(mContext, values).execute("@" + twitterName + " Ga je mee naar " + mEventName + " bij " + mPrefs.getString(Constants.GYM_TWITTER, "") + " op " + mEventDate + " om " + mEventTime + " !? - #connecttobefit");			
		}	
		
		// Give loyalty points
		new GiveLoyalty(mContext,"send_invite",String.valueOf(mEventID));
	    
	}
		
	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count,
			int after) {
		// Nothing
	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int count, int after) {
		// Each text change refilters the list immediately.
		searchData(cs.toString());
	}

	@Override
	public void afterTextChanged(Editable cs) {
		// Nothing
	}
		
	/**
	 * Searches Graph places within 200 of the gym's stored coordinates, using the first word of
	 * the gym name as the query. It always continues to makePostOnWall, even when the search
	 * failed.
	 */
	private class GetData extends AsyncTask<String, Void, String> {           
	    WebRequest webRequest = new WebRequest();
	      
	    public GetData() {
	    	
	    }
	     
	    protected String doInBackground(String... args) {
	        try {
	        	// split with a limit of 2 yields at most two parts; only the first word is used.
	        	String[] searchStr = mPrefs.getString(Constants.GYM_NAME, "").split(" ", 2);
				JSONObject json = webRequest.getJSONFromURL("https://graph.facebook.com/search?" +
						"q=" + searchStr[0].toLowerCase() +
						"&type=place&center=" + mPrefs.getString(Constants.GYM_LAT, "") + "," + mPrefs.getString(Constants.GYM_LONG, "") + "&distance=200" + 
						"&access_token=" + args[0], false, null, null);
	        	parseJSON(json);	           
	        } catch (ClientProtocolException e) {
	            // Errors are only stored in mErrorMsg. onPostExecute still runs, and the feed post
	            // then simply has no place.
	            mErrorMsg = getResources().getString(R.string.error_network);
	        }catch (UnknownHostException e){
	        	mErrorMsg = getResources().getString(R.string.error_network);
	        } catch (IOException e) {
	            mErrorMsg = getResources().getString(R.string.error_data);
	        } catch (JSONException e) {
	            mErrorMsg = getResources().getString(R.string.error_data);
	        }
	        return null;
	    }
	     
	    protected void onPostExecute(String string) {
	        super.onPostExecute(string);
	    	// Passes the friend ID; for Facebook, makePostOnWall does not use it.
	    	makePostOnWall(String.valueOf(mFriendID));
	    }
	    
	   /**
	    * The list is replaced before the loop. If a place lacks a location, latitude, longitude or
	    * id, getJSONObject or getString throws, and the places parsed so far stay in
	    * mFacebookGymItmes.
	    */
	   private ArrayList<FacebookItems> parseJSON(JSONObject placesJson) throws JSONException {
	        JSONObject jsonObjectDetails;
	        JSONArray jsonArrayFacebookPlaces = placesJson.getJSONArray("data");
	        mFacebookGymItmes = new ArrayList<FacebookItems>();
	 
	        for (int index = 0; index < jsonArrayFacebookPlaces.length(); index++) {
	        	jsonObjectDetails = jsonArrayFacebookPlaces.getJSONObject(index).getJSONObject("location");
	        	FacebookItems place = new FacebookItems();
	        	place.setmLatitude(jsonObjectDetails.getString("latitude"));
	        	place.setmLongitude(jsonObjectDetails.getString("longitude"));	
	        	place.setmPlaceID(jsonArrayFacebookPlaces.getJSONObject(index).getString("id"));
	        	mFacebookGymItmes.add(place);
	        }
	 
	        return mFacebookGymItmes;
	    }
	   
	    
	}
	
	
  /**
   * Sends the invitation to the backend as a multipart POST. onPostExecute then either confirms
   * success or falls back to posting on the social network.
   */
  private class InviteFriend extends AsyncTask<Long, Integer, String> {
		
		long totalSize;
		protected Context mContext;
	 
	    // constructor
	    public InviteFriend(Context context){
	        this.mContext = context;
	    }
	         
	    @Override
	    public String doInBackground(Long... friendID) {
	    	String httpresponse = "";
			try {
				
				 MultiPartEntityUtil.ProgressListener listener = new MultiPartEntityUtil.ProgressListener() {
			        @Override
			        public void transferred(long num) {
			        	publishProgress((int) ((num / (float) totalSize) * 100));
			        }
			    };
				MultiPartEntityUtil entity = new MultiPartEntityUtil(HttpMultipartMode.BROWSER_COMPATIBLE, listener);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost post = new HttpPost(BASE_URL + mDataURLMessages + "/invitations");							
				
				// The friend ID goes in as FacebookId or TwitterId depending on the login type;
				// the endpoint tells the two apart by part name.
				entity.addPart("SecurityToken", new StringBody(mPrefs.getString(Constants.SECURE_TOKEN, ""), Charset.forName("UTF-8")));	
				// depending on log in method send either facebook id or twitter id
				if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
					entity.addPart("FacebookId", new StringBody(String.valueOf(friendID[0]), Charset.forName("UTF-8")));
				} else {
					entity.addPart("TwitterId", new StringBody(String.valueOf(friendID[0]), Charset.forName("UTF-8")));
				}
				
				entity.addPart("EventId", new StringBody(String.valueOf(mEventID), Charset.forName("UTF-8")));	
				entity.addPart("EventDate", new StringBody(mEventDate, Charset.forName("UTF-8")));
				
				// mRealEventDate (dd-MM-yyyy) is turned into a Dutch weekday, day and month name
				// for the message text. A parse failure lands in the generic catch, so the task
				// returns an empty string.
				Date date = new SimpleDateFormat("dd-MM-yyyy").parse(mRealEventDate);
				String eventDay = new SimpleDateFormat("EEEE d MMMM", new Locale("nl", "NL")).format(date);
				
				entity.addPart("Subject", new StringBody("Ga je mee naar " +  mEventName + "?", Charset.forName("UTF-8")));	
				entity.addPart("Message", new StringBody("Wil je met mij naar " +  mEventName + " bij " + mPrefs.getString(Constants.GYM_NAME, "") + " op " +  eventDay, Charset.forName("UTF-8")));	
				entity.addPart("PushNotification", new StringBody("1", Charset.forName("UTF-8")));	
				
				// parse date
				SimpleDateFormat fromFormat = new SimpleDateFormat("dd-MM-yyyy");  
				Date toDate = fromFormat.parse(mRealEventDate);  
				
				// format date for the server
				String postDate = new SimpleDateFormat("yyyy-MM-dd").format(toDate);
				Log.d("DATE",postDate);
				
				entity.addPart("EventDate", new StringBody(postDate, Charset.forName("UTF-8")));	
				
				// totalSize must be set before httpclient.execute, because the listener above divides by
				// it while the body is being written.
				totalSize = entity.getContentLength();
				post.setEntity(entity);			
								
				// Any IOException or other exception leaves httpresponse as the empty string.
				// onPostExecute treats that like any non-empty-array reply.
				HttpResponse response = httpclient.execute(post);
				HttpEntity resEntity = response.getEntity();
								
				// Return the response
				httpresponse = EntityUtils.toString(resEntity);
				// The connection manager is shut down only on success; failures skip this line.
				httpclient.getConnectionManager().shutdown();
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			
			return httpresponse;
		}
		
		protected void onPostExecute(String json) {
			// Only an exact "[]" body counts as success. An empty string from a failed request, or
			// any other body, goes to the fallback posting path.
			if (json.equals("[]")){
				new GiveLoyalty(mContext,"send_invite",String.valueOf(mEventID));
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Vriend uitgenodigd");
				builder.setPositiveButton("Nog een vriend uitnodigen",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {	
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Sluiten",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {	
						finish();
					}
				});
	
				builder.setCancelable(false);
				builder.create().show();
			} else {
				if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("facebook")){
					// The Facebook fallback needs an active session, whose access token is sent
					// with the place search.
					new GetData().execute(Session.getActiveSession().getAccessToken());
				} else if (mPrefs.getString(Constants.LOGIN_TYPE, "").equals("twitter")){
					// post to twitter
					makePostOnWall(mFriendName);
				}
				
			}		
		} 
	}

}
