// Stand-in for HoloEverywhere's EditText (not served in the version this app uses): Android's EditText,
// declared by this name in the layouts.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
