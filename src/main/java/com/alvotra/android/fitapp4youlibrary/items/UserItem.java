/*
 * Serializable member record holding identity, contact data, account tokens and profile fields as
 * Strings beside an int id; each getter returns what its setter last stored, with no parsing,
 * validation or derived values, so date formats and URLs hold only as far as callers keep them.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

/**
 * A member of the gym; birthDate is yyyy-MM-dd, photo the full URL of the profile photo.
 */
public class UserItem implements Serializable {

    /**
     * Plain int id, 0 until set.
     */
    private int mId;
    private String mFirstName;
    private String mLastName;
    /**
     * Birth and join dates are text; turning them into dates, and handling null or malformed
     * values, is up to the caller.
     */
    private String mBirthDate;
    private String mJoinedOnDate;
    /**
     * Membership id is a String, so leading zeros or letters are kept.
     */
    private String mMembershipId;
    private String mCity;
    private String mEmail;
    private String mPhone;
    private String mAddress;
    /**
     * Postal code as text keeps leading zeros.
     */
    private String mPostalCode;
    /**
     * Security and Facebook tokens are ordinary non-transient fields, so serializing a UserItem
     * writes them out along with the profile data.
     */
    private String mSecurityToken;
    /**
     * Photo stays null until set; MessagesItem.getPhoto passes it on as is.
     */
    private String mPhoto;
    /**
     * User name is kept separate from first and last name; nothing derives one from the others.
     */
    private String mUserName;
    private String mFacebookToken;
    /**
     * Gender is free text; nothing restricts it to fixed values.
     */
    private String mGender;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(String birthDate) {
        this.mBirthDate = birthDate;
    }

    public String getJoinedOnDate() {
        return mJoinedOnDate;
    }

    public void setJoinedOnDate(String joinedOnDate) {
        this.mJoinedOnDate = joinedOnDate;
    }

    public String getMembershipId() {
        return mMembershipId;
    }

    public void setMembershipId(String membershipId) {
        this.mMembershipId = membershipId;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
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

    public String getSecurityToken() {
        return mSecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.mSecurityToken = securityToken;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        this.mPhoto = photo;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getFacebookToken() {
        return mFacebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.mFacebookToken = facebookToken;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }
}
