/*
 * Base for activities. onCreate stores the context and calls the subclass's bindResources.
 * Subclasses then call initActionBar to style the action bar with the gym colour and a back icon.
 * setTitle depends on initActionBar having run first.
 */
package com.alvotra.android.fitapp4youlibrary.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

public abstract class BaseActivity extends SherlockActivity {
	
	protected ActionBar mActionBar;
	protected Context mContext;
	protected Dialog mErrorDialog;
	
	protected SharedPreferences mSettings;
	
	protected abstract void bindResources();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is set before bindResources so subclasses can use it while binding.
		mContext = this;
		bindResources();
	}

	protected void initActionBar(String title){
		mSettings = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.icon_back);
		
		if(!mSettings.getString(Constants.GYM_COLOR_1, "").equals("")){
			// The stored colour is six hex digits; subtracting 16777216 sets the alpha byte to
			// opaque. For example, "0082c7" is 0x0082C7, and 0x0082C7 minus 0x1000000 is the int
			// 0xFF0082C7. The value must be plain hex, or parseInt with radix 16 throws.
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(mSettings.getString(Constants.GYM_COLOR_1, "0082c7"), 16) - 16777216 ));	
		} else {
			mActionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt("0082c7", 16) - 16777216 ));
		}
		mActionBar.setTitle(title);
		
		// On API levels above 14, the home icon view gets an 8-pixel right margin to space it from
		// the title.
		if(Build.VERSION.SDK_INT > 14){
			ImageView view = (ImageView)findViewById(android.R.id.home);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 8, 0);
			view.setLayoutParams(params);
		}
	}
	
	protected void setTitle(String title){
		if(mActionBar == null){
			// Calling this before initActionBar fails fast, because mActionBar is only assigned
			// there.
			throw new NullPointerException("Did you forget to initiate the initActionBar method");
		}
		mActionBar.setTitle(title);
	}
	
	protected AlertDialog.Builder getErrorDialog(int statusCode) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.error_title);
		
		// Codes 400 to 403 show the network error text; any other code yields a dialog with only
		// the title.
		switch (statusCode) {
            case 400:
            case 401:
            case 402:
            case 403:
                dialogBuilder.setMessage(R.string.error_network);
                break;
            default:
                break;
        }
		// A null listener means OK only dismisses the dialog.
		dialogBuilder.setNegativeButton("OK" , null);
		return dialogBuilder;
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so all selections count as handled; only home acts, by
		// finishing the activity.
		return true;
	};
	
}
