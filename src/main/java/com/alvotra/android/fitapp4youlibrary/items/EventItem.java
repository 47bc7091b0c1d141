/*
 * Serializable, sortable record of one scheduled event: names, description, level, weekday, time
 * and date strings, linked activity, instructor and facility, media items, related events and an
 * optional ChangeItem. Reads of the activity go through the ChangeItem first. Events are ordered
 * by their nearestDate string, and getStartDate parses that same string into a Date. Two pairs of
 * accessors share the changeItem field, and only one of the two setters raises the mChanged flag.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventItem extends MediaItem implements Serializable, Comparable<EventItem> {
    int id;
    String mName;
    String mDescription;
    String startTime;
    String endTime;
    String startDateString;
    String endDate;
    String mNiveau;
    String mWeekday;
    String mInstructorName;
    String mFacilityName;
    String nearestDate;
    int mFacilityID;
    int mInstructorID;
    int mActivityID;
    /**
     * Starts at -1, like the spot count in ChangeItem, so an unset count differs from zero.
     */
    int mAvailableSpots = -1;
    String mType;
    Date startDate;
    private ArrayList<EventItem> relative;
    private ActivityItem activity;
    private boolean participating;
    private InstructorItem instructor;
    private FacilityItem facility;
    private ArrayList<MediaItem> mediaItems;
    private ChangeItem changeItem;
    /**
     * Only setchangeItem sets this to true, and nothing here clears it.
     */
    boolean mChanged = false;

    public ArrayList<EventItem> getRelative() {
        return relative;
    }

    public void setRelative(ArrayList<EventItem> relative) {
        this.relative = relative;
    }

    /**
     * An activity on the ChangeItem wins. With no ChangeItem, or one whose activity is null, the
     * event's own activity is returned. The instructor and facility getters do not consult the
     * ChangeItem.
     */
    public ActivityItem getActivity() {
        if (changeItem != null && changeItem.getActivity() != null) {
            return changeItem.getActivity();
        } else
            return activity;
    }

    public void setActivity(ActivityItem activity) {
        this.activity = activity;
    }

    public boolean isParticipating() {
        return participating;
    }

    public void setParticipating(boolean participating) {
        this.participating = participating;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public InstructorItem getInstructor() {
        return instructor;
    }

    public void setInstructor(InstructorItem instructor) {
        this.instructor = instructor;
    }

    public FacilityItem getFacility() {
        return facility;
    }

    public void setFacility(FacilityItem facility) {
        this.facility = facility;
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public ChangeItem getChangeItem() {
        return changeItem;
    }

    /**
     * Stores the ChangeItem without touching mChanged; setchangeItem stores it and also marks the
     * event changed.
     */
    public void setChangeItem(ChangeItem changeItem) {
        this.changeItem = changeItem;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public ChangeItem getchangeItem() {
        return changeItem;
    }

    public void setchangeItem(ChangeItem changeItem) {
        mChanged = true;
        this.changeItem = changeItem;
    }

    public boolean ismChanged() {
        return mChanged;
    }

    public void setNearestDate(String nearestDate) {
        this.nearestDate = nearestDate;
    }

    public String getNearestDate() {
        return nearestDate;
    }


    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    /**
     * Overrides the supertype's type accessors so they read and write this class's own mType
     * field.
     */
    @Override
    public String getType() {
        return mType;
    }

    @Override
    public void setType(String mType) {
        this.mType = mType;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartDateString() {
        return startDateString;
    }

    public void setStartDateString(String startDateString) {
        this.startDateString = startDateString;
    }

    public String getmNiveau() {
        return mNiveau;
    }

    public void setmNiveau(String mNiveau) {
        this.mNiveau = mNiveau;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setmWeekday(String mWeekday) {
        this.mWeekday = mWeekday;
    }

    public String getmInstructorName() {
        return mInstructorName;
    }

    public void setmInstructorName(String mInstructorName) {
        this.mInstructorName = mInstructorName;
    }

    public String getmFacilityName() {
        return mFacilityName;
    }

    public void setmFacilityName(String mFacilityName) {
        this.mFacilityName = mFacilityName;
    }


    /**
     * This Integer parameter, like those of the id setters, is unboxed into an int field, so
     * passing null throws NullPointerException. The Integer getters box an int and never return
     * null.
     */
    public void setmAvailableSpots(Integer mAvailableSpots) {
        this.mAvailableSpots = mAvailableSpots;
    }

    public int getmAvailableSpots() {
        return mAvailableSpots;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getmFacilityID() {
        return mFacilityID;
    }

    public void setmFacilityID(Integer mFacilityID) {
        this.mFacilityID = mFacilityID;
    }

    public Integer getmInstructorID() {
        return mInstructorID;
    }

    public void setmInstructorID(Integer mInstructorID) {
        this.mInstructorID = mInstructorID;
    }

    public Integer getmActivityID() {
        return mActivityID;
    }

    public void setmActivityID(Integer mActivityID) {
        this.mActivityID = mActivityID;
    }

    /**
     * Parses nearestDate, not startDateString, as hyphen-separated year-month-day digits and
     * builds a new Date on each call. A ParseException is printed and yields a null result. The
     * local variable shadows the startDate field, which this method leaves as it is.
     */
    public Date getStartDate() {
        Date startDate = null;
        try {
            startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(getNearestDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDate;
    }

    /**
     * Compares nearestDate strings character by character. For zero-padded year-month-day strings
     * that order is chronological, because the year digits come first, then the month, then the
     * day. Both events need a non-null nearestDate.
     */
    @Override
    public int compareTo(EventItem another) {
        return this.getNearestDate().compareTo(another.getNearestDate());
    }
}
