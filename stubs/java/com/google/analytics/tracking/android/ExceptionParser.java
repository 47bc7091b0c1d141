// Stand-in for Google Analytics v2: turns an uncaught exception into a description.
package com.google.analytics.tracking.android;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
