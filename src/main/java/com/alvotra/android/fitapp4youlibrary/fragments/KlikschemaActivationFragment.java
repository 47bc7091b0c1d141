/*
 * Runs the first step of account activation: the user enters an e-mail address and picks a birth
 * date, and a GET request asks the server to e-mail an activation code. onCreate loads the shared
 * preferences and the theme colour, onViewCreated wires the views, and onClick dispatches taps by
 * view id. onDateSet fills mDay, mMonth and mYear, and setValues fills the remaining fields right
 * before activateUser builds the URL from all of them. On success the response's AID and SID and a
 * "code sent" flag are stored in the preferences, and the fragment is replaced by
 * KlikschemaCodeFragment, which reads those values back.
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
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;

public class KlikschemaActivationFragment extends SherlockFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    private final static String TAG = "KlikschemaActivationFragment";

    /**
     * Opened on the Constants.BDMConstant file, which the code and web view fragments also open,
     * so values written here reach the later steps.
     */
    private SharedPreferences mSharedPreferences;

    static final int DATE_DIALOG_ID = 999;

    private TextView mContentTextView, mCodeTextView;
    private EditText mEmailEditText, mBirthDayEditText;
    private Button mLoginBtn;
    /**
     * Resolved once in onCreate and applied in onViewCreated, so onCreate must run first.
     */
    private Integer mColor;


    /**
     * The date parts are written only by onDateSet and are zero-padded strings; the other values
     * are reloaded by setValues on every login tap.
     */
    private String mApiLogin, mApiPass, mMap, mMapPass, mEmail, mDay, mMonth, mYear;

    /**
     * Kept as a field so both request listeners can dismiss the same dialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is set here because the activity and its action bar exist by this point.
        getSherlockActivity().getSupportActionBar().setTitle(getActivity().getString(R.string.fragment_klikschema_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferences = getActivity().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

        // An empty GYM_COLOR_1 falls back to "333333", and "#" is prepended either way, giving
        // "#333333". A stored value must be hex digits without a leading "#", or Color.parseColor
        // throws IllegalArgumentException.
        mColor = Color.parseColor("#" + (mSharedPreferences.getString(Constants.GYM_COLOR_1, "").equals("") ? "333333" : mSharedPreferences.getString(Constants.GYM_COLOR_1, "")));

        // On recreation the FragmentManager restores the picker under DATEPICKER_TAG, and it is
        // given this instance as its listener again so that a date picked after a rotation still
        // reaches onDateSet.
        if (savedInstanceState != null) {
            DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag(DATEPICKER_TAG);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
            // The "code sent" flag is checked only when state is restored; a fresh creation always
            // shows the activation form.
            if (mSharedPreferences.getBoolean(Constants.KLIKSCHEMA_CODE_SENDED, false)) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new KlikschemaCodeFragment())
                        .commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_klikschema_activation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoginBtn = (Button) view.findViewById(R.id.fragment_klikschema_activation_button_login);
        mContentTextView = (TextView) view.findViewById(R.id.fragment_klikschema_activation_textview_content);
        mCodeTextView = (TextView) view.findViewById(R.id.fragment_klikschema_activation_textview_code);
        mEmailEditText = (EditText) view.findViewById(R.id.fragment_klikschema_activation_edittext_email);
        mBirthDayEditText = (EditText) view.findViewById(R.id.fragment_klikschema_activation_edittext_birthdate);

        // Both the button and the link text take the gym colour.
        mLoginBtn.setBackgroundColor(mColor);
        mCodeTextView.setTextColor(mColor);

        // All three views share this fragment's onClick, which tells them apart by id.
        mBirthDayEditText.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mCodeTextView.setOnClickListener(this);
    }


    /**
     * The same tag is used to show the picker and to find it again in onCreate.
     */
    private static final String DATEPICKER_TAG = "datepicker";

    private void initDateSelector() {
        final Calendar calendar = Calendar.getInstance();

        // The picker opens on today's date.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(KlikschemaActivationFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The month arrives zero-based, as in Calendar, hence the +1. For example, day 5, month 2
        // and year 1990 give "05", "03" and "1990", and the field shows "05-03-1990".
        mDay = String.format("%02d", day);
        mMonth = String.format("%02d", month + 1);
        mYear = String.valueOf(year);

        mBirthDayEditText.setText(String.format("%02d", day) + "-" + String.format("%02d", month + 1) + "-" + year);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fragment_klikschema_activation_edittext_birthdate) {
            initDateSelector();
        }

        // Reads the inputs and then fires the activation request.
        if (view.getId() == R.id.fragment_klikschema_activation_button_login) {
            setValues();
        }

        // Lets a user who already has a code skip straight to the code screen.
        if (view.getId() == R.id.fragment_klikschema_activation_textview_code) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new KlikschemaCodeFragment())
                    .commit();
        }
    }

    /**
     * The API login and password come from string resources, and the map values come from
     * preferences with "" as the default. The e-mail is trimmed so that stray spaces don't reach
     * the query.
     */
    private void setValues() {
        mApiLogin = getString(R.string.klikschema_api_login);
        mApiPass = getString(R.string.klikschema_api_password);
        mMap = mSharedPreferences.getString(Constants.KLIKSCHEMA_MAP, "");
        mMapPass = mSharedPreferences.getString(Constants.KLIKSCHEMA_MAP_PASSWORD, "");
        mEmail = mEmailEditText.getText().toString().trim();

        activateUser();
    }

    private void activateUser() {
        // Shown before the request and dismissed first thing in both listeners.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Bezig met het aanvragen van de code...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

        // A new queue is made per request and stopped inside each callback once the single
        // response has arrived.
        final RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The resource string is a format template; the map, map password and e-mail are
        // URL-encoded, and the API credentials and date parts are inserted as they stand.
        String url = getString(R.string.klikschema_url_activate, mApiLogin, mApiPass, encode(mMap), encode(mMapPass), encode(mEmail), mYear, mMonth, mDay);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // The nested "activate" object's "alert" value decides the outcome.
                        JSONObject activated = response.optJSONObject("activate");
                        // On success the AID and SID are stored for the code fragment's request,
                        // and the flag lets onCreate jump to the code screen after a recreation.
                        if (activated.optString("alert").equals("mail_send_succes")) {
                            //user valid
                            mSharedPreferences.edit().putString(Constants.KLIKSCHEMA_USER_APP_AID, activated.optString("user_app_aid")).commit();
                            mSharedPreferences.edit().putString(Constants.KLIKSCHEMA_USER_APP_SID, activated.optString("user_app_sid")).commit();
                            mSharedPreferences.edit().putBoolean(Constants.KLIKSCHEMA_CODE_SENDED, true).commit();
                            // A user who left the screen meanwhile keeps the stored values, without
                            // the code screen and dialog.
                            if (getActivity() == null) {
                                return;
                            }
                            // commitAllowingStateLoss is used because the response can arrive
                            // after the activity has saved its state, where a plain commit throws
                            // IllegalStateException.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, new KlikschemaCodeFragment())
                                    .commitAllowingStateLoss();
                            // The confirmation dialog is shown over the newly placed code screen.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle("Activatie");
                            alertDialogBuilder.setMessage("Je ontvangt zodirect een e-mail met daarin je activatie code. Vul deze hier in.");
                            alertDialogBuilder.setNeutralButton("Sluiten", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            alertDialogBuilder.show();
                        } else if (activated.optString("alert").equals("mail_birth_found_none") && getActivity() != null) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle("Fout");
                            alertDialogBuilder.setMessage("De opgegeven e-mailadres en geboortedatum combinatie bestaat niet. Controleer je gegevens en probeer het opnieuw.");
                            alertDialogBuilder.setNeutralButton("Probeer opnieuw", new DialogInterface.OnClickListener() {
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
                        // Network errors, timeouts and error statuses land here and show the same
                        // message as an unmatched e-mail and birth date.
                        queue.stop();
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // The dialog needs the activity as its context, so nothing is shown once
                        // the fragment is detached.
                        if (getActivity() == null) {
                            return;
                        }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle("Fout");
                        alertDialogBuilder.setMessage("De opgegeven e-mailadres en geboortedatum combinatie bestaat niet. Controleer je gegevens en probeer het opnieuw.");
                        alertDialogBuilder.setNeutralButton("Probeer opnieuw", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                });

        // The initial timeout is 10000 ms with one retry. With a backoff multiplier of 1.0, Volley
        // grows the retry's timeout to 10000 + 10000 × 1.0 = 20000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        queue.add(jsObjRequest);
    }

    /**
     * URL-encodes a query value as UTF-8, so a space becomes "+" and "@" becomes "%40". The catch
     * branch returns the raw value; it is not expected to run, since Java always supports UTF-8.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
