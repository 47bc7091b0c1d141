/*
 * Lets a user log in or register with an email address, switching between two scroll-view forms
 * with a pair of radio buttons. Button clicks go to checkFields, which either shows a message
 * dialog or starts AuthorizeUser for a login or SubmitData for a registration. AuthorizeUser posts
 * the credentials, and its parseJSON stores the returned token, user id and name in shared
 * preferences. It then chains to ChangeGymId, which PUTs the gym id and push registration id to
 * that user record. On success both paths open MainActivity, set result 99 and finish this screen.
 * The background tasks pass their outcome back through activity fields such as mHeaderCode,
 * mToken, mUserID and mErrorMsg rather than through return values.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.Activity;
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
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnReqeustComplete;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetUserFavorites;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.ResetPassword;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity waar de gebruiker zijn email kan invullen om een account aan te
 * maken of om met behulp van zijn email in te loggen.
 * 
 */
public class CreateProfileEmailActivity extends SherlockActivity {

	// Resources
	private Button mLoginButton;
	private Button mRegisterButton;

	/**
	 * Tab buttons; their click listeners check one, uncheck the other and swap which form is
	 * visible.
	 */
	private RadioButton mLoginBtn;
	private RadioButton mRegisterBtn;

	/**
	 * Login form inputs, read by checkFields and by AuthorizeUser.
	 */
	private EditText mUsername;
	private EditText mPassword;

	/**
	 * Registration form inputs; checkFields requires the email, both password fields, the first
	 * name and the last name, and leaves phone, city and member number optional.
	 */
	private EditText mUsernameReg;
	private EditText mPasswordRegOne;
	private EditText mPasswordRegTwo;
	private EditText mFirstname;
	private EditText mLastname;
	private EditText mPhone;
	private EditText mCity;
	private EditText mLidnr;

	// Context
	private Context mContext;

	// Action bar
	private ActionBar mActionBar;

	// JSON variabelen en code variabelen
	private String mDataURLUser;
	private String mDataURLIdentity;
	/**
	 * HTTP status of the latest ChangeGymId or SubmitData request, written in doInBackground and
	 * read in onPostExecute to decide success.
	 */
	private int mHeaderCode;
	/**
	 * Security token taken from the login response by parseJSON and written again to preferences
	 * by ChangeGymId on success.
	 */
	private String mToken;
	private static final String TAG = "CreateProfileActvity";
	/**
	 * View id given to the EditText inside the lost-password dialog.
	 */
	private static final int TEXT_ID = 0;
	/**
	 * Empty means no error; AuthorizeUser puts a resource message here when its request or parsing
	 * throws.
	 */
	private String mErrorMsg;
	/**
	 * Static, reassigned in bindResources on every creation; every request URL starts with it.
	 */
	private static String BASE_URL;
	private String mUserID;

	private SharedPreferences mPrefs;

