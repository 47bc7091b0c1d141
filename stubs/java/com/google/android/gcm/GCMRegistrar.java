// Stand-in for the GCM client library (not served by any registry). Registration happens on the
// device: a made-up id is kept in preferences and handed back through the app's own receiver, as
// the GCM service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
