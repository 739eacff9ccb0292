/*
 * Shows the device's saved Wi-Fi networks in a multi-choice list that an AsyncTask loads off the
 * main thread, replacing the adapter on each refresh. A tap opens the network in an edit screen,
 * while a long tap starts a contextual action mode driven by WifimanCallback. During that mode
 * each tap sends the checked networks to the callback, so its share file follows the selection.
 * The callback reports delete, share and close back through the listener methods here, and delete
 * asks for confirmation before removing the matching saved configurations. mActionModeLock is the
 * shared state that switches taps between editing and selecting.
 */
package ro.midavel.android.wifimanager.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.activities.EditNetworkActivity;
import ro.midavel.android.wifimanager.adapters.NetworksListAdapter;
import ro.midavel.android.wifimanager.helpers.WifimanCallback;
import ro.midavel.android.wifimanager.model.NetworkModel;
import ro.midavel.android.wifimanager.utils.WifimanKeys;
import ro.midavel.android.wifimanager.utils.WifimanUtils;

public class NetworkListFragment extends Fragment implements WifimanCallback.WfpvCallbackListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private WifimanCallback mWifimanCallback;
    private ListView mNetworkList;
    private NetworksListAdapter mAdapter;
    /**
     * Non-null only while the contextual action mode is active; onCloseActionMode sets it back to
     * null.
     */
    private ActionMode mActionModeLock = null;
    /**
     * Reset in onCreateView and set on the first onResume after it, so the network list loads once
     * per created view rather than on every resume.
     */
    private boolean mInitialising = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is built once per attach and writes its share file into the activity's
        // external cache directory.
        mWifimanCallback = new WifimanCallback(activity.getExternalCacheDir(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_network_list, container, false);
        mNetworkList = (ListView) mView.findViewById(R.id.wfmNetworkCardList);
        // Multiple choice makes the list track the checked rows that delete and share later read
        // through getCheckedItemPositions.
        mNetworkList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mNetworkList.setEmptyView(mView.findViewById(R.id.emptyView));
        mNetworkList.setOnItemClickListener(this);
        mNetworkList.setOnItemLongClickListener(this);
        mInitialising = false;

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mInitialising) {

            mInitialising = true;
            refreshData();

        }
    }

    @SuppressLint("DefaultLocale")
    public void searchNetworks(String newText) {
        // Filtering is left to the adapter; mAdapter is assigned only when the background load
        // finishes.
        mAdapter.searchNetwork(newText);
        mNetworkList.refreshDrawableState();
    }

    @Override
    public void onDelete() {
        // Only the positive button goes on to delete the checked networks; cancel just closes the
        // dialog.
        AlertDialog dlg = new AlertDialog.Builder(getSupportActivity())
                .setTitle(R.string.title_delete_dialog)
                .setMessage(R.string.msg_delete_dialog)
                .setPositiveButton(R.string.wfm_action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        deleteSelectedNetworks();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.wfm_action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dlg.show();
    }

    @Override
    public void onCloseActionMode() {
        // Clearing the lock returns taps to edit mode, and clearing the choices empties the
        // selection so the next action mode starts from zero.
        mActionModeLock = null;
        mNetworkList.clearChoices();
        mAdapter.notifyDataSetChanged();
        mNetworkList.refreshDrawableState();
    }

    /**
     * Removes each saved configuration whose SSID matches the name of a checked row, drops those
     * rows from the adapter and ends the action mode.
     */
    private void deleteSelectedNetworks() {

        WifiManager wifiManager = (WifiManager) getSupportActivity().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = new ArrayList<>();
        // The earlier Wi-Fi state is recorded so Wi-Fi can be switched off again at the end;
        // nothing is deleted unless setWifiEnabled(true) reports success.
        boolean wasWifiDisabled = !wifiManager.isWifiEnabled();

        if (wifiManager.setWifiEnabled(true)) {
            List<WifiConfiguration> existingConfigurations = wifiManager.getConfiguredNetworks();
            // A null result is treated as an empty list of saved networks.
            if (existingConfigurations != null) {
                configuredNetworks.addAll(existingConfigurations);
            }
            SparseBooleanArray checkedItemPositions = mNetworkList.getCheckedItemPositions();
            List<NetworkModel> toDelete = new ArrayList<NetworkModel>();
            // Checked rows are collected before any removal, because removing rows from the
            // adapter shifts the positions the checked array refers to.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                boolean deletePosition = checkedItemPositions.get(i, false);
                if (deletePosition) {
                    NetworkModel item = mAdapter.getItem(i);
                    toDelete.add(item);
                }
            }

            // Configured SSIDs are stored wrapped in double quotes
            for (WifiConfiguration wc : configuredNetworks) {
                // For example, a row named Home matches a configuration whose SSID is "Home" in
                // quotes; the break stops the search for that configuration at its first matching
                // row.
                for (NetworkModel card : toDelete) {
                    if (wc.SSID.equals("\"" + card.getName() + "\"")) {
                        wifiManager.removeNetwork(wc.networkId);
                        mAdapter.remove(card);
                        break;
                    }
                }
            }
            // saveConfiguration stores the removals made above.
            wifiManager.saveConfiguration();
            mAdapter.notifyDataSetChanged();
            mNetworkList.refreshDrawableState();
            if (mActionModeLock != null)
                mActionModeLock.finish();

            if (wasWifiDisabled)
                wifiManager.setWifiEnabled(false);
        }

    }


    public void refreshData() {
        new RetrieveNetworkInformationTask().execute();
    }


    @Override
    public void onShare() {
        if (mActionModeLock != null)
            mActionModeLock.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        // Outside action mode a tap clears any check the list just made and opens
        // EditNetworkActivity with the tapped NetworkModel as an extra.
        if (mActionModeLock == null) {
            mNetworkList.clearChoices();
            mAdapter.notifyDataSetChanged();
            Intent intent = new Intent(getSupportActivity(), EditNetworkActivity.class);
            intent.putExtra(WifimanKeys.SELECTED_NETWORK_KEY, mAdapter.getItem(position));
            startActivity(intent);
        } else {
            // Inside action mode the tap has already toggled the row, so the title is formatted
            // with the updated checked count.
            int checkedItemCount = mNetworkList.getCheckedItemCount();
            mActionModeLock.setTitle(String.format(getResources().getString(R.string.actionmode_selected), checkedItemCount));

            if (mWifimanCallback != null) {
                SparseBooleanArray checkedItemPositions = mNetworkList.getCheckedItemPositions();
                List<NetworkModel> selected = new ArrayList<NetworkModel>();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    boolean isSelected = checkedItemPositions.get(i, false);
                    if (isSelected) {
                        NetworkModel item = mAdapter.getItem(i);
                        selected.add(item);
                    }
                }
                // Each tap rewrites the share file from the current selection, so a later share
                // sends the latest set.
                mWifimanCallback.updateSelectedNetworks(selected);
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false when it starts the action mode and true when one is already running; the
        // title uses the count checked at that moment.
        boolean handled = false;
        if (mActionModeLock == null) {
            mActionModeLock = getSupportActivity().startSupportActionMode(mWifimanCallback);
            mActionModeLock.setTitle(String.format(getSupportActivity().getResources().getString(R.string.actionmode_selected), mNetworkList.getCheckedItemCount()));
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * Loads the networks through WifimanUtils.getWifiNetworks in the background, then installs a
     * fresh adapter on the main thread.
     */
    private class RetrieveNetworkInformationTask extends AsyncTask<Void, Void, List<NetworkModel>> {

        @Override
        protected void onPreExecute() {
            getSupportActivity().setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected List<NetworkModel> doInBackground(Void... params) {
            return WifimanUtils.getWifiNetworks(getActivity());
        }

        @Override
        protected void onPostExecute(List<NetworkModel> result) {
            // If the fragment was detached during the load, the result is dropped and the progress
            // indicator is left as it was.
            if (getSupportActivity() == null)
                return;
            getSupportActivity().setProgressBarIndeterminateVisibility(false);
            // Each refresh builds a new adapter over the returned list instead of updating the old
            // one.
            mAdapter = new NetworksListAdapter(getSupportActivity(), result);
            if (mNetworkList != null) {
                mNetworkList.setAdapter(mAdapter);
                mNetworkList.refreshDrawableState();
            }

        }
    }
}
