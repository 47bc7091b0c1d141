package com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces;

/**
 * Callback for a finished request; the receiver must cast the result itself.
 */
public interface OnReqeustComplete {
    /**
     *
     * @param dataobject
     *      The result of a request, passed as an object.
     */
    public void onTaskComplete(Object dataobject);
}
