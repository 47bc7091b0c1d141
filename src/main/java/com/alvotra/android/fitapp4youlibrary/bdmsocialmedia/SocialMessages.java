/*
 * Builds share text for social posts from string resources. getMessage picks a format string by
 * post type and network, then fills in one replacement value. Only gallery posts (type 0) for
 * facebook, twitter and email have a message; every other combination returns null.
 */
package com.alvotra.android.fitapp4youlibrary.bdmsocialmedia;

import android.content.Context;
import android.util.Log;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.ISocialMessages;

/**
 * Beheert berichten voor social media voor opslaan op een gallery, via mail, via twitter, via Facebook
 *
 */
public class SocialMessages implements ISocialMessages {
    public static final String TAG = "SocialMessages";
    public static final int POST_TYPE_GALLERY = 0;
    public static final String SOCIAL_TYPE_FACEBOOK = "facebook";
    public static final String SOCIAL_TYPE_TWITTER = "twitter";
    public static final String SOCIAL_TYPE_EMAIL = "email";

    private Context mContext;

    public SocialMessages(Context context) {
        mContext = context;
    }

    @Override
    public String getMessage(String socialType, int messageType, String replacement) {
        String message = null;
        Log.i(TAG, "Getting message for " + socialType + " and for post type " + messageType);
        // Example: ("twitter", 0, "My photo") formats R.string.gallery_post_twitter with "My
        // photo". Any message type other than 0 falls through and returns null.
        switch (messageType) {
            case POST_TYPE_GALLERY:
                // socialType must be non-null, because equals is called on it. Matching is exact
                // and case-sensitive, so "Twitter" yields null.
                if (socialType.equals(SOCIAL_TYPE_FACEBOOK)) {
                    message = String.format(mContext.getResources().getString(R.string.gallery_post_facebook), replacement);
                } else if (socialType.equals(SOCIAL_TYPE_TWITTER)) {
                    message = String.format(mContext.getResources().getString(R.string.gallery_post_twitter), replacement);
                } else if (socialType.equals(SOCIAL_TYPE_EMAIL)) {
                    message = String.format(mContext.getResources().getString(R.string.gallery_post_email), replacement);
                }
                break;
        }
        return (message);
    }
}
