/*
 * Lets a user who logged in via Facebook, Twitter or email complete a coach profile, then
 * registers it with the backend and logs them in. Login data arrives as intent extras; for email
 * logins the membership id and birth date are prefilled and the details are fetched at once. The
 * first confirm tap fetches details through getUserDetails, which fills the form via setUserInfo
 * and sets mDataDownloaded. A later tap asks for confirmation and calls createUser, whose response
 * saveUser stores before MainActivity opens. createUser relies on mUser, which only setUserInfo
 * sets.
 */
package com.alvotra.android.fitapp4youlibrary.coach.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.BaseActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.UserParser;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetUserFavorites;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.items.UserItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.google.android.gcm.GCMRegistrar;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCoachProfileActivity extends BaseActivity implements View.OnClickListener {

	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private EditText mBirthDateEditText;
	private EditText mEmailEditText;
	private EditText mAddressEditText;
	private EditText mCityEditText;
	private EditText mPhoneEditText;
	private EditText mPostalCodeEditText;
	private UserItem mUser;
	/**
	 * Switches the confirm button between its two roles: false means it still has to fetch
	 * details, true means it confirms and creates the user.
	 */
	private boolean mDataDownloaded = false;
	private String mUserImage;
	private String mLoginType;
	private String mFacebookId;
	private String mTwitterId;
	private String mFacebookUsername;
	private String mProfileUsername;
	private String mProfilePassword;
	private String mTwitterName;
	private String mBirthDate;
	private String mMembershipId;
	private Button mConfirmButton;
	private Context mContext;
	private EditText mMembershipIdEditText;
	private ImageView mLoginTypePicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. The view fields used below, such as
		// mLoginTypePicture and mConfirmButton, come from bindResources and must already be bound
		// when this method reaches them.
		setContentView(R.layout.activity_create_coachprofile);
		super.onCreate(savedInstanceState);
		initActionBar(getString(R.string.activity_createprofile_title));
		getExtras();
		UrlImageViewHelper.setUrlDrawable((ImageView) findViewById(R.id.create_coach_profile_picture), mUserImage);
		
		// Only an email login triggers an immediate details lookup. Facebook and Twitter logins
		// just show their icon and wait for the button.
		if (mLoginType.equals("facebook")) {
			mLoginTypePicture.setImageResource(R.drawable.icon_facebook);
		} else if (mLoginType.equals("twitter")) {
			mLoginTypePicture.setImageResource(R.drawable.icon_login_twitter);
		} else if (mLoginType.equals("email")) {
			mLoginTypePicture.setImageResource(R.drawable.icon_login_email);
			mBirthDateEditText.setText(mBirthDate);
			mMembershipIdEditText.setText(mMembershipId);
			// getUserDetails reads the edit texts, not the fields, so it sees the membership id
			// and birth date written into them just above.
			getUserDetails();
		}

		mConfirmButton.setOnClickListener(this);
	}

	@Override
	protected void bindResources() {
		// Keeps the activity as the context for dialogs built inside the Volley callbacks.
		mContext = this;
		mMembershipIdEditText = (EditText) findViewById(R.id.create_coach_profile_edittext_membership_id);
		mFirstNameEditText = (EditText) findViewById(R.id.create_coach_profile_edittext_firstname);
		mLastNameEditText = (EditText) findViewById(R.id.create_coach_profile_edittext_lastname);
		mEmailEditText = (EditText) findViewById(R.id.create_coach_profile_edittext_email);
		mAddressEditText = (EditText) findViewById(R.id.create_coach_profile_edittext_address);
		mCityEditText = (EditText) findViewById(R.id.create_coach_profile_edittext_city);
		mPhoneEditText = (EditText) findViewById(R.id.create_coach_profile_edittext_phone);
		mPostalCodeEditText = (EditText) findViewById(R.id.create_coach_profile_edittext_postal_code);
		mBirthDateEditText = (EditText) findViewById(R.id.create_coach_profile_edittext_birthdate);
		mConfirmButton = (Button) findViewById(R.id.activity_create_coach_profile_button);
		mLoginTypePicture = (ImageView) findViewById(R.id.createprofile_logintype);
	}

	private void getExtras() {
		Bundle bundle = this.getIntent().getExtras();
		
		if(bundle != null){
			mLoginType = bundle.getString("login_type");
			mUserImage = bundle.getString("user_picture");
			mFacebookId = bundle.getString("user_fbtoken");
			mFacebookUsername = bundle.getString("user_facebookname");
			mTwitterId = bundle.getString("user_twittertoken");
			// mTwitterName and mProfileUsername both read the "user_username" extra, so they hold
			// the same value.
			mTwitterName = bundle.getString("user_username");
			mProfilePassword = bundle.getString("user_password");
			mProfileUsername = bundle.getString("user_username");
			
			// Membership id and birth date are read only for email logins; for the other login
			// types they stay null.
			if (mLoginType.equals("email")) {
				mMembershipId = bundle.getString("user_membershipid");
				mBirthDate = bundle.getString("user_birthdate");
			}
		}
	}

	/**
	 * Fills the form from the fetched user, keeps it as mUser with the Facebook id from the extras
	 * attached, and reveals the details section. From then on the button confirms instead of
	 * fetching.
	 */
	private void setUserInfo(UserItem user) {
		mFirstNameEditText.setText(user.getFirstName());
		mLastNameEditText.setText(user.getLastName());
		mEmailEditText.setText(user.getEmail());
		mAddressEditText.setText(user.getAddress());
		mCityEditText.setText(user.getCity());
		mPhoneEditText.setText(user.getPhone());
		mPostalCodeEditText.setText(user.getPostalCode());
		mPhoneEditText.setText(user.getPhone());
		mDataDownloaded = true;
		mConfirmButton.setText("Gegevens bevestigen");
		mUser = user;
		mUser.setFacebookToken(mFacebookId);
		findViewById(R.id.activity_create_coach_user_details).setVisibility(View.VISIBLE);
	}

	private void saveUser(UserItem user) {
		// Each edit is committed on its own. This stores the login type, the security token, the
		// user id as a string and the full name as "first last" in mSettings.
		mSettings.edit().putString(Constants.LOGIN_TYPE, mLoginType).commit();
		mSettings.edit().putString(Constants.SECURE_TOKEN, user.getSecurityToken()).commit();
		mSettings.edit().putString(Constants.USER_ID, String.valueOf(user.getId())).commit();		
		mSettings.edit().putString(Constants.USER_FULL_NAME, user.getFirstName() + " " + user.getLastName()).commit();

		Intent intent = new Intent(CreateCoachProfileActivity.this, MainActivity.class);
		// close all activities to start home
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		mSettings.edit().putBoolean(Constants.LOGGED_IN, true).commit();
		// Result code 99 goes back to whatever started this activity. The loyalty and favorites
		// calls below still run after finish().
		setResult(99);
		finish();
		
		String type;
		// Maps the login type to a loyalty action: facebook gives connect_with_fb, twitter gives
		// connect_with_tw, and anything else gives connect_with_email.
		if(mLoginType.equals("facebook")) {
			type = "connect_with_fb";
		} else if(mLoginType.equals("twitter")) {
			type = "connect_with_tw";
		} else {
			type = "connect_with_email";
		}
		
		new GiveLoyalty(this, type, mSettings.getString(Constants.GYM_ID, ""));
		new GetUserFavorites(this).execute();
	}

	/**
	 * Posts the user details to the API to create a user and saves the
	 * returned user.
	 * 
	 */
	private void createUser() {

		// A new request queue is created on every call.
		RequestQueue queue = Volley.newRequestQueue(this);
		String url = getString(R.string.base_url)
				+ getString(R.string.data_url_user);

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							UserParser parser = new UserParser();
							JSONObject userJson = new JSONObject(response);
							// The response must hold a "Users" array. Its first element is parsed
							// against the base URL and passed to saveUser, which also closes this
							// screen.
							UserItem user = parser.getItem(userJson.optJSONArray("Users").optJSONObject(0), getString(R.string.base_url));
							saveUser(user);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", error.toString());
						// Nothing was saved: the user stays here and may confirm again.
						getErrorDialog(0).setMessage(R.string.error_network).create().show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Every value is sent as a form field. Null or empty profile values become empty
				// strings, except Gender, which defaults to "male".
				Map<String, String> params = new HashMap<String, String>();
				params.put("Address",
						StringUtils.isEmpty(mUser.getAddress()) ? "" : mUser
								.getAddress());
				params.put("Postalcode",
						StringUtils.isEmpty(mUser.getPostalCode()) ? "" : mUser
								.getPostalCode());
				params.put("Email",
						StringUtils.isEmpty(mUser.getEmail()) ? "" : mUser
								.getEmail());
				params.put("Phone",
						StringUtils.isEmpty(mUser.getPhone()) ? "" : mUser
								.getPhone());
				params.put("Facebookname",
						StringUtils.isEmpty(mFacebookUsername) ? ""
								: mFacebookUsername);
				params.put("Firstname",
						StringUtils.isEmpty(mUser.getFirstName()) ? "" : mUser
								.getFirstName());
				params.put("Lastname",
						StringUtils.isEmpty(mUser.getLastName()) ? "" : mUser
								.getLastName());
				params.put(
						"Gender",
						StringUtils.isEmpty(mUser.getGender()) ? "male" : mUser
								.getGender());
				params.put("Birthdate",
						StringUtils.isEmpty(mUser.getBirthDate()) ? "" : mUser
								.getBirthDate());
				params.put("FacebookId",
						StringUtils.isEmpty(mUser.getFacebookToken()) ? ""
								: mUser.getFacebookToken());
				params.put("Platform", "android");
				// The GCM registration id identifies this device for push messages.
				params.put("Uid", GCMRegistrar
						.getRegistrationId(getApplicationContext()));
				params.put("GymId", mSettings.getString(Constants.GYM_ID, ""));
				// IsPremium comes from a resource flag and IsCoach from the saved COACH_CLUB
				// setting. Both are sent as "true" or "false".
				params.put("IsPremium",
						String.valueOf(getResources().getBoolean(R.bool.premium)));
				params.put("IsCoach", String.valueOf(mSettings.getBoolean(Constants.COACH_CLUB, false)));
				// Twittername and Username both send mProfileUsername.
				params.put("Twittername",
						StringUtils.isEmpty(mProfileUsername) ? ""
								: mProfileUsername);
				params.put("TwitterId",
						StringUtils.isEmpty(mTwitterId) ? "" : mTwitterId);
				params.put("Username",
						StringUtils.isEmpty(mProfileUsername) ? ""
								: mProfileUsername);
				// MembershipId is read from the field at send time, so edits made after the
				// details lookup are included.
				params.put("MembershipId", StringUtils.isEmpty(mMembershipIdEditText.getText()) ? ""
						: mMembershipIdEditText.getText().toString());
				params.put("Password",
						StringUtils.isEmpty(mProfilePassword) ? ""
								: mProfilePassword);
				return params;
			}
		};
		queue.add(postRequest);
	}
	
	private void getUserDetails() {
		RequestQueue queue = Volley.newRequestQueue(this);
		// Membership id and birth date are URL-encoded, so "01/02/1990" is sent as
		// "01%2F02%2F1990". GymId is appended from settings without encoding.
		String url = getString(R.string.base_url) +
				"api/coach/authenticate?_format=json&GymId=" + mSettings.getString(Constants.GYM_ID, "") + "&MembershipId=" + Uri.encode(mMembershipIdEditText.getText().toString()) + "&BirthDate=" + Uri.encode(mBirthDateEditText.getText().toString());

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Gegevens worden geladen....");
		progressDialog.show();
		
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
			(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				// Both callbacks close the progress dialog with hide() before handling the result.
				progressDialog.hide();
				UserParser parser = new UserParser();
				// Parsing matches createUser: the first entry of the "Users" array becomes the
				// user shown in the form.
				UserItem user = parser.getItem(response.optJSONArray("Users").optJSONObject(0), getString(R.string.base_url));
				setUserInfo(user);
				
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.hide();
				
				AlertDialog.Builder alertDialog;
				// A 401 means the membership id and birth date combination was rejected. Other
				// statuses use the base class error dialog; without a response (timeout, no
				// connection) it says so.
				if (error.networkResponse == null) {
					alertDialog = getErrorDialog(0).setMessage(R.string.error_network);
				} else if (error.networkResponse.statusCode == 401) {
					alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setTitle("Oeps..");
					alertDialog.setMessage("De combinatie van de gegeven gegevens komen niet overeen. ");
					alertDialog.setNegativeButton("OK", null);
				} else {
					alertDialog = getErrorDialog(error.networkResponse.statusCode);
				}
				
				alertDialog.create().show();
				
			}
		});
		
		// Add the request to the RequestQueue.
		 jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
		 0,
		 4.0F));
		 queue.add(jsObjRequest);
		
	}

	@Override
	public void onClick(View v) {
		// Example: on a first tap with an empty membership id, only the required-fields toast
		// appears. Once details have loaded, the next tap shows the confirm dialog instead.
		if (mDataDownloaded == false) {
			//check if membershipid and birthdate are filled
			if(!StringUtils.isEmpty(mMembershipIdEditText.getText()) && 
					!StringUtils.isEmpty(mBirthDateEditText.getText())) {
				getUserDetails();	
			} else {
				Toast.makeText(this, "Lid nummer en geboortedatum zijn verplicht", Toast.LENGTH_SHORT).show();
			}
			
		} else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("Gegevens");
			alertBuilder.setMessage("Kloppen uw gegevens? klik dan op doorgaan!");
			alertBuilder.setPositiveButton("Doorgaan",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// Only the positive button creates the user. The negative button just
							// closes the dialog, and the form stays editable.
							createUser();

						}
					});

			alertBuilder.setNegativeButton("Stoppen", null);
			alertBuilder.create().show();

		}

	}

}
