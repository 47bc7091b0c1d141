/*
 * Compound view that shows a day label inside an agenda-style icon. Every constructor runs init,
 * which inflates agenda_icon_layout into this view and looks up the number TextView; setDay only
 * changes that TextView's text and redraws.
 */
package com.alvotra.android.fitapp4youlibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;

@SuppressWarnings({"EmptyMethod", "UnusedParameters"})
public class AgendaIcon extends RelativeLayout {

    private TextView mDateTextView;

    public AgendaIcon(Context context) {
        super(context);
        init();
    }

    public AgendaIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AgendaIcon(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        isInEditMode();

        // Passing this as the root attaches the layout's children to this view, so findViewById on
        // the next line can find the TextView.
        LayoutInflater.from(getContext()).inflate(R.layout.agenda_icon_layout, this);
        mDateTextView = (TextView) findViewById(R.id.agenda_icon_number_textview);
        invalidate();
    }

    public void setDay(String day) {
        mDateTextView.setText(day);
        invalidate();
    }

}
