// Stand-in for HoloEverywhere's LinearLayout (not served in the version this app uses): Android's LinearLayout,
// declared by this name in the layouts.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
