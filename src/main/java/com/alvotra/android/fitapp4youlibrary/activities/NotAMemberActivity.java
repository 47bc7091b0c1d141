/*
 * Lets a non-member send a contact, day-pass or sign-up request for the selected gym as a
 * multipart POST, then shows the outcome. onCreate must run its steps in order. bindResources
 * loads preferences, URLs and views; bindListeners wires the send button; getExtras reads the
 * request type. initActionBar and initData then use that type to set the title, the mail subject
 * and a prefilled message. The send button validates the form, after which SendMail posts the
 * fields in the background and closes the screen after a 2xx response.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.MultiPartEntityUtil;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * This class is used for setting up the Not A Member Activity and his components.
 */
public class NotAMemberActivity extends SherlockActivity {
	
	/**
	 * Bound in bindResources and read both by the send-button check and by SendMail's request
	 * body.
	 */
	private EditText mName, mPhone, mEmail, mMessage;
	private Button mSend;
	
	/**
	 * Static, but assigned from resources in each bindResources call; combined with mDataURLMail
	 * to form the POST target.
	 */
	private static String BASE_URL;
	private String mDataURLMail;
	
	/**
	 * Set by initData from the request type; for any other type it stays null, which then appears
	 * as "null" in the mail subject.
	 */
	private String mSubject;
	

	private ActionBar mActionBar;
	private SharedPreferences mPrefs;
	
	private Context mContext;
	
	private RadioGroup mGender;
	private RadioButton mMale, mFemale;
	private ImageView mGenderBorder;
	
