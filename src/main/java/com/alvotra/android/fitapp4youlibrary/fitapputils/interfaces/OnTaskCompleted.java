package com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces;

/**
 * Interface for returning a object, if anything and/or an exception, when a method is finished
 */
public interface OnTaskCompleted<T> {
    /**
     * Is called when the result of the parsing is done.
     *
     * @param item The resulting item, can be null.
     * @param e    The exception that occurred, if any.
     */
    public void onTaskCompleted(T item, Exception e);
}
