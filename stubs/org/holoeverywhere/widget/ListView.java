// Stand-in for HoloEverywhere's ListView (not served in the version this app uses): Android's ListView,
// declared by this name in the layouts.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
