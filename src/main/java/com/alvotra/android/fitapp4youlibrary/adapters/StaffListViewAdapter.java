/*
 * Fills each row of the listview_gyms layout from one InstructorItem. A recycled row gets its
 * views back from a ViewHolder kept in its tag. Each row gets an alternating stripe colour and a
 * pressed colour taken from shared preferences, and shows the instructor's full name and a preview
 * image loaded from a URL. The instructor id is stored on the row under the R.id.gym_id key.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.InstructorItem;
import com.alvotra.android.fitapp4youlibrary.utils.Constants;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class StaffListViewAdapter extends ArrayAdapter<InstructorItem> {
    private ArrayList<InstructorItem> mInstructors;
    private ViewHolder mHolder;
    private Context mContext;
    private LayoutInflater mInflater;
    private int[] colors = new int[] { Color.WHITE, Color.parseColor("#eeeeee") };
    private int mColor;

    public StaffListViewAdapter(Context context, ArrayList<InstructorItem> instructors, int color) {
        super(context, 0, instructors);
        mInstructors = instructors;
        mColor = color;
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and searched with findViewById; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            mHolder = new StaffListViewAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_gyms, parent, false);

            mHolder.gymImage = (ImageView) convertView.findViewById(R.id.gymImage);
            mHolder.gymName = (TextView) convertView.findViewById(R.id.gymName);
            mHolder.gymListViewLayout = (RelativeLayout) convertView.findViewById(R.id.gymListViewLayout);
            mHolder.mPrefs = mContext.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);
            mHolder.BASE_URL = getContext().getResources().getString(R.string.base_url);

            convertView.setTag(mHolder);
        } else {
            mHolder = (StaffListViewAdapter.ViewHolder) convertView.getTag();
        }

        InstructorItem item = mInstructors.get(position);

        // With two colours this is position % 2: rows 0, 2 and 4 are white, and rows 1, 3 and 5
        // use the second colour.
        int colorPos = position % colors.length;

        StateListDrawable rowBackground = new StateListDrawable();
        // The stored colour, or the default when the stored value is empty, is parsed as base 16,
        // and 0xFF000000 is added for full opacity; for example "ff0000" gives 0xFFFF0000.
        rowBackground.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Integer.parseInt(mHolder.mPrefs.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mHolder.mPrefs.getString(Constants.GYM_COLOR_1, ""), 16) + 0xFF000000));
        // This entry must follow the pressed entry: StateListDrawable uses the first matching
        // state set, and a pressed row is also enabled.
        rowBackground.addState(new int[] { android.R.attr.state_enabled }, new ColorDrawable(colors[colorPos]));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mHolder.gymListViewLayout.setBackground(rowBackground);
        } else {
            mHolder.gymListViewLayout.setBackgroundDrawable(rowBackground);
        }

        mHolder.gymName.setText(Html.fromHtml(item.getFirstname() + " " + item.getLastname()));

        // The last argument is a one-day cache duration: 1000*60*60*24 = 86,400,000 ms.
        UrlImageViewHelper.setUrlDrawable(mHolder.gymImage, item.getPreview(), R.drawable.placeholder_2, 1000 * 60 * 60
                * 24);

        // This is a keyed tag, so it does not replace the ViewHolder held in the unkeyed tag.
        convertView.setTag(R.id.gym_id, item.getId());

        return convertView;
    }

    static class ViewHolder {
        ImageView gymImage;
        TextView gymName;
        String BASE_URL;
        RelativeLayout gymListViewLayout;
        SharedPreferences mPrefs;
    }

}
