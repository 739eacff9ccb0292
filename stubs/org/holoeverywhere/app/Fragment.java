// Stand-in for HoloEverywhere's Fragment (not served in the version this app uses): a support
// Fragment whose own callbacks call the HoloEverywhere forms that the app overrides.
package org.holoeverywhere.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends android.support.v4.app.Fragment {

    public Activity getSupportActivity() {
        return (Activity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttach((Activity) context);
    }

    public void onAttach(Activity activity) {
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return onCreateView(new LayoutInflater(inflater), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
