/*
 * Shows the logged-in coach's profile from the server in text fields and lets the coach ask for
 * changes by mail. When the activity is created, the fragment loads shared preferences, binds the
 * fields, starts a GET for the stored user id and tints the labels with the stored gym color. The
 * response is parsed and written into the fields. Pressing the button builds a mail body from the
 * current field text and POSTs it with the stored security token and gym id, so the preferences
 * and bound fields must exist before either request runs.
 */
package com.alvotra.android.fitapp4youlibrary.coach.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.parsers.UserParser;
import com.alvotra.android.fitapp4youlibrary.items.Mail;
import com.alvotra.android.fitapp4youlibrary.items.UserItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ShowCoachProfile extends SherlockFragment implements View.OnClickListener {

    /**
     * Bound in bindResources, filled by showUserData and read back by createBodyForEmail, so
     * binding must happen before the other two run.
     */
    private EditText mEditTextAddress;
    private EditText mEditTextPostalCode;
    private EditText mEditTextCity;
    private EditText mEditTextPhone;
    private EditText mEditTextEmail;
    private EditText mEditTextLastname;
    private EditText mEditTextFirstname;
    private EditText mEditTextMembershipId;
    private EditText mEditTextBirthDate;


    /**
     * Holds the user id, gym id, gym color and security token that both requests and the label
     * tint read.
     */
    private SharedPreferences mPrefs;

    /**
     * Set to the last user passed to showUserData.
     */
    private UserItem mUser;
    /**
     * Kept as a field so the callbacks in getData can hide it; each getData call replaces it with
     * a new dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Inflates without attaching; all later lookups go through getView(), which only returns this
     * view after this method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_coachprofile, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getSherlockActivity().getActionBar().setTitle(getString(R.string.fragment_profile_title));

        // Must be loaded before getData, which builds the request URL from the stored user id.
        mPrefs = getActivity().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);


        // Fields are bound before the request starts so showUserData has targets when the response
        // arrives.
        bindResources();
        getData();

        // The stored color is kept without the leading '#'; an empty or missing value falls back
        // to "0082c7", giving "#0082c7". A stored value that is not valid hex makes
        // Color.parseColor throw.
        colorLabels(Color.parseColor("#" + (mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""))));
    }

    /**
     * Fetches the user from base_url + data_url_user + "/" + user id, so a stored id "42" gives a
     * URL ending in "/42", and a missing id leaves a trailing "/".
     */
    private void getData() {

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Bezig met laden van profiel...");

        // A new queue is made per call, and each callback stops it after its single response.
        final RequestQueue queue = Volley.newRequestQueue(getActivity());
        JsonObjectRequest userRequest = new JsonObjectRequest(Request.Method.GET, getString(R.string.base_url) + getString(R.string.data_url_user) + "/" + mPrefs.getString(Constants.USER_ID, ""), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        queue.stop();
                        Log.d("success", "jsonObject: :" + jsonObject);

                        // Only the first object of the response's "Users" array is parsed; the
                        // base URL is handed to the parser along with it.
                        showUserData(new UserParser().getItem(jsonObject.optJSONArray("Users").optJSONObject(0), getString(R.string.base_url)));

                        mProgressDialog.hide();
                    }
                }, new Response.ErrorListener() {

            // The retry button calls getData again, which builds a fresh dialog, queue and
            // request.
            public void onErrorResponse(VolleyError volleyError) {
                queue.stop();
                mProgressDialog.hide();
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Oeps..");
                alertDialogBuilder.setMessage("Er is wat fout gegaan met het ophalen van uw profiel");
                alertDialogBuilder.setNegativeButton("Sluiten", null);
                alertDialogBuilder.setPositiveButton("Opnieuw proberen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getData();
                    }
                });
                alertDialogBuilder.show();
            }

        });
        // The dialog is shown before the request is queued, so a fast callback always has a
        // visible dialog to hide.
        mProgressDialog.show();

        queue.add(userRequest);
    }

    /**
     * Applies one color to each of the nine label views.
     */
    private void colorLabels(int color) {
        ((TextView) getView().findViewById(R.id.fragment_show_coachprofile_label_membership_id)).setTextColor(color);
        ((TextView) getView().findViewById(R.id.fragment_show_coachprofile_label_address)).setTextColor(color);
        ((TextView) getView().findViewById(R.id.fragment_show_coachprofile_label_city)).setTextColor(color);
        ((TextView) getView().findViewById(R.id.fragment_show_coachprofile_label_email)).setTextColor(color);
        ((TextView) getView().findViewById(R.id.fragment_show_coachprofile_label_firstname)).setTextColor(color);
        ((TextView) getView().findViewById(R.id.fragment_show_coachprofile_label_lastname)).setTextColor(color);
        ((TextView) getView().findViewById(R.id.fragment_show_coachprofile_label_joinedon)).setTextColor(color);
        ((TextView) getView().findViewById(R.id.fragment_show_coachprofile_label_phone)).setTextColor(color);
        ((TextView) getView().findViewById(R.id.fragment_show_coachprofile_label_postalcode)).setTextColor(color);
    }

    private void bindResources() {
        mEditTextFirstname = (EditText) getView().findViewById(R.id.create_coach_profile_edittext_firstname);
        mEditTextLastname = (EditText) getView().findViewById(R.id.create_coach_profile_edittext_lastname);
        mEditTextEmail = (EditText) getView().findViewById(R.id.create_coach_profile_edittext_email);
        mEditTextAddress = (EditText) getView().findViewById(R.id.create_coach_profile_edittext_address);
        mEditTextPostalCode = (EditText) getView().findViewById(R.id.create_coach_profile_edittext_postal_code);
        mEditTextCity = (EditText) getView().findViewById(R.id.create_coach_profile_edittext_city);
        mEditTextPhone = (EditText) getView().findViewById(R.id.create_coach_profile_edittext_phone);
        mEditTextBirthDate = (EditText) getView().findViewById(R.id.create_coach_profile_edittext_birthdate);


        mEditTextMembershipId = (EditText) getView().findViewById(R.id.create_coach_profile_edittext_membership_id);

        // This fragment is the button's only click listener, so onClick runs for that button.
        getView().findViewById(R.id.activity_create_coach_profile_button).setOnClickListener(this);
    }

    /**
     * Writes each parsed field into its text field, then reformats the joined-on date from
     * "yyyy-MM-dd HH:mm:ss" to "dd-MM-yyyy HH:mm:ss", swapping day and year while keeping the
     * time.
     */
    private void showUserData(UserItem user) {
        mEditTextFirstname.setText(user.getFirstName());
        mEditTextMembershipId.setText(user.getMembershipId());
        mEditTextLastname.setText(user.getLastName());
        mEditTextEmail.setText(user.getEmail());
        mEditTextAddress.setText(user.getAddress());
        mEditTextPostalCode.setText(user.getPostalCode());
        mEditTextCity.setText(user.getCity());
        mEditTextPhone.setText(user.getPhone());

        try {
            SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat toFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            ((EditText) getView().findViewById(R.id.create_coach_profile_edittext_joined_on)).setText(toFormat.format(fromFormat.parse(user.getJoinedOnDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Stored only after the fields are filled, so a failure above leaves the previous user in
        // place.
        mUser = user;
    }

    @Override
    public void onClick(View view) {

        Mail mail = new Mail();
        mail.setSubject("Gegevens wijziging");
        mail.setSecurityToken(mPrefs.getString(Constants.SECURE_TOKEN, ""));
        mail.setBody(createBodyForEmail());

        requestDataChange(mail);
    }

    private void requestDataChange(final Mail mail) {

        // Local rather than a field, so overlapping requests each hide their own dialog.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Sending change request");

        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // Volley sends the map from getParams as the form body of this POST.
        StringRequest postRequest = new StringRequest(Request.Method.POST, getString(R.string.base_url) + getString(R.string.data_url_mail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        progressDialog.hide();
                        Toast.makeText(getActivity(), "Verzoek is verzonden", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged and the dialog hidden; the user gets no
                        // message.
                        requestQueue.stop();
                        Log.d("Error.Response", error.toString());
                        progressDialog.hide();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("SecurityToken", mail.getSecurityToken());
                params.put("GymId", mPrefs.getString(Constants.GYM_ID, ""));
                params.put("Subject", StringUtils.isEmpty(mail.getSubject()) ? "" : mail.getSubject());
                params.put("To", StringUtils.isEmpty(mail.getTo()) ? "" : mail.getTo());
                params.put("Body", StringUtils.isEmpty(mail.getBody()) ? "" : mail.getBody());

                return params;
            }
        };

        progressDialog.show();
        requestQueue.add(postRequest);
    }

    private String createBodyForEmail() {
        // A fixed opening line, then one line per field with its label and value; the membership
        // id comes last with no trailing newline.
        String bodyString = "Zou u mijn gegevens willen wijzigen naar het onderstaande.\n\n";
        bodyString += (getString(R.string.activity_createprofile_firstname) + ": " + mEditTextFirstname.getText().toString() + "\n");
        bodyString += (getString(R.string.activity_createprofile_lastname) + ": " + mEditTextLastname.getText().toString() + "\n");
        bodyString += (getString(R.string.activity_createprofile_address) + mEditTextAddress.getText().toString() + "\n");
        bodyString += ("Postcode: " + mEditTextPostalCode.getText().toString() + "\n");
        bodyString += ("Telefoon: " + mEditTextPhone.getText().toString() + "\n");
        bodyString += (getString(R.string.activity_createprofile_city) + ": " + mEditTextCity.getText().toString() + "\n");
        bodyString += (getString(R.string.activity_createprofile_email) + ": " + mEditTextEmail.getText().toString() + "\n");
        bodyString += (getString(R.string.activity_createprofile_lidnr) + ": " + mEditTextMembershipId.getText().toString());

        // Every asterisk is removed from the whole text, from labels and typed values alike.
        return bodyString.replace("*", "");
    }
}
