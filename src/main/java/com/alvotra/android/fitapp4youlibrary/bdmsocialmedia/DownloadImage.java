package com.alvotra.android.fitapp4youlibrary.bdmsocialmedia;

import android.graphics.Bitmap;

/**
 * Holds the callback of a screen that waits for an image to share.
 */
public class DownloadImage {

	public interface OnImageDownloaded {
		public void onImageDownloaded(Bitmap bitmap);
	}

}
