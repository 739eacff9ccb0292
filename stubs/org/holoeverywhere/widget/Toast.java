// Stand-in for HoloEverywhere's Toast (not served in the version this app uses): Android's Toast,
// whose makeText and LENGTH_ constants it inherits.
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}
