/*
 * Shows the member's profile in editable fields and sends the edited values as a change-request
 * mail. onActivityCreated binds views and preferences first, because DownloadData and the click
 * path read them. It then starts DownloadData to fetch the user JSON in the background. On
 * success, initData fills and enables the fields and shows the button. A click runs
 * validateFields, which either shows one error dialog or calls sendMail to POST the form with
 * Volley. Errors from the download travel through the shared mErrorMsg field rather than the
 * task's result.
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
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.UserParser;
import com.alvotra.android.fitapp4youlibrary.items.UserItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.DateValidator;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProfileFragment extends SherlockFragment implements View.OnClickListener {

	private TextView mMemberShipIDText;
	private TextView mBirthDateText;
	private TextView mCityText;
	private TextView mEmailText;
	private TextView mLastnameText;
	private TextView mFirstnameText;
	private TextView mBirthDate;
	private TextView mMembershipId;
	private TextView mCity;
	private TextView mEmail;
	private TextView mLastname;
	private TextView mFirstname;
	private Button mEditProfileBtn;
	private Map<String, String> mParams;
	private SharedPreferences mPrefs;
	private Context mContext;
	private View mView;
	private String mErrorMsg;
	private ProgressDialog mProgressDialog;
	private ActionBar mActionBar;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
    private UserItem mCoachUser;
    /**
     * Static, so every instance shares it; bindResources sets it before DownloadData reads it.
     */
    private static String BASE_URL;
    private UserItem mUserItem;
    private String mDataURLUser;
    private int mButtonColor;
    private int mHeaderCode;

	private boolean saveCoachInfo=false;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_editprofile, container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().getSupportActionBar().setTitle( getSherlockActivity().getString(R.string.menu_profile));

		// Must run before the download starts, because DownloadData needs mPrefs, mContext,
		// BASE_URL and mDataURLUser.
		bindResources();
		new DownloadData().execute();
		mGaInstance = GoogleAnalytics.getInstance(getSherlockActivity());
        mGaTracker = mGaInstance.getDefaultTracker();	
	    if (mGaTracker != null) {
	     // The screen name is the stored gym name plus "/Gym/EditProfile"; with no stored name it
	     // starts with the slash.
	     mGaTracker.sendView(
	    		    mPrefs.getString(Constants.GYM_NAME, "")+"/Gym/EditProfile");
	     GAServiceManager.getInstance().dispatch();
	}
	
	}
	
	private void bindResources() {
		mContext=getSherlockActivity();
		mErrorMsg="";
		// getSherlockActivity().MODE_PRIVATE is the static Context.MODE_PRIVATE, reached through
		// an instance.
		mPrefs = this.getSherlockActivity().getSharedPreferences(Constants.BDMConstant, getSherlockActivity().MODE_PRIVATE);
        BASE_URL= getResources().getString(R.string.base_url);
        mDataURLUser = getResources().getString(R.string.data_url_user);
        
		mFirstname = (TextView) mView.findViewById(R.id.createprofile_name);
		mLastname = (TextView) mView.findViewById(R.id.createprofile_lastname);
		mEmail = (TextView) mView.findViewById(R.id.createprofile_email);
		mCity = (TextView) mView.findViewById(R.id.createprofile_city);
		mMembershipId = (TextView) mView.findViewById(R.id.createprofile_lidnr);
		mBirthDate = (EditText) mView.findViewById(R.id.createprofile_birthdate);
		mFirstnameText = (TextView) mView.findViewById(R.id.activity_editprofile_firstname);
		mLastnameText = (TextView) mView.findViewById(R.id.activity_editprofile_lastname);
		mEmailText = (TextView) mView.findViewById(R.id.activity_editprofile_email);
		mCityText = (TextView) mView.findViewById(R.id.activity_editprofile_city);
		mMemberShipIDText = (TextView) mView.findViewById(R.id.activity_editprofile_membership);
		mBirthDateText = (TextView) mView.findViewById(R.id.activity_editprofile_birthday);
		mEditProfileBtn=(Button)mView.findViewById(R.id.createprofile_registerbtn);
		GymColor touchColor=new GymColor(mEditProfileBtn.getContext());
		touchColor.setDarkerColorTouchColor(mEditProfileBtn);
		// subtracting 0x1000000 turns the RGB hex value into an opaque ARGB color
		mButtonColor=Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16)-16777216;
	    // Same value as mButtonColor: "0082c7" parses to 33479, and 33479 - 16777216 = -16743737,
	    // which is 0xFF0082C7 as a 32-bit int. A stored value that is not hex makes parseInt
	    // throw.
	    int gymColor=Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16)-16777216;
		mFirstnameText.setTextColor(gymColor);
		mLastnameText.setTextColor(gymColor);
		mEmailText.setTextColor(gymColor);
		mCityText.setTextColor(gymColor);
		mMemberShipIDText.setTextColor(gymColor);
		mBirthDateText.setTextColor(gymColor);
		
		
		
	}
	/**
	 * The birth date, required-field and email checks decide whether sendMail runs. The membership
	 * id is not required here.
	 */
	private void validateFields() {
		DateValidator dateValidator=new DateValidator();
		// DateValidator is given the trimmed text. initData writes the date as dd-MM-yyyy, so a
		// loaded date goes through in that form.
		if (!dateValidator.validate(mBirthDate.getText().toString().trim()))
		{
			// The checks stop at the first failure, so the user sees one dialog per click: birth
			// date first, then required fields, then email.
			makeDialog("birthdate");
		}
		else if(mFirstname.getText().toString().trim().equals("") || mLastname.getText().toString().trim().equals("") || mCity.getText().toString().trim().equals("") )
			makeDialog("required");
		else
		{
			// Email is checked only after the required fields pass. The mail is sent only when all
			// three checks pass.
			if(!isEmailValid(mEmail.getText().toString().trim()))
				makeDialog("email");
			else 
				sendMail();

		}
		
		
		
	}

	 private void initData() {
		 mFirstname.setText(mUserItem.getFirstName());
		 mLastname.setText(mUserItem.getLastName());
		 mEmail.setText(mUserItem.getEmail());
		 mCity.setText(mUserItem.getCity());
		 mMembershipId.setText(mUserItem.getMembershipId());
		 // The server date comes as yyyy-MM-dd and is shown as dd-MM-yyyy, e.g. "1990-05-21"
		 // becomes "21-05-1990".
		 SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
		 Date date;
		try {
			date = sdfSource.parse(mUserItem.getBirthDate());
			SimpleDateFormat sdfDestination = new SimpleDateFormat("dd-MM-yyyy");
			String strDate = sdfDestination.format(date);
			mBirthDate.setText(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		enableFields();
		mEditProfileBtn.setText("Verzoek versturen");
		mEditProfileBtn.setVisibility(View.VISIBLE);
		// The click listener is attached only after data loads, so a failed download leaves the
		// button without a handler.
		mEditProfileBtn.setOnClickListener(this);
		
	}
	 
	/**
	 * Matches type against "email", "birthdate" and "memberid"; any other value, such as
	 * "required", gets the missing-field message.
	 */
	private void makeDialog(String type)
	{
		AlertDialog.Builder dialogbuilder=new AlertDialog.Builder(mContext);
		if(type.equals("email"))
			dialogbuilder.setMessage("U heeft geen geldig e-mailadres ingevuld");
		else if (type.equals("birthdate"))
			dialogbuilder.setMessage("U heeft geen geldige geboortedatum ingevuld (DD-MM-YYYY)");
		else if(type.equals("memberid"))
		{
			dialogbuilder.setMessage("Voor een koppeling met de sportschool is een lidnummer en geboortedatum verreist");
		}
		else
			dialogbuilder.setMessage("U bent een verplicht veld vergeten in te vullen");
		dialogbuilder.setPositiveButton("Sluiten", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			}
		});
		dialogbuilder.create().show();
	}
	public static boolean isEmailValid(String email) { 	//Validating email with this method
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;

	    // CASE_INSENSITIVE lets [A-Z] also match lowercase endings such as ".nl".
	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
	
	
	/**
	 * Fields enabled here also get the input background and dark text so they look editable.
	 */
	private void enableFields(){
		
		// Enable fields	  
		mFirstname.setEnabled(true);
		mLastname.setEnabled(true);
		mEmail.setEnabled(true);
		mCity.setEnabled(true);
		mMembershipId.setEnabled(true);
		mBirthDate.setEnabled(true);
		
		mFirstname.setBackgroundResource(R.drawable.text_input);
		mLastname.setBackgroundResource(R.drawable.text_input);
		mEmail.setBackgroundResource(R.drawable.text_input);
		mCity.setBackgroundResource(R.drawable.text_input);
		mMembershipId.setBackgroundResource(R.drawable.text_input);
		mBirthDate.setBackgroundResource(R.drawable.text_input);
		
		//change text colors
		mFirstname.setTextColor(Color.parseColor("#333333"));
		mLastname.setTextColor(Color.parseColor("#333333"));
		mEmail.setTextColor(Color.parseColor("#333333"));
		mCity.setTextColor(Color.parseColor("#333333"));
		mMembershipId.setTextColor(Color.parseColor("#333333"));
		mBirthDate.setTextColor(Color.parseColor("#333333"));
	}
	@Override
	public void onClick(View v) {
		validateFields();
		
	}
	private void sendMail() {
		// Each send gets its own queue, and both callbacks stop it once the single request
		// finishes.
		final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url=getString(R.string.base_url)+getString(R.string.data_url_mail);
        StringRequest mailRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            	requestQueue.stop();
            	Toast.makeText(mContext, mContext.getString(R.string.coach_change_profile_mail_succes_message), Toast.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	requestQueue.stop();
            	Toast.makeText(mContext, mContext.getString(R.string.coach_change_profile_mail_failure_message), Toast.LENGTH_LONG).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() {
             Map<String, String> params = new HashMap<String, String>();
             params.put("SecurityToken", mPrefs.getString(Constants.SECURE_TOKEN, ""));
             params.put("Subject", mContext.getString(R.string.coach_change_profile_mail_title));
             params.put("GymId", mPrefs.getString(Constants.GYM_ID, ""));
             // The format arguments go in the order first name, last name, email, city, birth
             // date, membership id, then the full name. The string resource must take its
             // placeholders in that order.
             params.put("Body", mContext.getString(R.string.coach_change_profile_mail,
            		 															mFirstname.getText().toString(),
								            									mLastname.getText().toString(),
								            									mEmail.getText().toString(),
								            									mCity.getText().toString(),
								            									mBirthDate.getText().toString(),
								            									mMembershipId.getText().toString(),
								            									mFirstname.getText().toString()+" "+mLastname.getText().toString()));
             return params;
            }};
        // 10000 ms timeout with one retry, using Volley's default backoff multiplier.
        mailRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(mailRequest);
	}
	/**
	 * Its Exception result is always null. Success or failure is told to onPostExecute through
	 * mErrorMsg, which is reset to "" afterwards.
	 */
	private class DownloadData extends AsyncTask<Void, Void, Exception> {

		WebRequest WR = new WebRequest();

		@Override
		protected Exception doInBackground(Void... params) { 
			// Get JSON-Object
			try {
				// The user is fetched from BASE_URL + mDataURLUser + "/" + the stored user id,
				// e.g. ".../42".
				parseJSON(WR.getJSONFromURL(BASE_URL+mDataURLUser+"/"+mPrefs.getString(Constants.USER_ID, ""), false, null, null));
			

			} catch (ClientProtocolException e) {
				// Every caught failure type, including a JSON parse failure, gets the same network
				// error text.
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

		@Override
		protected void onPostExecute(Exception result) {
			// no result
			super.onPostExecute(result);
			// Runs on the UI thread, so initData can touch the views. On failure the toast is
			// shown and the fields stay as inflated.
			if (mErrorMsg == "") {
				initData();
			} else {
				Toast.makeText(mContext, mErrorMsg, Toast.LENGTH_SHORT).show();
				mErrorMsg = "";
			}
		}

		/**
		 * Uses only the first entry of the "Users" array. An empty or missing array throws
		 * JSONException, which doInBackground catches.
		 */
		private void parseJSON(JSONObject userJson) throws JSONException {
				// Data Node
				JSONObject jsonUser = userJson.getJSONArray("Users").getJSONObject(0);

				// parser for user item
				UserParser itemParser = new UserParser();
				mUserItem = itemParser.getItem(jsonUser,mContext.getString(R.string.base_url));

		}
		
	}

}
