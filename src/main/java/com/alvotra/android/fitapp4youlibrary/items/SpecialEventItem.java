/*
 * Serializable record of one special event with plain accessors; no field is parsed or checked, so
 * the date's format holds only if the caller supplies it that way.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A special event of the gym; date is dd-MM-yyyy.
 */
public class SpecialEventItem implements Serializable {

    private int mId;
    private String mDate;
    private String mName;
    /**
     * Field and accessors use this spelling, so callers must call getDesription and setDesription
     * as written.
     */
    private String mDesription;
    /**
     * Stored by reference and null until set.
     */
    private ArrayList<MediaItem> mMediaItems;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDesription() {
        return mDesription;
    }

    public void setDesription(String desription) {
        this.mDesription = desription;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mMediaItems;
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mMediaItems = mediaItems;
    }
}
