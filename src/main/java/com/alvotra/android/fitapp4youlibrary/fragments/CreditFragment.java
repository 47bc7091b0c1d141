/*
 * Shows the member's credit amount and bonus points, fetched with a single Volley GET request.
 * Android calls onViewCreated before onActivityCreated, so the two value views are bound before
 * onActivityCreated opens the preferences, colors the labels, sets the title and starts the
 * request. The response callback writes into those bound views.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditFragment extends SherlockFragment {

	private TextView mCredit;
	private TextView mPoints;
	private SharedPreferences mPrefs;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_credit, null, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCredit = (TextView) view.findViewById(R.id.fragment_credit_edittext_credit);
		mPoints = (TextView) view.findViewById(R.id.fragment_credit_edittext_points);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must be opened before colorResources and getCredit, which both read from it.
		mPrefs=getActivity().getSharedPreferences(Constants.BDMConstant, getActivity().MODE_PRIVATE);
		// The stored color is hex without '#', e.g. "0082c7" becomes "#0082c7"; that is also the
		// default.
		colorResources(Color.parseColor("#"+(mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""))));
		
		
		getSherlockActivity().getSupportActionBar().setTitle(getActivity().getString(R.string.fragment_credit_title));
		
		// Started last, after the views and preferences are ready, so the response callback always
		// finds mCredit and mPoints set.
		getCredit();
	}
	
	private void colorResources(int gymColor) {
		TextView creditTxt = (TextView) getView().findViewById(R.id.fragment_credit_textview_credit);
		creditTxt.setTextColor(gymColor);
		TextView pointsTxt = (TextView) getView().findViewById(R.id.fragment_credit_textview_points);
		pointsTxt.setTextColor(gymColor);
	}

	private void getCredit() {
		final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url=getString(R.string.base_url) + getString(R.string.data_url_coach_credit);

        // The query is built by plain concatenation, e.g. GymId "7" and UserId "42" give
        // "?GymId=7&UserId=42&SecurityToken=…". A missing value gives an empty parameter.
        url+="?GymId="+mPrefs.getString(Constants.GYM_ID, "");
        url+="&UserId="+mPrefs.getString(Constants.USER_ID, "");
        url+="&SecurityToken="+mPrefs.getString(Constants.SECURE_TOKEN, "");
        
        StringRequest creditRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	// The queue is stopped before parsing, so it is released even if parsing fails.
            	requestQueue.stop();
            	try {
            		JSONObject json =  new JSONObject(response);
            		
            		// Expects {"Users":[{"CreditAmount":…,"BonusPoints":…}]} and shows the amount
            		// after a euro sign, e.g. "€ 12.50".
            		mCredit.setText("€ "+json.getJSONArray("Users").getJSONObject(0).getString("CreditAmount"));
            		mPoints.setText(json.getJSONArray("Users").getJSONObject(0).getString("BonusPoints"));
            		
				} catch (JSONException e) {
					// On malformed JSON the views keep their layout text, and the user is not
					// told.
					e.printStackTrace();
				}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; the views stay unchanged.
                Log.d( "Error.Response", error.toString() );
                requestQueue.stop();
            }
        });
        // 10000 ms timeout with one retry, the same policy ChangeProfileFragment uses for its mail
        // request.
        creditRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add( creditRequest );
	}
	
}
