/*
 * Serializable holder for a gym's address and contact data: every field is a String with a plain
 * getter and setter, and nothing is parsed, checked or derived, so each getter returns exactly
 * what was last set, or null.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

/**
 * Address and contact details of a gym (the gym's Detail object).
 */
public class DetailItem implements Serializable {

    private String mAddress;
    private String mCity;
    private String mCountry;
    private String mEmail;
    /**
     * Facebook and Twitter names are stored as given; this class builds no link from them.
     */
    private String mFacebookName;
    /**
     * Latitude and longitude are kept as text, not numbers; a caller that needs coordinates must
     * parse both and handle null or malformed values itself.
     */
    private String mLatitude;
    private String mLongitude;
    /**
     * Postal code stays a String, so leading zeros and letters survive.
     */
    private String mPostalCode;
    private String mState;
    /**
     * Phone is free text; no formatting or dialing rules apply here.
     */
    private String mPhone;
    private String mTwitterName;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getFacebookName() {
        return mFacebookName;
    }

    public void setFacebookName(String facebookName) {
        this.mFacebookName = facebookName;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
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

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getTwitterName() {
        return mTwitterName;
    }

    public void setTwitterName(String twitterName) {
        this.mTwitterName = twitterName;
    }
}
