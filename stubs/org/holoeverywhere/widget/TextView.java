// Stand-in for HoloEverywhere's TextView (not served in the version this app uses): Android's TextView,
// declared by this name in the layouts.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
