package com.alvotra.android.fitapp4youlibrary.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvotra.android.fitapp4youlibrary.items.CategoryItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * This LinearLayout will create the views for the Category selection bar and save the state to preferences.
 * A Category ID is provided and the data is stored in shared preferences with
 * the following key schedule.category.[CATEGORY ID]
 */

public class CategorySelectionBar extends LinearLayout implements View.OnClickListener {

    private SharedPreferences mSharedPreferences;
    /**
     * Static, so one listener is shared by every bar, and setting it replaces it for all of them.
     */
    private static Filter mFilterListener;

    /**
     * This constructor doesn't call init(), so the drawing caches stay at their defaults.
     */
    public CategorySelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        isInEditMode();
    }

    private CategorySelectionBar(Context context) {
        super(context);
        isInEditMode();
        init();
    }

    public void init()
    {
        this.setDrawingCacheEnabled(true);
        this.setChildrenDrawingCacheEnabled(true);
        this.setAnimationCacheEnabled(true);
    }

    public void setCategories(HashMap<Integer, CategoryItem> categories) {
        HashMap<Integer, Boolean> categoriesSelected = new HashMap<>();
        // onClick reads this field, which is fine because click listeners are attached only below.
        mSharedPreferences = getContext().getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
        if (getChildCount() > 0) removeAllViews();
        for (Map.Entry<Integer, CategoryItem> entry : categories.entrySet()) {
            // A category seen for the first time is stored as selected (true), so later reads
            // agree with what is shown.
            if (!mSharedPreferences.contains("schedule.category." + String.valueOf(entry.getKey())))
                mSharedPreferences.edit().
                        putBoolean("schedule.category." + String.valueOf(entry.getKey()), true).commit();
            // onClick builds the preference key from the view's id, so each icon's id must equal
            // its category key.
            IconView icon = new IconView(getContext());
            icon.setIconType(entry.getValue(), mSharedPreferences.getBoolean(
                    "schedule.category." + String.valueOf(entry.getKey()), true));
            addView(icon);
            icon.setOnClickListener(this);
            categoriesSelected.put(entry.getKey(), mSharedPreferences.getBoolean("schedule.category." + String.valueOf(entry.getKey()), true));
        }
        if (mFilterListener != null) {
            mFilterListener.updateList();
        }
    }

    @Override
    public void onClick(View v) {

        // Flips the stored selection and mirrors it in the view's enabled state.
        boolean state = mSharedPreferences.getBoolean("schedule.category." +
                        String.valueOf(v.getId()), false);
        mSharedPreferences.edit().
                putBoolean("schedule.category." + String.valueOf(v.getId())
                        , !state).commit();
        v.setEnabled(!state);
        // The commit above writes before the listener runs, so updateList sees the new value.
        if (mFilterListener != null) {
            mFilterListener.updateList();
        }
    }

    public static void setFilterListener(Filter filterListener) {
        mFilterListener = filterListener;
    }

    /**
     * this interface defines a listener that's needed
     * for the Category selection to work inside a module.
     * The ".updateList()" method needs to be built inside the
     * module.
     */
    public interface Filter {

       public void updateList();
    }
}
