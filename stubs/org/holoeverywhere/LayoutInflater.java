// Stand-in for HoloEverywhere's LayoutInflater (not served in the version this app uses): hands on
// to Android's LayoutInflater, with only the members the app calls.
package org.holoeverywhere;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LayoutInflater {

    private final android.view.LayoutInflater mInflater;

    public LayoutInflater(android.view.LayoutInflater inflater) {
        mInflater = inflater;
    }

    public static LayoutInflater from(Context context) {
        return new LayoutInflater(android.view.LayoutInflater.from(context));
    }

    public View inflate(int resource) {
        return mInflater.inflate(resource, null);
    }

    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        return mInflater.inflate(resource, root, attachToRoot);
    }
}
