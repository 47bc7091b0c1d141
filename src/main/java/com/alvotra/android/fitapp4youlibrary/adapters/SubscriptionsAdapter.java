/*
 * Fills each row of the listitem_subscription layout from one SubscriptionItem. Recycled rows
 * bring back their views from a ViewHolder kept in the row tag, so findViewById runs only for
 * newly inflated rows. Each row shows the abonnement and code values and a label chosen from the
 * numeric type. It also shows credit and lesson counts, or a fixed text when those do not apply.
 * The labels and icons are tinted with the colour given to the constructor.
 */
package com.alvotra.android.fitapp4youlibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;
import com.alvotra.android.fitapp4youlibrary.items.SubscriptionItem;

import java.util.ArrayList;

public class SubscriptionsAdapter extends ArrayAdapter<SubscriptionItem> {
    private SubscriptionsAdapter.ViewHolder mHolder;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * getView applies this tint to every label and icon on every row it binds.
     */
    private int mColor;
    private ArrayList<SubscriptionItem> mSubscriptions;

    public SubscriptionsAdapter(Context context, ArrayList<SubscriptionItem> subscriptions, int color) {
        super(context, 0, subscriptions);
        mSubscriptions = subscriptions;
        mContext = context;
        mColor = color;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are looked up once per inflated row and cached in the holder, so later binds of
        // the same row skip the lookups.
        if (convertView == null) {
            mHolder = new SubscriptionsAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_subscription, parent, false);


            mHolder.abonnementValue = (TextView) convertView.findViewById(R.id.fragment_subscription_textview_abonnement_value);
            mHolder.codeValue = (TextView) convertView.findViewById(R.id.fragment_subscription_textview_code_value);
            mHolder.typeValue = (TextView) convertView.findViewById(R.id.fragment_subscription_textview_type_value);
            mHolder.creditValue = (TextView) convertView.findViewById(R.id.fragment_subscription_textview_credit_value);
            mHolder.lessonValue = (TextView) convertView.findViewById(R.id.fragment_subscription_textview_lessons_value);

            mHolder.code = (TextView) convertView.findViewById(R.id.fragment_subcription_textview_code);
            mHolder.type = (TextView) convertView.findViewById(R.id.fragment_subcription_textview_type);
            mHolder.credit = (TextView) convertView.findViewById(R.id.fragment_subcription_textview_credit);
            mHolder.lesson = (TextView) convertView.findViewById(R.id.fragment_subcription_textview_lessons);

            mHolder.iconCode = (ImageView) convertView.findViewById(R.id.fragment_subscription_icon_code);
            mHolder.iconType = (ImageView) convertView.findViewById(R.id.fragment_subscription_icon_type);
            mHolder.iconCredit = (ImageView) convertView.findViewById(R.id.fragment_subscription_icon_credit);
            mHolder.iconLesson = (ImageView) convertView.findViewById(R.id.fragment_subscription_icon_lessons);
            convertView.setTag(mHolder);
        } else {
            mHolder = (SubscriptionsAdapter.ViewHolder) convertView.getTag();
        }

        // This reads the same list that was handed to ArrayAdapter, so positions match the
        // adapter's count.
        SubscriptionItem item = mSubscriptions.get(position);


        mHolder.abonnementValue.setText(item.getAbonnement());
        mHolder.codeValue.setText(item.getCode());


        // Codes 0 to 6 each pick one label string resource, and no other code sets typeValue; each
        // comparison boxes the literal, so it matches only an equal Integer.
        if (item.getType().equals(0)) {
            mHolder.typeValue.setText(mContext.getString(R.string.fragment_subscriptions_type_unlimited));
        } else if (item.getType().equals(1)) {
            mHolder.typeValue.setText(mContext.getString(R.string.fragment_subscriptions_type_ridescard));
        } else if (item.getType().equals(2)) {
            mHolder.typeValue.setText(mContext.getString(R.string.fragment_subscriptions_type_ridescardplus));
        } else if (item.getType().equals(3)) {
            mHolder.typeValue.setText(mContext.getString(R.string.fragment_subscriptions_type_weekcard));
        } else if (item.getType().equals(4)) {
            mHolder.typeValue.setText(mContext.getString(R.string.fragment_subscriptions_type_weekcardplus));
        } else if (item.getType().equals(5)) {
            mHolder.typeValue.setText(mContext.getString(R.string.fragment_subscriptions_type_nilcard));
        } else if (item.getType().equals(6)) {
            mHolder.typeValue.setText(mContext.getString(R.string.fragment_subscriptions_type_locker));
        }


        // Unlimited or inapplicable tickets show the fixed applicable text instead of a count;
        // only a limited, applicable ticket type shows its credit.
        if (item.isUnlimitedTickets() || !item.isTicketsApplicable()) {
            mHolder.creditValue.setText(mContext.getString(R.string.fragment_subscriptions_applicable));
        } else {
            // Appending "" turns the number into a string; setText with a bare number would
            // instead look up a string resource with that id.
            mHolder.creditValue.setText(item.getCredit() + "");
        }

        // This applies the same rule as the credit line, here for catch-up tickets and the lesson
        // count.
        if (item.isUnlimitedCatchUpTickets() || !item.isCatchUpTicketsApplicable()) {
            mHolder.lessonValue.setText(mContext.getString(R.string.fragment_subscriptions_applicable));
        } else {
            mHolder.lessonValue.setText(item.getLessons() + "");
        }


        // The colour is reapplied on every bind, so recycled rows always carry the constructor's
        // colour.
        mHolder.code.setTextColor(mColor);
        mHolder.type.setTextColor(mColor);
        mHolder.credit.setTextColor(mColor);
        mHolder.lesson.setTextColor(mColor);

        // setColorFilter with only a colour tints each icon using the SRC_ATOP mode.
        mHolder.iconCode.setColorFilter(mColor);
        mHolder.iconType.setColorFilter(mColor);
        mHolder.iconCredit.setColorFilter(mColor);
        mHolder.iconLesson.setColorFilter(mColor);

        return convertView;
    }

    /**
     * Holds the value views, their label views and the matching icons, so a recycled row needs no
     * lookups.
     */
    static class ViewHolder {
        TextView abonnementValue;
        TextView codeValue;
        TextView typeValue;
        TextView creditValue;
        TextView lessonValue;

        TextView code;
        TextView type;
        TextView credit;
        TextView lesson;

        ImageView iconCode;
        ImageView iconType;
        ImageView iconCredit;
        ImageView iconLesson;


    }
}
