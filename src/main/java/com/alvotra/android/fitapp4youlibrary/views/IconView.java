package com.alvotra.android.fitapp4youlibrary.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvotra.android.fitapp4youlibrary.items.CategoryItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * One category icon of the CategorySelectionBar. Its id is the category id, and its enabled state
 * tells whether the category's events are shown; a hidden category is drawn dimmed.
 */
public class IconView extends ImageView {

    private boolean mShown = true;

    public IconView(Context context) {
        super(context);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 8, 0, size / 8, 0);
        setLayoutParams(params);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setIconType(CategoryItem category, boolean selected) {
        // CategorySelectionBar builds the preference key from this id.
        setId(category.getId());
        UrlImageViewHelper.setUrlDrawable(this, category.getImage());
        setEnabled(selected);
    }

    /**
     * The bar toggles a category with setEnabled. A disabled View would ignore the next tap, so
     * the state is only kept and drawn here and the view stays clickable.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mShown = enabled;
        setAlpha(enabled ? 1f : 0.3f);
    }

    @Override
    public boolean isEnabled() {
        return mShown;
    }
}
