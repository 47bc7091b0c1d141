/*
 * Serializable weekly schedule that holds, for each day from Monday to Sunday, an ArrayList of
 * String arrays with a plain getter and setter per day.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;
import java.util.ArrayList;

public class GymHours implements Serializable {

    /**
     * The class fixes neither the length nor the content of each String array. A day that is never
     * set stays null rather than becoming an empty list.
     */
    private ArrayList<String[]> monday;
    private ArrayList<String[]> tuseday;
    private ArrayList<String[]> wednesday;
    private ArrayList<String[]> thursday;
    private ArrayList<String[]> friday;
    private ArrayList<String[]> saturday;
    private ArrayList<String[]> sunday;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object; the
     * setters likewise keep the caller's own list.
     */
    public ArrayList<String[]> getMonday() {
        return monday;
    }

    public void setMonday(ArrayList<String[]> monday) {
        this.monday = monday;
    }

    public ArrayList<String[]> getTuseday() {
        return tuseday;
    }

    public void setTuseday(ArrayList<String[]> tuseday) {
        this.tuseday = tuseday;
    }

    public ArrayList<String[]> getWednesday() {
        return wednesday;
    }

    public void setWednesday(ArrayList<String[]> wednesday) {
        this.wednesday = wednesday;
    }

    public ArrayList<String[]> getThursday() {
        return thursday;
    }

    public void setThursday(ArrayList<String[]> thursday) {
        this.thursday = thursday;
    }

    public ArrayList<String[]> getFriday() {
        return friday;
    }

    public void setFriday(ArrayList<String[]> friday) {
        this.friday = friday;
    }

    public ArrayList<String[]> getSaturday() {
        return saturday;
    }

    public void setSaturday(ArrayList<String[]> saturday) {
        this.saturday = saturday;
    }

    public ArrayList<String[]> getSunday() {
        return sunday;
    }

    public void setSunday(ArrayList<String[]> sunday) {
        this.sunday = sunday;
    }
}
