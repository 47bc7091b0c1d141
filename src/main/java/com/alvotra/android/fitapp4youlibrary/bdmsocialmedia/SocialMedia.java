/*
 * Base type for the sharing back-ends: subclasses supply the posting methods, while observer
 * registration and uiHandler are empty hooks for them to override. checkIn is the one shared
 * behaviour: it creates a GiveLoyalty with "checkin_to_gym" and the gym id from preferences.
 */
package com.alvotra.android.fitapp4youlibrary.bdmsocialmedia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.GiveLoyalty;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

public abstract class SocialMedia {

	public interface OnCallComplete {
		public void onComplete(Object ref);
	}

	public abstract void postMessage(Context context, String message);

	public abstract void postPhoto(Context context, Bitmap photo, String message);

	public void registerCallObserver(OnCallComplete observer) {

	}

	public void removeObserver(OnCallComplete observer) {

	}

	public abstract void postMessageWithVideo(Context context, MediaItem item, String message);

	public void checkIn(Context context, Bundle fBundle) {
		SharedPreferences mPrefs = context.getSharedPreferences(Constants.BDMConstant, Activity.MODE_PRIVATE);
		// The gym id is an empty string when none is stored, and fBundle is ignored at this level.
		new GiveLoyalty(context,"checkin_to_gym",mPrefs.getString(Constants.GYM_ID, ""));

	}

	public abstract void postMessage(Context context, Bundle fBundle);

	public void uiHandler(Activity activity) {

	}

}
