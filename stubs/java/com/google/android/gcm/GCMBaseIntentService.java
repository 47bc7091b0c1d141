// Stand-in for the GCM client library: dispatches GCM intents to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        // Every message intent goes straight to onMessage here, while the library first routes a
        // deleted-messages notice to onDeletedMessages.
        if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        } else if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String regId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMConstants.EXTRA_ERROR);
            if (regId != null) {
                onRegistered(context, regId);
            } else if (intent.getStringExtra(GCMConstants.EXTRA_UNREGISTERED) != null) {
                onUnregistered(context, intent.getStringExtra(GCMConstants.EXTRA_UNREGISTERED));
            } else if (error != null) {
                onError(context, error);
            }
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
