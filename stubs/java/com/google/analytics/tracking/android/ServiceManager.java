// Stand-in for Google Analytics v2: the type of the hit dispatcher.
package com.google.analytics.tracking.android;

public interface ServiceManager {
}
