/*
 * Turns a flat list position into a section and a row by walking the sections in the order they
 * were added. Each section takes one header position followed by its own rows. View types are
 * numbered the same way: type 0 is the header, then each section's types follow in a block after
 * the blocks of the sections before it. Every added adapter is observed, so a change in any
 * section refreshes the whole list.
 */
package com.alvotra.android.fitapp4youlibrary.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each added section as a header row with its title, followed by the rows of the section's
 * adapter. Headers are not clickable and have their own view type; each section keeps its own view
 * types, so rows are only recycled within their section.
 */
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Section view types are shifted to start at 1, so they never collide with this value.
     */
    private static final int TYPE_HEADER = 0;

    /**
     * mTitles and mSections are parallel lists; the same index gives a section's title and its
     * adapter.
     */
    private final ArrayList<String> mTitles = new ArrayList<String>();
    private final ArrayList<Adapter> mSections = new ArrayList<Adapter>();
    private final LayoutInflater mInflater;
    private final int mHeaderLayout;
    /**
     * Until setColors is called, headers keep the colours of the header layout.
     */
    private boolean mColored = false;
    private int mHeaderBackgroundColor;
    private int mHeaderTextColor;

    /**
     * Forwards a change in any section as a change of the combined list.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public SeparatedListAdapter(Context context, int headerLayout) {
        this.mInflater = LayoutInflater.from(context);
        this.mHeaderLayout = headerLayout;
    }

    public void setColors(int headerBackgroundColor, int headerTextColor) {
        this.mHeaderBackgroundColor = headerBackgroundColor;
        this.mHeaderTextColor = headerTextColor;
        this.mColored = true;
    }

    /**
     * There is no removal, so an added adapter stays registered with this observer.
     */
    public void addSection(String title, Adapter adapter) {
        mTitles.add(title);
        mSections.add(adapter);
        adapter.registerDataSetObserver(mObserver);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter section : mSections) {
            // The +1 is the header, so an empty section still shows its title. Sections of 3 and 0
            // rows give 5 positions.
            total += section.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        // With sections of 3 and 2 rows, position 0 is header A and positions 1 to 3 are A's rows.
        // Position 5 minus A's size of 4 leaves 1, which is B's row 0.
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            int size = section.getCount() + 1;
            if (position == 0) {
                return mTitles.get(i);
            }
            if (position < size) {
                return section.getItem(position - 1);
            }
            position -= size;
        }
        // A position past the end gives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position, not the id reported by the section's adapter.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 for the header type.
        int total = 1;
        for (Adapter section : mSections) {
            total += section.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // If A has 2 types and B has 1, A's rows get types 1 and 2 and B's rows get type 3. With
        // the header, that makes 4 types in all.
        int offset = 1;
        for (Adapter section : mSections) {
            int size = section.getCount() + 1;
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position < size) {
                return offset + section.getItemViewType(position - 1);
            }
            position -= size;
            offset += section.getViewTypeCount();
        }
        // An out-of-range position gets a type that the list never recycles.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are disabled, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Adapter section : mSections) {
            int size = section.getCount() + 1;
            if (position == 0) {
                return false;
            }
            if (position < size) {
                // A plain Adapter has no isEnabled, so its rows count as enabled.
                return !(section instanceof ListAdapter) || ((ListAdapter) section).isEnabled(position - 1);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            int size = section.getCount() + 1;
            if (position == 0) {
                return getHeaderView(mTitles.get(i), convertView, parent);
            }
            if (position < size) {
                // The recycled view is passed on unchanged. Because types are kept apart per
                // section, it comes from the same section.
                return section.getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    private View getHeaderView(String title, View convertView, ViewGroup parent) {
        // The header layout's root must be a TextView, or the cast fails.
        TextView header = convertView instanceof TextView ? (TextView) convertView
                : (TextView) mInflater.inflate(mHeaderLayout, parent, false);
        header.setText(title);
        // mColored never turns back to false, so a reused header view keeps the right colours.
        if (mColored) {
            header.setBackgroundColor(mHeaderBackgroundColor);
            header.setTextColor(mHeaderTextColor);
        }
        return header;
    }
}
