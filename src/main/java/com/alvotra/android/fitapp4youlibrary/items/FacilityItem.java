/*
 * Facility value holder that is also a MediaItem, so one object can be handed to code expecting a
 * single media entry while mMediaItems keeps the full list; all accessors store and return values
 * unchanged.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A facility of the gym. The inherited media fields hold its first media entry as the list shows
 * it.
 */
public class FacilityItem extends MediaItem implements Serializable {

    /**
     * Ids are Strings here, unlike the int ids of most other items, so callers compare them with
     * equals, not ==.
     */
    private String mId;
    private String mGymId;
    private String mTitle;
    private String mDescription;
    private ArrayList<MediaItem> mMediaItems;
    /**
     * Set independently of the inherited type; nothing here keeps the two in agreement.
     */
    private boolean mYoutube;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getGymId() {
        return mGymId;
    }

    public void setGymId(String gymId) {
        this.mGymId = gymId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mMediaItems;
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mMediaItems = mediaItems;
    }

    public boolean isYoutube() {
        return mYoutube;
    }

    public void setYoutube(boolean youtube) {
        this.mYoutube = youtube;
    }
}
