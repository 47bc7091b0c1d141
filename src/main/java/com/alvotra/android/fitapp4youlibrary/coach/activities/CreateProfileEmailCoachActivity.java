/*
 * Lets a coach either log in with e-mail and password or start a registration, with two radio
 * buttons switching between the login and register forms. A login is checked locally, then
 * AuthorizeUser sends the credentials in the background and stores the returned user id, token,
 * login type and full name in mSettings. ChangeGymId then sends a PUT with that stored token and
 * the stored gym id for the user, and only a 200 answer opens MainActivity and closes this screen
 * with result 99. Registration hands the entered values to CreateCoachProfileActivity and passes
 * its result 99 back to the caller, while a separate dialog requests a password reset for a typed
 * address.
 */
package com.alvotra.android.fitapp4youlibrary.coach.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.BaseActivity;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnReqeustComplete;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GetUserFavorites;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.ResetPassword;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileEmailCoachActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Id given to the address field inside the password reset dialog.
	 */
	private final static int TEXT_ID = 0;

	private EditText mUsername;
	private EditText mPassword;	
	private Button mLoginButton;
	private Button mRegisterButton;
	/**
	 * Filled by parseJSON from the first entry of the Users array, and written to the settings
	 * again by ChangeGymId once its PUT succeeds.
	 */
	private String mToken;
	private String mUserID;
	private TextView mLostPasswordButton;
	private RadioButton mLoginBtn;
	private RadioButton mRegisterBtn;
	private ScrollView mloginScrollView;
	private ScrollView mRegisterScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup made during the base class
		// setup already finds these views.
		setContentView(R.layout.activity_regemail_coach);
		super.onCreate(savedInstanceState);
		
		initActionBar("Inloggen met jouw emailadres");
		// bindListeners dereferences the views that bindResources assigns, so those must be bound
		// before it runs.
		bindListeners();
	}

	
	@Override
	protected void bindResources() {
		// The registration confirm button is handled by this activity's own onClick, not by an
		// anonymous listener.
		findViewById(R.id.create_profile_email_coach_confirm_button).setOnClickListener(this);
		
		mLoginBtn = (RadioButton)findViewById(R.id.radiobtn_login);
		mRegisterBtn = (RadioButton)findViewById(R.id.radiobtn_register);
		mloginScrollView = (ScrollView)findViewById(R.id.login_layout);
		mLoginButton = (Button)findViewById(R.id.activity_regmail_button_login);
		mRegisterScrollView = (ScrollView)findViewById(R.id.register_layout);
		mUsername = (EditText)findViewById(R.id.email);
		mPassword = (EditText)findViewById(R.id.password);
		mLostPasswordButton = (TextView)findViewById(R.id.activity_regmail_resset_password_button);
	}

	/**
	 * Bind Listeners
	 */
	private void bindListeners() {

		// Both radio buttons are set by hand, so after either tap exactly one is checked; the
		// matching form is shown and the other hidden with INVISIBLE, which still keeps its space
		// in the layout.
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	mRegisterBtn.setChecked(false);
		    	mLoginBtn.setChecked(true);

		    	mloginScrollView.setVisibility(View.VISIBLE);
		    	mRegisterScrollView.setVisibility(View.INVISIBLE);
		    }
		  });
		
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	mRegisterBtn.setChecked(true);
		    	mLoginBtn.setChecked(false);
		    	mloginScrollView.setVisibility(View.INVISIBLE);
		    	mRegisterScrollView.setVisibility(View.VISIBLE);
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
				// A new dialog with an empty address field is built on every tap.
				AlertDialog alertDialog = showLostPasswordDialog();
			    alertDialog.show();
			}
		});
	}

	private AlertDialog showLostPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				    
        builder.setTitle("Wachtwoord vergeten?");  
        builder.setMessage("Vul hier je e-mailadres in om je wachtwoord te resetten. Je ontvangt een nieuw wachtwoord per e-mail."); 
        // Use an EditText view to get user input.  
        final EditText input = new EditText(this);  
        input.setId(TEXT_ID);  
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        builder.setView(input);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {              	
            	// The address is read when Ok is pressed and reused in the success toast.
            	final String value = input.getText().toString();
            	Log.d("", "User name: " + value);  
            	ResetPassword resetPassword = new ResetPassword();
            	resetPassword.registerObserver(new OnReqeustComplete() {
					
					@Override
					public void onTaskComplete(Object json) {
						// The worker reports the HTTP status as a string: "404" means the address
						// is unknown, "204" means a new password was sent, and any other code
						// shows nothing.
						String errorCode = (String)json;
						if(errorCode.equals("404")) {
							Toast.makeText(mContext,
									   "E-mail adres niet gevonden.",
									   Toast.LENGTH_SHORT).show();
						} else if(errorCode.equals("204")) {
							Toast.makeText(mContext,
									   "Nieuw wachtwoord is verstuurd naar " + value,
									   Toast.LENGTH_SHORT).show();
						}
					}
				});
            	
            	// The reset path is appended to base_url and the typed address goes along as the
            	// second parameter.
            	resetPassword.execute(getString(R.string.base_url) + "api/users/reset-password", value);
            }  
        });  

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) { 
                // Canceled.  
            }  
        });  
        
        return builder.create(); 
	}
	
	/**
	 * Only the type "Login" does anything; any other value returns without a dialog or request.
	 */
	private void checkFields(String type) {

		if (type.equals("Login")) {

			if ( !isEmailValid(mUsername.getText().toString().trim()) ) {
				makeDialog("email");
			} else if (mUsername.getText().toString().trim().equals("")
					|| mPassword.getText().toString().trim().equals("")
					) {

				makeDialog("required");

			} else {
				
				//
				// Perform a query for user.
				//
				new AuthorizeUser().execute();
			}


		} 

	}	

	/**
	 * Runs the login request off the main thread; doInBackground records the outcome in authError
	 * or mErrorMsg and always returns an empty string, and onPostExecute picks its reaction from
	 * those two fields.
	 */
	private class AuthorizeUser extends AsyncTask<String, Void, String> {

		private String mErrorMsg = "";
		private boolean authError = false;
		
		
		@Override
		protected String doInBackground(String... params) {
			JSONObject json;
			try {
				// The credentials go in the POST body, never in the URL.
				List<NameValuePair> credentials = new ArrayList<NameValuePair>();
				credentials.add(new BasicNameValuePair("Email", mUsername.getText().toString()));
				credentials.add(new BasicNameValuePair("Password", mPassword.getText().toString()));
				// The reply is parsed by parseJSON, which decides authError and writes the user
				// data to the settings before the task returns.
				json = new WebRequest().getJSONFromURL(getString(R.string.base_url)
						+ getString(R.string.data_url_authenticate),
						true, credentials, null);
				
				parseJSON(json);
				
			} catch (ClientProtocolException e) {
				// Protocol and unknown host failures count as network errors; other I/O and JSON
				// failures count as data errors.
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

		protected void onPostExecute(final String user) {
			super.onPostExecute(user);
			
			// authError is tested first, so a rejected login shows invalid_details even if an
			// error message was also recorded; an empty message means the login succeeded.
			if(authError) {
				
				makeDialog("invalid_details");
				
			} else if (mErrorMsg == "") {

				// Result 99 is set already here, so the caller also receives it if this screen
				// closes before ChangeGymId answers.
				setResult(99);
				
				// ChangeGymId reads the user id and token that parseJSON has just written to
				// mSettings, so it may only start after this task succeeded.
				new ChangeGymId().execute();
				
			} else {

				// The retry button starts a new AuthorizeUser because an AsyncTask instance can
				// execute only once; the other button closes this screen.
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(getResources().getString(R.string.error_title));
				alert.setMessage(mErrorMsg)
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(
									R.string.error_positive_btn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Retry the query
									new AuthorizeUser().execute();
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.error_negative_btn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Leave the log in activity
									finish();
								}
							});

				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				mErrorMsg = "";
			}
		}
		
		/**
		 * Success requires a Users array, and its first object supplies Id, SecurityToken,
		 * Firstname and Lastname; optString gives an empty string for any missing key.
		 */
		private void parseJSON(JSONObject json) throws JSONException {
			boolean errorCheck = true;

			// Without a Users array the token is cleared and the login counts as rejected.
			if (json.optJSONArray("Users") == null) {
				mToken = "";
				authError = true;
				
			} else {
				mToken = json.optJSONArray("Users").optJSONObject(0)
						.optString("SecurityToken");
				mUserID = json.optJSONArray("Users").optJSONObject(0)
						.optString("Id");
				
				
				
				//
				// Store the user data in the settings
				//
				mSettings.edit().putString(Constants.USER_ID, json.optJSONArray("Users").optJSONObject(0)
						.optString("Id")).commit();
				
				mSettings.edit().putString(Constants.SECURE_TOKEN, json.optJSONArray("Users").optJSONObject(0)
						.optString("SecurityToken")).commit();
				
				mSettings.edit().putString(Constants.LOGIN_TYPE, "email").commit();
				
				
				String firstName = json.optJSONArray("Users").optJSONObject(0).optString("Firstname");
				String lastName = json.optJSONArray("Users").optJSONObject(0).optString("Lastname");
				// First and last name are joined by one space; if both are missing the stored name
				// is a single space.
				mSettings.edit().putString("com.alvotra.user.fullname", firstName + " " + lastName).commit();
				
				errorCheck = false;
			}

			// errorCheck is still true only when no Users array came back; an error code of 404 or
			// 403 then sets authError.
			if (errorCheck && json.optJSONObject("error") != null) {
				if (json.optJSONObject("error").getInt("code") == 404
						|| json.optJSONObject("error").optInt("code") == 403) {
					
					authError = true;
				}
			}
		}
	}
	
	/**
	 * Accepts word characters, dots and hyphens before the @, one or more dot-terminated domain
	 * labels, and a final part of 2 to 4 letters in any case.
	 */
	public static boolean isEmailValid(String email)
	{
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches())
	    {
	        isValid = true;
	    }
	    return isValid;
	}

	
	@Override
	public void onClick(View v) {
		
		// The four registration fields are read when the confirm button is pressed and passed on
		// unchanged as extras.
		EditText registratienummerText = (EditText)findViewById(R.id.activity_regmail_customer_number);
		String registratienummer = registratienummerText.getText().toString();
		
		EditText birthDateText = (EditText)findViewById(R.id.create_profile_email_coach_email);
		String birthDate = birthDateText.getText().toString();
		
		EditText passwordOneText = (EditText)findViewById(R.id.activity_regmail_password_one);
		String passwordOne = passwordOneText.getText().toString();
		
		EditText passwordConfirmationText = (EditText)findViewById(R.id.activity_regmail_password_two);
		String passwordConfirmation = passwordConfirmationText.getText().toString();
		
		// Only equality is tested, so two empty passwords also match and open the profile screen.
		if(passwordOne.equals(passwordConfirmation)) {
			Intent intent = new Intent(mContext, CreateCoachProfileActivity.class);
			intent.putExtra("login_type", "email");
			intent.putExtra("user_membershipid", registratienummer);
			intent.putExtra("user_birthdate", birthDate);
			intent.putExtra("user_password", passwordOne);
			// Request code 0; the answer comes back through onActivityResult.
			startActivityForResult(intent, 0);
		} else {
			
			Toast.makeText(mContext,
						   "Passwords zijn niet gelijk.",
						   Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registered in CreateCoachProfileActivity: pass 99 on to LoginActivity.
		if (resultCode == 99) {
			setResult(99);
			finish();
		}
	}

	/**
	 * Maps a type key to its message; an unknown key still shows a dialog with only the Sluiten
	 * button and no message.
	 */
	private void makeDialog(String type) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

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

		builder.create().show();
	}
	
	/**
	 * Links the logged-in user to a gym by a PUT to the user resource, then opens the main screen
	 * on success.
	 */
	private class ChangeGymId extends
			AsyncTask<String, Void, String> {
		/**
		 * HTTP status of the PUT; only 200 counts as success.
		 */
		private int mHeaderCode;

		@Override
		public String doInBackground(String... URL) {

			HttpClient httpclient = new DefaultHttpClient();
			// The stored user id ends the path, e.g. id 42 gives base_url + data_url_user + "/42";
			// with no stored id the path ends in a bare slash.
			HttpPut httpput = new HttpPut(
					getString(R.string.base_url)
							+ getString(R.string.data_url_user)
							+ "/" + mSettings.getString(Constants.USER_ID, ""));

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("SecurityToken",
						mSettings.getString(Constants.SECURE_TOKEN, "")));
				
				nameValuePairs.add(new BasicNameValuePair("GymId",
						mSettings.getString(Constants.GYM_ID, "")));

				// Token and gym id travel as a form-encoded body; a setting that is absent is sent
				// as an empty value.
				httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httpput);
				StatusLine statusLine = response.getStatusLine();
				mHeaderCode = statusLine.getStatusCode();
				 

			} catch (ClientProtocolException e) {
				// mHeaderCode stays 0: onPostExecute shows the error.
			} catch (IOException e) {
				// mHeaderCode stays 0: onPostExecute shows the error.
			}
			
			return "";
		}

		protected void onPostExecute(String done) {
			// Any status other than 200, including the 0 left by a failed request, shows the
			// network error dialog.
			if (mHeaderCode == HttpStatus.SC_OK) {
				// Build the next activity
				Intent intent = new Intent(mContext, MainActivity.class);

				// Login type, token and id are written again from the values parseJSON read, so
				// the settings match this login when MainActivity starts.
				mSettings
						.edit()
						.putString(Constants.LOGIN_TYPE,
								"email")
						.commit();
				
				mSettings
						.edit()
						.putString(Constants.SECURE_TOKEN,
								mToken)
						.commit();
				
				mSettings
						.edit()
						.putString(Constants.USER_ID,
								mUserID)
						.commit();
				
				
				// A negative request code means no result is delivered back, so this acts as a
				// plain start; this screen then closes with result 99 and the favorites load
				// starts afterwards.
				startActivityForResult(intent, -1);
				setResult(99);
				finish();

				// Load the user's favorites
				new GetUserFavorites(mContext).execute();
			} else {
				// No answer or a refusal: the user stays on this screen and may log in again.
				getErrorDialog(mHeaderCode).setMessage(R.string.error_network).create().show();
			}
		}
	}

}
