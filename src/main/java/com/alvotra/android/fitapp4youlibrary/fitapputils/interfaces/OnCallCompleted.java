package com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces;

import java.util.ArrayList;

/**
 * Interface for returning a list of items, if anything, when a method is finished
 */
public interface OnCallCompleted<T> {
    /**
     * Is called when the result of the parsing is done.
     *
     * @param items List of any type of items, can be empty or null.
     */
    public void onComplete(ArrayList<T> items);
}
