/*
 * Contract for a drawer entry that exposes a text label and an integer id.
 */
package com.alvotra.android.fitapp4youlibrary.interfaces;

public interface NavDrawerItem {
    String getLabel();

    int getId();
}
