/*
 * Shows and edits the profile of the user whose id is stored in preferences, and links that
 * profile to a coach club account or unlinks it. After the view is inflated, onActivityCreated
 * binds views and preferences, then DownloadData fetches the user record in the background and
 * initData fills the form and attaches the click listeners. The main button either validates the
 * form and sends it with ChangeProfileInfo, or calls authenticateCoach, whose Volley reply stores
 * the matched coach record and then runs the same PUT with that record instead of the form.
 * mSaveCoachInfo chooses which payload is sent, mHeaderCode carries the HTTP status back to the UI
 * thread, and the COACH_ACTIVATED preference decides whether the fields are locked.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.activities.MainActivity;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.UserParser;
import com.alvotra.android.fitapp4youlibrary.items.UserItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.DateValidator;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that listens for its own button and field clicks and for the date picker result, so
 * onClick and onDateSet are the entry points for user input after initData has run.
 */
public class EditProfileFragment extends SherlockFragment implements 
	View.OnClickListener, DatePickerDialog.OnDateSetListener {
	/**
	 * 
	 * 
	 * Initial startup functions (bind resources, data and GA tracker)
	 * 
	 * 
	 */
	private TextView mFirstname, mLastname, mEmail, mCity, mMembershipId, mBirthDate, mFirstnameText, mLastnameText, mEmailText
	, mCityText, mMemberShipIDText, mBirthDateText;
	 private ActionBar mActionBar;
	 /**
	  * mErrorMsg is the empty string while nothing has failed; DownloadData fills it on a network
	  * or JSON error and clears it again after showing it.
	  */
	 private String mErrorMsg, mDataURLUser;
	 private SharedPreferences mPrefs;
	 private Button mEditProfileBtn, mEditCoachBtn;
	 /**
	  * mUserItem holds the downloaded profile and must be set before initData or onClick reads it;
	  * mCoachUser holds the record returned by coach authentication and is read only when
	  * mSaveCoachInfo is true.
	  */
	 private UserItem mUserItem, mCoachUser;
	 /**
	  * Static, yet assigned in bindResources on each activity creation; the background tasks read
	  * it to build the user URL.
	  */
	 private static String BASE_URL;
	 private Tracker mGaTracker;
	 private GoogleAnalytics mGaInstance;
	 private Context mContext;
	 private View mView;
	 private int mButtonColor;
	 /**
	  * Selects the PUT payload in ChangeProfileInfo: false sends the form fields, true sends
	  * mCoachUser. It is set true only in the authentication reply and reset to false after every
	  * save result.
	  */
	 private boolean mSaveCoachInfo = false;
	 
	 /**
	  * Tag under which the date picker dialog is added to the fragment manager.
	  */
	 private static final String DATEPICKER_TAG = "datepicker";
	 private ProgressDialog mProgressDialog;
	 /**
	  * HTTP status of the last PUT, written on the background thread and read in onPostExecute;
	  * only 200 counts as success.
	  */
	 private int mHeaderCode;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_editprofile, container, false);

		return mView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
		// Set Actionbar title
		getSherlockActivity().getSupportActionBar().setTitle(getSherlockActivity().getString(R.string.menu_profile));
		// Must run first, because the download task and the preference reads below use mPrefs,
		// mView's widgets and the URL fields it sets.
		bindResources();
		// Runs asynchronously, so the form stays empty and the buttons have no listeners until the
		// download finishes and initData runs.
		new DownloadData().execute();
		
		// Start Google Analytics
		mGaInstance = GoogleAnalytics.getInstance(getSherlockActivity());
		mGaTracker = mGaInstance.getDefaultTracker();
		// The page name is the stored gym name followed by a fixed path, so an empty gym name
		// still sends a view starting with "/Gym".
		if (mGaTracker != null) {
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "")+
								"/Gym/EditProfile");
			GAServiceManager.getInstance().dispatch();
		}
		
		// Change fields if user is already connected to the coach club
		if(mPrefs.getBoolean(Constants.COACH_ACTIVATED, false)) {
			// A linked coach account locks the form as soon as the view is ready, before the
			// downloaded data has arrived.
			disableFields();
		}
	}
	
	private void bindResources() {
	    mContext = getSherlockActivity();
	    mErrorMsg = "";
	    // Every preference read and write in this fragment goes through this one private store.
	    mPrefs = getSherlockActivity().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
	    BASE_URL = getResources().getString(R.string.base_url);
        mDataURLUser = getResources().getString(R.string.data_url_user);
	    mFirstname = (TextView) mView.findViewById(R.id.createprofile_name);
	    mLastname = (TextView) mView.findViewById(R.id.createprofile_lastname);
	    mEmail = (TextView) mView.findViewById(R.id.createprofile_email);
	    mCity = (TextView) mView.findViewById(R.id.createprofile_city);
	    mMembershipId = (TextView) mView.findViewById(R.id.createprofile_lidnr);
	    mBirthDate = (EditText) mView.findViewById(R.id.createprofile_birthdate);
	    mFirstnameText = (TextView)mView.findViewById(R.id.activity_editprofile_firstname);
	    mLastnameText = (TextView)mView.findViewById(R.id.activity_editprofile_lastname);
	    mEmailText = (TextView)mView.findViewById(R.id.activity_editprofile_email);
	    mCityText = (TextView)mView.findViewById(R.id.activity_editprofile_city);
	    mMemberShipIDText = (TextView)mView.findViewById(R.id.activity_editprofile_membership);
	    mBirthDateText = (TextView)mView.findViewById(R.id.activity_editprofile_birthday);
	    mEditProfileBtn = (Button)mView.findViewById(R.id.createprofile_registerbtn);
	    mEditCoachBtn = (Button)mView.findViewById(R.id.createprofile_coachedit);
	    GymColor touchColor = new GymColor(mEditProfileBtn.getContext());
        touchColor.setDarkerColorTouchColor(mEditProfileBtn);
        touchColor.setDarkerColorTouchColor(mEditCoachBtn);
	    
	    // The stored color is a six-digit hex string with no alpha; subtracting 0x01000000 wraps
	    // the int so the top byte becomes FF. With the fallback "0082c7": 0x0082C7 - 0x01000000
	    // gives 0xFF0082C7, an opaque color.
	    mButtonColor = Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16)-0x01000000;
	    // Same computation as mButtonColor, used to tint the six field labels.
	    int gymColor = Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16)-0x01000000;
	    mFirstnameText.setTextColor(gymColor);
	    mLastnameText.setTextColor(gymColor);
	    mEmailText.setTextColor(gymColor);
	    mCityText.setTextColor(gymColor);
	    mMemberShipIDText.setTextColor(gymColor);
	    mBirthDateText.setTextColor(gymColor);
	}
	
	/**
	 * Opens the picker preset to today; the chosen date comes back through onDateSet.
	 */
	private void initDateSelector() {
		Calendar now = Calendar.getInstance();
		DatePickerDialog dpd = DatePickerDialog.newInstance(
		        this,
		        now.get(Calendar.YEAR),
		        now.get(Calendar.MONTH),
		        now.get(Calendar.DAY_OF_MONTH),
		        false);
		dpd.show(getFragmentManager(), DATEPICKER_TAG);
	}
	
	
	/**
	 * 
	 * 
	 * User changes/creation validation
	 * 
	 * 
	 */
	private void validateFields() {
		// The checks run in a fixed order and only the first failure is reported: birth date, then
		// the three required fields, then email. The membership id is not required here.
		if(!new DateValidator().validate(mBirthDate.getText().toString().trim())) {
			makeDialog("birthdate");
		} else if(mFirstname.getText().toString().trim().equals("") || 
		   mLastname.getText().toString().trim().equals("") ||
		   mCity.getText().toString().trim().equals("")) {
			makeDialog("required");
		} else if(!isEmailValid(mEmail.getText().toString().trim())) {
			makeDialog("email");
		} else {
			// All checks passed; the PUT only starts once the user confirms in this dialog.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
	     	alertDialogBuilder.setMessage(getResources().getString(R.string.confirmedit));
	     	alertDialogBuilder.setPositiveButton("Ja",
	     					new DialogInterface.OnClickListener() {
	     						public void onClick(DialogInterface dialog, int which) {
	     							// Runs with mSaveCoachInfo as it stands, normally false, so
	     							// the form fields are what gets sent.
	     							new ChangeProfileInfo().execute();
	     						}
	     	});
		
	     	alertDialogBuilder.setNegativeButton("Nee",
	     					new DialogInterface.OnClickListener() {
	     						public void onClick(DialogInterface dialog, int which) {
	     							dialog.dismiss();
	     						}
	     	});
	     	AlertDialog alertDialog = alertDialogBuilder.create();
	     	alertDialog.show();
		}
	}
	
	/**
	 * Requires mUserItem from DownloadData. Fills the form, sets the main button label from the
	 * coach preferences, and only then makes the button visible and attaches the click listeners.
	 */
	private void initData() {
	    mFirstname.setText(mUserItem.getFirstName());
	    mLastname.setText(mUserItem.getLastName());
	    mEmail.setText(mUserItem.getEmail());
	    mCity.setText(mUserItem.getCity());
	    mMembershipId.setText(mUserItem.getMembershipId());
	    
	    // Keeps the main button label in step with the membership field: blank shows the save
	    // label, any other text shows the connect label. It only changes the label; onClick
	    // decides the action.
	    mMembershipId.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.toString().trim().length() == 0) {
					mEditProfileBtn.setText(mContext.getString(R.string.save));
				} else {
					mEditProfileBtn.setText(mContext.getString(R.string.editprofile_coach_connect));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	    
	    Date birthDate;
		try {
			// The server sends dates as yyyy-MM-dd while the form shows dd-MM-yyyy, e.g.
			// "1990-04-07" is displayed as "07-04-1990". If parsing fails the birth date field
			// keeps its previous text.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			birthDate = dateFormat.parse(mUserItem.getBirthDate());
			dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			mBirthDate.setText(dateFormat.format(birthDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    // Three label states: linked club account shows disconnect; club account not yet linked
	    // with a stored membership id shows connect; everything else shows save.
	    if(mPrefs.getBoolean(Constants.COACH_CLUB, false) && 
				mPrefs.getBoolean(Constants.COACH_ACTIVATED, false)) {
			mEditProfileBtn.setText(mContext.getString(R.string.editprofile_coach_disconnect));
		} else if(mPrefs.getBoolean(Constants.COACH_CLUB, false) && 
				mPrefs.getBoolean(Constants.COACH_ACTIVATED, false) == false &&
				!"".equals(mUserItem.getMembershipId())) {
			mEditProfileBtn.setText(mContext.getString(R.string.editprofile_coach_connect));
		} else {
			mEditProfileBtn.setText(mContext.getString(R.string.save));
		}
	    
		mEditProfileBtn.setVisibility(View.VISIBLE);
	    mEditProfileBtn.setOnClickListener(this);
	    mEditCoachBtn.setOnClickListener(this);
	    mBirthDate.setOnClickListener(this);
	     
	}
	
	/**
	 * Asks the server to match the gym, user id, birth date and membership id to a coach account.
	 * On success the reply's first user is saved through ChangeProfileInfo, which also dismisses
	 * the progress dialog; on any failure the dialog is dismissed here.
	 */
	private void authenticateCoach() {
		// Show progress
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage("Bezig met koppelen van account...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
		
		// Start VolleyApi
		final RequestQueue queue = Volley.newRequestQueue(getActivity());
		
		// The birth date is sent as shown in the field, in dd-MM-yyyy form, not converted as in
		// the profile PUT.
		String query = "?GymId="+mPrefs.getString(Constants.GYM_ID, "")+"&"+
							"UserId="+mUserItem.getId()+"&"+
							"BirthDate="+mBirthDate.getText().toString()+"&"+
							"MembershipId="+mMembershipId.getText().toString();
		
		String url = getString(R.string.base_url) +
				 getString(R.string.data_url_coach_authenticate) +
				 query;
		
		StringRequest authenticateRequest = new StringRequest(Request.Method.GET,
				url,
	    		new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	        	queue.stop();
	        	try {
	        		// Set before parsing so that the chained ChangeProfileInfo sends mCoachUser
	        		// instead of the form fields.
	        		mSaveCoachInfo = true;
	        		JSONObject jObj = new JSONObject(response);
					mCoachUser = new UserParser().
							getItem(jObj.getJSONArray("Users").getJSONObject(0), mContext.getString(R.string.base_url));
					new ChangeProfileInfo().execute();
				} catch (JSONException e) {
					e.printStackTrace();
					// No coach record to save: the next save sends the form fields again.
					mSaveCoachInfo = false;
					if(mProgressDialog != null)
						mProgressDialog.dismiss();
					Toast.makeText(mContext, "Account koppelen mislukt", Toast.LENGTH_SHORT).show();
				}
	        }
	    }, 
	    new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	queue.stop();
	        	if(mProgressDialog != null)
	        		mProgressDialog.dismiss();
	    	// Display error message whenever an error occurs
	    		Toast.makeText(mContext, "Account koppelen mislukt", Toast.LENGTH_SHORT).show();
	        }
	    });
		
		// A 10000 ms timeout, one retry and a backoff multiplier of 1.0, so the second attempt
		// also waits 10000 ms.
		authenticateRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 
	    		1, 
	    		1.0f));
		
		queue.add(authenticateRequest);
	}
	
	
	/**
	 * 
	 * 
	 * Client side validation (Email address, name)
	 * 
	 * 
	 */
	private void makeDialog(String type) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		if(type.equals("email")) {
			alertDialogBuilder.setMessage("U heeft geen geldig e-mailadres ingevuld");
		} else if(type.equals("birthdate")) {
			alertDialogBuilder.setMessage("U heeft geen geldige geboortedatum ingevuld (DD-MM-YYYY)");
		} else if(type.equals("memberid")) {
			alertDialogBuilder.setMessage("Voor een koppeling met de sportschool is een lidnummer en geboortedatum verreist");
		} else {
			alertDialogBuilder.setMessage("U bent een verplicht veld vergeten in te vullen");
		}
		
		alertDialogBuilder.setPositiveButton("Sluiten",
		 		new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				}
	       });
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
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
	
	/**
	 * Locks all six inputs with grey text and background and reveals the coach edit button;
	 * enableFields undoes each of these steps.
	 */
	private void disableFields() {
		mFirstname.setEnabled(false);
        mLastname.setEnabled(false);
        mEmail.setEnabled(false);
	    mCity.setEnabled(false);
	    mMembershipId.setEnabled(false);
	    mBirthDate.setEnabled(false);
	    
	    mFirstname.setTextColor(Color.parseColor("#999999"));
	    mLastname.setTextColor(Color.parseColor("#999999"));
	    mEmail.setTextColor(Color.parseColor("#999999"));
	    mCity.setTextColor(Color.parseColor("#999999"));
	    mMembershipId.setTextColor(Color.parseColor("#999999"));
	    mBirthDate.setTextColor(Color.parseColor("#999999"));
	    
	    mFirstname.setBackgroundColor(Color.parseColor("#eeeeee"));
	    mLastname.setBackgroundColor(Color.parseColor("#eeeeee"));
	    mEmail.setBackgroundColor(Color.parseColor("#eeeeee"));
	    mCity.setBackgroundColor(Color.parseColor("#eeeeee"));
	    mMembershipId.setBackgroundColor(Color.parseColor("#eeeeee"));
	    mBirthDate.setBackgroundColor(Color.parseColor("#eeeeee"));
	    
	    mEditCoachBtn.setVisibility(View.VISIBLE);
	}
	
	private void enableFields() {
		mFirstname.setEnabled(true);
        mLastname.setEnabled(true);
        mEmail.setEnabled(true);
	    mCity.setEnabled(true);
	    mMembershipId.setEnabled(true);
	    mBirthDate.setEnabled(true);
	    
	    // Restores the drawable background that disableFields replaced with a flat color.
	    mFirstname.setBackgroundResource(R.drawable.text_input);
	    mLastname.setBackgroundResource(R.drawable.text_input);
	    mEmail.setBackgroundResource(R.drawable.text_input);
	    mCity.setBackgroundResource(R.drawable.text_input);
	    mMembershipId.setBackgroundResource(R.drawable.text_input);
	    mBirthDate.setBackgroundResource(R.drawable.text_input);
	    
	    mFirstname.setTextColor(Color.parseColor("#333333"));
	    mLastname.setTextColor(Color.parseColor("#333333"));
	    mEmail.setTextColor(Color.parseColor("#333333"));
	    mCity.setTextColor(Color.parseColor("#333333"));
	    mMembershipId.setTextColor(Color.parseColor("#333333"));
	    mBirthDate.setTextColor(Color.parseColor("#333333"));
	    
	    // The coach edit button is shown only while the fields are locked.
	    mEditCoachBtn.setVisibility(View.GONE);
	}
	
	
	/**
	 * 
	 * 
	 *  Click listener functions
	 * 
	 * 
	 */
	@Override
	public void onClick(View v) {
		// The coach edit button swaps this fragment for ChangeProfileFragment in the activity's
		// content frame.
		if(v.getId() == R.id.createprofile_coachedit) {
		    getActivity().getSupportFragmentManager().beginTransaction()
		            .replace(R.id.content_frame, new ChangeProfileFragment()).commit();
		} else if(v.getId() == R.id.createprofile_birthdate) {
			initDateSelector();
		} else {
			// Main button while linked: unlinks by clearing COACH_ACTIVATED in preferences only,
			// with no request to the server, then shows the connect label and unlocks the form.
			if(mPrefs.getBoolean(Constants.COACH_CLUB, false) && 
			   mPrefs.getBoolean(Constants.COACH_ACTIVATED, false)) {
				mEditProfileBtn.setText(mContext.getString(R.string.editprofile_coach_disconnect));
				mPrefs.edit().putBoolean(Constants.COACH_ACTIVATED, false).commit();
				mEditProfileBtn.setText(mContext.getString(R.string.editprofile_coach_connect));
				enableFields();
			} else if(mPrefs.getBoolean(Constants.COACH_CLUB, false) && 
					mPrefs.getBoolean(Constants.COACH_ACTIVATED, false) == false &&
					!"".equals(mUserItem.getMembershipId()) &&
					!mMembershipId.getText().toString().trim().equals("")) {
				mEditCoachBtn.setVisibility(View.GONE);
				mEditProfileBtn.setText(mContext.getString(R.string.editprofile_coach_connect));
				if(mMembershipId.getText().toString().trim().equals("") &&
						mBirthDate.getText().toString().trim().equals("")) {
					makeDialog("memberid");
				} else {
					authenticateCoach();
				}
			} else {
				mEditProfileBtn.setText(mContext.getString(R.string.save));
				validateFields();
			}
		}
	}
	
	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, so one is added; both day and month are padded to two digits,
		// e.g. year 1990, month 3, day 7 gives "07-04-1990", the same dd-MM-yyyy form the PUT
		// parses back.
		mBirthDate.setText(String.format("%02d", dayOfMonth)+"-"+
				String.format("%02d", monthOfYear+1)+"-"+
				year);
	}

	
	//---------------------------------------------------------------
	//
	// API TRANSACTION ASYNTASKS
	//
	//---------------------------------------------------------------
	
	/**
     * Downloads the user's profile as JSON and stores it in mUserItem
     */
    private class DownloadData extends AsyncTask<Void, Void, Exception> {
        /**
         * Shared helper for the GET; one instance per task run.
         */
        WebRequest WR = new WebRequest();

        @Override
        protected Exception doInBackground(Void... args) {
            // Retrieve the JSON object and parse the first user from it
            try {
            	// Fetches the record for the stored user id; any of the caught failures only sets
            	// mErrorMsg, and the task always returns null.
            	parseJSON(WR.getJSONFromURL(BASE_URL + mDataURLUser + "/" 
                       + mPrefs.getString(Constants.USER_ID, ""), false, null, null));

            } catch (ClientProtocolException e) {
            	mErrorMsg = mContext.getResources().getString(R.string.error_network);

            } catch (UnknownHostException e) {
            	mErrorMsg = mContext.getResources().getString(R.string.error_network);

            } catch (IOException e) {
            	mErrorMsg = mContext.getResources().getString(R.string.error_network);
            } catch (JSONException e) {
            	mErrorMsg = mContext.getResources().getString(R.string.error_network);
			}
            return null;
        }

        // onPostExecute displays the results of the AsyncTask
        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // initData runs only when no error message was set, so a failed download leaves the
            // form empty and its listeners unset.
            if( mErrorMsg == "") {
            	initData();
            } else {
            	Toast.makeText(mContext, mErrorMsg, Toast.LENGTH_SHORT).show();
            	// Reset so a later download starts with no error recorded.
            	mErrorMsg = "";
            }
        }

        /**
         * Parses the first entry of the "Users" array into mUserItem
         *
         * @param userJson
         * @throws JSONException
         */
        private void parseJSON(JSONObject userJson) throws JSONException {
        	// Only the first user in the array is kept; an empty array throws JSONException, which
        	// doInBackground turns into the network error message.
        	JSONObject jsonUser = userJson.getJSONArray("Users").getJSONObject(0);
        	mUserItem = new UserParser().getItem(jsonUser, mContext.getString(R.string.base_url));
        }
    }
    
    /**
     * PUTs profile data to the stored user's URL, either the edited form or the coach record from
     * authenticateCoach, depending on mSaveCoachInfo. The status code travels through mHeaderCode
     * to onPostExecute, which updates the UI and resets mSaveCoachInfo.
     */
    private class ChangeProfileInfo extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {

            HttpClient httpclient = new DefaultHttpClient();
            // A save that gets no answer must not keep the status of an earlier one.
            mHeaderCode = 0;

            HttpPut httpput = new HttpPut(BASE_URL+ mDataURLUser + 
            						"/" +mPrefs.getString(Constants.USER_ID, ""));

            try { 
            	// Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                
                // The security token is sent in both payloads.
                nameValuePairs.add(new BasicNameValuePair("SecurityToken", mPrefs.getString(Constants.SECURE_TOKEN, "")));
                
                if(!mSaveCoachInfo) {
	                nameValuePairs.add(new BasicNameValuePair("Firstname", mFirstname.getText().toString()));
	                nameValuePairs.add(new BasicNameValuePair("Lastname", mLastname.getText().toString()));
	                nameValuePairs.add(new BasicNameValuePair("Email", mEmail.getText().toString()));
	                nameValuePairs.add(new BasicNameValuePair("City", mCity.getText().toString()));
	                nameValuePairs.add(new BasicNameValuePair("MembershipId", mMembershipId.getText().toString()));
	                
	                Date birthDate;
	        		
		            // Reverses the display format for the server, e.g. "07-04-1990" becomes
		            // "1990-04-07". On a ParseException nothing is sent and mHeaderCode stays 0.
		            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
					// Reads the text from the birth date field; a text that does not parse jumps
					// to the ParseException handler, so the PUT is never executed.
					birthDate = dateFormat.parse(mBirthDate.getText().toString());
					dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		            nameValuePairs.add(new BasicNameValuePair("Birthdate", dateFormat.format(birthDate)));
		            
		            // The full name is committed to preferences before the PUT runs, so it is
		            // stored whatever status the server then returns.
		            mPrefs.edit().putString("com.alvotra.user.fullname", mFirstname.getText().toString() + " " + 
		            		mLastname.getText().toString()).commit();
                } else {
                	// The coach branch sends the fields of the matched record as received,
                	// including its birth date, which is not reformatted.
                	nameValuePairs.add(new BasicNameValuePair("Address", mCoachUser.getAddress()));
                	nameValuePairs.add(new BasicNameValuePair("Postalcode", mCoachUser.getPostalCode()));
                	nameValuePairs.add(new BasicNameValuePair("Email", mCoachUser.getEmail()));
                	nameValuePairs.add(new BasicNameValuePair("Firstname", mCoachUser.getFirstName()));
                	nameValuePairs.add(new BasicNameValuePair("Lastname", mCoachUser.getLastName()));
                	nameValuePairs.add(new BasicNameValuePair("Birthdate", mCoachUser.getBirthDate()));
                	nameValuePairs.add(new BasicNameValuePair("MembershipId", mCoachUser.getMembershipId()));
		            
		            mPrefs.edit().putString("com.alvotra.user.fullname", mCoachUser.getFirstName() + " " + 
		            		mCoachUser.getLastName()).commit();
                }
	            
                httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Put request
                HttpResponse response = httpclient.execute(httpput);
                // Any status other than 200, or an exception before this line, makes onPostExecute
                // report failure.
                mHeaderCode = response.getStatusLine().getStatusCode(); 

            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
				e.printStackTrace();
			}

            return "";
        }
        @Override
        protected void onPostExecute(String result)   {
            // Success is judged only by status 200; a missing response leaves mHeaderCode at 0 and
            // counts as failure.
            if(mHeaderCode==200) {
            	if(mGaTracker != null) {
        			mGaTracker.send( mPrefs.getString(Constants.GYM_NAME, "")+
        					"/ Profile details edit", null);
        		}
            	if(mSaveCoachInfo) {
            		// A successful coach save marks the account as linked and locks the form,
            		// matching the state onActivityCreated restores on the next visit.
            		mPrefs.edit().putBoolean(Constants.COACH_ACTIVATED, true).commit();
        			disableFields();
        			mEditProfileBtn.setText(mContext.getString(R.string.editprofile_coach_disconnect));
        			if(mProgressDialog != null) {
        				mProgressDialog.dismiss();
        			}
            	} else {
	            	Toast.makeText(mContext, "Gegevens succesvol gewijzigd", Toast.LENGTH_SHORT).show();
	            	((MainActivity)mContext).initMenu();
            	}
            	// Cleared after either outcome so the next save sends the form fields unless a new
            	// authentication sets it again.
            	mSaveCoachInfo = false;
            } else {
            	// The progress dialog exists only when the save came from authenticateCoach; the
            	// null check covers plain saves.
            	if(mProgressDialog != null) {
    				mProgressDialog.dismiss();
    			}
            	if(mSaveCoachInfo) {
            		Toast.makeText(mContext, "Account koppelen mislukt", Toast.LENGTH_SHORT).show();
            	} else {
            		Toast.makeText(mContext, "Gegevens wijzigen mislukt", Toast.LENGTH_SHORT).show();
            	}
            	mSaveCoachInfo = false;
            }
        }
    }

}
