package com.alvotra.android.fitapp4youlibrary.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.interfaces.AMSFAInterface;

/**
 * Host of the drawer menu. A tapped row opens the fragment class kept in the row's tags, with the
 * row's Bundle as its arguments, in content_frame. Rows without a class are left to the subclass.
 */
public abstract class SherlockMenuFragmentActivity extends SherlockFragmentActivity implements AMSFAInterface {

    private DrawerLayout mDrawerLayout;
    private ListView mListView;

    @Override
    public void setDrawerView(DrawerLayout drawerView) {
        this.mDrawerLayout = drawerView;
    }

    @Override
    public DrawerLayout getDrawerView() {
        return mDrawerLayout;
    }

    @Override
    public void setListView(ListView listView) {
        this.mListView = listView;
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> fragmentClass = (Class<?>) view.getTag(R.fraction.fragment_class);
                Bundle fragmentArgs = (Bundle) view.getTag(R.integer.fragment_args);
                onItemSelected(position, fragmentClass, fragmentArgs);
            }
        });
    }

    /**
     * Opens the row's fragment and closes the drawer. Rows without a fragment class carry a
     * "menu_action" that the subclass handles.
     */
    protected void onItemSelected(int position, Class<?> clazz, Bundle bundle) {
        if (clazz == null) {
            return;
        }
        Fragment f;
        try {
            f = (Fragment) clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        f.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
        mDrawerLayout.closeDrawer(mListView);
    }

    /**
     * The home button opens the drawer, or closes it when it is open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerVisible(mListView)) {
                mDrawerLayout.closeDrawer(mListView);
            } else {
                mDrawerLayout.openDrawer(mListView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
