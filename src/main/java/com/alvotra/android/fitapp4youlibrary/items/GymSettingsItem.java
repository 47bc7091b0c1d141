/*
 * Serializable bundle of per-gym settings: feature flags, two color strings, website, hours
 * description, map strings, a body-support URL and a GymHours schedule. Every field has a plain
 * getter and setter with no checks, so booleans stay false and references stay null until set.
 * Because GymHours is Serializable too, the nested schedule is written along with this object.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

public class GymSettingsItem implements Serializable {

    private boolean coach;
    private boolean active;
    private boolean dailyPassAvailable;
    private boolean showInstructors;
    private boolean klikschema;
    private boolean bodySupport;
    private String bodySupportUrl;
    /**
     * Colors are kept as strings; this class neither parses nor validates them.
     */
    private String color1;
    private String color2;
    private String website;
    private String hoursDescription;
    private String map;
    /**
     * Kept as a plain String and serialized like every other field.
     */
    private String mapPassword;
    /**
     * The getter hands out this same GymHours instance, so edits made through it change these
     * settings.
     */
    private GymHours openingHours;

    public boolean isCoach() {
        return coach;
    }

    public void setCoach(boolean coach) {
        this.coach = coach;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public GymHours getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(GymHours openingHours) {
        this.openingHours = openingHours;
    }

    public String getColor1() {
        return color1;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public String getColor2() {
        return color2;
    }

    public void setColor2(String color2) {
        this.color2 = color2;
    }

    public boolean isDailyPassAvailable() {
        return dailyPassAvailable;
    }

    public void setDailyPassAvailable(boolean dailyPassAvailable) {
        this.dailyPassAvailable = dailyPassAvailable;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getHoursDescription() {
        return hoursDescription;
    }

    public void setHoursDescription(String hoursDescription) {
        this.hoursDescription = hoursDescription;
    }

    public boolean isShowInstructors() {
        return showInstructors;
    }

    public void setShowInstructors(boolean showInstructors) {
        this.showInstructors = showInstructors;
    }

    public boolean isKlikschema() {
        return klikschema;
    }

    public void setKlikschema(boolean klikschema) {
        this.klikschema = klikschema;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getMapPassword() {
        return mapPassword;
    }

    public void setMapPassword(String mapPassword) {
        this.mapPassword = mapPassword;
    }

    public boolean isBodySupport() {
        return bodySupport;
    }

    /**
     * The flag and bodySupportUrl are set separately; nothing here requires a URL when the flag is
     * true.
     */
    public void setBodySupport(boolean bodySupport) {
        this.bodySupport = bodySupport;
    }

    public String getBodySupportUrl() {
        return bodySupportUrl;
    }

    public void setBodySupportUrl(String bodySupportUrl) {
        this.bodySupportUrl = bodySupportUrl;
    }
}
