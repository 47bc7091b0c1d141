/*
 * Serializable gym record that groups its own fields with a DetailItem, a GymSettingsItem and a
 * media list; getters return what setters stored, and getWebsite is the only derived value, read
 * through the settings object. Both distance fields are set separately by the caller, so nothing
 * keeps the text and the number in step.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A gym with its details, settings and media. distance is the rounded text ("12 km"), distanceInt
 * metres.
 */
public class GymItem implements Serializable {

    private int mId;
    private String mName;
    /**
     * Logo and background image fields are plain strings stored as given; nothing here checks or
     * builds their URLs.
     */
    private String mLogoSmall;
    private String mLogoBig;
    private String mGymBackgroundImage;
    private String mGymLoyaltyBackgroundImage;
    private String mGymCheckingBackgroundImage;
    private String mDescription;
    /**
     * Null until setDetailItem is called, so callers must check before reading address data.
     */
    private DetailItem mDetailItem;
    /**
     * Not transient, so GymSettingsItem must be Serializable for a GymItem to serialize.
     */
    private GymSettingsItem mSettingsItem;
    private ArrayList<MediaItem> mMediaItems;
    /**
     * Text for display; compare or sort by mDistanceInt, since string order puts "12 km" before "9
     * km".
     */
    private String mDistance;
    /**
     * Float, so fractional metres are kept; it reads 0.0 until set.
     */
    private float mDistanceInt;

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

    public String getLogoSmall() {
        return mLogoSmall;
    }

    public void setLogoSmall(String logoSmall) {
        this.mLogoSmall = logoSmall;
    }

    public String getLogoBig() {
        return mLogoBig;
    }

    public void setLogoBig(String logoBig) {
        this.mLogoBig = logoBig;
    }

    public String getGymBackgroundImage() {
        return mGymBackgroundImage;
    }

    public void setGymBackgroundImage(String gymBackgroundImage) {
        this.mGymBackgroundImage = gymBackgroundImage;
    }

    public String getGymLoyaltyBackgroundImage() {
        return mGymLoyaltyBackgroundImage;
    }

    public void setGymLoyaltyBackgroundImage(String gymLoyaltyBackgroundImage) {
        this.mGymLoyaltyBackgroundImage = gymLoyaltyBackgroundImage;
    }

    public String getGymCheckingBackgroundImage() {
        return mGymCheckingBackgroundImage;
    }

    public void setGymCheckingBackgroundImage(String gymCheckingBackgroundImage) {
        this.mGymCheckingBackgroundImage = gymCheckingBackgroundImage;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public DetailItem getDetailItem() {
        return mDetailItem;
    }

    public void setDetailItem(DetailItem detailItem) {
        this.mDetailItem = detailItem;
    }

    public GymSettingsItem getSettingsItem() {
        return mSettingsItem;
    }

    public void setSettingsItem(GymSettingsItem settingsItem) {
        this.mSettingsItem = settingsItem;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mMediaItems;
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mMediaItems = mediaItems;
    }

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public float getDistanceInt() {
        return mDistanceInt;
    }

    public void setDistanceInt(float distanceInt) {
        this.mDistanceInt = distanceInt;
    }

    /**
     * The website of the gym's settings; null without settings.
     */
    public String getWebsite() {
        // Only mSettingsItem is guarded: with settings present, whatever their getWebsite returns,
        // null included, is passed through.
        return mSettingsItem == null ? null : mSettingsItem.getWebsite();
    }
}
