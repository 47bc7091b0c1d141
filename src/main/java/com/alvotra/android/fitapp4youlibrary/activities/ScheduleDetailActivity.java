package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.ChangeItem;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.items.FacilityItem;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * One event of the schedule, opened from a ScheduleFragment row with the extras "event"
 * (EventItem) and "date" (dd-MM-yyyy, the day shown). A signed-in user signs up or off here; a
 * sign-up goes on to ScheduleConfirmActivity.
 */
public class ScheduleDetailActivity extends BaseActivity {

	private SharedPreferences mPrefs;
	private EventItem mEventItem;
	// mDate is dd-MM-yyyy; mDisplayDate is the Dutch "EEEE d MMMM" that the confirmation and the
	// invitations show.
	private String mDate, mDisplayDate, mStartTime, mInstructorName, mLocationName;
	private String mDataURLEvents;
	private static String BASE_URL;
	private boolean mParticipating, mCanceled;
	private TextView mName, mStatus, mDateTime, mInstructor, mLocation, mSpots, mDescription;
	private View mInstructorLayout;
	private Button mSignUpBtn, mSignOffBtn;
	private ImageView mBackground;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_detail);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getDefaultTracker();

		getExtras();
		bindResources();
		initActionBar(getResources().getString(R.string.schedule_detail_title));
		GymColor gymColor = new GymColor(mContext);
		gymColor.setButtonColor(mSignUpBtn);
		gymColor.setButtonColor(mSignOffBtn);
		UrlImageViewHelper.setUrlDrawable(mBackground, mPrefs.getString(Constants.GYM_BACKGROUND, ""),
				R.drawable.introduction_bg_viewpager, 86400000L); // cache for 24 hours
		bindListeners();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mGaTracker != null) {
			mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/Schedule/Detail");
			GAServiceManager.getInstance().dispatch();
		}
	}

	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mEventItem = (EventItem) extras.getSerializable("event");
			mDate = extras.getString("date");
		}
	}

	@Override
	protected void bindResources() {
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLEvents = getResources().getString(R.string.data_url_events);
		mPrefs = getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

		mBackground = (ImageView) findViewById(R.id.schedule_detail_background);
		mName = (TextView) findViewById(R.id.schedule_detail_name);
		mStatus = (TextView) findViewById(R.id.schedule_detail_status);
		mDateTime = (TextView) findViewById(R.id.schedule_detail_datetime);
		mInstructorLayout = findViewById(R.id.schedule_detail_instructor_layout);
		mInstructor = (TextView) findViewById(R.id.schedule_detail_instructor);
		mLocation = (TextView) findViewById(R.id.schedule_detail_location);
		mSpots = (TextView) findViewById(R.id.schedule_detail_spots);
		mDescription = (TextView) findViewById(R.id.schedule_detail_description);
		mSignUpBtn = (Button) findViewById(R.id.schedule_detail_signup);
		mSignOffBtn = (Button) findViewById(R.id.schedule_detail_signoff);
	}

	private void bindListeners() {
		mSignUpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPrefs.getString(Constants.SECURE_TOKEN, "").equals("")) {
					makeDialog();
				} else {
					new SignUp().execute(true);
				}
			}
		});
		mSignOffBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new SignUp().execute(false);
			}
		});
	}

	private void initData() {
		// A change replaces time, instructor, place and spots; getActivity() already returns the
		// changed activity.
		ChangeItem change = mEventItem.getChangeItem();
		InstructorItem instructor = change == null ? mEventItem.getInstructor() : change.getInstructor();
		FacilityItem facility = change == null ? mEventItem.getFacility() : change.getFacility();
		String start = change == null ? mEventItem.getStartTime() : change.getStartTime();
		String end = change == null ? mEventItem.getEndTime() : change.getEndTime();
		int spots = mEventItem.getmAvailableSpots();
		if (change != null && change.getAvalibleSpots() != -1) {
			spots = change.getAvalibleSpots();
		}
		mCanceled = change != null && change.getType().equals("canceled");
		mParticipating = mEventItem.isParticipating();

		// Times arrive as HH:mm:ss.
		mStartTime = start.substring(0, 5);
		mLocationName = facility.getTitle();
		mInstructorName = instructor.getFirstname() + " " + instructor.getLastname();
		// Hidden as in the schedule list: by the gym's setting or by the instructor.
		if (!mPrefs.getBoolean(Constants.GYM_SHOW_INSTRUCTORS, true) || !instructor.isShowInstructor()) {
			mInstructorName = "";
			mInstructorLayout.setVisibility(View.GONE);
		}
		try {
			Date date = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(mDate);
			mDisplayDate = new SimpleDateFormat("EEEE d MMMM", new Locale("nl", "NL")).format(date);
		} catch (ParseException e) {
			mDisplayDate = mDate;
		}

		mName.setText(mEventItem.getActivity().getName());
		mDescription.setText(Html.fromHtml(mEventItem.getActivity().getDescription()));
		mDateTime.setText(mDisplayDate + ", " + mStartTime + " - " + end.substring(0, 5));
		mInstructor.setText(mInstructorName);
		mLocation.setText(mLocationName);
		if (change != null) {
			mStatus.setText(mCanceled ? R.string.schedule_detail_canceled : R.string.schedule_detail_changed);
			mStatus.setVisibility(View.VISIBLE);
		}
		// -1 = unknown, 0 = full.
		if (spots == -1) {
			mSpots.setVisibility(View.GONE);
		} else if (spots == 0) {
			mSpots.setText(R.string.schedule_detail_full);
		} else {
			mSpots.setText(getResources().getString(R.string.schedule_detail_spots, spots));
		}
		updateButtons();
	}

	private void updateButtons() {
		mSignUpBtn.setVisibility(mParticipating || mCanceled ? View.GONE : View.VISIBLE);
		mSignOffBtn.setVisibility(mParticipating ? View.VISIBLE : View.GONE);
	}

	private void makeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(getResources().getString(R.string.notloggedinalert));
		alert.setMessage(getResources().getString(R.string.notloggedinmessage))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(mContext, LoginActivity.class));
						finish();
					}
				})
				.setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alert.create().show();
	}

	/**
	 * The extras ScheduleConfirmActivity reads.
	 */
	private Intent confirmIntent() {
		Intent intent = new Intent(mContext, ScheduleConfirmActivity.class);
		intent.putExtra("eventID", mEventItem.getId().intValue());
		intent.putExtra("eventName", mEventItem.getActivity().getName());
		intent.putExtra("startDate", mDisplayDate);
		intent.putExtra("startTime", mStartTime);
		intent.putExtra("startDateYear", mDate);
		intent.putExtra("eventDate", mDate);
		intent.putExtra("instructorName", mInstructorName);
		intent.putExtra("locationName", mLocationName);
		intent.putExtra("eventDesc", mEventItem.getActivity().getDescription());
		return intent;
	}

	/**
	 * true signs up (POST), false signs off (DELETE) for the event on the shown date, at
	 * events/participants/<id>/<yyyy-MM-dd>. Returns the status code, 0 when there was no answer.
	 */
	private class SignUp extends AsyncTask<Boolean, Void, Integer> {
		private boolean mSignUp;

		@Override
		protected Integer doInBackground(Boolean... param) {
			mSignUp = param[0];
			HttpClient httpclient = new DefaultHttpClient();
			try {
				String url = BASE_URL + mDataURLEvents + "/participants/" + mEventItem.getId() + "/"
						+ new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(
								new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(mDate));
				HttpResponse response;
				if (mSignUp) {
					HttpPost post = new HttpPost(url);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("SecurityToken", mPrefs.getString(Constants.SECURE_TOKEN, "")));
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					response = httpclient.execute(post);
				} else {
					response = httpclient.execute(new HttpDelete(url + "?SecurityToken="
							+ mPrefs.getString(Constants.SECURE_TOKEN, "")));
				}
				return response.getStatusLine().getStatusCode();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer code) {
			if (mSignUp && code == HttpStatus.SC_CREATED) {
				mParticipating = true;
				updateButtons();
				startActivity(confirmIntent());
			} else if (!mSignUp && (code == HttpStatus.SC_OK || code == HttpStatus.SC_NO_CONTENT)) {
				mParticipating = false;
				updateButtons();
				Toast.makeText(mContext, "U bent afgemeld", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Er is iets fout gegaan, probeer het later opnieuw !", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
