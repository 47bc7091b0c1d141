package com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces;

/**
 * Builds the post text for the given social media site.
 */
public interface ISocialMessages {

    /**
     * Returns a message for social media posts.
     *
     * @param message          The message to post to a social media site.
     * @param socialMediaType  The social media site ID
     * @param titleAppDownload Title of the app
     */
    String getMessage(String message, int socialMediaType, String titleAppDownload);
}
