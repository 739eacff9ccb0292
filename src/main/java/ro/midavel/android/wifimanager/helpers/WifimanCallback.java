/*
 * Drives the contextual action mode over the network list: it inflates the delete and share menu,
 * passes delete and close events to a WfpvCallbackListener and keeps a share file in step with the
 * selection. updateSelectedNetworks serializes and encrypts the selected networks, writes them as
 * JSON to a file in the given base directory and attaches that file to the share intent. The same
 * intent object is handed to the ShareActionProvider when the mode is created.
 * updateSelectedNetworks must therefore run before a share target is picked, or the file will not
 * hold the selection.
 */
package ro.midavel.android.wifimanager.helpers;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.model.NetworkModel;
import ro.midavel.android.wifimanager.utils.WifimanUtils;

public class WifimanCallback implements ActionMode.Callback, ShareActionProvider.OnShareTargetSelectedListener {

    private static final String LOG_TAG = WifimanCallback.class.getSimpleName();

    private static final String SHARED_FILE_NAME = "shareWifimanafgerNetworks.wfm";

    /**
     * One path is reused for every share, and each update overwrites the file.
     */
    private File mSharedFile;
    private Intent mShareIntent;

    private WfpvCallbackListener mCallbackListener;

    /**
     * Implemented by the host fragment, which receives the menu actions and the end of the mode.
     */
    public interface WfpvCallbackListener {

        void onDelete();

        void onShare();

        void onCloseActionMode();
    }

    public WifimanCallback(File baseDir, WfpvCallbackListener callbackListener) {
        mCallbackListener = callbackListener;
        mSharedFile = new File(baseDir, WifimanCallback.SHARED_FILE_NAME);
        mShareIntent = new Intent(Intent.ACTION_SEND);
        mShareIntent.setType("*/*");

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        mode.getMenuInflater().inflate(R.menu.wfm_menu_contextual, menu);
        // The cast needs the share item in wfm_menu_contextual to declare a ShareActionProvider.
        ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_context_share));
        actionProvider.setShareIntent(mShareIntent);
        actionProvider.setOnShareTargetSelectedListener(this);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only delete is handled here; the share item works through its action provider.
        if (item.getItemId() == R.id.menu_context_delete) {
            if (mCallbackListener != null) {
                mCallbackListener.onDelete();
            }
        }

        // Every item click is reported as consumed.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, including the finish calls made after delete and share.
        if (mCallbackListener != null) {
            mCallbackListener.onCloseActionMode();
        }

    }

    /**
     * Errors while building or writing the file are only logged, which leaves the earlier file and
     * intent extra in place.
     */
    public void updateSelectedNetworks(List<NetworkModel> selectedNetworks) {

        try {
            WFMBackupHelper bkup = new WFMBackupHelper();
            bkup.setCount(selectedNetworks.size());
            bkup.setBackupDate(new Date());
            // The count and date are stored too, but the receiving screen reads only this
            // encrypted payload.
            bkup.setSecuredStringWifi(CryptoHelper.getEncryptedString(WifimanUtils.getSerializedNetworks(selectedNetworks)));
            bkup.setFilePath(mSharedFile.getAbsolutePath());

            ObjectMapper mapper = new ObjectMapper();
            mapper.writeValue(mSharedFile, bkup);
            mShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mSharedFile));
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        // Lets the listener end the action mode once a share target is chosen.
        if (mCallbackListener != null)
            mCallbackListener.onShare();
        return false;
    }

}
