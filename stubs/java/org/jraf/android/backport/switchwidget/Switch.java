// Stand-in for the org.jraf Switch backport (android-switch-backport, not served by any registry):
// on API 14 and later the platform's own Switch does the same, so this one is that widget.
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
