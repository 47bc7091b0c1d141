/*
 * Turns media JSON into MediaItem objects, and getItems runs getItem over each array index. The
 * "Type" value selects a YouTube, image or Vimeo branch, each filling a different set of fields.
 * The url argument is prefixed only to image paths. Failures are never thrown to the caller; they
 * leave fields unset.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media parser should parse <b>MediaItem</b> autimaticly for you.
 * 
 * 
 */
public class MediaParser implements Parser<MediaItem> {

	private static final String TYPE = "Type";
	private static final String RESOURCE_CODE = "ResourceCode";
	private static final String PREVIEW = "Preview";
	private static final String RESOURCE = "Resource";
	private static final String YOUTUBE_LINK = "YoutubeLink";
	private static final String VIMEO_DIRECT_LINK = "http://vimeo.com/";
	private static final String VIDEO_LINK = "VideoLink";

	@Override
	public ArrayList<MediaItem> getItems(JSONArray JA, String url) {
		ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();

		if (JA != null) {
			// A non-object entry reaches getItem as null and becomes an empty MediaItem, so the
			// list has as many items as JA has entries.
			for (int i = 0; i < JA.length(); i++) {

				mediaItems.add(getItem(JA.optJSONObject(i), url));

			}
		}

		return mediaItems;
	}

	@Override
	public MediaItem getItem(JSONObject JO, String url) {
		MediaItem MI = new MediaItem();

		if (JO != null) {

			try {
				// getString throws when Type is missing, and an unknown Type matches no branch; in
				// both cases the item comes back with no fields set by this method.
				String mediaType = JO.getString(TYPE);

				if (mediaType.equals(MediaItem.TYPE_YOUTUBE)) {
					MI.setType(MediaItem.TYPE_YOUTUBE);
					MI.setResourceCode(JO.optString(RESOURCE_CODE));
					MI.setPreview(JO.optString(PREVIEW));
					MI.setResource(JO.optString(RESOURCE));
					MI.setYoutubeLink(JO.optString(YOUTUBE_LINK));
					MI.setVideoLink(JO.optString(VIDEO_LINK));
				} else if (mediaType.equals(MediaItem.TYPE_IMAGE)) {
					MI.setType(MediaItem.TYPE_IMAGE);
					// Image paths are relative, e.g. url "base/" and Preview "a.jpg" give
					// "base/a.jpg".
					MI.setPreview(url + JO.optString(PREVIEW));

					MI.setResource(url + JO.optString(RESOURCE));
				} else if (mediaType.equals(MediaItem.TYPE_VIMEO)) {
					MI.setType(MediaItem.TYPE_VIMEO);
					MI.setResource(JO.optString(VIDEO_LINK));
					MI.setPreview(JO.optString(PREVIEW));
					MI.setResourceCode(JO.optString(RESOURCE));
					// Vimeo keeps its code from Resource and stores its link in the YouTube link
					// field, e.g. code 123 gives VIMEO_DIRECT_LINK followed by 123.
					MI.setYoutubeLink(VIMEO_DIRECT_LINK + MI.getResourceCode());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return MI;
	}

}
