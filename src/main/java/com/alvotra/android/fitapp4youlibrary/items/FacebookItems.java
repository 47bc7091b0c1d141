/*
 * Serializable holder shared by several kinds of social entries, with getters and setters that
 * store and return values as given; which fields are filled depends on the caller.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

/**
 * One Facebook friend, Facebook place or Twitter friend (placeID holds a Twitter friend's screen
 * name).
 */
public class FacebookItems implements Serializable {

    /**
     * A long rather than an int, so ids beyond the int range fit; it reads 0 until set.
     */
    private long mID;
    private String mName;
    private String mPicture;
    private String mPlaceID;
    /**
     * Coordinates are text, so callers parse them and must handle null.
     */
    private String mLatitude;
    private String mLongitude;
    private String mFirstname;

    public long getmID() {
        return mID;
    }

    public void setmID(long id) {
        this.mID = id;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public String getmPicture() {
        return mPicture;
    }

    public void setmPicture(String picture) {
        this.mPicture = picture;
    }

    public String getmPlaceID() {
        return mPlaceID;
    }

    public void setmPlaceID(String placeID) {
        this.mPlaceID = placeID;
    }

    public String getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public void setFirstname(String firstname) {
        this.mFirstname = firstname;
    }
}
