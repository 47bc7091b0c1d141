/*
 * Lists the user's gym subscriptions. After the activity is created it reads the gym colour and
 * ids from shared preferences, then fetches the subscriptions with a Volley GET. The Subscriptions
 * array of the first user in the response becomes a list of SubscriptionItem objects, shown
 * through a SubscriptionsAdapter tinted with the gym colour. A failed request or a parse error
 * puts an error text in the list's empty view instead.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockListFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.SubscriptionsAdapter;
import com.alvotra.android.fitapp4youlibrary.items.SubscriptionItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriptionFragment extends SherlockListFragment {

	private int mColor;
	private SharedPreferences mSettings;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Preferences must be loaded first because both the colour lookup and getSubscriptions
		// read them.
		mSettings = getActivity().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
		
			getSherlockActivity().getSupportActionBar().setTitle(getActivity().getString(R.string.fragment_subscriptions_title));
		getListView().setBackgroundColor(Color.parseColor("#eeeeee"));
		// The colour is stored as hex without '#', e.g. "1e90ff" becomes "#1e90ff". A missing
		// value gives the app's default colour.
		mColor = Color.parseColor("#" + (mSettings.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mSettings.getString(Constants.GYM_COLOR_1, "")));
		getSubscriptions();

	}

	private void getSubscriptions() {
		// A new request queue is created on every call and stopped once it has answered.
		final RequestQueue queue = Volley.newRequestQueue(getActivity());

		// Ids and token are added to the query string exactly as stored; a missing one becomes an
		// empty value, as in "?GymId=&UserId=".
		String params = "?GymId=" + mSettings.getString(Constants.GYM_ID, "")
				+ "&UserId=" + mSettings.getString(Constants.USER_ID, "")
				+ "&SecurityToken=" + mSettings.getString(Constants.SECURE_TOKEN, "");

		String url = getString(R.string.base_url)
				+ getString(R.string.data_url_coach_subscriptions) + params;

		StringRequest subscriptionsRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// This queue serves only this one request, so stopping it here ends its
						// worker threads.
						queue.stop();

						try {
							JSONObject json = new JSONObject(response);

							ArrayList<SubscriptionItem> subscriptions = new ArrayList<SubscriptionItem>();

							// Only the first entry of Users is read. An empty Subscriptions array
							// gives an adapter with no rows, and a missing key or an empty Users
							// array throws into the catch below.
							for (int i = 0; i < json.getJSONArray("Users")
									.getJSONObject(0).getJSONArray("Subscriptions")
									.length(); i++) {

								JSONObject subscriptionJSON = json
										.getJSONArray("Users").getJSONObject(0)
										.getJSONArray("Subscriptions")
										.getJSONObject(i);
								
								

								SubscriptionItem subscription = new SubscriptionItem();
								// Name goes to the abonnement field, Tickets to credit and
								// CatchUpTickets to lessons. getBoolean and getInt throw if a
								// field is absent or cannot be converted, which drops the whole
								// list.
								subscription.setAbonnement(subscriptionJSON
										.getString("Name"));
								subscription.setCode(subscriptionJSON
										.getString("SubscriptionID"));

								subscription.setTicketsApplicable(subscriptionJSON
												.getBoolean("TicketsApplicable"));

								subscription.setUnlimitedTickets(subscriptionJSON
										.getBoolean("UnlimitedTickets"));
								
								subscription.setCredit(subscriptionJSON.getInt("Tickets"));
								subscription.setLessons(subscriptionJSON
										.getInt("CatchUpTickets"));
								
								subscription.setCatchUpTicketsApplicable(subscriptionJSON.getBoolean("CatchUpTicketsApplicable"));
								subscription.setUnlimitedCatchUpTickets(subscriptionJSON.getBoolean("UnlimitedCatchUpTickets"));
								
								subscription.setType(subscriptionJSON.getInt("Type"));
								
								
								subscriptions.add(subscription);
							}

							
							SubscriptionsAdapter adapter = new SubscriptionsAdapter(getActivity(), subscriptions, mColor);
							
							getListView().setAdapter(adapter);
							// Reached only on a successful parse. On any error the list is shown
							// with the error text instead.
							setListShown(true);

						} catch (Exception e) {
							e.printStackTrace();
							// A user who left the screen meanwhile gets no message.
							if (getActivity() != null) {
								setEmptyText(getString(R.string.error_data));
								setListShown(true);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("Error.Response", error.toString());
						queue.stop();
						// getActivity returns null once the fragment is detached, and getString
						// would then fail.
						if (getActivity() != null) {
							setEmptyText(getString(R.string.error_network));
							setListShown(true);
						}
					}
				}

		);

		// Set timeout
		subscriptionsRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
				1,
				1.0f));

		// The retry policy set above gives the first attempt 10 s and allows one retry, whose
		// timeout grows by 10 s × 1.0 to 20 s.
		queue.add(subscriptionsRequest);

	}
}
