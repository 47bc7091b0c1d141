/*
 * Fills each list row from a MenuItem: its label, an image from a URL, a Drawable or a resource
 * id, and at most one marker, either a number badge or an agenda icon with a day. The
 * unread-message count is read from the shared preferences file named by Constants.BDMConstant.
 * Other counts and days come from the item's argument Bundle. Each row also carries the item's
 * class and arguments as keyed tags, so code holding the view can read them back.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.MenuItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.alvotra.android.fitapp4youlibrary.utils.Menu.BDMMenu;
import com.alvotra.android.fitapp4youlibrary.views.AgendaIcon;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class MenuListAdapter extends ArrayAdapter<MenuItem> {

    private ArrayList<MenuItem> mMenuItems;
    private Context mContext;
    private SharedPreferences mPrefs;
    private LayoutInflater mInflater;
    private ViewHolder mHolder;

    public MenuListAdapter(Context context, ArrayList<MenuItem> objects) {
        // Resource id 0 is never inflated, because getView builds its rows itself. ArrayAdapter
        // keeps this same list, which mMenuItems also points to.
        super(context, 0, objects);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMenuItems = objects;
        this.mContext = context;
        mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
            mHolder.textView = (TextView) convertView.findViewById(R.id.drawer_list_item_textview);
            mHolder.imageView = (ImageView) convertView.findViewById(R.id.drawer_list_item_imageview);
            mHolder.countTextView = (TextView) convertView.findViewById(R.id.drawer_list_item_count_textview);
            mHolder.agendaIcon = (AgendaIcon) convertView.findViewById(R.id.drawer_list_item_agenda);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = mMenuItems.get(position);

        mHolder.textView.setText(item.getLabel());
        // A recycled row starts as the layout does: no count, no agenda day, the image shown.
        mHolder.countTextView.setVisibility(View.GONE);
        mHolder.agendaIcon.setVisibility(View.GONE);
        mHolder.imageView.setVisibility(View.VISIBLE);

        // A URL is used before a drawable, and a drawable before a resource id. A download is
        // cached for 86400000 ms (24 hours), with placeholder_2 shown until it arrives.
        if(item.getImageDownloadUrl() != null)
            UrlImageViewHelper.setUrlDrawable(mHolder.imageView, item.getImageDownloadUrl(), R.drawable.placeholder_2, 86400000L);
        else if (item.getDrawable() != null)
            mHolder.imageView.setImageDrawable(item.getDrawable());
        else if(item.getIcon() != 0)
            mHolder.imageView.setImageResource(item.getIcon());

        // The row is found by its localized label. An unread count of 0 or a missing key leaves
        // the badge hidden.
        if (item.getLabel().equals(mContext.getResources().getString(R.string.menu_messages)) && mPrefs.getInt(Constants.UNREADMESSAGES, 0) != 0) {
            mHolder.countTextView.setVisibility(View.VISIBLE);
            mHolder.countTextView.setText("" + mPrefs.getInt(Constants.UNREADMESSAGES, 0));
        }

        if(item.getArgs() != null) {
            Bundle args = item.getArgs();
            // Bundle.getInt gives 0 for a missing key, so absent keys mean no marker. A positive
            // count is preferred over a day, and on the Messages row it replaces the unread count;
            // for example, MENU_COUNT 3 shows "3".
            if(args.getInt(BDMMenu.MENU_COUNT) > 0) {
                mHolder.countTextView.setVisibility(View.VISIBLE);
                mHolder.countTextView.setText("" + args.getInt(BDMMenu.MENU_COUNT));
            } else {
                if(args.getInt(BDMMenu.MENU_DATE_DAY) > 0) {
                    mHolder.agendaIcon.setDay(String.valueOf(args.getInt(BDMMenu.MENU_DATE_DAY)));
                    mHolder.agendaIcon.setVisibility(View.VISIBLE);
                    mHolder.imageView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Keyed tags need an app resource id as the key, and these R fields serve only as unique
        // keys.
        convertView.setTag(R.fraction.fragment_class, item.getaClass());
        convertView.setTag(R.integer.fragment_args, item.getArgs());

        return convertView;
    }

    static class ViewHolder {
        AgendaIcon agendaIcon;
        TextView countTextView;
        ImageView imageView;
        TextView textView;
    }
}
