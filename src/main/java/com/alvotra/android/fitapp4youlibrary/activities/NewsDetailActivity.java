package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.items.NewsItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.facebook.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class is used for setting up the Details of a specific News Item.
 */
public class NewsDetailActivity extends SherlockActivity {
	
	private static final String TAG = "EventsActivity";
	private static final String NEWS_ITEM = "item";
	
	private static final int REQ_START_STANDALONE_PLAYER = 1;
	private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
	
	private WebView mWebView;
	private String mDate;
	private NewsItem mItem;
	
	private ActionBar mActionBar;
	private Activity mActivity;
	private SharedPreferences mPrefs;
	
	private Context mContext;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mActivity = this;
        mContext = this;
        
        mWebView = new WebView(NewsDetailActivity.this);
        
        bindResources();
        initActionBar();
        getItem();
        
        try {
        	// Converting the date of the NewsItem to the display format
			SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);  
			Date date = sdfInput.parse(mItem.getDate());  
			SimpleDateFormat sdfOutput = new SimpleDateFormat("dd MMMM yyyy");  
			mDate = sdfOutput.format(date);
			// Retrieving the html file and replacing the variables with their true value
			String htmlFile = getHtml()
					.replace("{NEWS_IMAGE_URL}", mItem.getMediaItems().get(0).getPreview().replace(" ", "%20"))
					.replace("{NEWS_TITLE}", TextUtils.htmlEncode(mItem.getTitle()))
					.replace("{NEWS_DATE}", mDate)
					.replace("{NEWS_TEXT}", mItem.getDescription());
			
			// Setting the WebView with the html
			mActionBar.setTitle(mItem.getTitle());
			mWebView.loadDataWithBaseURL("",htmlFile, "text/html", "UTF-8", "");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
                startActivity(i);
                return true;
            }  
        });
        
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        setContentView(mWebView);
    }

	/**
	 * This method is used for retrieving the content of the html file.
	 * @return  String
	 * @throws IOException
	 */
	private String getHtml() throws IOException {
			BufferedReader br = new BufferedReader(
					new InputStreamReader( this.getAssets().open("newsdetail.html")));
		        
	        String readLine = null;
	        StringBuffer sb = new StringBuffer();
	         
	        while( (readLine = br.readLine()) != null) {
	            sb.append(readLine);
	            sb.append("\n");
	        }
	        
	        return sb.toString();
	}
	
	/**
	 * This method is used for retrieving the specific NewsItem.
	 */
	private void getItem(){
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mItem = (NewsItem)extras.getSerializable(NEWS_ITEM);
            //Initiating an ArrayList with MediaItems
            ArrayList<MediaItem> mediaItemArrayList = new ArrayList<MediaItem>();
			//Defining the MediaItem
			MediaItem item = new MediaItem();
			//Adding an Image in the MediaItem (first item)
			item.setPreview(mItem.getImage());
			//Setting that the type of the MediaItem is an image
			item.setType(MediaItem.TYPE_IMAGE);
			//Adding the MediaItem in the ArrayList
			mediaItemArrayList.add(item);
			//Adding the ArrayList to the NewsItem MediaItem list
			mItem.setMediaItems(mediaItemArrayList);
        }
	}
	
	/**
	 * This method is used for setting up the ActionBar.
	 */
	private void initActionBar(){
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);
		if(!mPrefs.getString(Constants.GYM_COLOR_1, "").equals("")){
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(mPrefs.getString(Constants.GYM_COLOR_1, "0082c7"), 16) - 16777216));
		}else{
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) - 16777216));
		}
		mActionBar.setTitle("");
		if(Build.VERSION.SDK_INT > 14 ){	
			ImageView logo = (ImageView) findViewById(android.R.id.home);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 8, 0);
			logo.setLayoutParams(params);
		}
	}
	
	/**
	 * This method is used for binding all the XML resources for this activity.
	 */
	private void bindResources(){
		mPrefs = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE); 
	}
	
	private void addPoints(String type) {
	}
	

    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo =
                getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case 0:
            //Showing the warning when the user is about to leave this app
            startWebsiteDialog();
        default:
            return false;
        }
	}
	
    /**
     * This method shows a warning dialog to make sure that the user wants to follow the link to the webpage.
     */
	private void startWebsiteDialog() {
    	AlertDialog.Builder alert = new AlertDialog.Builder(mContext); 
		if(!mItem.getLink().equals("")){
			alert.setTitle(mItem.getLink());
			alert.setMessage("Wilt u de boven genoemde website openen in uw browser?");
			alert.setCancelable(false);
			alert.setPositiveButton("Ja", new DialogInterface.OnClickListener() { 
			          public void onClick(DialogInterface dialog, int id) { 
			        	//Launching browser with this url
			        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mItem.getLink()));
			        	startActivity(i);
			          } 
			       });
			alert.setNegativeButton(getResources().getString(R.string.error_negative_btn), new DialogInterface.OnClickListener() { 
				          public void onClick(DialogInterface dialog, int id) { 
				            dialog.dismiss();
				          } 
				       });
		}else{
			alert.setMessage("Geen website beschikbaar");
			alert.setNegativeButton("sluiten", new DialogInterface.OnClickListener() { 
		          public void onClick(DialogInterface dialog, int which) { 
		            dialog.dismiss(); 
		          } 
		       });
		}
    	
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        if(!mItem.getLink().equals("")){
        	//Showing some items on the optionsmenu
        	SubMenu subMenu = menu.addSubMenu(Menu.NONE, 1, Menu.NONE, "");
        	//Adding the submenu to the optionsmenu
        	subMenu.add(Menu.NONE, 2, Menu.NONE, "Website")
        	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        			//Showing the warning when the user is about to leave this app
            		public boolean onMenuItemClick(MenuItem item) {
            			startWebsiteDialog();
            			return false;
            			}
            		}
    		);
        	
    		MenuItem subMenuItem = subMenu.getItem();  
    		subMenuItem.setIcon(R.drawable.abs__ic_menu_moreoverflow_holo_dark);             
    		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return super.onCreateOptionsMenu(menu);
    }
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
}