	private ScrollView mloginScrollView;
	private ScrollView mRegisterScrollView;
	private TextView mLostPasswordButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regemail);

		// bindResources must run first, because bindListeners uses the views it finds and
		// initActionBar reads the mContext it sets.
		bindResources();
		bindListeners();
		initActionBar();
		// Checking the button in code does not fire its click listener, so which form shows at
		// start comes from the layout.
		mRegisterBtn.setChecked(true);

	}

	/**
	 * Sets the action bar.
	 */
	private void initActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);
		// GYM_COLOR is parsed as hex and 0x1000000 is subtracted to make it opaque: "FF0000" gives
		// 16711680, minus 16777216 is -65536, which is 0xFFFF0000 as an int. An eight-digit hex
		// string above the int range would make parseInt throw.
		mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(
				mContext.getResources().getString(R.string.GYM_COLOR), 16)
				- 16777216));
		mActionBar.setTitle("Inloggen met jouw emailadres");

		// On API levels above 14 the native home icon view is found by android.R.id.home and given
		// an 8-pixel right margin.
		if (Build.VERSION.SDK_INT > 14) {
			ImageView logo = (ImageView) findViewById(android.R.id.home);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 8, 0);
			logo.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Action bar onclick binding.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled; any other item returns false.
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}

		return handled;
	}

	/**
	 * Binds resources to variables
	 */
	private void bindResources() {
		mContext = this;

		mLoginBtn = (RadioButton) findViewById(R.id.radiobtn_login);
		mRegisterBtn = (RadioButton) findViewById(R.id.radiobtn_register);

		mloginScrollView = (ScrollView) findViewById(R.id.login_layout);
		mRegisterScrollView = (ScrollView) findViewById(R.id.register_layout);

		// Private preferences that hold the login type, token, user id, name and email written by
		// this screen.
		mPrefs = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);

		mUsername = (EditText) findViewById(R.id.email);
		mPassword = (EditText) findViewById(R.id.password);

		mLostPasswordButton = (TextView) findViewById(R.id.activity_regmail_resset_password_button);

		mUsernameReg = (EditText) findViewById(R.id.activity_regmail_email);
		mPasswordRegOne = (EditText) findViewById(R.id.activity_regmail_password_one);
		mPasswordRegTwo = (EditText) findViewById(R.id.activity_regmail_password_two);
		mFirstname = (EditText) findViewById(R.id.activity_regmail_firstname);
		mLastname = (EditText) findViewById(R.id.activity_regmail_lastname);
		mPhone = (EditText) findViewById(R.id.activity_regmail_phone);
		mCity = (EditText) findViewById(R.id.activity_regmail_city);
		mLidnr = (EditText) findViewById(R.id.activity_regmail_customer_number);

		mLoginButton = (Button) findViewById(R.id.activity_regmail_button_login);
		mRegisterButton = (Button) findViewById(R.id.registerbtn);

		// DATA URL's
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLUser = getResources().getString(R.string.data_url_user);
		mDataURLIdentity = getResources().getString(
				R.string.data_url_authenticate);
		mErrorMsg = "";
	}

	/**
	 * Binds listeners to the UI
	 */
	private void bindListeners() {

		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab click sets both buttons by hand and hides the other form with
				// INVISIBLE, so that form keeps its layout space.
				mRegisterBtn.setChecked(false);
				mLoginBtn.setChecked(true);
				mloginScrollView.setVisibility(View.VISIBLE);
				mRegisterScrollView.setVisibility(View.INVISIBLE);
			}
		});

		mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRegisterBtn.setChecked(true);
				mLoginBtn.setChecked(false);
				mloginScrollView.setVisibility(View.INVISIBLE);
				mRegisterScrollView.setVisibility(View.VISIBLE);
			}
		});

		// Register button
		mRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkFields branches on these exact strings; any other string does nothing.
				checkFields("Register");
			}
		});

		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkFields("Login");
			}
		});

		mLostPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog with a new input field is built for each click.
				AlertDialog alertDialog = showLostPasswordDialog();
				alertDialog.show();

			}
		});
	}

	/**
	 * Lost password function.
	 * <p>
	 * Send a lost password email
	 */
	private AlertDialog showLostPasswordDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Wachtwoord vergeten?");
		alert.setMessage("Vul hier je e-mailadres in om je wachtwoord te resetten. Je ontvangt een nieuw wachtwoord per e-mail.");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setId(TEXT_ID);
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

		// The email is read when OK is pressed and captured for the toast shown after the request.
		final String value = input.getText().toString();
			Log.d(TAG, "User name: " + value);
			ResetPassword resetTask = new ResetPassword();
			resetTask.registerObserver(new OnReqeustComplete() {
				@Override
				public void onTaskComplete(Object result) {
					// The task reports the HTTP status as text: "404" means no account has that
					// email, "204" means the reset mail went out, and any other status shows
					// nothing.
					String status = (String) result;
					if (status.equals("404")) {
						Toast.makeText(mContext, "E-mail adres niet gevonden.",
								Toast.LENGTH_SHORT).show();
					}
					else if (status.equals("204")) {
						Toast.makeText(mContext, "Nieuw wachtwoord is verstuurd naar " + value,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The task receives the full reset URL and the typed email as its two string
			// parameters.
			resetTask.execute(
					new String[] { BASE_URL + "api/users/reset-password", value });
		}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				});

		return alert.create();
	}

	/**
	 * Checks the fields on the email activiy.
	 */
	private void checkFields(String btnType) {
		// The email format is checked first, so an empty email gives the "email" dialog, and only
		// an empty password reaches "required".
		if (btnType.equals("Login")) {
			if (!isEmailValid(mUsername.getText().toString().trim())) {
				makeDialog("email");
			} else if (mUsername.getText().toString().trim().equals("")
					|| mPassword.getText().toString().trim().equals("")) {
				makeDialog("required");
			} else {
				new AuthorizeUser().execute();
			}
		} else if (btnType.equals("Register")) {
			// Order of checks: required fields, then email format, then password match. Emptiness
			// is tested on trimmed text but the passwords are compared untrimmed, so "abc " and
			// "abc" count as different.
			if (mUsernameReg.getText().toString().trim().equals("")
					|| mPasswordRegOne.getText().toString().trim().equals("")
					|| mPasswordRegTwo.getText().toString().trim().equals("")
					|| mFirstname.getText().toString().trim().equals("")
					|| mLastname.getText().toString().trim().equals("")) {
				makeDialog("required");
			} else if (!isEmailValid(mUsernameReg.getText().toString().trim())) {
				makeDialog("email");
			} else if (!mPasswordRegOne.getText().toString()
					.equals(mPasswordRegTwo.getText().toString())) {
				makeDialog("password");
			} else {
				// The task posts to the user endpoint; its constructor also sets mContext.
				new SubmitData(mContext).execute(BASE_URL + mDataURLUser);
			}
		}
	}

	/**
	 * A simple AlertDialog, neccesary for the login screen. Sometimes the text
	 * fields are left empty or a password doesn't match.
	 * 
	 * @param type
	 */
	private void makeDialog(String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Any other type string gives a dialog with only the close button and no message.
		if (type.equals("birthdate")) {
			builder.setMessage("U heeft geen geldige geboortedatum ingevuld (DD-MM-YYYY)");
		} else if (type.equals("email")) {
			builder.setMessage("U heeft geen geldig e-mailadres ingevuld.");
		} else if (type.equals("required")) {
			builder.setMessage("U bent een verplicht veld vergeten in te vullen.");
		} else if (type.equals("password")) {
			builder.setMessage("Wachtwoorden komen niet overeen!");
		} else if (type.equals("invalid_details")) {
			builder.setMessage("Gegevens komen niet overeen.");
		}

		builder.setPositiveButton("Sluiten",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});

		AlertDialog newDialog = builder.create();
		newDialog.show();
	}

	/**
	 * Validates the email address.
	 * 
	 * @param email
	 * @return boolean
	 */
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

	/**
	 * Sends the current gym ID to the user's account and opens the main
	 * screen when the server accepts it.
	 * 
	 */
	private class ChangeGymId extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... urls) {
			// The target is the user record under the id that parseJSON stored in preferences
			// during the preceding login.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPut httpput = new HttpPut(BASE_URL + mDataURLUser + "/"
					+ mPrefs.getString(Constants.USER_ID, ""));

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The token and gym id come from preferences, and the push registration id comes
				// from GCMRegistrar.
				nameValuePairs.add(new BasicNameValuePair("SecurityToken",
						mPrefs.getString(Constants.SECURE_TOKEN, "")));
				nameValuePairs.add(new BasicNameValuePair("GymId", mPrefs
						.getString(Constants.GYM_ID, "")));
				nameValuePairs.add(new BasicNameValuePair("Uid",
						GCMRegistrar.getRegistrationId(mContext)));
				nameValuePairs.add(new BasicNameValuePair("Platform", "android"));
				nameValuePairs.add(new BasicNameValuePair("IsPremium",
						String.valueOf(mContext.getResources().getBoolean(
								R.bool.premium))));
				httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httpput);
				// Only the status code is kept; the response body is not read.
				mHeaderCode = response.getStatusLine().getStatusCode();

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// The return value is not used; onPostExecute decides from mHeaderCode alone.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Only 200 counts as success.
			if (mHeaderCode == HttpStatus.SC_OK) {
				Intent intent = new Intent(mContext, MainActivity.class);
				mPrefs.edit().putString(Constants.LOGIN_TYPE, "email").commit();

				mPrefs.edit().putString(Constants.SECURE_TOKEN, mToken).commit();
				mPrefs.edit().putString(Constants.USER_ID, mUserID).commit();
				mPrefs.edit()
						.putString(
								"com.alvotra.user.fullname",
								mFirstname + " " + mLastname);

				// A request code below zero, as RESULT_OK's -1 is, returns no result, so this
				// behaves like startActivity.
				startActivityForResult(intent, Activity.RESULT_OK);
				CreateProfileEmailActivity.this
						.setResult(99);
				finish();

				// Grab the user favorites
				GetUserFavorites favTask = new GetUserFavorites(mContext);
				favTask.execute();

			} else {
				// No answer or a refusal: the user stays on this screen and may log in again.
				new AlertDialog.Builder(mContext).setTitle(R.string.error_title)
						.setMessage(R.string.error_network)
						.setPositiveButton("Sluiten", null).show();
			}
		}
	}

	/**
	 * Class waar de gebruiker geauthorised word. AsyncTask.
	 * 
	 */
	private class AuthorizeUser extends AsyncTask<String, Void, String> {
		/**
		 * Set by parseJSON when the response holds no Users array; checked before mErrorMsg.
		 */
		private boolean authError = false;

		@Override
		protected String doInBackground(String... params) {
			WebRequest webreq = new WebRequest();

			JSONObject jsonResponse;
			try {
				// The credentials go in the POST body, never in the URL.
				List<NameValuePair> credentials = new ArrayList<NameValuePair>();
				credentials.add(new BasicNameValuePair("Email", mUsername.getText().toString()));
				credentials.add(new BasicNameValuePair("Password", mPassword.getText().toString()));
				jsonResponse = webreq.getJSONFromURL(BASE_URL
						+ mDataURLIdentity, true, credentials, null);
				// parseJSON stores the login data in fields and preferences, or sets authError; a
				// JSONException goes to the data error message.
				parseJSON(jsonResponse);
			} catch (ClientProtocolException e) {
				// Protocol and unknown-host failures give the network message; other I/O and JSON
				// failures give the data message.
				mErrorMsg = getResources().getString(R.string.error_network);
			} catch (UnknownHostException e) {
				mErrorMsg = getResources().getString(R.string.error_network);
			} catch (IOException e) {
				mErrorMsg = getResources().getString(R.string.error_data);
			} catch (JSONException e) {
				mErrorMsg = getResources().getString(R.string.error_data);
			}

			return "";
		}

		@Override
		protected void onPostExecute(String user) {
			super.onPostExecute(user);
			// Wrong credentials take priority over other errors and show the "invalid_details"
			// dialog without a retry.
			if (authError) {
				makeDialog("invalid_details");
			} else if (mErrorMsg == "") {
				// With no error the chain continues to ChangeGymId, which opens the main screen if
				// its PUT returns 200.
				setResult(99);
				ChangeGymId changeId = new ChangeGymId();
				changeId.execute();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(getResources().getString(R.string.error_title));
				alert.setMessage(mErrorMsg)
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(
										R.string.error_positive_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Retry starts a new task, which reads the current
										// contents of the login fields again.
										new AuthorizeUser().execute();
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.error_negative_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// The negative button leaves this screen.
										finish();
									}
								});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				// Cleared so that the next attempt starts with no error.
				mErrorMsg = "";
			}
		}

		/**
		 * gets the user information in a JSONObject.
		 * 
		 * @param jObject
		 * @throws JSONException
		 */
		private void parseJSON(JSONObject jObject) throws JSONException {
			// True until a Users array is found; only then is the error object inspected.
			boolean error = true;

			// A response without a Users array is treated as rejected credentials, and the token
			// is cleared.
			if (jObject.optJSONArray("Users") == null) {
				error = true;
				mToken = "";
				authError = true;
			} else {
				error = false;

				// Token, id and names are all taken from the first element of the Users array.
				mToken = jObject.optJSONArray("Users").optJSONObject(0)
						.optString("SecurityToken");

				mUserID = jObject.optJSONArray("Users").optJSONObject(0)
						.optString("Id");

				// The id and token are committed here because ChangeGymId reads them from
				// preferences to build its request.
				mPrefs.edit()
						.putString(Constants.USER_ID,
								jObject.optJSONArray("Users").optJSONObject(0)
										.optString("Id")).commit();
				mPrefs.edit()
						.putString(
								Constants.SECURE_TOKEN,
								jObject.optJSONArray("Users").optJSONObject(0)
										.optString("SecurityToken")).commit();

				mPrefs.edit().putString(Constants.LOGIN_TYPE, "email").commit();

				String firstName = jObject.optJSONArray("Users")
						.optJSONObject(0).optString("Firstname");
				String lastName = jObject.optJSONArray("Users")
						.optJSONObject(0).optString("Lastname");
				mPrefs.edit()
						.putString("com.alvotra.user.fullname",
								firstName + " " + lastName).commit();
			}

			// An error object with code 404 or 403 also marks an auth error; getInt throws if
			// "code" is missing, which doInBackground reports as a data error.
			if (error && jObject.optJSONObject("error") != null) {
				if (jObject.optJSONObject("error").getInt("code") == 404
						|| jObject.optJSONObject("error").optInt("code") == 403) {
					authError = true;
				}
			}
		}
	}

	/**
	 * Submits the registration data to the server.
	 * 
	 */
	private class SubmitData extends AsyncTask<String, Integer, ArrayList<String>> {
	long totalSize;
	private Context dialogContext;
	private ProgressDialog dialog;

	/**
	 * The given context replaces the activity's mContext; the shown caller passes mContext itself.
	 */
	public SubmitData(Context context) {
	mContext = context;
	}

	@Override
	protected void onPreExecute() {
	// setup progress dialog

	dialog = new ProgressDialog(mContext);
	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	dialog.setCancelable(false);
	dialog.setMessage(getResources().getString(
	R.string.activity_createprofile_putdata));
	dialog.show();
	}

	@Override
	public ArrayList<String> doInBackground(String... urls) {
	HttpClient httpclient = new DefaultHttpClient();

	HttpPost httppost = new HttpPost(urls[0]);
	ArrayList<String> resultArray = new ArrayList<String>();

	try {
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	nameValuePairs.add(new BasicNameValuePair("City", mCity.getText()
	.toString()));
	nameValuePairs.add(new BasicNameValuePair("Email",
	mUsernameReg.getText().toString()));
	// The email is saved to preferences before the request is sent, whatever the outcome.
	mPrefs.edit()
	.putString(Constants.EMAIL_ADRES,
	mUsernameReg.getText().toString()).commit();
	nameValuePairs.add(new BasicNameValuePair("Username",
	mUsernameReg.getText().toString()));
	nameValuePairs.add(new BasicNameValuePair("Password",
	mPasswordRegOne.getText().toString()));
	nameValuePairs.add(new BasicNameValuePair("Firstname", mFirstname
	.getText().toString()));
	nameValuePairs.add(new BasicNameValuePair("Lastname", mLastname
	.getText().toString()));
	nameValuePairs.add(new BasicNameValuePair("Phone", mPhone.getText()
	.toString()));
	nameValuePairs.add(new BasicNameValuePair("MembershipId", mLidnr
	.getText().toString()));
	nameValuePairs.add(new BasicNameValuePair("GymId", mPrefs.getString(
	Constants.GYM_ID, "")));
	nameValuePairs.add(new BasicNameValuePair("Uid", GCMRegistrar
	.getRegistrationId(mContext)));
	nameValuePairs.add(new BasicNameValuePair("Platform", "android"));
	nameValuePairs.add(new BasicNameValuePair("IsPremium", String
	.valueOf(mContext.getResources().getBoolean(
	R.bool.premium))));
	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	// Execute HTTP Post Request
	HttpResponse response = httpclient.execute(httppost);
	// Stored for onPostExecute, which needs 201 to treat the registration as successful.
	mHeaderCode = response.getStatusLine().getStatusCode();

	HttpEntity r_entity = response.getEntity();

	InputStream is = r_entity.getContent();
	// The body is read as UTF-8 line by line and joined with newlines before JSON parsing.
	BufferedReader reader = new BufferedReader(new InputStreamReader(
	is, "UTF-8"));
	StringBuilder sb = new StringBuilder();
	String line = null;
	while ((line = reader.readLine()) != null) {
	sb.append(line + "\n");
	}
	is.close();
	JSONObject json_data = new JSONObject(sb.toString());

	// Result encoding: with no ValidationErrors the list holds [token, id]; a ValidationErrors
	// object with an Email entry gives ["email"]; without an Email entry getString throws, so the
	// list comes back empty.
	if (json_data.optJSONObject("ValidationErrors") == null) {
	resultArray
	.add(json_data.optJSONArray("Users")
	.optJSONObject(0)
	.optString("SecurityToken"));
	resultArray
	.add(json_data.optJSONArray("Users")
	.optJSONObject(0).optString("Id"));
	} else if (json_data.optJSONObject("ValidationErrors")
	.getString("Email") != null) {
	resultArray.add("email");
	} else {
	resultArray.add("error");
	}
	return resultArray;

	} catch (ClientProtocolException e) {
	} catch (IOException e) {
	} catch (JSONException e) {
	e.printStackTrace();
	}
	// Any exception returns the list as it stands, usually empty, which onPostExecute shows as a
	// general error.
	return resultArray;
	}

	protected void onProgressUpdate(Integer... progress) {

	// Moves the horizontal progress bar to the reported value.
	dialog.setProgress(progress[0]);

	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
	// A 201 whose body could not be read leaves the result empty: shown as an error below.
	if (mHeaderCode == HttpStatus.SC_CREATED && !result.isEmpty()) {
	// The token and id from the result list are stored as the logged-in user, with the name taken
	// from the form.
	mPrefs.edit().putString(Constants.LOGIN_TYPE, "email").commit();
	mPrefs.edit().putString(Constants.SECURE_TOKEN, result.get(0))
	.commit();
	mPrefs.edit().putString(Constants.USER_ID, result.get(1)).commit();
	mPrefs.edit()
	.putString(
	"com.alvotra.user.fullname",
	mFirstname.getText() + " "
	+ mLastname.getText()).commit();
	Intent intent = new Intent(mContext, MainActivity.class);
	// CLEAR_TOP removes any MainActivity instance that is above the one being started in the task
	// stack.
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivityForResult(intent, Activity.RESULT_OK);
	// The logged-in flag is set only on this registration path.
	mPrefs.edit().putBoolean(Constants.LOGGED_IN, true).commit();
	CreateProfileEmailActivity.this
	.setResult(99);
	finish();

	// Send loyalty points
	new GiveLoyalty(mContext, "connect_with_email",
	mPrefs.getString(Constants.GYM_ID, ""));

	// Grab the user favorites
	GetUserFavorites favTask = new GetUserFavorites(mContext);
	favTask.execute();

	} else {
	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	// An empty result means the request itself failed
	if (!result.isEmpty() && result.get(0).equals("email")) {
	builder.setMessage("Er is al een account geregistreerd met dit e-mailadres");
	} else if (result.isEmpty() || result.get(0).equals("error")) {
	builder.setMessage("Er is een fout opgetreden. Probeer het later nog eens.");
	}

	builder.setPositiveButton("Sluiten",
	new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	dialogInterface.dismiss();
	}
	});

	AlertDialog newDialog = builder.create();
	newDialog.show();
	}
	// The progress dialog is closed on both the success and the error path.
	dialog.cancel();

	}
	}
}
