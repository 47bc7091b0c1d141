/*
 * Subclasses the Google Analytics ExceptionReporter with no changes, so an uncaught exception is
 * reported through the tracker and then passed on to the given default handler.
 */
package com.alvotra.android.fitapp4youlibrary.utils;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.ServiceManager;
import com.google.analytics.tracking.android.Tracker;

public class GAException extends ExceptionReporter{

    public GAException(Tracker tracker, ServiceManager manager, Thread.UncaughtExceptionHandler defaultHandler) {
        super(tracker, manager, defaultHandler);
    }

}
