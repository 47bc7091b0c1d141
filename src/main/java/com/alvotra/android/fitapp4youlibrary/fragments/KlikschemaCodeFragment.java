/*
 * Runs the second step of activation: the user types the e-mailed code, which is sent with the AID
 * and SID stored by KlikschemaActivationFragment and the map credentials. setValues reads the
 * field and the preferences, and then validateCode issues the GET request. On success the returned
 * user id and app password and a "code filled in" flag are stored, and KlikschemaWebviewFragment
 * takes over and reads them. Any other outcome shows an error dialog, and the link returns to the
 * activation screen to request a new code.
 */
package com.alvotra.android.fitapp4youlibrary.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class KlikschemaCodeFragment extends SherlockFragment implements View.OnClickListener {

    private final static String TAG = "KlikschemaCodeFragment";

    /**
     * The same preferences file as the activation and web view fragments, which is how the AID,
     * SID and resulting credentials pass between the steps.
     */
    private SharedPreferences mSharedPreferences;

    private TextView mContentTextView, mCodeTextView;
    private EditText mCodeEditText;
    private Button mLoginButton;
    /**
     * Set in onCreate before onViewCreated uses it.
     */
    private Integer mColor;

    /**
     * Filled by setValues immediately before each request.
     */
    private String mApiLogin, mApiPass, mMap, mMapPass, mActivationCode, mUserAID, mUserSID;

    private ProgressDialog mProgressDialog;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getSherlockActivity().getSupportActionBar().setTitle(getActivity().getString(R.string.fragment_klikschema_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferences = getActivity().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

        // An empty GYM_COLOR_1 falls back to "333333", and "#" is prepended, giving "#333333". A
        // stored value must be hex without "#", or parseColor throws.
        mColor = Color.parseColor("#" + (mSharedPreferences.getString(Constants.GYM_COLOR_1, "").equals("") ? "333333" : mSharedPreferences.getString(Constants.GYM_COLOR_1, "")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_klikschema_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContentTextView = (TextView) view.findViewById(R.id.fragment_klikschema_code_textview_content);
        mCodeTextView = (TextView) view.findViewById(R.id.fragment_klikschema_code_textview_code);
        mCodeEditText = (EditText) view.findViewById(R.id.fragment_klikschema_code_edittext_code);
        mLoginButton = (Button) view.findViewById(R.id.fragment_klikschema_code_button_login);

        mLoginButton.setBackgroundColor(mColor);
        mCodeTextView.setTextColor(mColor);

        // Both views route through onClick, which tells them apart by id.
        mCodeTextView.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fragment_klikschema_code_button_login) {
            setValues();
        }

        // Goes back to the activation form so the user can ask for a new code.
        if (view.getId() == R.id.fragment_klikschema_code_textview_code) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new KlikschemaActivationFragment())
                    .commit();
        }
    }

    /**
     * The AID and SID default to "" if the activation step never stored them; the typed code is
     * trimmed before it is sent.
     */
    private void setValues() {
        mApiLogin = getString(R.string.klikschema_api_login);
        mApiPass = getString(R.string.klikschema_api_password);
        mMap = mSharedPreferences.getString(Constants.KLIKSCHEMA_MAP, "");
        mActivationCode = mCodeEditText.getText().toString().trim();
        mMapPass = mSharedPreferences.getString(Constants.KLIKSCHEMA_MAP_PASSWORD, "");
        mUserAID = mSharedPreferences.getString(Constants.KLIKSCHEMA_USER_APP_AID, "");
        mUserSID = mSharedPreferences.getString(Constants.KLIKSCHEMA_USER_APP_SID, "");

        validateCode();
    }

    private void validateCode() {
        // Dismissed at the start of both listeners.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Bezig met het aanvragen van de code...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

        // A queue is made per request and stopped in whichever callback fires.
        final RequestQueue queue = Volley.newRequestQueue(getActivity());
        // Every stored or typed value is URL-encoded; only the API login and password from
        // resources go in as they stand.
        String url = getString(R.string.klikschema_url_code, mApiLogin, mApiPass, encode(mMap), encode(mMapPass), encode(mActivationCode), encode(mUserAID), encode(mUserSID));
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        JSONObject activated = response.optJSONObject("activate");
                        // "user_code_succes" is the only alert value treated as success; the user
                        // id and app password stored here are what the web view logs in with.
                        if (activated.optString("alert").equals("user_code_succes")) {
                            //code valid
                            mSharedPreferences.edit().putString(Constants.KLIKSCHEMA_USER_ID, activated.optString("user_id")).commit();
                            mSharedPreferences.edit().putString(Constants.KLIKSCHEMA_USER_APP_PASS, activated.optString("user_app_pass")).commit();
                            mSharedPreferences.edit().putBoolean(Constants.KLIKSCHEMA_CODE_FILLEDIN, true).commit();
                            // A user who left the screen meanwhile keeps the stored values, without
                            // the web view.
                            if (getActivity() == null) {
                                return;
                            }
                            // commitAllowingStateLoss avoids IllegalStateException when the
                            // response arrives after the activity saved its state.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, new KlikschemaWebviewFragment())
                                    .commitAllowingStateLoss();
                        } else if (getActivity() != null) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle("Fout");
                            alertDialogBuilder.setMessage("De code die je hebt opgegeven is ongeldig of verlopen. Vraag een nieuwe code aan of probeer het opnieuw.");
                            alertDialogBuilder.setNeutralButton("Sluiten", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts show the same message as a rejected code.
                        queue.stop();
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle("Fout");
                        alertDialogBuilder.setMessage("De code die je hebt opgegeven is ongeldig of verlopen. Vraag een nieuwe code aan of probeer het opnieuw.");
                        alertDialogBuilder.setNeutralButton("Sluiten", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                });

        // 10000 ms initial timeout and one retry, whose timeout Volley grows to 20000 ms with the
        // 1.0 multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        queue.add(jsObjRequest);
    }

    /**
     * URL-encodes a value as UTF-8, for example "a b" becomes "a+b"; the raw value is returned
     * only if the charset is missing.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


}
