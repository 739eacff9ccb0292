// Stand-in for HoloEverywhere's PreferenceManager (not served in the version this app uses): hands
// on to Android's default shared preferences.
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
