// Stand-in for the YouTube Android Player API (not served by any registry): the outcome of
// starting the player, as the standalone player activity hands it back.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {

    SUCCESS,
    /** No app on the device can play the video; the user can install one. */
    SERVICE_MISSING,
    UNKNOWN_ERROR;

    private static final String YOUTUBE_APP_PAGE =
            "https://play.google.com/store/apps/details?id=com.google.android.youtube";

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * A dialog that explains the result; for a recoverable one its button opens the YouTube app's
     * store page, started for the given request code.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (isUserRecoverableError()) {
            builder.setMessage("Voor deze video is de YouTube-app nodig.")
                    .setPositiveButton("Installeren", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(YOUTUBE_APP_PAGE)), requestCode);
                            } catch (ActivityNotFoundException e) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton("Annuleren", null);
        } else {
            builder.setMessage("De video kan niet worden afgespeeld (" + name() + ").")
                    .setPositiveButton("OK", null);
        }
        return builder.create();
    }
}
