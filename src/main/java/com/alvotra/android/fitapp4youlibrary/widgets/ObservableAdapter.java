/*
 * Declares a single no-argument, no-result method that every implementing class must provide.
 */
package com.alvotra.android.fitapp4youlibrary.widgets;

public interface ObservableAdapter {
    void removeObserver();
}
