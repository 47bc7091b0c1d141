/*
 * Plain serializable value holder for one activity: each getter returns its field as stored and
 * each setter replaces it, with no checks, copying or derived values, so nulls and empty lists
 * pass through unchanged.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An activity of the gym with its media, category and the other events it is given at.
 */
public class ActivityItem implements Serializable {

    /**
     * Plain int, so an item built without setId reads 0.
     */
    private int mId;
    private String mName;
    private String mDescription;
    private String mType;
    private String mLevel;
    private String mButtonText;
    /**
     * The list is stored and returned by reference, so a caller that changes the returned list
     * changes this item; it stays null until setMedias is called.
     */
    private ArrayList<MediaItem> mMedias;
    private ArrayList<EventItem> mFeatureEvents;
    /**
     * Held as a full CategoryItem and not transient, so serializing the activity serializes this
     * category with it.
     */
    private CategoryItem mCategory;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        this.mLevel = level;
    }

    public String getButtonText() {
        return mButtonText;
    }

    public void setButtonText(String buttonText) {
        this.mButtonText = buttonText;
    }

    public ArrayList<MediaItem> getMedias() {
        return mMedias;
    }

    public void setMedias(ArrayList<MediaItem> medias) {
        this.mMedias = medias;
    }

    public ArrayList<EventItem> getFeatureEvents() {
        return mFeatureEvents;
    }

    public void setFeatureEvents(ArrayList<EventItem> featureEvents) {
        this.mFeatureEvents = featureEvents;
    }

    public CategoryItem getCategory() {
        return mCategory;
    }

    public void setCategory(CategoryItem category) {
        this.mCategory = category;
    }
}
