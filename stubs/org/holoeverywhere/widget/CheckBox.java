// Stand-in for HoloEverywhere's CheckBox (not served in the version this app uses): Android's CheckBox,
// declared by this name in the layouts.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
