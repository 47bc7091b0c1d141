/*
 * Contract for an object that is given a DrawerLayout and a ListView; only the drawer can be read
 * back.
 */
package com.alvotra.android.fitapp4youlibrary.interfaces;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

public interface AMSFAInterface {
    void setDrawerView(DrawerLayout drawerView);

    void setListView(ListView listView);

    DrawerLayout getDrawerView();

}
