// Stand-in for the YouTube Android Player API (not served by any registry): builds the intent for
// the standalone player (StandalonePlayerActivity, declared in the app's manifest) and reads the
// result it returns.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

    static final String EXTRA_VIDEO_ID = "com.google.android.youtube.player.video_id";
    static final String EXTRA_DEVELOPER_KEY = "com.google.android.youtube.player.developer_key";
    static final String EXTRA_START_TIME_MILLIS = "com.google.android.youtube.player.start_time_millis";
    static final String EXTRA_AUTOPLAY = "com.google.android.youtube.player.autoplay";
    static final String EXTRA_LIGHTBOX_MODE = "com.google.android.youtube.player.lightbox_mode";
    static final String EXTRA_INITIALIZATION_RESULT = "com.google.android.youtube.player.initialization_result";

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
            int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(activity, StandalonePlayerActivity.class)
                .putExtra(EXTRA_DEVELOPER_KEY, developerKey)
                .putExtra(EXTRA_VIDEO_ID, videoId)
                .putExtra(EXTRA_START_TIME_MILLIS, timeMillis)
                .putExtra(EXTRA_AUTOPLAY, autoplay)
                .putExtra(EXTRA_LIGHTBOX_MODE, lightboxMode);
    }

    /** The player's result from its result Intent; never null, UNKNOWN_ERROR when it gave none. */
    public static YouTubeInitializationResult getReturnedInitializationResult(Intent resultIntent) {
        String name = resultIntent == null ? null : resultIntent.getStringExtra(EXTRA_INITIALIZATION_RESULT);
        if (name == null) {
            return YouTubeInitializationResult.UNKNOWN_ERROR;
        }
        try {
            return YouTubeInitializationResult.valueOf(name);
        } catch (IllegalArgumentException e) {
            return YouTubeInitializationResult.UNKNOWN_ERROR;
        }
    }
}
