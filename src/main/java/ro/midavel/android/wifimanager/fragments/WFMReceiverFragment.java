/*
 * Opens a shared network file, lists the networks it holds and imports them into the device's
 * saved Wi-Fi configurations. setFilePath reads the file as JSON into WFMBackupHelper, decrypts
 * its securedStringWifi field with CryptoHelper, deserializes the result into NetworkModel rows
 * and shows them. The import button passes the parsed list to WifimanUtils.importWifiNetworks. A
 * read failure, an empty result or a finished import each close the host activity.
 */
package ro.midavel.android.wifimanager.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Toast;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.adapters.NetworksListAdapter;
import ro.midavel.android.wifimanager.helpers.CryptoHelper;
import ro.midavel.android.wifimanager.helpers.WFMBackupHelper;
import ro.midavel.android.wifimanager.model.NetworkModel;
import ro.midavel.android.wifimanager.utils.WifimanUtils;

public class WFMReceiverFragment extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG = WFMReceiverFragment.class.getSimpleName();
    private String mFilepath;
    private ListView mNetworklist;
    private Button mImportButton;

    /**
     * Holds the networks parsed from the last file; performImport imports this whole list, not
     * only the checked rows.
     */
    private List<NetworkModel> mParsedWifis = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_network_receiver, container, false);
        TextView disclaimer = (TextView) view.findViewById(R.id.disclaimer);
        disclaimer.setTypeface(Typeface.createFromAsset(getSupportActivity().getAssets(), "Roboto-Light.ttf"));
        mNetworklist = (ListView) view.findViewById(R.id.networksList);
        mNetworklist.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mImportButton = (Button) view.findViewById(R.id.importBtn);
        mImportButton.setOnClickListener(this);
        return view;
    }



    /**
     * Needs onCreateView to have run first, since it sets the adapter on mNetworklist; any
     * exception while reading, decrypting, parsing or showing is reported in a toast and ends the
     * activity.
     */
    public void setFilePath(String filePath) {
        mFilepath = filePath;
        try {
            mParsedWifis.clear();
            File sharedFile = new File(filePath);
            ObjectMapper mapper = new ObjectMapper();
            WFMBackupHelper readValue = mapper.readValue(sharedFile, WFMBackupHelper.class);
            // getDecryptedString returns its input unchanged when decryption fails, so a bad
            // payload reaches getDeserializedNetworks as it is.
            mParsedWifis = WifimanUtils.getDeserializedNetworks(CryptoHelper.getDecryptedString(readValue.getSecuredStringWifi()));
            mNetworklist.setAdapter(new NetworksListAdapter(getSupportActivity(),mParsedWifis));
            mNetworklist.refreshDrawableState();
        } catch (Exception e) {
            Log.e(LOG_TAG, getString(R.string.wfm_err_shared_file_open));
            Log.e(LOG_TAG,e.toString());
            Toast.makeText(getSupportActivity(), getString(R.string.wfm_err_import), Toast.LENGTH_SHORT).show();
            getSupportActivity().finish();
            return;
        }

        // A file that parses but holds no networks also closes the screen, with its own message.
        if(mParsedWifis.isEmpty()){
            Toast.makeText(getSupportActivity(), getString(R.string.wfm_err_no_networks), Toast.LENGTH_SHORT).show();
            getSupportActivity().finish();
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.importBtn){
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            performImport();
        }
    }

    /**
     * Imports the parsed networks, reports success or failure in a toast and finishes the activity
     * in both cases.
     */
    private void performImport(){
        boolean imported = WifimanUtils.importWifiNetworks(getSupportActivity(), mParsedWifis);
        if(imported) {
            Toast.makeText(getSupportActivity(), getString(R.string.wfm_success_import), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getSupportActivity(), getString(R.string.wfm_err_import), Toast.LENGTH_SHORT).show();
        }
        getSupportActivity().finish();
    }
}
