package com.alvotra.android.fitapp4youlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.coach.activities.CreateCoachProfileActivity;
import com.alvotra.android.fitapp4youlibrary.coach.activities.CreateProfileEmailCoachActivity;
import com.alvotra.android.fitapp4youlibrary.twitter.TwitterAuth;
import com.alvotra.android.fitapp4youlibrary.twitter.TwitterSessionStore;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Arrays;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Sign-in chooser of the chosen gym: Facebook, Twitter or e-mail, and the requests of people who
 * are not a member yet. Finishes when a profile screen answers 99 (signed in).
 */
public class LoginActivity extends SherlockActivity {

	private static final int REQUEST_PROFILE = 1;
	private static final int RESULT_SIGNED_IN = 99;

	private Context mContext;
	private SharedPreferences mPrefs;
	private ActionBar mActionBar;
	private TextView mGymName;
	private ImageView mGymBackground;

	// Facebook: the profile screen opens once the user is known and publishing was asked for.
	private boolean mFacebookPending = false;
	private Intent mFacebookProfile;

	// Twitter: the request token waits here while the user signs in on the Twitter page.
	private Twitter mTwitter;
	private RequestToken mRequestToken;

	private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;

		bindResources();
		bindListeners();
	}

	private void bindResources() {
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

		mGymName = (TextView) findViewById(R.id.activity_login_gymname);
		mGymBackground = (ImageView) findViewById(R.id.activity_login_background);

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setTitle(getResources().getString(R.string.login));

		mGymName.setText(mPrefs.getString(Constants.GYM_NAME, ""));
		// Six hex digits; adding the alpha byte makes the colour opaque, as on the other screens.
		mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(
				mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7"
						: mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216));
		UrlImageViewHelper.setUrlDrawable(mGymBackground, mPrefs.getString(Constants.GYM_BACKGROUND, ""));
	}

	private void bindListeners() {
		findViewById(R.id.activity_login_btn_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFacebookPending = true;
				mFacebookProfile = null;
				Session.openActiveSession(LoginActivity.this, true,
						Arrays.asList("email", "user_birthday", "user_location"), mFacebookCallback);
			}
		});

		findViewById(R.id.activity_login_btn_twitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetRequestToken().execute();
			}
		});

		findViewById(R.id.activity_login_btn_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read now: GetGymInfo stores COACH_CLUB after this screen has opened.
				Intent intent = new Intent(mContext, mPrefs.getBoolean(Constants.COACH_CLUB, false)
						? CreateProfileEmailCoachActivity.class : CreateProfileEmailActivity.class);
				startActivityForResult(intent, REQUEST_PROFILE);
			}
		});

		bindNotAMember(R.id.activity_login_btn_contact, "contact");
		bindNotAMember(R.id.activity_login_btn_daypas, "daypass");
		bindNotAMember(R.id.activity_login_btn_form, "signup");
	}

	private void bindNotAMember(int buttonId, final String type) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NotAMemberActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PROFILE) {
			if (resultCode == RESULT_SIGNED_IN) {
				finish();
			}
		} else if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Twitter sends the user back to Constants.CALLBACK_URL with the verifier (none when the
		// user refused).
		Uri uri = intent.getData();
		if (uri != null && mRequestToken != null && uri.getQueryParameter("oauth_verifier") != null) {
			new GetAccessToken().execute(uri.getQueryParameter("oauth_verifier"));
		}
	}

	/**
	 * Profile screen for the gym: the coach screen when the gym is a coach club.
	 */
	private Intent profileIntent(String loginType, String picture) {
		Intent intent = new Intent(mContext, mPrefs.getBoolean(Constants.COACH_CLUB, false)
				? CreateCoachProfileActivity.class : CreateProfileActivity.class);
		intent.putExtra("login_type", loginType);
		intent.putExtra("user_picture", picture);
		return intent;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (!mFacebookPending) {
			return;
		}
		if (state.isOpened() && mFacebookProfile == null) {
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						onFacebookUser(user);
					} else {
						mFacebookPending = false;
						Toast.makeText(mContext, R.string.login_error_facebook, Toast.LENGTH_SHORT).show();
					}
				}
			}).executeAsync();
		} else if (state.isOpened()) {
			// Back from the publish permission request, granted or not.
			startFacebookProfile();
		} else if (exception != null) {
			mFacebookPending = false;
			Log.d("FIT", "Facebook: " + exception.getMessage());
		}
	}

	/**
	 * Keeps the Facebook user's id and picture, then asks for permission to post (sharing and
	 * check-ins post without asking) before the profile screen opens.
	 */
	void onFacebookUser(GraphUser user) {
		String picture = "http://graph.facebook.com/" + user.getId() + "/picture?type=large";
		mPrefs.edit().putString(Constants.FACEBOOK_USER_ID, user.getId()).commit();
		mPrefs.edit().putString(Constants.USER_PROFILE_IMAGE, picture).commit();

		GraphPlace location = user.getLocation();
		// Facebook names a place "City, Country".
		String city = location == null ? "" : text(location.getName()).split(",")[0];
		String username = text(user.getUsername());

		mFacebookProfile = profileIntent("facebook", picture);
		mFacebookProfile.putExtra("user_fbtoken", user.getId());
		mFacebookProfile.putExtra("user_facebookname", username.equals("") ? text(user.getName()) : username);
		mFacebookProfile.putExtra("user_firstname", text(user.getFirstName()));
		mFacebookProfile.putExtra("user_lastname", text(user.getLastName()));
		mFacebookProfile.putExtra("user_email", text(user.getProperty("email")));
		mFacebookProfile.putExtra("user_username", username);
		mFacebookProfile.putExtra("user_gender", text(user.getProperty("gender")));
		mFacebookProfile.putExtra("user_name", text(user.getName()));
		mFacebookProfile.putExtra("user_city", city);
		mFacebookProfile.putExtra("user_birthdate", text(user.getBirthday()));

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened() && !session.getPermissions().contains("publish_actions")) {
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, "publish_actions"));
		} else {
			startFacebookProfile();
		}
	}

	private void startFacebookProfile() {
		mFacebookPending = false;
		startActivityForResult(mFacebookProfile, REQUEST_PROFILE);
	}

	/**
	 * Keeps the Twitter user's id, token pair and picture and opens the profile screen.
	 */
	void onTwitterUser(AccessToken accessToken, User user) {
		TwitterAuth auth = new TwitterAuth();
		auth.setToken(accessToken.getToken());
		auth.setTokenSecret(accessToken.getTokenSecret());
		TwitterSessionStore.save(auth, mContext);

		String picture = user.getBiggerProfileImageURL();
		mPrefs.edit().putString(Constants.TWITTER_USER_ID, String.valueOf(user.getId())).commit();
		mPrefs.edit().putString(Constants.USER_PROFILE_IMAGE, picture).commit();

		// Twitter has one name field: the first word is the first name.
		String name = text(user.getName()).trim();
		int space = name.indexOf(' ');

		Intent intent = profileIntent("twitter", picture);
		intent.putExtra("user_twittertoken", String.valueOf(user.getId()));
		intent.putExtra("user_username", user.getScreenName());
		intent.putExtra("user_firstname", space < 0 ? name : name.substring(0, space));
		intent.putExtra("user_lastname", space < 0 ? "" : name.substring(space + 1).trim());
		startActivityForResult(intent, REQUEST_PROFILE);
	}

	private Twitter newTwitter() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(Constants.CONSUMER_KEY);
		builder.setOAuthConsumerSecret(Constants.CONSUMER_SECRET);
		return new TwitterFactory(builder.build()).getInstance();
	}

	/**
	 * Asks Twitter for a request token and opens its sign-in page in the browser.
	 */
	private class GetRequestToken extends AsyncTask<Void, Void, RequestToken> {

		private Twitter twitter = newTwitter();

		@Override
		protected RequestToken doInBackground(Void... params) {
			try {
				return twitter.getOAuthRequestToken(Constants.CALLBACK_URL);
			} catch (TwitterException e) {
				Log.d("FIT", "Twitter: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestToken requestToken) {
			if (requestToken == null) {
				Toast.makeText(mContext, R.string.login_error_twitter, Toast.LENGTH_SHORT).show();
				return;
			}
			mTwitter = twitter;
			mRequestToken = requestToken;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
		}
	}

	/**
	 * Trades the verifier for the user's access token and loads the user.
	 */
	private class GetAccessToken extends AsyncTask<String, Void, User> {

		private AccessToken accessToken;

		@Override
		protected User doInBackground(String... verifier) {
			try {
				accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier[0]);
				return mTwitter.showUser(accessToken.getUserId());
			} catch (TwitterException e) {
				Log.d("FIT", "Twitter: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(User user) {
			if (user == null) {
				Toast.makeText(mContext, R.string.login_error_twitter, Toast.LENGTH_SHORT).show();
			} else {
				onTwitterUser(accessToken, user);
			}
		}
	}
}
