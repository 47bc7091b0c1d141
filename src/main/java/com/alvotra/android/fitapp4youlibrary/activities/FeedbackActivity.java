/*
 * Collects a feedback message with name, phone, email and an optional photo, and posts it as a
 * multipart request to a URL built from two string resources. onCreate binds the views and
 * preferences first, because the listeners, action bar and label colours all read them. A photo
 * comes either from the camera, which writes into a fixed private file shared through a
 * FileProvider, or from a gallery pick. onActivityResult decodes it downsampled into
 * originalPhoto, which UploaderTask later compresses to PNG. UploaderTask shows upload progress
 * and reports the outcome, and the screen closes only after a successful send.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.GymColor;
import com.alvotra.android.fitapp4youlibrary.utils.MD5Encrypt;
import com.alvotra.android.fitapp4youlibrary.utils.MultiPartEntityUtil;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class FeedbackActivity extends SherlockActivity {
	private ActionBar mActionBar;

	private EditText mRemark;
	private EditText mName;
	private EditText mPhone;
	private EditText mEmail;
	private Button mSendBtn;
	private ImageButton mPictureBtn;
	/**
	 * Path appended to BASE_URL to form the upload address in UploaderTask.
	 */
	private String mDataURLMail;

	private SharedPreferences mPrefs;

	/**
	 * Downsampled photo chosen by the user; null means the upload carries no Image part.
	 */
	private Bitmap originalPhoto;
	private Context mContext;
	/**
	 * Static, but assigned from resources in bindResources on every onCreate.
	 */
	private static String BASE_URL;

	/**
	 * Opaque ARGB gym colour computed in bindResources and applied to the labels by setColors.
	 */
	private int mColorCode;
	private TextView mTextName;
	private TextView mTextPhone;
	private TextView mTextEmail;
	private TextView mTextRemark;
	private TextView mTextPhoto;

	private Tracker mGaTracker;
	private GoogleAnalytics mGaInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		mGaInstance = GoogleAnalytics.getInstance(this);
	    mGaTracker = mGaInstance.getDefaultTracker();

		mContext = this;

		// Must run first: bindListeners, initActionBar and setColors all use the views, mPrefs and
		// mColorCode it sets.
		bindResources();
		bindListeners();
		initActionBar();
		setColors();
	}
	
	@Override
	  protected void onStart() {
	    super.onStart();
	    if(mGaTracker != null) {
	    	// The view path is the stored gym name plus a fixed suffix, so a gym named "X" is
	    	// tracked as "X/Gym/Feedback"; an unset name leaves only the suffix.
	    	mGaTracker.sendView(mPrefs.getString(Constants.GYM_NAME, "") + "/Gym/Feedback");
	        GAServiceManager.getInstance().dispatch();
	    }
	  }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		// Only the action bar home item is handled here; it closes the screen, and every other
		// item returns false.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		}
		 
		return ret;
	}

	private void bindResources() {
		BASE_URL = getResources().getString(R.string.base_url);
		mDataURLMail = getResources().getString(R.string.data_url_mail);

		mPrefs = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);
		
		// Pictures
		mPictureBtn = (ImageButton) findViewById(R.id.activity_feedback_imagebtn);
		
		// Send button
		mSendBtn = (Button) findViewById(R.id.activity_feedback_send);
		// The stored colour is six hex digits without alpha, falling back to "0082c7" when empty.
		// For example, 0x0082C7 + 0xFF000000 gives 0xFF0082C7, the same colour made fully opaque.
		mSendBtn.setBackgroundColor(Integer.parseInt( mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) + 0xFF000000);
		mSendBtn.setTextColor(Color.WHITE);
	
		GymColor color = new GymColor(mContext);
		color.setDarkerColorTouchColor(mSendBtn);
		
		mName = (EditText) findViewById(R.id.activity_feedback_name);
		mPhone = (EditText) findViewById(R.id.activity_feedback_phone);
		mEmail = (EditText) findViewById(R.id.activity_feedback_email);
		mRemark = (EditText) findViewById(R.id.activity_feedback_remark);

		// Same derivation as the send button background, kept so setColors can reuse it.
		mColorCode = Integer.parseInt( mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) + 0xFF000000;
		
		mTextName = (TextView) findViewById(R.id.activity_feedback_textview_name);
		mTextPhone = (TextView) findViewById(R.id.activity_feedback_textview_phone);
		mTextEmail = (TextView) findViewById(R.id.activity_feedback_textview_email);
		mTextRemark = (TextView) findViewById(R.id.activity_feedback_textview_remark);
		mTextPhoto = (TextView) findViewById(R.id.activity_feedback_textview_photo);
	}

	private void setColors() {
		mTextName.setTextColor(mColorCode);
		mTextPhone.setTextColor(mColorCode);
		mTextEmail.setTextColor(mColorCode);
		mTextRemark.setTextColor(mColorCode);
		mTextPhoto.setTextColor(mColorCode);
		
	}
	
	private void bindListeners() {
		mPictureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createDialog();
			}

		});
		
		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only remark and name are required, and whitespace-only input counts as empty.
				// Phone and email may stay blank.
				if(mRemark.getText().toString().trim().equals("") || mName.getText().toString().trim().equals("")){
					makeDialog("required");
				} else {
					// The loyalty call on the next line runs as soon as the upload starts, without
					// waiting for the server reply.
					new UploaderTask(mContext).execute();
					new GiveLoyalty(mContext, "feedback_to_gym", mPrefs.getString(Constants.GYM_ID, ""));
				}
			}
		});

	}
	
	private void makeDialog(String type) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		
		dialog.setMessage("U bent een verplicht veld vergeten in te vullen");
		dialog.setPositiveButton("Sluiten", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dialog.create().show();
	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();

		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);

		// Uses the stored gym colour when present and otherwise the default hex value; both are
		// made opaque by adding 0xFF000000.
		if (!mPrefs.getString(Constants.GYM_COLOR_1, "").equals("")) {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"), 16) + 0xFF000000));
		} else {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) + 0xFF000000));
		}

		mActionBar.setTitle(getResources().getString(R.string.activity_feedback_title));

		// Set the right margin of the actionbar icon
		if(Build.VERSION.SDK_INT > 14) {
			// Get the logoView
			ImageView logoView = (ImageView) findViewById(android.R.id.home);

			// Adjust it with LayoutParams
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			layoutParams.setMargins(0, 0, 8, 0);

			logoView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Offers camera or gallery. Each button starts its intent and then cancels the dialog, and the
	 * result arrives later in onActivityResult.
	 */
	private void createDialog() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_photo);
		dialog.setTitle("Maak of kies een foto...");

		Button camera = (Button) dialog.findViewById(R.id.btn_camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraIntent();
				dialog.cancel();
			}
		});

		Button gallerij = (Button) dialog.findViewById(R.id.btn_gallerij);
		gallerij.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				galleryIntent();
				dialog.cancel();
			}
		});

		dialog.show();
	}

	private void cameraIntent() {
		try {

			// The temp file name is recomputed in the same way here and in onActivityResult, so
			// both refer to the same file.
			File file = new File(this.getFilesDir(),
					com.alvotra.android.fitapp4youlibrary.utils.MD5Encrypt
							.encrypt("tempimg") + ".png");
			// Deletes any earlier capture, then creates an empty private file so FileProvider can
			// map it to a content URI.
			file.delete();
			FileOutputStream streamout = openFileOutput(
					com.alvotra.android.fitapp4youlibrary.utils.MD5Encrypt
							.encrypt("tempimg") + ".png",
							MODE_PRIVATE);
			streamout.close();

			file = new File(this.getFilesDir(),
					com.alvotra.android.fitapp4youlibrary.utils.MD5Encrypt
							.encrypt("tempimg") + ".png");

			Intent cameraIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The authority must match a FileProvider declared for this package, or getUriForFile
			// throws.
			Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
			cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Before Android 5.0 the flag does not reach EXTRA_OUTPUT: each camera app gets the grant.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				for (ResolveInfo camera : getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
					grantUriPermission(camera.activityInfo.packageName, output, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
			}
			startActivityForResult(cameraIntent, 0);

		} catch (IOException e) {
		}
	}

	private void galleryIntent() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 1 marks a gallery result, and 0 marks a camera result in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery result: the returned URI's path is tried first as a plain file, and if that
		// fails the MediaStore DATA column is queried for the real path.
		if (requestCode == 1 && data != null && null != data.getData()) {

			Uri imageUri = data.getData();

			if (imageUri != null) {
				File imgFile = new File(data.getData().getPath());
				if (imgFile.exists()) {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPurgeable = false;
					// A sample size of 8 decodes at one eighth of the width and height, so a
					// 4000x3000 image becomes 500x375, or 1/64 of the pixels.
					options.inSampleSize = 8;

					originalPhoto = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

					mPictureBtn.setImageBitmap(originalPhoto);
					mPictureBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				else {
					// A null cursor, an empty result or a null path throws here and lands in the
					// unsupported-gallery dialog below.
					try {
						Cursor cursor = getContentResolver().query(imageUri,
								new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
								null, null, null);
						cursor.moveToFirst();

						String imageFilePath = cursor.getString(0);
						cursor.close();

						File imgFile2 = new File(imageFilePath);

						if (imgFile2.exists()) {

							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inDither = false;
							options.inPurgeable = false;
							options.inSampleSize = 8;

							originalPhoto = BitmapFactory.decodeFile(imgFile2.getAbsolutePath(), options);

							mPictureBtn.setImageBitmap(originalPhoto);
							mPictureBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
					} catch (Exception e) {

						AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

						dialog.setMessage("Deze fotogallerij word niet ondersteund");

						dialog.setPositiveButton("Sluiten",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

						dialog.setCancelable(false);
						dialog.create().show();
					}
				}
			}
		}

		// Camera result: it reads back the fixed temp file written by the camera app, whatever the
		// resultCode.
		if (requestCode == 0) {
			File imgFile = new File(
					this.getFilesDir(),
					com.alvotra.android.fitapp4youlibrary.utils.MD5Encrypt
							.encrypt("tempimg") + ".png");
			if (imgFile.exists()) {

				// Catches OutOfMemoryError from decoding and shows a too-large message instead of
				// crashing.
				try
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					options.inPurgeable = false;
					options.inSampleSize = 8;

					originalPhoto = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

					mPictureBtn.setImageBitmap(originalPhoto);
					mPictureBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				catch(OutOfMemoryError e)
				{

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							mContext);

					dialog.setMessage("De foto die u probeert te uploaden is te groot voor uw telefoongeheugen.");
					dialog.setPositiveButton("Sluiten",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});

					dialog.setCancelable(false);
					dialog.create().show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Task for uploading the mail and image to the server
	 *
	 */
	private class UploaderTask extends AsyncTask<JSONArray, Integer, String> {
		protected Context mContext;
		private ProgressDialog dialog;
		/**
		 * Total multipart length, set just before execute so the progress listener can turn bytes
		 * sent into a percentage.
		 */
		long totalSize;

		public UploaderTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable, so the user cannot leave the screen while the upload runs.
			dialog.setCancelable(false);
			dialog.setMessage("Bericht versturen...");

			dialog.show();
		}

		@Override
		public String doInBackground(JSONArray... json) {
			String responseMessage = "";

			try {
				MultiPartEntityUtil.ProgressListener pgListener = new MultiPartEntityUtil.ProgressListener() {
					@Override
					public void transferred(long num) {
						// The percentage of bytes sent; for example, 5,000 of 20,000 bytes
						// published as 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				};

				MultiPartEntityUtil httpMultipartEntity = new MultiPartEntityUtil(
						HttpMultipartMode.BROWSER_COMPATIBLE,
						pgListener);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(BASE_URL + mDataURLMail);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (originalPhoto != null) {
					// PNG is lossless, so the quality value of 60 has no effect on the bytes
					// produced.
					originalPhoto.compress(Bitmap.CompressFormat.PNG, 60, baos);
					byte[] byteArray = baos.toByteArray();
					// The part's file name is hashed from the array's identity string, not from
					// its bytes.
					httpMultipartEntity.addPart("Image", new ByteArrayBody(
							byteArray,
							com.alvotra.android.fitapp4youlibrary.utils.MD5Encrypt
									.encrypt(byteArray.toString()) + ".PNG"));
					
					if(byteArray != null){
						if(mGaTracker != null) {
							mGaTracker.send("feedback image uploaded", null);
						}
					}
				}

				httpMultipartEntity.addPart(
						"SecurityToken",
						new StringBody(mPrefs.getString(
								Constants.SECURE_TOKEN, ""), Charset
								.forName("UTF-8")));

				httpMultipartEntity.addPart("Subject", new StringBody(
						"FITAPP4YOU | Lof & Kritiek", Charset.forName("UTF-8")));

				httpMultipartEntity.addPart("GymId", new StringBody(mPrefs
						.getString(Constants.GYM_ID, ""), Charset
						.forName("UTF-8")));

				// The user's email is sent as the To field and repeated inside the Body text.
				httpMultipartEntity.addPart(
						"To",
						new StringBody(mEmail.getText().toString(), Charset
								.forName("UTF-8")));

				httpMultipartEntity.addPart("Body", new StringBody("Naam:\n"
						+ mName.getText().toString() + "\n\nTelefoon:\n"
						+ mPhone.getText().toString() + "\n\nE-mail:\n"
						+ mEmail.getText().toString() + "\n\nBericht:\n"
						+ mRemark.getText().toString(), Charset
						.forName("UTF-8")));

				// Must be read after every part is added and before execute, since the listener
				// divides by it.
				totalSize = httpMultipartEntity.getContentLength();

				httppost.setEntity(httpMultipartEntity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				// Reads the response body to the end; its content is not used, and only the status
				// code decides the outcome.
				EntityUtils.toString(r_entity);
				// Any status of 300 or above counts as a failed send.
				if (response.getStatusLine().getStatusCode() >= 300) {
					responseMessage = "Feedback kon niet worden verstuurd. Probeer het later opnieuw.";
				}

				// Close connection
				httpclient.getConnectionManager().shutdown();

			} catch (IOException e) {
				e.printStackTrace();
				// Network failures get the shared network error text, while any other exception
				// gets the generic failure message below.
				responseMessage = getResources().getString(R.string.error_network);
			} catch (Exception e) {
				e.printStackTrace();
				responseMessage = "Feedback kon niet worden verstuurd. Probeer het later opnieuw.";
			}

			return responseMessage;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(final String result) {
			// The event is sent after every attempt, whether it succeeded or failed.
			if(mGaTracker != null) {
				mGaTracker.send("feedback send", null);
			}
			dialog.cancel();

			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			// A failed upload keeps the screen open, so the feedback can be sent again.
			dialog.setMessage(result.equals("") ? "Feedback verstuurd" : result);
			dialog.setPositiveButton("Sluiten",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (result.equals("")) {
						finish();
					}
				}
			});

			// The dialog must be closed with its button, which runs the finish check for a
			// successful send.
			dialog.setCancelable(false);
			dialog.create().show();
		}
	}
}
