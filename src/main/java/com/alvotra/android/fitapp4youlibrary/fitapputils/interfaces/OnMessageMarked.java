/*
 * Callback that hands the text of a marked message to its implementer.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces;

public interface OnMessageMarked {

    public void onMessageMarked(String message);
}
