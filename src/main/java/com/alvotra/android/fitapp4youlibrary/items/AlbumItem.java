/*
 * Serializable holder for one album whose getters return and setters replace each field with no
 * checks; the cover is a full MediaItem, so it is serialized along with the album.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

/**
 * A gallery album with its cover image.
 */
public class AlbumItem implements Serializable {

    private int mId;
    private String mDate;
    private String mAlbumTitle;
    /**
     * Null until setMedia is called, so callers reading the cover must allow for that.
     */
    private MediaItem mMedia;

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

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.mAlbumTitle = albumTitle;
    }

    public MediaItem getMedia() {
        return mMedia;
    }

    public void setMedia(MediaItem media) {
        this.mMedia = media;
    }
}
