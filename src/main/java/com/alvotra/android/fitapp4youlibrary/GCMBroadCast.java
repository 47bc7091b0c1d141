/*
 * Push broadcast receiver that tells the GCM library which intent service should handle its
 * events.
 */
package com.alvotra.android.fitapp4youlibrary;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMBroadCast extends GCMBroadcastReceiver {
	
	protected String getGCMIntentServiceClassName(Context context) {
		// The fully qualified name must match the GCMIntentService class in this package, or the
		// library cannot start the handler.
		return "com.alvotra.android.fitapp4youlibrary.GCMIntentService";
	}
}
