// Stand-in for the YouTube Android Player API (not served by any registry): the standalone player.
// It hands the video's watch page to whatever app views it and returns RESULT_OK, or returns
// RESULT_CANCELED with SERVICE_MISSING when nothing can show it.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class StandalonePlayerActivity extends Activity {

    static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID);
        YouTubeInitializationResult result;
        if (videoId == null || videoId.isEmpty()) {
            result = YouTubeInitializationResult.UNKNOWN_ERROR;
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH_URL + Uri.encode(videoId))));
                result = YouTubeInitializationResult.SUCCESS;
            } catch (ActivityNotFoundException e) {
                result = YouTubeInitializationResult.SERVICE_MISSING;
            }
        }
        if (result == YouTubeInitializationResult.SUCCESS) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra(
                    YouTubeStandalonePlayer.EXTRA_INITIALIZATION_RESULT, result.name()));
        }
        finish();
    }
}
