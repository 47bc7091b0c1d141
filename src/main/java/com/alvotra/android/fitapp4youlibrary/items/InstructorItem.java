/*
 * Instructor value holder that extends MediaItem, so one object can stand for the instructor and
 * for a single media entry at once, while mMediaItems keeps the full list. Its accessors store and
 * return values as given, with no validation or derived values.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An instructor (staff member) of the gym. The inherited media fields hold its first media entry as
 * the list shows it.
 */
public class InstructorItem extends MediaItem implements Serializable {

    /**
     * String id, so it is compared with equals rather than ==.
     */
    private String mId;
    /**
     * First and last name are stored apart; any display name must be joined by the caller, which
     * also handles a null half.
     */
    private String mFirstname;
    private String mLastname;
    private String mDescription;
    private String mAddress;
    /**
     * Address parts are separate Strings stored unchanged; postal code as text keeps leading
     * zeros.
     */
    private String mPostalCode;
    private String mState;
    private String mEmail;
    private String mPhone;
    private String mCity;
    /**
     * Plain boolean, so false until set; nothing here filters on it.
     */
    private boolean mShowInstructor;
    /**
     * Stored and returned by reference, so changes through the returned list change this item.
     */
    private ArrayList<MediaItem> mMediaItems;
    /**
     * Set apart from the inherited type field and nothing keeps them consistent, so both must be
     * updated together when the media changes.
     */
    private boolean mYoutube;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public void setFirstname(String firstname) {
        this.mFirstname = firstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public void setLastname(String lastname) {
        this.mLastname = lastname;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        this.mPostalCode = postalCode;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public boolean isShowInstructor() {
        return mShowInstructor;
    }

    public void setShowInstructor(boolean showInstructor) {
        this.mShowInstructor = showInstructor;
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