	private String mGenderText;
	/**
	 * Request type from the "type" extra: "contact", "daypass" or "signup". The launching intent
	 * must supply it, because initActionBar and initData call equals on it.
	 */
	private String mType;
	private TextView mTextViewGender, mTextViewPhone;

	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_notamember); 
    	
    	mGaInstance = GoogleAnalytics.getInstance(this); 
        mGaTracker = mGaInstance.getDefaultTracker();
    	
        mContext = this;
    	
    	// Order matters: mSend and mPrefs must exist before the listener and initData use them,
    	// and mType must be read before initActionBar and initData branch on it.
    	bindResources();
    	bindListeners();
    	getExtras();
    	initActionBar();
    	initData();
    }
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();if (mGaTracker != null) { 
            // mPrefs is set in onCreate, which precedes onStart; with no stored gym name the path
            // starts with "/Login/NoMember".
            mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/Login/NoMember");
            GAServiceManager.getInstance().dispatch();
		}
	}
	
    /**
     * This method is used for retrieving the extras from the previous activity.
     */
    private void getExtras(){
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mType = extras.getString("type");
        }
	}
	
	/**
	 * This method is used for binding all the XML resources for this activity.
	 */
	private void bindResources(){
		mPrefs = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE); 
    	BASE_URL = getResources().getString(R.string.base_url);
    	mDataURLMail = getResources().getString(R.string.data_url_mail);
    	
    	mGenderBorder = (ImageView)findViewById(R.id.activity_notamember_stroke);
    	mTextViewPhone = (TextView)findViewById(R.id.activity_notamember_phone_textview);
    	mName = (EditText)findViewById(R.id.activity_notamember_name);
    	mPhone = (EditText)findViewById(R.id.activity_notamember_phone);
    	mEmail = (EditText)findViewById(R.id.activity_notamember_email);
    	mMessage = (EditText)findViewById(R.id.activity_notamember_remark);
    	
    	mSend = (Button)findViewById(R.id.activity_notamember_send);
	}
	
	/**
	 * This method is used for binding and setting up the listeners for the XML resources.
	 */
	private void bindListeners(){
		mSend.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
            	// All four fields must be non-blank after trimming; otherwise the generic
            	// missing-field dialog is shown.
            	if(!mName.getText().toString().trim().equals("") && !mEmail.getText().toString().trim().equals("") && !mMessage.getText().toString().trim().equals("") && !mPhone.getText().toString().trim().equals("")){
            		// The address is validated untrimmed, so surrounding spaces make it fail even
            		// though the blank check above passed.
            		if(!isEmailValid(mEmail.getText().toString())){
            			makeDialog("email");
            		}else{
            			// A new task is created per tap because an AsyncTask instance can execute
            			// only once.
            			new SendMail(mContext).execute();
            		}
            	}else{
            		makeDialog("");
            	}
            }
        });
	}
	
	/**
	 * This method checks whether the given e-mail address is valid.
	 * @param email
	 * @return true when the e-mail address is valid
	 */
	public static boolean isEmailValid(String email) {
	    boolean isValid = false;
	 
	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;
	 
	    // CASE_INSENSITIVE lets [A-Z] also accept lowercase endings such as "nl".
	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}

	/**
	 * This method is used for setting up the ActionBar.
	 */
	private void initActionBar(){
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);
		// Same opaque-colour arithmetic: 0x0082C7 minus 0x1000000 gives the int 0xFF0082C7.
		mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) - 16777216));
		// Any other type leaves the title unset here.
		if(mType.equals("contact")){
			mActionBar.setTitle("Neem contact op");
		}else if(mType.equals("daypass")){
			mActionBar.setTitle("Stuur mij een dagpas op");
		}else if(mType.equals("signup")){
			mActionBar.setTitle("Stuur mij een inschrijfformulier");
		}
		// On API 15 and above the home icon view gets an 8 px right margin, spacing it from the
		// title.
		if(Build.VERSION.SDK_INT > 14 ){	
			ImageView logo = (ImageView) findViewById(android.R.id.home);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 8, 0);
			logo.setLayoutParams(params);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The home icon closes the form without sending.
            finish();
            return true;
        default:
            return false;
        }
	}
	
	/**
	 * This method shows a dialog when some fields are not filled in.
	 * @param type
	 */
    private void makeDialog(String type){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// "email" selects the invalid-address text; any other value, including "", gives the
		// missing-field text.
		if(type.equals("email")){
			builder.setMessage("U heeft geen geldig e-mailadres ingevuld");
		}else{ 
			builder.setMessage("U bent een verplicht veld vergeten in te vullen");
		}
		builder.setPositiveButton("Sluiten", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialogInterface, int i) {
		        	   dialogInterface.dismiss();
		           }
		       });
		AlertDialog dialog = builder.create();
	    dialog.show();
    }
    
    /**
     * This method sets the message in the textfield when it has a correct value.
     */
    private void initData(){
    	// The three checks are independent, and each known type appends " *" to the phone label.
    	// For "daypass" the message becomes the day-pass text, a space and the stored gym name.
    	if(mType.equals("contact")){
    		mTextViewPhone.append(" *");
    		mSubject = getResources().getString(R.string.activity_login_btn_contact);	
    		mMessage.setText(getResources().getString(R.string.contactmetext));
    	}
    	if(mType.equals("daypass")){
    		mTextViewPhone.append(" *");
    		mSubject = getResources().getString(R.string.activity_login_btn_daypas);	
    		mMessage.setText(getResources().getString(R.string.daypasstext) + " " + mPrefs.getString(Constants.GYM_NAME, ""));
    	}
    	if(mType.equals("signup")){
    		mTextViewPhone.append(" *");
    		mSubject = getResources().getString(R.string.activity_login_btn_form);	
    		mMessage.setText(getResources().getString(R.string.registertextfirst) + " " + mPrefs.getString(Constants.GYM_NAME, "")  + ". " + getResources().getString(R.string.registertextlast));
    	}
    }
	
	/**
	 * This private class is used for sending the mail in the background.
	 */
	private class SendMail extends AsyncTask<JSONArray, Integer, String> {
		/**
		 * Shadows the outer mContext; here both hold the same activity, used for the progress and
		 * result dialogs.
		 */
		protected Context mContext;
		private ProgressDialog dialog;
		/**
		 * Total multipart length, set before the POST executes so the progress callback can turn
		 * byte counts into a percentage.
		 */
		long totalSize;
		
		public SendMail(Context context)  
	    {    
	        mContext = context;
	    }
		
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() { 
			dialog = new ProgressDialog(mContext);
            dialog.setCancelable(false);
            dialog.setMessage("E-mail versturen...");
            dialog.show();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		public String doInBackground(JSONArray... json) {
			// Stays empty when any exception is thrown, which onPostExecute treats as a failure.
			String result = "";
			try {
				MultiPartEntityUtil.ProgressListener progressListener = new MultiPartEntityUtil.ProgressListener() {
		            @Override
		            public void transferred(long num) {
		                // Converts bytes written into a percentage: 512 of 2048 bytes gives (512 /
		                // 2048) * 100 = 25.
		                publishProgress((int) ((num / (float) totalSize) * 100));
		            }
		        };
		        
				MultiPartEntityUtil entity = new MultiPartEntityUtil(HttpMultipartMode.BROWSER_COMPATIBLE, progressListener);                

		        HttpClient httpclient = new DefaultHttpClient();
				HttpPost post = new HttpPost(BASE_URL + mDataURLMail);
				
				// Every part is encoded as UTF-8 so accented characters in names and messages
				// survive; "To" carries the user's own address.
				entity.addPart("SecurityToken", new StringBody("", Charset.forName("UTF-8")));
				entity.addPart("Subject", new StringBody("FITAPP4YOU | " + mSubject, Charset.forName("UTF-8")));
				entity.addPart("GymId", new StringBody(mPrefs.getString(Constants.GYM_ID, ""), Charset.forName("UTF-8")));
				entity.addPart("To", new StringBody(mEmail.getText().toString(), Charset.forName("UTF-8")));
				// The body lists name, phone, e-mail and message under labelled headings separated
				// by blank lines.
				entity.addPart("Body", new StringBody("Naam:\n" + mName.getText().toString() + "\n\nTelefoon:\n" + mPhone.getText().toString() + "\n\nE-mail:\n" + mEmail.getText().toString() + "\n\nBericht:\n" + mMessage.getText().toString(), Charset.forName("UTF-8")));
				
				totalSize = entity.getContentLength();
 
		        post.setEntity(entity);
		        
		        HttpResponse response = httpclient.execute(post);
		        HttpEntity r_entity = response.getEntity();
		        
		        // Reads and discards the whole response body so the response is consumed before
		        // shutdown.
		        EntityUtils.toString(r_entity);
		        // The status code as text, for example "200", is what onPostExecute inspects.
		        result = String.valueOf(response.getStatusLine().getStatusCode());
		        
		        // Shuts down this request's client; a new DefaultHttpClient is created on each
		        // call.
		        httpclient.getConnectionManager().shutdown();
				 
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
        protected void onProgressUpdate(Integer... progress) {
            // progress[0] is the percentage computed by the listener above.
            dialog.setProgress(progress[0]);
        }
		
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {  
			// The progress dialog is closed before the result dialog appears.
			dialog.cancel();
			// Only a 2xx status means the mail was accepted; an empty result means no answer.
			final boolean sent = result.startsWith("2");
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(sent ? "Het bericht is verstuurd. Er wordt zo spoedig mogelijk contact met je opgenomen"
					: "Het bericht kon niet worden verstuurd. Probeer het later nog eens.");
			builder.setPositiveButton("Sluiten", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialogInterface, int i) {
			        	   //Stop the current activity and go back to the previous one; after a failure stay to try again.
			        	   if (sent) {
			        		   // After a failure the form stays filled so the user can press send
			        		   // again.
			        		   finish();
			        	   }
			           }
			       });
			// Not cancelable, so the user must press the button, which is where finish() can
			// happen.
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
		    dialog.show();
		}
	}
}
