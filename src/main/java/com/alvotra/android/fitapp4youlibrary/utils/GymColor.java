/*
 * Restyles buttons with StateListDrawable backgrounds built from the gym colour, which is stored
 * as hex under GYM_COLOR_1 in the BDMConstant preferences, with 0082c7 as the fallback when that
 * entry is missing or empty. Each public method builds a fresh drawable and installs it with
 * setBackground on API levels above 16, or setBackgroundDrawable otherwise; some then restore
 * horizontal padding that the new background resets. Parsing uses radix 16 and subtracts 16777216
 * (2^24), so 0x0082c7 - 0x1000000 wraps to 0xFF0082C7, the same RGB at full alpha. A stored value
 * with '#' or other non-hex characters makes parseInt throw NumberFormatException.
 */
package com.alvotra.android.fitapp4youlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.Button;

import com.alvotra.android.fitapp4youlibrary.R;

public class GymColor {

    private SharedPreferences mSettings;

    public GymColor (Context context) {
        mSettings = context.getSharedPreferences(Constants.BDMConstant, Context.MODE_PRIVATE);

    }

    /**
     * Pressed is added before enabled because StateListDrawable uses the first state set that
     * matches, and a pressed button is also enabled. The button's current background becomes its
     * resting look.
     */
    private StateListDrawable buildColor(Button button) {
        StateListDrawable rowBackground = new StateListDrawable();

        rowBackground.addState(new int[] {android.R.attr.state_pressed},
                new ColorDrawable(Integer.parseInt(mSettings.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mSettings.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216));
        rowBackground.addState(new int[] {android.R.attr.state_enabled},
                button.getBackground());
        return rowBackground;
    }

    public void setButtonColor(Button button) {
        // setBackground may replace padding with the new drawable's, so the left padding is saved
        // first; top, right and bottom end up 0.
        int paddingLeft = button.getPaddingLeft();
        if (Build.VERSION.SDK_INT > 16) {
            button.setBackground(buildColor(button));
        } else {
            button.setBackgroundDrawable(buildColor(button));
        }
        button.setPadding(paddingLeft, 0, 0, 0);
    }

    public void setLineColorWithGymTouchColor(Button button, boolean status) {
        int paddingLeft = button.getPaddingLeft();
        int paddingRight = button.getPaddingRight();
        StateListDrawable rowBackground = new StateListDrawable();
        // status picks btn_yes or btn_no as the resting drawable, while pressing always shows the
        // gym colour.
        if (status) {
            rowBackground.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(Integer.parseInt(mSettings.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mSettings.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216));
            rowBackground.addState(new int[]{android.R.attr.state_enabled},
                    button.getContext().getResources().getDrawable(R.drawable.btn_yes));
        } else {
            rowBackground.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(Integer.parseInt(mSettings.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mSettings.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216));
            rowBackground.addState(new int[]{android.R.attr.state_enabled},
                    button.getContext().getResources().getDrawable(R.drawable.btn_no));
        }

        if (Build.VERSION.SDK_INT > 16) {
            button.setBackground(rowBackground);
        } else {
            button.setBackgroundDrawable(rowBackground);
        }

        // Only nonzero sides are restored, and top and bottom are zeroed whenever a branch runs.
        // If both sides were 0, padding stays as the new background left it.
        if (paddingLeft > 0 && paddingRight > 0) {
            button.setPadding(paddingLeft, 0, paddingRight, 0);
        } else if (paddingRight > 0 && paddingLeft == 0){
            button.setPadding(0, 0, paddingRight, 0);
        } else if (paddingLeft > 0 && paddingRight == 0) {
            button.setPadding(paddingLeft, 0, 0, 0);
        }

    }

    public void setDarkerColorTouchColor(Button button) {

        float[] hsv = new float[3];
        int newtouchColor = Integer.parseInt(mSettings.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mSettings.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216;
        Color.colorToHSV(newtouchColor, hsv);
        // Scaling the HSV value by 0.8 darkens the colour without changing its hue. For the
        // fallback, each channel drops by about a fifth: 0xc7 (199) becomes about 159, 0x82 (130)
        // about 104, and 0 stays 0.
        hsv[2] *= 0.8f;
        newtouchColor = Color.HSVToColor(hsv);



        StateListDrawable rowBackground = new StateListDrawable();
        rowBackground.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(newtouchColor));
        // The resting state is the undarkened gym colour, so the button's previous background is
        // discarded here.
        rowBackground.addState(new int[]{android.R.attr.state_enabled},
                new ColorDrawable(Integer.parseInt(mSettings.getString(Constants.GYM_COLOR_1, "").equals("") ? "0082c7" : mSettings.getString(Constants.GYM_COLOR_1, ""), 16) - 16777216));
        if (Build.VERSION.SDK_INT > 16) {
            button.setBackground(rowBackground);
        } else {
            button.setBackgroundDrawable(rowBackground);
        }

    }

    /**
     * Keeps the current background under the enabled state only. A pressed button still matches
     * that set, so pressing no longer changes its look.
     */
    public void setTouchDisabled(Button button) {
        StateListDrawable rowBackground = new StateListDrawable();
        rowBackground.addState(new int[] {android.R.attr.state_enabled},
                    button.getBackground());
        if (Build.VERSION.SDK_INT > 16) {
            button.setBackground(rowBackground);
        } else {
            button.setBackgroundDrawable(rowBackground);
        }
    }

}
