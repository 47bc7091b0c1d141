/*
 * Shows a gym's weekly opening hours from intent extras, together with a free-text description.
 * Each day arrives as a list of string pairs (start, end) and is written into that day's two
 * TextViews, one line per pair. The headers and action bar take the GYM_COLOR_1 hex colour from
 * the shared preferences, or a fixed default when it is unset. onCreate binds views and
 * preferences first, because the action bar and setValues both read mPrefs. The activity finishes
 * straight away when there are no extras, and the home button also closes it.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.util.ArrayList;

public class GymHoursActivity extends SherlockActivity {

	/**
	 * These extra keys must match the ones the sender uses.
	 */
	private static final String MONDAY = "monday";
	/**
	 * The keys are used exactly as written when reading the extras, so each must match the key the
	 * sender used for that day.
	 */
	private static final String WED = "wed";
	private static final String TUES = "thus";
	private static final String THUR = "thur";
	private static final String FRI = "fr";
	private static final String SAT = "sat";
	private static final String SUN = "sun";
	/**
	 * These are paired per day: the start column and the end column. Each receives one line per
	 * entry in that day's list.
	 */
	private TextView monStart;
	private TextView tuesStart;
	private TextView wedStart;
	private TextView thursStart;
	private TextView vrStart;
	private TextView zatStart;
	private TextView zonStart;
	private TextView monClosed;
	private TextView tuesClosed;
	private TextView wedClosed;
	private TextView thursClosed;
	private TextView vrEnd;
	private TextView zatEnd;
	private TextView zonEnd;
	/**
	 * Each element is a String array in which index 0 is the start text and index 1 is the end
	 * text. Both may contain HTML.
	 */
	private ArrayList<String[]> monday;
	private ArrayList<String[]> tuesday;
	private ArrayList<String[]> wednesday;
	private ArrayList<String[]> thursday;
	private ArrayList<String[]> friday;
	private ArrayList<String[]> saturday;
	private ArrayList<String[]> sunday;
	private TextView mGymHoursDesc;
	private SharedPreferences mPrefs;
	private String mGymHourDesc;
	private ActionBar mActionBar;
	private TextView from;
	private TextView till;
	private TextView day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.hours_gym);
		bindResources();
		initActionBar();

		getExtras();

	}

	private void bindResources(){

		this.monStart = (TextView) findViewById(R.id.mon_start_txt);
		this.monClosed = (TextView) findViewById(R.id.mon_end_txt);
		this.tuesStart = (TextView) findViewById(R.id.thus_start_txt);
		this.tuesClosed = (TextView) findViewById(R.id.thus_end_txt);
		this.wedStart = (TextView) findViewById(R.id.wen_start_txt);
		this.wedClosed = (TextView) findViewById(R.id.wen_end_txt);
		this.thursStart = (TextView) findViewById(R.id.thur_start_txt);
		this.thursClosed = (TextView) findViewById(R.id.thur_end_txt);
		this.vrStart = (TextView) findViewById(R.id.vr_start_txt);
		this.vrEnd = (TextView) findViewById(R.id.vr_end_txt);
		this.zatStart = (TextView) findViewById(R.id.zat_start_end);
		this.zatEnd = (TextView) findViewById(R.id.zat_end_txt);
		this.zonStart = (TextView) findViewById(R.id.zon_start_txt);
		this.zonEnd = (TextView) findViewById(R.id.zon_end_txt);
		this.mGymHoursDesc = (TextView) findViewById(R.id.gymHoursDesc);
		this.day = (TextView) findViewById(R.id.hours_dag);
		this.from = (TextView) findViewById(R.id.hours_van);
		this.till = (TextView) findViewById(R.id.hours_tot);


		// This must be set before initActionBar and setValues run, since both read the colour
		// setting from it.
		this.mPrefs = this.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
	}

	private void initActionBar() {

		this.mActionBar = getSupportActionBar();
		this.mActionBar.setDisplayShowTitleEnabled(true);
		this.mActionBar.setHomeButtonEnabled(true);
		this.mActionBar.setDisplayShowHomeEnabled(true);
		this.mActionBar.setIcon(R.drawable.icon_back);

		if (!mPrefs.getString(Constants.GYM_COLOR_1,"").equals("")){
			// The hex string is parsed and 16777216 (0x1000000) is subtracted to get a fully
			// opaque colour. For example, 0x0082c7 - 0x1000000 is the negative int whose bits are
			// 0xFF0082C7, so the alpha byte becomes FF.
			this.mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(this.mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"),16) - 16777216));

		}
		else {
			this.mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7",16) - 16777216));
		}

		this.mActionBar.setTitle("Openingstijden");
		// On these versions the home icon gets layout params with a right margin of 8 pixels,
		// which separates it from the title.
		if (Build.VERSION.SDK_INT > 14){

			ImageView logo = (ImageView) findViewById(android.R.id.home);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 8, 0);
			logo.setLayoutParams(params);

		}


	}

	private void getExtras(){

		Bundle extras = this.getIntent().getExtras();

		if (extras != null){
			this.monday = (ArrayList<String[]>) extras.getSerializable(MONDAY);
			this.tuesday = (ArrayList<String[]>) extras.getSerializable(TUES);
			this.wednesday = (ArrayList<String[]>) extras.getSerializable(WED);
			this.thursday = (ArrayList<String[]>) extras.getSerializable(THUR);
			this.friday = (ArrayList<String[]>) extras.getSerializable(FRI);
			this.saturday = (ArrayList<String[]>) extras.getSerializable(SAT);
			this.sunday =  (ArrayList<String[]>) extras.getSerializable(SUN);
			// A missing "HoursDesc" key leaves this null. setValues then calls replace on it.
			this.mGymHourDesc = extras.getString("HoursDesc");

			// Values are filled in only when extras exist. Each day list is then expected to be
			// present and to hold arrays of at least two elements.
			setValues();
		}
		else {
			this.finish();
		}
	}

	private void setValues(){

		// The same opaque-colour conversion as the action bar. An empty setting falls back to the
		// default hex before parsing.
		int primaryColor = Integer.parseInt(this.mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : this.mPrefs.getString(Constants.GYM_COLOR_1, ""),16) - 16777216;

		this.from.setTextColor(primaryColor);
		this.till.setTextColor(primaryColor);
		this.day.setTextColor(primaryColor);

		for (int i = 0; i < monday.size(); i++) {

			// A break goes before every entry except the first, so two pairs produce two lines in
			// each column with no trailing break. Both columns get a break together, which keeps
			// starts and ends aligned row by row.
			if (i != 0){
				this.monStart.append(Html.fromHtml("<br />"));
				this.monClosed.append(Html.fromHtml("<br />"));
			}

			this.monStart.append(Html.fromHtml(this.monday.get(i)[0]));
			this.monClosed.append(Html.fromHtml(this.monday.get(i)[1]));
		}

		for (int i = 0; i < tuesday.size(); i++) {

			if (i != 0){
				this.tuesStart.append(Html.fromHtml("<br />"));
				this.tuesClosed.append(Html.fromHtml("<br />"));
			}

			this.tuesStart.append(Html.fromHtml(this.tuesday.get(i)[0]));
			this.tuesClosed.append(Html.fromHtml(this.tuesday.get(i)[1]));

		}

		for (int i = 0; i < wednesday.size(); i++) {

			if (i != 0){
				this.wedStart.append(Html.fromHtml("<br />"));
				this.wedClosed.append(Html.fromHtml("<br />"));
			}

			this.wedStart.append(Html.fromHtml(this.wednesday.get(i)[0]));
			this.wedClosed.append(Html.fromHtml(this.wednesday.get(i)[1]));

		}
		
		for (int i = 0; i < thursday.size(); i++) {

			if (i != 0){
				this.thursStart.append(Html.fromHtml("<br />"));
				this.thursClosed.append(Html.fromHtml("<br />"));
			}

			this.thursStart.append(Html.fromHtml(this.thursday.get(i)[0]));
			this.thursClosed.append(Html.fromHtml(this.thursday.get(i)[1]));

		}
		
		for (int i = 0; i < friday.size(); i++) {

			if (i != 0){
				this.vrStart.append(Html.fromHtml("<br />"));
				this.vrEnd.append(Html.fromHtml("<br />"));
			}

			this.vrStart.append(Html.fromHtml(this.friday.get(i)[0]));
			this.vrEnd.append(Html.fromHtml(this.friday.get(i)[1]));

		}
		
		for (int i = 0; i < saturday.size(); i++) {

			if (i != 0){
				this.zatStart.append(Html.fromHtml("<br />"));
				this.zatEnd.append(Html.fromHtml("<br />"));
			}

			this.zatStart.append(Html.fromHtml(this.saturday.get(i)[0]));
			this.zatEnd.append(Html.fromHtml(this.saturday.get(i)[1]));

		}

		for (int i = 0; i < sunday.size(); i++) {

			if (i != 0){
				this.zonStart.append(Html.fromHtml("<br />"));
				this.zonEnd.append(Html.fromHtml("<br />"));
			}

			this.zonStart.append(Html.fromHtml(this.sunday.get(i)[0]));
			this.zonEnd.append(Html.fromHtml(this.sunday.get(i)[1]));

		}
		// The header colour is taken straight from the setting as hex. The description follows,
		// with CRLF line endings converted to HTML breaks.
		this.mGymHoursDesc.setText(Html.fromHtml("<font color=#" + this.mPrefs.getString(Constants.GYM_COLOR_1, "0082c7") + ">Aanvullende informatie</font><br />"));
		this.mGymHoursDesc.append(Html.fromHtml(mGymHourDesc.replace("\r\n", "<br />")));


	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		switch (item.getItemId()) {
		// The home icon closes the activity. Any other item returns false, so it is not treated as
		// handled here.
		case android.R.id.home:
			this.finish();
			break;

		default:
			handled = false;
		}

		return handled;
	}

}
