/*
 * Shows a swipeable gallery of media items passed in the launching intent, and lets the user save
 * or share the page on screen. onCreate reads a start index and a serialized item list from the
 * extras, gives the list to a pager adapter, and keeps the action bar title in step with the
 * selected page. Save and Share both find the current page through the adapter and take its bitmap
 * from the image library's cache. Saving writes a JPEG to external storage and then has the media
 * scanner index it. Sharing opens a post dialog for facebook or twitter logins and fires a send
 * intent for any other login type.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.GalleryPagerAdapter;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMedia;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMediaFactory;
import com.alvotra.android.fitapp4youlibrary.bdmsocialmedia.SocialMessages;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.HackyViewPager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class GalleryPagerActivity extends BaseActivity implements ActionBarSherlock.OnMenuItemSelectedListener {

	private static final String TAG = "GalleryPagerActivity";

	//INSTANCE VARIABLE
	private Context mContext;
	/**
	 * Built from mMediaItems in initGallery; the menu actions use it to map the pager's current
	 * position back to a MediaItem.
	 */
	private GalleryPagerAdapter mAdapter;
	private ArrayList<MediaItem> mMediaItems;
	private ViewPager mViewPager;
	/**
	 * Zero-based page to open first. It is used for the initial pager position and the initial
	 * title.
	 */
	private int mIndexForDisplay;

	/**
	 * Kept in a field so the scanner client callbacks can reach the connection. Each scanPhoto
	 * call replaces it.
	 */
	private MediaScannerConnection msConn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getMediaItems must run before initGallery and the title, because both read the list and
		// index it fills. bindResources must run first so the pager exists. For example, index 0
		// with four items gives a title ending "1 van 4".
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gallery_pager);

		//INIT CALLS
		bindResources();
		getMediaItems();
		initGallery(mMediaItems);
		initActionBar("Detail " + getString(R.string.activity_gallery_detail) + " " + (mIndexForDisplay +1) + " van " + mMediaItems.size());

	}

	@Override
	protected void bindResources() {
		//INITIALISE
		mContext = this;

		//FIND REFS
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);

	}

	/**
	 * With no extras, both fields are left as they are: the index stays 0 and the list stays null.
	 * A missing "index" key also yields 0.
	 */
	private void getMediaItems() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			mIndexForDisplay = extras.getInt("index");

			mMediaItems = (ArrayList<MediaItem>) extras.getSerializable("medias");

		}
	}

	private void initGallery(ArrayList<MediaItem> mediaItems) {
		mAdapter = new GalleryPagerAdapter(mContext, mediaItems);
		mViewPager.setAdapter(mAdapter);
		// This is set after setAdapter so the adapter can supply the requested page.
		mViewPager.setCurrentItem(mIndexForDisplay);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so the title shows position + 1. Swiping to position 2
				// of 5 shows "3 van 5".
				getSupportActionBar().setTitle("Detail " + getString(R.string.activity_gallery_detail) + " " + (position + 1) + " van " + mMediaItems.size());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single overflow submenu holds both actions, so only its icon takes action bar space.
		SubMenu subMenu = menu.addSubMenu(0, 1, 0, "");
		subMenu.add(0, 1, 0, getString(R.string.Share)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showPostDialog();
				return false;
			}
		});

		subMenu.add(0, 2, 0, getString(R.string.Save)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The current page's resource string is both the cache lookup key and the source
				// of the file name. For example, ".../pics/abc.png" is saved as "abc.png".
				String image = mAdapter.getMediaItemOnIndex(mViewPager.getCurrentItem()).getResource();
				saveImageToGallery(UrlImageViewHelper.getCachedBitmap(image), FilenameUtils.getBaseName(image) + "." + FilenameUtils.getExtension(image));
				return false;
			}
		});

		MenuItem subMenuItem = subMenu.getItem();
		subMenuItem.setIcon(R.drawable.abs__ic_menu_moreoverflow_holo_dark);
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	private void saveImageToGallery(Bitmap bitmap, String imageName) {
		
		// The folder is named after the GYM_NAME setting, with a fixed default. mkdir creates only
		// this one level under external storage.
		File folder = new File(Environment.getExternalStorageDirectory(), mSettings.getString(Constants.GYM_NAME, "FITapp4you"));

		if (!folder.exists())
			folder.mkdir();

		File image = new File(folder, imageName);

		// An existing file of the same name is never overwritten; the user only gets a toast.
		if(image.exists()) {
			Toast.makeText(mContext, "Image already saved", Toast.LENGTH_LONG).show();
		}
		// An image that is not loaded yet is not in the cache; nothing is written then.
		else if (bitmap == null) {
			Toast.makeText(mContext, getString(R.string.error_data), Toast.LENGTH_LONG).show();
		}
		else {
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(image);
				// JPEG at quality 100 is always used, whatever the source file's extension.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();	

				// The scan is requested only after the stream is closed, so the scanner sees the
				// complete file.
				scanPhoto(image.toString());

				Toast.makeText(mContext, "Image saved", Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This also closes the stream when compress or flush threw before the explicit
				// close.
				IOUtils.closeQuietly(outStream);
			}
		}
	}

	private void showPostDialog() {

		// The stored login type picks the share path. An unset value is "", which falls through to
		// the send-intent branch.
		final String loginType = mSettings.getString(Constants.LOGIN_TYPE, "");
		final EditText messageText;
		ViewFlipper flipper;
		final TextView countTextView;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);

		View v = inflater.inflate(R.layout.social_share_alert_dialog,null);

		flipper = (ViewFlipper) v.findViewById(R.id.social_share_alert_dialog_viewflipper);
		messageText  = (EditText) v.findViewById(R.id.social_media_alert_dialog_edittext);
		countTextView = (TextView) v.findViewById(R.id.social_share_alert_dialog_count_textview);

		String preDefinedMessage;

		if(loginType.equals("facebook")) {
			SocialMessages socialMessage = new SocialMessages(mContext);

			preDefinedMessage = socialMessage.getMessage(loginType, 0, mSettings.getString(Constants.GYM_FACEBOOK, ""));
			messageText.setText(preDefinedMessage);
			// Child 0 of the flipper is the layout shown for this login type; twitter uses child
			// 1.
			flipper.setDisplayedChild(0);
		}
		else if (loginType.equals("twitter")) {

			SocialMessages socialMessage = new SocialMessages(mContext);

			preDefinedMessage = socialMessage.getMessage(loginType, 0, mSettings.getString(Constants.GYM_TWITTER, ""));
			flipper.setDisplayedChild(1);
		}

		else {
			// Any login type other than the two above ends up here, including the default empty
			// one.
			Bitmap bitmap = UrlImageViewHelper.getCachedBitmap(mAdapter.getMediaItemOnIndex(mViewPager.getCurrentItem()).getResource());
			// An image that is not loaded yet cannot be shared.
			if (bitmap == null) {
				Toast.makeText(mContext, getString(R.string.error_data), Toast.LENGTH_LONG).show();
				return;
			}
			
			Intent mailIntent = new Intent();
			mailIntent.setAction(Intent.ACTION_SEND);
			mailIntent.setType("image/text");
			// getImageUri stores the bitmap in the system image store so another app can read it
			// through the returned Uri.
			mailIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(mContext, bitmap));
			SocialMessages socialMessage = new SocialMessages(mContext);
			
			mailIntent.putExtra(Intent.EXTRA_TEXT, socialMessage.getMessage(loginType, 0, mSettings.getString(Constants.GYM_NAME, "")));
			
			startActivity(mailIntent);
			
			return;
		}
		
		// The counter shows 110 minus the message length, so a 30-character message shows 80. It
		// goes negative past 110; posting is not blocked.
		countTextView.setText(String.valueOf(110 - preDefinedMessage.length()));
		messageText.setText(preDefinedMessage);

		messageText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				countTextView.setText(String.valueOf(110 - s.length()));

			}
		});

		final ImageView img =  (ImageView) v.findViewById(R.id.imageView);

		img.setImageBitmap(UrlImageViewHelper.getCachedBitmap(mAdapter.getMediaItemOnIndex(mViewPager.getCurrentItem()).getResource()));

		alertDialog.setView(v);

		alertDialog.setPositiveButton("Post", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {

				// The bitmap is looked up again on click, so the post uses whichever page is
				// current at that moment.
				SocialMedia socialMedia = SocialMediaFactory.getMedia(loginType);
				socialMedia.uiHandler((Activity) mContext);
				socialMedia.postPhoto(mContext, UrlImageViewHelper.getCachedBitmap(mAdapter.getMediaItemOnIndex(mViewPager.getCurrentItem()).getResource()), String.valueOf(messageText.getText()));
			}
		});

		alertDialog.setNegativeButton("Cancel", null);

		alertDialog.show();


	}

	
	/**
	 * Connects asynchronously. Once connected the file is scanned, and the connection is dropped
	 * when the scan completes.
	 */
	public void scanPhoto(final String imageFileName) 
	{
		msConn = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient()
		{
			@Override
			public void onMediaScannerConnected() 
			{
				msConn.scanFile(imageFileName, null);
			}
			@Override
			public void onScanCompleted(String path, Uri uri) 
			{
				msConn.disconnect();
			}
		});
		msConn.connect();
	}

	/**
	 * insertImage returns a content string, which is parsed into the Uri used as the share stream.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}
}
