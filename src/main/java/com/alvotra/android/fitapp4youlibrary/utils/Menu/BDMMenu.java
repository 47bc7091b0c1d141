/*
 * Collects menu entries, each with a label, one kind of icon, a section name, a target class and
 * an argument Bundle, and turns them into a single list adapter for display. Entries are added
 * with createMenuItem. build groups them by section and fills the merge adapter that getAdapter
 * returns. clear drops both the entries and that adapter, so the next build starts from an empty
 * list.
 */
package com.alvotra.android.fitapp4youlibrary.utils.Menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.adapters.MenuListAdapter;
import com.alvotra.android.fitapp4youlibrary.interfaces.MenuBuilderInterface;
import com.alvotra.android.fitapp4youlibrary.items.MenuItem;
import com.alvotra.android.fitapp4youlibrary.widgets.SeparatedListAdapter;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BDMMenu implements MenuBuilderInterface {

    /**
     * Keys for an item's args Bundle; updateCount only touches items whose args already hold
     * MENU_COUNT.
     */
    public static final String MENU_ACTION = "menu_action";
    public static final String MENU_COUNT = "menu_count";
    public static final String MENU_DATE_DAY = "menu_date_day";

    /**
     * Kept in insertion order; build reads this order to decide both the order of sections and the
     * order of rows inside each section.
     */
    private ArrayList<MenuItem> mMenuItems = new ArrayList<MenuItem>();
    /**
     * Handed out by getAdapter; build appends to it and clear replaces it, so after clear and
     * build a caller must ask getAdapter again.
     */
    private MergeAdapter mMergeAdapter = new MergeAdapter();
    private Context mContext;
    private String mRowTouchColor;
    /**
     * Stays 0 until setHeaderColor runs; generateAdapter applies the header colors unless this is
     * -1.
     */
    private int mHeaderColor;
    private int mHeaderTextColor;

    public BDMMenu(Context context) {
        this.mContext = context;
    }

    @Override
    public void createMenuItem(String title, int icon, String section, Class<?> aClass, Bundle args) {
        MenuItem newmenu = new MenuItem();
        newmenu.setLabel(title);
        newmenu.setIcon(icon);
        newmenu.setSection(section);
        newmenu.setaClass(aClass);
        newmenu.setArgs(args);
        mMenuItems.add(newmenu);
    }

    /**
     * Icon given as a download URL; icon id -1 marks that no resource icon is set.
     */
    @Override
    public void createMenuItem(String title, String icon, String section, Class<?> aClass, Bundle args) {
        MenuItem newmenu = new MenuItem();
        newmenu.setLabel(title);
        newmenu.setIcon(-1);
        newmenu.setImageDownloadUrl(icon);
        newmenu.setSection(section);
        newmenu.setaClass(aClass);
        newmenu.setArgs(args);
        mMenuItems.add(newmenu);
    }

    /**
     * Drawable icon; id -1 and a null URL leave the drawable as the only icon source this call
     * sets.
     */
    @Override
    public void createMenuItem(String title, Drawable icon, String section, Class<?> aClass, Bundle args) {
        MenuItem newmenu = new MenuItem();
        newmenu.setLabel(title);
        newmenu.setIcon(-1);
        newmenu.setImageDownloadUrl(null);
        newmenu.setDrawable(icon);
        newmenu.setSection(section);
        newmenu.setaClass(aClass);
        newmenu.setArgs(args);
        mMenuItems.add(newmenu);
    }

    /**
     * A custom view takes the icon's place; id, URL and drawable are all cleared so only the view
     * is set.
     */
    @Override
    public void createMenuItem(String title, View view, String section, Class<?> aClass, Bundle args) {
        MenuItem newmenu = new MenuItem();
        newmenu.setLabel(title);
        newmenu.setIcon(-1);
        newmenu.setImageDownloadUrl(null);
        newmenu.setDrawable(null);
        newmenu.setView(view);
        newmenu.setSection(section);
        newmenu.setaClass(aClass);
        newmenu.setArgs(args);
        mMenuItems.add(newmenu);
    }

    @Override
    public void notifyDataSetChanged() {
        mMergeAdapter.notifyDataSetChanged();
    }

    /**
     * Groups items by section in first-seen order: items A(""), B("Tools"), C(""), D("Tools") give
     * {"": [A, C], "Tools": [B, D]}. It appends to the current merge adapter, so a second build
     * without clear adds every group again.
     */
    @Override
    public void build() {
        Map<String, ArrayList<MenuItem>> map = new LinkedHashMap<String, ArrayList<MenuItem>>();
        for (MenuItem menuItem : mMenuItems) {
            if (map.containsKey(menuItem.getSection())) {
                map.get(menuItem.getSection()).add(menuItem);
            } else {
                ArrayList<MenuItem> items = new ArrayList<MenuItem>();
                items.add(menuItem);
                map.put(menuItem.getSection(), items);
            }
        }
        generateAdapter(map);
    }

    @Override
    public void clear() {
        mMenuItems.clear();
        // The section adapters go with the old merge adapter; build() fills a new one, which
        // getAdapter() then returns.
        mMergeAdapter.notifyDataSetInvalidated();
        mMergeAdapter = new MergeAdapter();
    }

    @Override
    public Adapter getAdapter() {
        return mMergeAdapter;
    }

    /**
     * Matches items by exact label, so every item needs a non-null label and a matching one needs
     * non-null args. The count is written into the item's own Bundle, and the same MenuItem
     * objects sit in the MenuListAdapters from generateAdapter, so one notify is enough without a
     * rebuild.
     */
    @Override
    public void updateCount(String name, int countValue) {
        for (MenuItem item : mMenuItems) {
            if (item.getLabel().equals(name) && item.getArgs().containsKey(MENU_COUNT)) {
                item.getArgs().putInt(MENU_COUNT, countValue);
            }
        }
        mMergeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRowTouchColor(String rowTouchColor) {
        this.mRowTouchColor = rowTouchColor;
    }

    @Override
    public void setHeaderColor(int headerColor, int headerTextColor) {
        this.mHeaderColor = headerColor;
        this.mHeaderTextColor = headerTextColor;
    }

    private void generateAdapter(Map<String, ArrayList<MenuItem>> map) {
        Collection<ArrayList<MenuItem>> listCollection = map.values();
        Iterator<ArrayList<MenuItem>> it = listCollection.iterator();
        // All named sections share this one adapter, each under a header row inflated from
        // menu_header.
        SeparatedListAdapter separatedListAdapter = new SeparatedListAdapter(mContext, R.layout.menu_header);
        if (mHeaderColor != -1)
            separatedListAdapter.setColors(mHeaderColor, mHeaderTextColor);
        while (it.hasNext()) {
            final ArrayList<MenuItem> menuItems = it.next();
            MenuListAdapter listAdapter = new MenuListAdapter(mContext, menuItems);
            // Each group has at least one item, since build creates a list only when adding to it,
            // and section names must not be null. Groups with an empty name get no header and go
            // straight into the merge adapter, so in the example above [A, C] show first, then the
            // Tools header over B and D.
            if (!menuItems.get(0).getSection().equals(""))
                separatedListAdapter.addSection(menuItems.get(0).getSection(), listAdapter);
            else mMergeAdapter.addAdapter(listAdapter);
        }
        // Always added last, even when there are no named sections, so headed sections follow
        // every headerless group.
        mMergeAdapter.addAdapter(separatedListAdapter);
        mMergeAdapter.notifyDataSetChanged();
    }
}
