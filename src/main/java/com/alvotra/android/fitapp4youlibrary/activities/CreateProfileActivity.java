/*
 * Shows a registration form, pre-filled from the login extras, where a user who signed in through
 * Facebook, Twitter or email completes a gym member profile and posts it to the server. onCreate
 * reads the intent extras into profile fields, binds views and preferences, styles the action bar
 * and fills the form. The register button runs local checks and then starts SubmitData. SubmitData
 * posts the form as URL-encoded pairs off the UI thread, keeps the HTTP status in mHeaderCode, and
 * returns a token and id or an error tag. On a 201 it stores login state in shared preferences,
 * opens MainActivity and finishes with result 99, while back or home finish with result 1.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetUserFavorites;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.items.GymItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.DateValidator;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher, registered in bindResources on the birthdate field so the date
 * formats itself as DD-MM-YYYY.
 */
public class CreateProfileActivity extends SherlockActivity implements
		TextWatcher {
	private Context mContext;
	private ArrayList<GymItem> mGymItems;
	private String mErrorMsg;
	/**
	 * Static, so every instance of the activity shares it; bindResources reassigns it from
	 * resources, and checkFields puts it in front of the user path to build the submit URL.
	 */
	private static String BASE_URL;
	private String mDataURLUser, mDataURLLoyalty;

	private SharedPreferences mPrefs;
	private ActionBar mActionBar;

	private TextView mProfileNameText, mProfileLastNameText, mProfileCityText,
			mProfileDateText, mProfileLidText, mProfileEmailText;
	private ImageView mLoginTypePicture, mProfilePicture;
	private Button mRegisterBtn;

	/**
	 * The login type is one of "facebook", "twitter" or "email" as read from the extras, and later
	 * branches compare against these exact strings.
	 */
	private String mLoginType, mProfilePassword;
	private String mProfileName, mProfileEmail, mProfileCity, mProfileDate,
			mProfileLastName, mProfileGender, mProfileImage,
			mProfileLatitude, mProfileLongitude, mProfileFirstName,
			mProfileUsername;
	/**
	 * Holds the HTTP status of the last submit: doInBackground writes it on the background thread,
	 * and onPostExecute reads it and treats 201 as success.
	 */
	private int mHeaderCode;
	private String mProfileFacebookToken, mProfileTwitterToken,
			mProfileCountry, mProfileFacebookName, mProfileTwitterName,
			mSecurityToken;

	private ViewFlipper mViewFlipper;

	// GA
	private Tracker mGaTracker;
	private GoogleAnalytics mGaInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createprofile);
		mContext = this;

		initGA();

		// The order matters. The extras fill the profile fields, and bindResources loads mPrefs
		// and the views. initActionBar needs mPrefs for the colour, bindListeners needs the
		// button, and initInformation needs both the fields and the views.
		getExtras();
		bindResources();
		initActionBar();
		bindListeners();

		initInformation();

	}

	private void initGA() {
		// Get tracker.
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getDefaultTracker();
	}

	private void bindResources() {
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLUser = getResources().getString(R.string.data_url_user);
		mDataURLLoyalty = getResources().getString(R.string.data_url_loyalty);

		// These preferences supply gym settings read here (name, colour, id) and receive the login
		// state written after a successful registration.
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

		mProfileNameText = (TextView) findViewById(R.id.createprofile_name);
		mProfileLastNameText = (TextView) findViewById(R.id.createprofile_lastname);
		mProfileCityText = (TextView) findViewById(R.id.createprofile_city);
		mProfileDateText = (TextView) findViewById(R.id.createprofile_birthdate);
		mProfileDateText.addTextChangedListener(this);
		mProfileLidText = (TextView) findViewById(R.id.createprofile_lidnr);
		mProfileEmailText = (TextView) findViewById(R.id.createprofile_email);
		mProfilePicture = (ImageView) findViewById(R.id.createprofile_picture);
		mLoginTypePicture = (ImageView) findViewById(R.id.createprofile_logintype);
		mRegisterBtn = (Button) findViewById(R.id.createprofile_registerbtn);

		GymColor gymcolor = new GymColor(mContext);
		gymcolor.setDarkerColorTouchColor(mRegisterBtn);

		mErrorMsg = "";
		mViewFlipper = (ViewFlipper) findViewById(R.id.login_viewflip);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Push data to Google Analytics
		if (mGaTracker != null) {
			// The screen name is the stored gym name plus "/Gym/CreateProfile", so the gym "City"
			// gives "City/Gym/CreateProfile". dispatch sends queued hits now instead of waiting
			// for the next scheduled send.
			mGaTracker
					.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/Gym/CreateProfile");
			GAServiceManager.getInstance().dispatch();
		}
	}

	private void bindListeners() {
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkFields();
			}
		});
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, so only one dialog appears:
	 * birthdate, then email, then first name, last name and city. The membership number is not
	 * checked.
	 */
	private void checkFields() {
		if(!new DateValidator().validate(mProfileDateText.getText().toString().trim())){
			//Show dialog warning: Wrong date
			makeDialog("birthdate");
		} else if (!isEmailValid(mProfileEmailText.getText().toString().trim())){
			//Show dialog warning: Wrong email
			makeDialog("email");
		} else if (mProfileNameText.getText().toString().trim().equals("") || mProfileLastNameText.getText().toString().trim().equals("")
				|| mProfileCityText.getText().toString().trim().equals("")) {
			//Show error dialog: not all fields filled in			
			makeDialog("required");
		} else {
			//Send data
			new SubmitData(mContext).execute(BASE_URL + mDataURLUser);
		}
	}
	
	/**
	 * Any type other than "birthdate" or "email" falls through to the missing-required-field
	 * message, so "required" is never matched explicitly.
	 */
	private void makeDialog(String errorType){
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		if(errorType.equals("birthdate")){
			dialog.setMessage("U heeft geen geldige geboortedatum ingevuld (DD-MM-YYYY)");
		} else if (errorType.equals("email")){
			dialog.setMessage("U heeft geen geldig e-mailadres ingevuld");
		} else {
			dialog.setMessage("U bent een verplicht veld vergeten in te vullen");
		}		
		dialog.setPositiveButton("Sluiten",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}
	
	public static boolean isEmailValid(String email) {
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
	

	@Override
	public void onBackPressed() {
		// Result code 1 marks leaving without registering, the same code the home button sets;
		// success sets 99.
		setResult(1);
		finish();

		super.onBackPressed();
	}

	private void getExtras() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mLoginType = extras.getString("login_type");
			// The facebook branch copies every prefill value from the extras. The email branch
			// blanks the fields the form shows, so initInformation leaves them empty. The twitter
			// branch takes its token, picture, names and username and blanks the rest.
			if (mLoginType.equals("facebook")) {
				mProfileImage = extras.getString("user_picture");
				mProfileEmail = extras.getString("user_email");
				mProfileFacebookName = extras.getString("user_facebookname");
				mProfileFirstName = extras.getString("user_firstname");
				mProfileLastName = extras.getString("user_lastname");
				mProfileFacebookToken = extras.getString("user_fbtoken");
				mProfileUsername = extras.getString("user_username");
				mProfileGender = extras.getString("user_gender");
				mProfileName = extras.getString("user_name");
				mProfileCity = extras.getString("user_city");
				mProfileDate = extras.getString("user_birthdate");
			} else if (mLoginType.equals("email")) {
				// The user fills in every field on this screen.
				mProfileEmail = "";
				mProfileFirstName = "";
				mProfileLastName = "";
				mProfileCity = "";
				mProfileDate = "";
			} else if (mLoginType.equals("twitter")) {
				mProfileTwitterToken = extras.getString("user_twittertoken");
				mProfileImage = extras.getString("user_picture");
				mProfileEmail = "";
				mProfileFirstName = extras.getString("user_firstname");
				mProfileLastName = extras.getString("user_lastname");
				mProfileUsername = extras.getString("user_username");
				mProfileGender = "";
				mProfileName = "";
				mProfileCity = "";
				mProfileDate = "";
			}
		}
	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);

		// The colour preference is a six-digit hex RGB string. Subtracting 16777216 (0x1000000)
		// from the parsed value sets the alpha byte to FF: "0082c7" parses to 33479 and becomes
		// -16743737, which is 0xFF0082C7, an opaque colour.
		if (!mPrefs.getString(Constants.GYM_COLOR_1, "").equals("")) {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(
					mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"), 16) - 16777216));
		} else {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7",
					16) - 16777216));
		}

		mActionBar.setTitle(getResources().getString(R.string.activity_createprofile_title));

		// On API levels above 14, the home icon view gets an 8-pixel right margin, separating it
		// from the title.
		if (Build.VERSION.SDK_INT > 14) {
			ImageView view = (ImageView) findViewById(android.R.id.home);
			FrameLayout.LayoutParams layoutParamsIcon = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsIcon.setMargins(0, 0, 8, 0);
			view.setLayoutParams(layoutParamsIcon);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventConsumed = false;

		// Only the home item is handled: it finishes with result 1, like back. Any other item
		// returns false, so the event is not marked consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(1);
			finish();
			eventConsumed = true;
			break;

		default:
			break;
		}

		return eventConsumed;
	}

	private void initInformation() {
		// The icon follows the login type; an unrecognised type leaves the layout's image
		// unchanged.
		if (mLoginType.equals("facebook")) {
			mLoginTypePicture.setImageResource(R.drawable.icon_facebook);
		} else if (mLoginType.equals("twitter")) {
			mLoginTypePicture.setImageResource(R.drawable.icon_login_twitter);
		} else if (mLoginType.equals("email")) {
			mLoginTypePicture.setImageResource(R.drawable.icon_login_email);
		}

		// Only non-empty values overwrite the layout's fields, so the email login starts with an
		// empty form.
		if (!mProfileFirstName.equals("")) {
			mProfileNameText.setText(mProfileFirstName);
		}

		if (!mProfileEmail.equals("")) {
			mProfileEmailText.setText(mProfileEmail);
		}

		if (!mProfileLastName.equals("")) {
			mProfileLastNameText.setText(mProfileLastName);
		}

		if (!mProfileCity.equals("")) {
			mProfileCityText.setText(mProfileCity);
		}

		// Incoming birthdates are read as MM/dd/yyyy and shown as dd-MM-yyyy, so "07/31/1990"
		// becomes "31-07-1990". setText reports a change at start 0, so onTextChanged adds no
		// dash. An unparseable date only logs the stack trace and leaves the field empty.
		if (!mProfileDate.equals("")) {
			try {
				DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
				Date oldDate = sdf.parse(mProfileDate);

				sdf = new SimpleDateFormat("dd-MM-yyyy");
				mProfileDateText.setText(sdf.format(oldDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Cache the picture for one day
		UrlImageViewHelper.setUrlDrawable(mProfilePicture, mProfileImage, null,
				86400000L);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Insert the dashes of DD-MM-YYYY while typing
		if ((before == 0 && start == 1) || (before == 0 && start == 4)) {
			// A dash is appended after an insertion at index 1 or 4. Typing "3" and "1" gives
			// "31-", then "0" and "7" gives "31-07-". The append fires this method again at start
			// 2 or 5, which does not match, so it does not repeat. Deletions have before above 0
			// and add nothing.
			mProfileDateText.append("-");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Runs the registration POST. onPreExecute shows a progress dialog. doInBackground returns the
	 * security token and user id on success, "email" or "error" on a validation error, or an empty
	 * list after an exception. onPostExecute acts on that list together with mHeaderCode.
	 */
	private class SubmitData extends AsyncTask<String, Integer, ArrayList<String>> {

		long totalSize;
		private Context dialogContext;
		private ProgressDialog dialog;

		public SubmitData(Context c) {
			// This assigns the outer activity's mContext; checkFields passes the activity itself.
			mContext = c;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The user cannot dismiss this dialog; it is closed at the end of onPostExecute on
			// both paths.
			dialog.setCancelable(false);
			dialog.setMessage(getResources().getString(
					R.string.activity_createprofile_putdata));
			dialog.show();
		}

		@Override
		public ArrayList<String> doInBackground(String... urls) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urls[0]);

			ArrayList<String> results = new ArrayList<String>();

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// The form values are read straight from the views. The branch below adds the
				// provider's name and id pair, or the username and password for email login.
				nameValuePairs.add(new BasicNameValuePair("City", mProfileCityText
						.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("Email", mProfileEmailText
						.getText().toString()));

				if (mLoginType.equals("facebook")) {
					nameValuePairs.add(new BasicNameValuePair("Facebookname",
							mProfileFacebookName));
					nameValuePairs.add(new BasicNameValuePair("FacebookId",
							mProfileFacebookToken));
				} else if (mLoginType.equals("twitter")) {
					nameValuePairs.add(new BasicNameValuePair("Twittername",
							mProfileUsername));
					nameValuePairs.add(new BasicNameValuePair("TwitterId",
							mProfileTwitterToken));
				} else if (mLoginType.equals("email")) {
					nameValuePairs
							.add(new BasicNameValuePair("Username", mProfileUsername));
					nameValuePairs
							.add(new BasicNameValuePair("Password", mProfilePassword));
				}

				nameValuePairs.add(new BasicNameValuePair("Firstname", mProfileNameText
						.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("Lastname",
						mProfileLastNameText.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("MembershipId", mProfileLidText
						.getText().toString()));

				// The birthdate is converted from the on-screen dd-MM-yyyy to yyyy-MM-dd, so
				// "31-07-1990" is sent as "1990-07-31". A ParseException here ends the request
				// with an empty list.
				DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
				Date oldDate = sdf.parse(mProfileDateText.getText().toString());

				DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

				nameValuePairs.add(new BasicNameValuePair("Birthdate", sdf2
						.format(oldDate)));

				nameValuePairs.add(new BasicNameValuePair("PhotoBig", mProfileImage));
				nameValuePairs.add(new BasicNameValuePair("GymId", mPrefs.getString(
						Constants.GYM_ID, "")));
				nameValuePairs.add(new BasicNameValuePair("Uid", GCMRegistrar
						.getRegistrationId(mContext)));
				nameValuePairs.add(new BasicNameValuePair("Platform", "android"));

				// IsPremium comes from a boolean resource and is sent as "true" or "false".
				nameValuePairs.add(new BasicNameValuePair("IsPremium", String
						.valueOf(mContext.getResources().getBoolean(R.bool.premium))));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);

				// The status is stored before the body is read, so it stays set for onPostExecute
				// even if reading or parsing fails.
				mHeaderCode = response.getStatusLine().getStatusCode();

				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				// The whole body, with its lines joined by "\n", is parsed as one JSON object.
				JSONObject json = new JSONObject(sb.toString());

				// When ValidationErrors is absent, the token and id come from the first entry of
				// the Users array; optString gives "" for a missing key. When ValidationErrors is
				// present, an Email entry produces the "email" tag.
				if(json.optJSONObject("ValidationErrors") == null){
					results.add(json.optJSONArray("Users").optJSONObject(0).optString("SecurityToken"));
					results.add(json.optJSONArray("Users").optJSONObject(0).optString("Id"));
				} else {
					if(!json.optJSONObject("ValidationErrors").getString("Email").equals(null)){
						results.add("email");
					} else {
						results.add("error");
					}
				}

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// After any caught exception, the list is returned as built so far, normally empty,
			// and onPostExecute reports that as a failure.
			return results;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {

			// A 201 whose body could not be read leaves the result empty: shown as an error below.
			if (mHeaderCode == HttpStatus.SC_CREATED && !result.isEmpty()) {

				String logintype = "";

				// The loyalty action name depends on the login type; anything other than facebook
				// or twitter counts as email.
				if (mLoginType.equals("facebook")) {
					logintype = "connect_with_fb";
				} else if (mLoginType.equals("twitter")) {
					logintype = "connect_with_tw";
				} else {
					logintype = "connect_with_email";
				}

				// Each value is committed in its own edit: the login type, the security token
				// (result 0), the user id (result 1) and the full name as "first last".
				mPrefs.edit().putString(Constants.LOGIN_TYPE, mLoginType).commit();
				mPrefs.edit().putString(Constants.SECURE_TOKEN, result.get(0)).commit();
				mPrefs.edit().putString(Constants.USER_ID, result.get(1)).commit();
				mPrefs.edit().putString(Constants.USER_FULL_NAME, mProfileNameText.getText() + " "
						+ mProfileLastNameText.getText()).commit();

				// CLEAR_TOP brings an existing MainActivity to the front and removes the
				// activities above it. LOGGED_IN is written only after the start call.
				Intent i = new Intent(mContext, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

				mPrefs.edit().putBoolean(Constants.LOGGED_IN, true).commit();
				// Result 99 tells the caller the registration succeeded, unlike the 1 set by back
				// or home.
				setResult(99);
				finish();

				// The loyalty and favourites workers start after finish() and receive mContext,
				// which is this activity.
				new GiveLoyalty(mContext, logintype, mPrefs.getString(Constants.GYM_ID,
						""));
				new GetUserFavorites(mContext).execute();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				// The message follows the first result entry: "email" shows the duplicate-account
				// message, and an empty list or "error" shows the generic try-again message.
				if(!result.isEmpty() && result.get(0).equals("email")){
					dialog.setMessage("Er is al een account geregistreerd met dit e-mailadres");
				} else if (result.isEmpty() || result.get(0).equals("error")){
					dialog.setMessage("Er is een fout opgetreden. Probeer het later nog eens.");
				}				
				dialog.setPositiveButton("Sluiten",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}

			// Here dialog means the task's ProgressDialog field, because the AlertDialog.Builder
			// local exists only inside the else block; so the progress dialog closes after success
			// and after failure.
			dialog.cancel();
		}
	}
}
