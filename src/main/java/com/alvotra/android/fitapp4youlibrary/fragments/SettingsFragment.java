/*
 * Shows the push-notification settings screen: it loads the user's five message preferences from
 * the server, mirrors them into shared preferences, and lets switches change them and upload them
 * again. onActivityCreated looks up views and URL parts, then starts GetUserSettings. Only when
 * that download succeeds are the switches filled from preferences, the listeners attached and the
 * flipper moved to the settings view. Each switch listener writes its own preference key and
 * starts RegisterType, which PUTs all the flags together with the security token and gym id.
 * Shared preferences are the common state: the download writes them, while the switches and the
 * upload read them.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.Networking;
import com.alvotra.android.fitapp4youlibrary.utils.network.WebRequest;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.jraf.android.backport.switchwidget.Switch;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends SherlockFragment {
	
	
	private static final String TAG = SettingsFragment.class.getSimpleName();
	
	/**
	 * Child 1 holds the settings controls and is displayed only after a successful download, so
	 * child 0 stays visible while loading or after the error dialog is dismissed with its negative
	 * button.
	 */
	private ViewFlipper mViewFlipper;
	private Switch mDefaultSwitch;
	private Switch mFitnessSwitch;
	private Switch mGroupsSwitch;
	private Switch mInivitationSwitch;
	private Switch mFa4ySwitch;
	private RelativeLayout mSubSwitchesLayout;
	private boolean mStarted = false;
	private View mView;
	private SharedPreferences mPrefs;
	/**
	 * Status code of the last settings upload, or 0 when the network call returned no response; it
	 * is set in the background and read in onPostExecute.
	 */
	private int mHeaderCode;
	private ActionBar mActionBar;
	private Context mContext;
	private TextView mGymName;
	private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
	
	private static final String GYM_ID = "GymId";
	private static final String SECURITY_TOKEN = "SecurityToken";
	private static final String PUSH_APP_GENERAL_MESSAGE = "PushAppGeneralMessages";
	private static final String PUSH_GYM_GENERAL_MESSAGES = "PushGymGeneralMessages";
	private static final String PUSH_INVATATION_MESSAGES = "PushInvitationMessages";
	private static final String PUSH_GYM_FITNESS_MESSAGES = "PushGymFitnessMessages";
	private static final String PUSH_GYM_GROUP_MESSAGES = "PushGymGroupMessages";
	/**
	 * Both URL parts are filled from resources in bindResources, so that method must run before
	 * either background task builds its URL.
	 */
	private static String BASE_URL;
	private String DATA_URL_USERS;
	

	 @Override
	    public View onCreateView(LayoutInflater inflater,
	            ViewGroup container, Bundle savedInstanceState) {

	        // Inflate the layout for this fragment
	        mView = inflater.inflate(R.layout.activity_settings, container,
					false);

	        return mView;
	    }
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The activity serves as the context for preferences, analytics, toasts and dialogs.
		mContext = getSherlockActivity();
		mGaInstance = GoogleAnalytics.getInstance(mContext);
		mGaTracker = mGaInstance.getDefaultTracker();
		// bindResources must come before the download because GetUserSettings reads mPrefs and the
		// URL fields it sets.
		bindResources();
		new GetUserSettings().execute();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// mPrefs is already set here because onActivityCreated runs before onStart; the screen
		// name is prefixed with the stored gym name, or with nothing if none is stored.
		if (mGaTracker != null) {
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/Profile/settings");
			GAServiceManager.getInstance().dispatch();
		}
	}
	
	
	/**
	 * Depends on mView from onCreateView; with no inflated view the findViewById calls would throw
	 * a NullPointerException.
	 */
	private void bindResources() {
		mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		mFa4ySwitch = (Switch) mView.findViewById(R.id.settings_switch_fa4y);
		mInivitationSwitch = (Switch) mView.findViewById(R.id.settings_switch_invitations);
		mSubSwitchesLayout = (RelativeLayout) mView.findViewById(R.id.categorySwitches);
		BASE_URL = getResources().getString(R.string.base_url);
		DATA_URL_USERS = getResources().getString(R.string.data_url_user);
		mGymName = (TextView) mView.findViewById(R.id.settings_gym_title);
		mDefaultSwitch = (Switch) mView.findViewById(R.id.settings_switch_default);
		mFitnessSwitch = (Switch) mView.findViewById(R.id.settings_switch_fitness);
		mGroupsSwitch = (Switch) mView.findViewById(R.id.settings_switch_groups);
		mViewFlipper = (ViewFlipper) mView.findViewById(R.id.settings_viewflipper);
		getSherlockActivity().getSupportActionBar().setTitle(getSherlockActivity().getResources().getString(R.string.menu_settings));
	}
	
	/**
	 * Each listener commits its key synchronously before starting the upload, so RegisterType,
	 * which reads the preferences, sends the new value. Turning a switch off also sends an
	 * analytics event when a tracker exists.
	 */
	private void bindListeners() {
		
		mFa4ySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (!isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_FA4Y, false).commit();

					if (mGaTracker != null) {
						mGaTracker.send(mPrefs.getString(Constants.GYM_NAME, "") + "/unsubscribed FitApp4you messages", null);
					}

				} else if (isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_FA4Y, true).commit();	

				}
				

				new RegisterType().execute();

			}
		});
		mInivitationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (!isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_INVITE, false).commit();	

					if (mGaTracker != null) {
						mGaTracker.send(mPrefs.getString(Constants.GYM_NAME, "") + "/unsubscribed invite messages", null);
					}

				} else if (isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_INVITE, true).commit();	

				}

				
				new RegisterType().execute();
			}
		});
		mDefaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (!isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_GENERAL, false).commit();	

					if (mGaTracker != null) {
						mGaTracker.send(mPrefs.getString(Constants.GYM_NAME, "") + "/unsubscribed General messages", null);
					}

				} else if (isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_GENERAL, true).commit();	

				}

				new RegisterType().execute();

			}
		});
		mFitnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (!isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_FITNESS, false).commit();	

					if (mGaTracker != null) {
						mGaTracker.send(mPrefs.getString(Constants.GYM_NAME, "") + "/unsubscribed fitness messages", null);
					}

				} else if (isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_FITNESS, true).commit();	

				}
				

				new RegisterType().execute();
			}
		});
		mGroupsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (!isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_GROUP, false).commit();
					// doInBackground reads no parameters, so this call sends the same full
					// settings upload as the one started below.
					new RegisterType().execute("PushGymGroupMessages", "unregister");

					if (mGaTracker != null) {
						mGaTracker.send(mPrefs.getString(Constants.GYM_NAME, "") + "/unsubscribed group messages", null);
					}

				} else if (isChecked) {
					mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_GROUP, true).commit();	

				}

				new RegisterType().execute();
			}
		});
	}
	
	
	/**
	 * Resets stored preferences for a fresh start. It saves gym id, name and colour, clears
	 * everything, sets FIRST_START, then restores id and name, and restores the colour only when
	 * the premium resource flag is true; with the flag false the colour key stays absent.
	 */
	private void deleteDevice() {
		String gymId = mPrefs.getString(Constants.GYM_ID, "");
		String gymName = mPrefs.getString(Constants.GYM_NAME, "");
		String gymColr = mPrefs.getString(Constants.GYM_COLOR_1, "");
		mPrefs.edit().clear().commit();
		mPrefs.edit().putBoolean(Constants.FIRST_START, true).commit();
		mPrefs.edit().putString(Constants.GYM_ID, gymId).commit();
		mPrefs.edit().putString(Constants.GYM_NAME, gymName).commit();
		if (mContext.getResources().getBoolean(R.bool.premium)) {
			mPrefs.edit().putString(Constants.GYM_COLOR_1, gymColr).commit();
		}
	}
	
	
	/**
	 * Only turns switches on; a false or missing key leaves the switch in whatever state the
	 * layout gives it.
	 */
	private void initData() {
		mGymName.setText(mPrefs.getString(Constants.GYM_NAME, ""));
		mGymName.setBackgroundColor(Color.BLACK);
		
		
		if (mPrefs.getBoolean(Constants.SETTINGS_PUSH_INVITE, false)) {
			mInivitationSwitch.setChecked(true);
		}
		if (mPrefs.getBoolean(Constants.SETTINGS_PUSH_FA4Y, false)) {
			mFa4ySwitch.setChecked(true);
		}
		if (mPrefs.getBoolean(Constants.SETTINGS_PUSH_GENERAL, false)) {
			mDefaultSwitch.setChecked(true);
		}
		if (mPrefs.getBoolean(Constants.SETTINGS_PUSH_FITNESS, false)) {
			mFitnessSwitch.setChecked(true);
		}
		if (mPrefs.getBoolean(Constants.SETTINGS_PUSH_GROUP, false)) {
			mGroupsSwitch.setChecked(true);
		}

	}
	
	/**
	 * Each upload carries every flag read from preferences, not just the one that changed.
	 */
	private class RegisterType extends AsyncTask<String, Void, String> {
		

		@Override
		public String doInBackground(String... params) {

			List<NameValuePair> userSettings = new ArrayList<NameValuePair>();
			
			// Missing keys default to true here but to false in initData. Example: fitness true
			// and group false give PushGymFitnessMessages=1 and PushGymGroupMessages=0.
			userSettings.add(new BasicNameValuePair(PUSH_APP_GENERAL_MESSAGE, String.valueOf(this.booleanConverter(mPrefs.getBoolean(Constants.SETTINGS_PUSH_FA4Y, true)))));		
			userSettings.add(new BasicNameValuePair(PUSH_APP_GENERAL_MESSAGE, String.valueOf(this.booleanConverter(mPrefs.getBoolean(Constants.SETTINGS_PUSH_FA4Y, true)))));	
			userSettings.add(new BasicNameValuePair(PUSH_GYM_FITNESS_MESSAGES, String.valueOf(this.booleanConverter(mPrefs.getBoolean(Constants.SETTINGS_PUSH_FITNESS, true)))));	
			userSettings.add(new BasicNameValuePair(PUSH_GYM_GENERAL_MESSAGES, String.valueOf(this.booleanConverter(mPrefs.getBoolean(Constants.SETTINGS_PUSH_GENERAL, true)))));
			userSettings.add(new BasicNameValuePair(PUSH_GYM_GROUP_MESSAGES, String.valueOf(this.booleanConverter(mPrefs.getBoolean(Constants.SETTINGS_PUSH_GROUP, true)))));	
			userSettings.add(new BasicNameValuePair(PUSH_INVATATION_MESSAGES, String.valueOf(this.booleanConverter(mPrefs.getBoolean(Constants.SETTINGS_PUSH_INVITE, true)))));
			userSettings.add(new BasicNameValuePair(SECURITY_TOKEN, mPrefs.getString(Constants.SECURE_TOKEN, "")));
			userSettings.add(new BasicNameValuePair(GYM_ID, mPrefs.getString(Constants.GYM_ID, "")));
		
			
			// Networking.put receives the pairs built above for the path BASE_URL + DATA_URL_USERS
			// + "/settings".
			HttpResponse response = new Networking().put(BASE_URL + DATA_URL_USERS +"/settings", userSettings);
			mHeaderCode = response == null ? 0 : response.getStatusLine().getStatusCode();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.d("mHeaderCode", ""+mHeaderCode);
			
			// && binds tighter than ||, so a 200 alone shows the toast, while a 201 also needs the
			// result to equal "register".
			if (mHeaderCode == 200 || mHeaderCode == 201 && "register".equals(result)) {
				Toast.makeText(mContext, "Aangemeld", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Maps true to 1 and false to 0, the same numeric form that parseJSONSettings compares
		 * against.
		 */
		private int booleanConverter(boolean bool) {
			if (bool) {
				return 1;
			} else {
				return 0;
			}
		
		}
	}
	
	/**
	 * errorMessage, not the returned value, tells onPostExecute whether the load worked.
	 */
	private class GetUserSettings extends AsyncTask<String, Void, Exception> {
		
		String errorMessage;
		
		@Override
		protected Exception doInBackground(String... params) {
			try{
				// The reply must contain a "UserSettings" object; if it does not, getJSONObject
				// throws a JSONException and the error path is taken.
				parseJSONSettings(new WebRequest().
					getJSONFromURL(BASE_URL + DATA_URL_USERS + "/settings" + "?SecurityToken=" + mPrefs.getString(Constants.SECURE_TOKEN, "") + "&GymId=" + mPrefs.getString(Constants.GYM_ID, ""), false, null, "").getJSONObject("UserSettings"));

			}catch (ClientProtocolException e) {
				// All four exception types store the same network error text, and onPostExecute
				// only checks whether it is non-null.
				errorMessage = getResources().getString(R.string.error_network);
			}  catch (UnknownHostException e) {
				errorMessage = getResources().getString(R.string.error_network);
			} catch (IOException e) {
				errorMessage = getResources().getString(R.string.error_network);
			} catch (JSONException e) {
			 	errorMessage = getResources().getString(R.string.error_network);
			}
			return null;
		}
		/**
		 * A flag counts as on only when its value is exactly 1, so both 0 and 2 become false. Keys
		 * are committed one at a time, so a missing key throws after the earlier keys are already
		 * stored.
		 */
		private void parseJSONSettings(JSONObject jObj) throws JSONException {					
			if(jObj.getInt("PushGymGeneralMessages") == 1) {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_GENERAL, true).commit();
			} else {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_GENERAL, false).commit();
			}
			if(jObj.getInt("PushInvitationMessages") == 1) {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_INVITE, true).commit();
			} else {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_INVITE, false).commit();
			}
			if(jObj.getInt("PushAppGeneralMessages") == 1) {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_FA4Y, true).commit();
			} else {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_FA4Y, false).commit();
			}
			if(jObj.getInt("PushGymFitnessMessages") == 1) {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_FITNESS, true).commit();
			} else {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_FITNESS, false).commit();
			}
			if(jObj.getInt("PushGymGroupMessages") == 1) {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_GROUP, true).commit();
			} else {
				mPrefs.edit().putBoolean(Constants.SETTINGS_PUSH_GROUP, false).commit();
			}
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// On success the preferences now match the server, so initData shows them; the
			// listeners are attached afterwards so that its setChecked calls start no upload.
			if (errorMessage == null) {
				initData();
				bindListeners();
				mViewFlipper.setDisplayedChild(1);
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				// Retry creates a fresh GetUserSettings because an AsyncTask instance can run only
				// once. The dialog cannot be cancelled by touching outside it, so the user must
				// choose a button.
				alert.setMessage(getResources().getString(R.string.error_network))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.error_positive_btn), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new GetUserSettings().execute();
					}
				})
				.setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				final AlertDialog alertDialog = alert.create();
				alertDialog.show();
				
			}
		}

	}
}
