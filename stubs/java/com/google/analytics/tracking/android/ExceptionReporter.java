// Stand-in for Google Analytics v2: records an uncaught exception on the tracker, then hands it to
// the handler that was in place before.
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mOriginalHandler;

    public ExceptionReporter(Tracker tracker, ServiceManager serviceManager,
            Thread.UncaughtExceptionHandler originalHandler) {
        mTracker = tracker;
        mOriginalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (mTracker != null) {
            ExceptionParser parser = mTracker.getExceptionParser();
            String description = parser == null ? null
                    : parser.getDescription(thread.getName(), throwable);
            mTracker.send("exception", null);
            mTracker.set("exception", description == null ? throwable.toString() : description);
        }
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
