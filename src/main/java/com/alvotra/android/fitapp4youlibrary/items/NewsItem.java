/*
 * Serializable news record with plain getters and setters; every value, the HTML description
 * included, is stored and returned exactly as set, with no parsing or escaping.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A news article; description is HTML, image the full URL.
 */
public class NewsItem implements Serializable {

    private int mId;
    private String mTitle;
    /**
     * Holds markup as received; rendering or stripping tags is left to the caller.
     */
    private String mDescription;
    /**
     * Date as unparsed text.
     */
    private String mDate;
    private String mImage;
    /**
     * Link is a plain string; nothing here checks it.
     */
    private String mLink;
    /**
     * Kept by reference and null until set, so callers check before iterating.
     */
    private ArrayList<MediaItem> mMediaItems;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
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

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mMediaItems;
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mMediaItems = mediaItems;
    }
}
