/*
 * Contract for a menu builder whose entries are keyed by a name string. Each entry carries a
 * title, a target Activity class, extras and an icon given as a Drawable, a text label, a View or
 * a resource id. The contract also covers colors, per-name counts, clearing, building and access
 * to the adapter.
 */
package com.alvotra.android.fitapp4youlibrary.interfaces;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;

public interface MenuBuilderInterface {

    void setRowTouchColor(String color);

    void setHeaderColor(int color1, int color2);

    void clear();

    void updateCount(String name, int count);

    void createMenuItem(String name, Drawable icon, String title, Class<?> activity, Bundle extras);

    void createMenuItem(String name, String iconLabel, String title, Class<?> activity, Bundle extras);

    void createMenuItem(String name, View iconView, String title, Class<?> activity, Bundle extras);

    void createMenuItem(String name, int iconResource, String title, Class<?> activity, Bundle extras);

    void build();

    Adapter getAdapter();

    void notifyDataSetChanged();
}
