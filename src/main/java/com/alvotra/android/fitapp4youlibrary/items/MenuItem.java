/*
 * Mutable holder for one drawer row: label, icon and section for display, a target class with a
 * Bundle of arguments, and an image URL, a loaded Drawable and a View. Unlike the other item
 * classes it is not Serializable, and it holds Drawable and View references.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

/**
 * One row of the navigation drawer (not ActionBarSherlock's MenuItem). icon -1 or 0 means none;
 * section "" is untitled.
 */
public class MenuItem {

    private String mLabel;
    private int mIcon;
    private String mSection;
    /**
     * A Class<?> with no bound, so nothing here restricts which class is stored.
     */
    private Class<?> mAClass;
    private Bundle mArgs;
    private String mImageDownloadUrl;
    /**
     * Drawable and View are held by strong reference, so a MenuItem kept longer than its screen
     * keeps them alive too.
     */
    private Drawable mDrawable;
    private View mView;

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public String getSection() {
        return mSection;
    }

    public void setSection(String section) {
        this.mSection = section;
    }

    public Class<?> getaClass() {
        return mAClass;
    }

    public void setaClass(Class<?> aClass) {
        this.mAClass = aClass;
    }

    public Bundle getArgs() {
        return mArgs;
    }

    public void setArgs(Bundle args) {
        this.mArgs = args;
    }

    public String getImageDownloadUrl() {
        return mImageDownloadUrl;
    }

    public void setImageDownloadUrl(String imageDownloadUrl) {
        this.mImageDownloadUrl = imageDownloadUrl;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        this.mDrawable = drawable;
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        this.mView = view;
    }
}
