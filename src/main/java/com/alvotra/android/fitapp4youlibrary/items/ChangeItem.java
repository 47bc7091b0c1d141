/*
 * Serializable holder of replacement values for an event: activity, instructor and facility
 * objects, their integer ids, a type, start and end time strings and a spot count.
 * EventItem.getActivity returns this holder's activity in place of its own whenever both the
 * holder and that activity are non-null; the other values are simply stored.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

public class ChangeItem implements Serializable {

    /**
     * May stay null, and then EventItem falls back to its own activity.
     */
    private ActivityItem activity;
    private InstructorItem instructor;
    private FacilityItem facility;
    /**
     * Only avalibleSpots has an initializer: the three ids start at 0, but the spot count starts
     * at -1, which can't be confused with a real count of zero.
     */
    private int activityID, facilityID, instructorID, avalibleSpots = -1;
    private String type, startTime, endTime;

    public ActivityItem getActivity() {
        return activity;
    }

    public void setActivity(ActivityItem activity) {
        this.activity = activity;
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

    public int getInstructorID() {
        return instructorID;
    }

    public void setInstructorID(int instructorID) {
        this.instructorID = instructorID;
    }

    public int getActivityID() {
        return activityID;
    }

    public void setActivityID(int activityID) {
        this.activityID = activityID;
    }

    public int getFacilityID() {
        return facilityID;
    }

    public void setFacilityID(int facilityID) {
        this.facilityID = facilityID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getAvalibleSpots() {
        return avalibleSpots;
    }

    public void setAvalibleSpots(int avalibleSpots) {
        this.avalibleSpots = avalibleSpots;
    }
}
