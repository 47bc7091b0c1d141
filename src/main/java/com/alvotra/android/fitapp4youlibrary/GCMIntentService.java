/*
 * Handles push messaging events. Each incoming message becomes a notification that opens the
 * message overview, and it also starts a message download whose result updates the stored unread
 * count. On registration, the device's push ID, gym and premium flag are posted to the server, but
 * only when a security token is stored. The preferences file named by Constants.BDMConstant
 * supplies the token and gym ID and receives the unread count. mMessageDownloader is replaced on
 * each message, with this service as its observer.
 */
package com.alvotra.android.fitapp4youlibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.alvotra.android.fitapp4youlibrary.activities.MessageOverviewActivity;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.OnTaskCompleted;
import com.alvotra.android.fitapp4youlibrary.fitapputils.workers.MessagesDownloader;
import com.alvotra.android.fitapp4youlibrary.items.MessagesItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.network.ServerUtilities;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GCMIntentService extends GCMBaseIntentService implements OnTaskCompleted<ArrayList<MessagesItem>>{

	private static String TAG = "GCMIntentService";

	private String mTitle;
	private String mMessage;
	
	private MessagesDownloader.GetMessages mMessageDownloader;

	public GCMIntentService() {
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "Error: " + errorId);

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		// Title and body come from the "Subject" and "Message" extras; the body is rendered as
		// HTML in the notification text.
		mTitle = intent.getExtras().getString("Subject");
		mMessage = intent.getExtras().getString("Message");
		String id = intent.getExtras().getString("Id");
		
		Intent messageOverviewIntent =  new Intent(context, MessageOverviewActivity.class);
        messageOverviewIntent.putExtra("messageID", id);
        // type 1 is passed so the overview activity can tell this push-opened launch apart.
        messageOverviewIntent.putExtra("type", 1);
        // The request code is the nanosecond clock cast to int, so each notification gets a
        // distinct PendingIntent and does not reuse an earlier one's extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.nanoTime(), messageOverviewIntent, 0);
        Notification noti = new NotificationCompat.Builder(context)
        		.setContentTitle(mTitle)
        		.setContentText(Html.fromHtml(mMessage))
        		.setSmallIcon(R.drawable.ic_launcher)
        		.setContentIntent(pIntent).build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Auto-cancel removes the notification once tapped; default sound plays on arrival.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
        noti.defaults |= Notification.DEFAULT_SOUND;
        // The download runs alongside the notification; its result arrives later in
        // onTaskCompleted.
        download();
        // A numeric Id becomes the notification ID, so a repeat of the same message replaces its
        // notification. Without an Id, all messages share ID 1 and overwrite one another. A
        // non-numeric Id makes parseInt throw.
        if(id != null){
        	notificationManager.notify(Integer.parseInt(id), noti);	
        } else {
        	notificationManager.notify(1, noti);
        }
	}
	
	

	private void download() {
		// Missing token or gym ID default to empty strings, giving e.g. "?SecurityToken=&GymId=".
		SharedPreferences mPrefs = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);
		mMessageDownloader = (new MessagesDownloader()).new GetMessages();
		// Registering before execute ensures this service receives the completed list.
		mMessageDownloader.registerObserver(this);
		mMessageDownloader.execute(getResources().getString(R.string.base_url), 
				getResources().getString(R.string.data_url_messages) +
		        "?SecurityToken="+
		        mPrefs.getString(Constants.SECURE_TOKEN, "")+
		        "&GymId="+
		        mPrefs.getString(Constants.GYM_ID, ""));
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "Device registered: " + registrationId);
		SharedPreferences settings = context.getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SecurityToken", settings.getString(Constants.SECURE_TOKEN, ""));
		// The Uid is read back from GCMRegistrar rather than taken from the registrationId
		// argument.
		params.put("Uid", GCMRegistrar.getRegistrationId(context));
		params.put("Platform", "android");
		params.put("GymId", settings.getString(Constants.GYM_ID, ""));
		params.put("IsPremium",  String.valueOf(context.getResources().getBoolean(R.bool.premium)));
		try {
			// With no stored token the server call is skipped, so an unauthenticated device is not
			// registered there.
			if(!settings.getString(Constants.SECURE_TOKEN, "").equals("")){
				ServerUtilities.post(context.getResources().getString(R.string.base_url)+"api/devices", params);
			}
		} catch (IOException e) {
			
			// A failed post is only printed; registration with the server is not retried here.
			e.printStackTrace();
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "Device unregistered: " + registrationId);
	}
	
	
	/**
	 * Download
	 */

	@Override
	public void onTaskCompleted(ArrayList<MessagesItem> t, Exception e) {
		
		// Counts messages whose status is exactly "unread", e.g. unread, read, unread gives 2. A
		// null list leaves the stored count unchanged, and the exception argument is not read.
		Integer newMessages = 0;
		SharedPreferences mPrefs = getSharedPreferences(Constants.BDMConstant, MODE_PRIVATE);
		if(t != null){
			for(MessagesItem message : t){
				if(message.getStatus().equals("unread")){
					newMessages = newMessages + 1;
				}
			}
			mPrefs.edit().putInt(Constants.UNREADMESSAGES, newMessages).commit();
		}
		
	}

}
