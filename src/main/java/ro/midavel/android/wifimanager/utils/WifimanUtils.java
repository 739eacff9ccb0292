package ro.midavel.android.wifimanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.holoeverywhere.preference.PreferenceManager;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.helpers.CryptoHelper;
import ro.midavel.android.wifimanager.helpers.WFMBackupHelper;
import ro.midavel.android.wifimanager.model.NetworkModel;

/**
 * 
 * Utility class for reading, backing up, restoring and importing the saved
 * wireless networks of the device
 * 
 */
public class WifimanUtils {

    private static final String LOG_TAG = WifimanUtils.class.getSimpleName();

    private static final String SSID = "ssid=";
    private static final String OPEN_ACCOLADE = "{";
    private static final String CLOSED_ACCOLADE = "}";
    private static final String PSK = "psk=";
    private static final String KEY_MGMT = "key_mgmt=";
    private static final String PRIORITY = "priority=";
    private static final String QUOTE = "\"";
    private static final String SPACING = " ";

    /**
     * Retrieves the wifi networks located in the wifi device specific folder
     * 
     * @param ctx
     * @return a List<NetworkModel> with all saved wireless networks on the
     *         current device
     */
    public static List<NetworkModel> getWifiNetworks(Context ctx) {
	// A stored path skips probing completely. If that file later reads as empty, the result is
	// empty and no other path is tried.
	SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(ctx);
	String location = prefs.getString(WifimanKeys.WIFI_LOCATION_KEY, "");
	List<NetworkModel> wifis = new ArrayList<NetworkModel>();
	if (TextUtils.isEmpty(location)) {
	    // If a location is not provided in the preferences, follow the
	    // default behaviour
	    // and iterate through all possible config files paths, until one is
	    // succesfully read

	    // Read the possible file locations from the string array resource
	    List<String> filepathArray = Arrays.asList(ctx.getResources()
		    .getStringArray(R.array.wifi_locations));

	    // Paths are tried in resource order. The first one that yields at least one network is
	    // stored and ends the search.
	    for (String path : filepathArray) {
		try {
		    // This stream only probes access and is closed unread. processDeviceConfigFile
		    // opens the file again, which may start a second root shell.
		    InputStream is = RootUtils.getInputStream(new File(path));
		    if (is != null) {
			is.close();
			List<NetworkModel> nwms = processDeviceConfigFile(path);
			if (!nwms.isEmpty()) {
			    wifis.addAll(nwms);
			    // Update the shared preferences key with the path
			    // from which the values were read
			    SharedPreferences.Editor edit = prefs.edit();
			    edit.putString(WifimanKeys.WIFI_LOCATION_KEY, path);
			    edit.commit();
			    break;
			}
		    }
		} catch (Exception e) {
		    // Just avoid loging it, just get to the next index
		}
	    }
	} else {
	    // Process the file at the provided location
	    List<NetworkModel> nwms = processDeviceConfigFile(location);
	    wifis.addAll(nwms);
	}
	return wifis;
    }

    /**
     * Writes the device's wifi networks, encrypted, into a backup file
     * 
     * @param activity
     * @param fileName
     *            name of the file inside the backup directory
     * @return true if the backup file was written
     */
    public static boolean backupWifiNetworks(Activity activity, String fileName) {
	boolean success = false;
	WFMBackupHelper backup = new WFMBackupHelper();
	List<NetworkModel> wifis = getWifiNetworks(activity);

	// Nothing is written when no networks were read, and false is returned.
	if (wifis.size() > 0) {
	    // Encrypt the list before saving it
	    backup.setCount(wifis.size());
	    backup.setBackupDate(new Date());
	    // The networks are stored as encrypted serialized text, so restoring needs the same
	    // CryptoHelper key.
	    backup.setSecuredStringWifi(CryptoHelper
		    .getEncryptedString(getSerializedNetworks(wifis)));

	    try {
		File backupDir = getAppBackupDirectory(activity);
		File file = new File(backupDir, fileName);
		backup.setFilePath(file.getAbsolutePath());
		ObjectMapper mapper = new ObjectMapper();
		mapper.writeValue(file, backup);
		success = true;
	    } catch (Exception e) {
		Log.e(LOG_TAG, e.toString());
	    }
	}
	return success;
    }

    /**
     * Restores the networks saved in a backup, optionally removing the
     * existing ones first
     * 
     * @param activity
     * @param helper
     * @param removeAll
     * @return true if the networks were restored without errors
     */
    public static boolean restoreWifiNetworks(Activity activity,
	    WFMBackupHelper helper, boolean removeAll) {
	WifiManager wm = (WifiManager) activity
		.getSystemService(Context.WIFI_SERVICE);
	List<NetworkModel> existingWifis = getWifiNetworks(activity);
	List<NetworkModel> restoredWifis = getDeserializedNetworks(CryptoHelper
		.getDecryptedString(helper.getSecuredStringWifi()));

	int restoreCount = 0;
	boolean hasError = false;
	try {
	    // Throws if wifi is off and getConfiguredNetworks returns null. The error is caught below
	    // and the method returns false.
	    List<WifiConfiguration> configs = wm.getConfiguredNetworks();
	    restoreCount = configs.size();
	    // After every network is removed, all restored networks count as new, so the SSID
	    // duplicate check is cleared as well.
	    if (removeAll) {
		for (WifiConfiguration conf : configs) {
		    wm.removeNetwork(conf.networkId);
		}
		existingWifis.clear();
		restoreCount = 0;
	    }
	    List<String> existingSsids = new ArrayList<String>();
	    for (NetworkModel nm : existingWifis) {
		existingSsids.add(nm.getName());
	    }
	    for (NetworkModel nm : restoredWifis) {
		// Networks are matched by name only. A restored network whose SSID already exists is
		// skipped, even if its password differs.
		if (!existingSsids.contains(nm.getName())) {
		    WifiConfiguration networkConfig = createNetworkFromModel(nm);
		    int netId = wm.addNetwork(networkConfig);
		    // false keeps the other networks enabled, so connecting does not lock onto this one.
		    wm.enableNetwork(netId, false);
		    restoreCount++;
		}
	    }
	    wm.saveConfiguration();
	} catch (Exception e) {
	    hasError = true;
	    Log.e(LOG_TAG, e.toString());
	}
	return !hasError;
    }

    /**
     * Imports a list of models, by adding them to the existing network and
     * persisting them into the android file
     * 
     * @param ctx
     * @param restoredWifis
     * @return true if the networks were imported without errors
     */
    public static boolean importWifiNetworks(Context ctx,
	    List<NetworkModel> restoredWifis) {
	boolean hasError = false;
	WifiManager wm = (WifiManager) ctx
		.getSystemService(Context.WIFI_SERVICE);
	List<NetworkModel> existingWifis = getWifiNetworks(ctx);
	try {
	    List<String> existingSsids = new ArrayList<String>();
	    for (NetworkModel nm : existingWifis) {
		existingSsids.add(nm.getName());
	    }
	    for (NetworkModel nm : restoredWifis) {
		if (!existingSsids.contains(nm.getName())) {
		    WifiConfiguration networkConfig = createNetworkFromModel(nm);
		    int netId = wm.addNetwork(networkConfig);
		    wm.enableNetwork(netId, false);
		}
	    }
	    wm.saveConfiguration();
	} catch (Exception e) {
	    hasError = true;
	    Log.e(LOG_TAG, e.toString());
	}
	return !hasError;
    }

    public static File getAppBackupDirectory(Context ctx) {
	File root = getUsableRoot(ctx);
	File backupDirectory = new File(root, WifimanKeys.BACKUP_DIR);
	if (!backupDirectory.exists()) {
	    backupDirectory.mkdir();
	}
	return backupDirectory;
    }

    /**
     * Writes blocks like " network={ ssid="Home" psk="pw" key_mgmt=WPA-PSK priority=3 } ". The psk
     * is left out when the password is empty. Quotes are not escaped, so a name that holds '"'
     * will not parse back the same.
     */
    public static String getSerializedNetworks(List<NetworkModel> wifis) {
	StringBuilder sb = new StringBuilder();
	for (NetworkModel wifi : wifis) {
	    sb.append(SPACING).append(WifimanKeys.NETWORK_KEYWORD).append(OPEN_ACCOLADE)
		    .append(SPACING).append(SSID).append(QUOTE)
		    .append(wifi.getName()).append(QUOTE).append(SPACING);
	    if (wifi.getPassword() != null && !TextUtils.isEmpty(wifi.getPassword())) {
		sb.append(PSK).append(QUOTE).append(wifi.getPassword())
			.append(QUOTE).append(SPACING);
	    }
	    sb.append(KEY_MGMT).append(wifi.getSecurityType()).append(SPACING)
		    .append(PRIORITY).append(wifi.getPriority())
		    .append(SPACING).append(CLOSED_ACCOLADE).append(SPACING);
	}
	return sb.toString();
    }

    /**
     * Text before the first "network=" does not start with "{" and is skipped.
     */
    public static List<NetworkModel> getDeserializedNetworks(String wifis) {
	List<NetworkModel> models = new ArrayList<NetworkModel>();
	String[] configs = wifis.split(WifimanKeys.NETWORK_KEYWORD);
	for (String config : configs) {
	    if (config.startsWith(OPEN_ACCOLADE)) {
		NetworkModel networkModel = new NetworkModel(config);
		models.add(networkModel);
	    }
	}
	return models;
    }

    private static WifiConfiguration createNetworkFromModel(NetworkModel nm) {
	// Create a WifiConfiguration
	WifiConfiguration networkConfig = new WifiConfiguration();
	networkConfig.SSID = QUOTE + nm.getName() + QUOTE;
	// Checks run in order. Anything that matches none of them keeps the WifiConfiguration defaults
	// for key management.
	if (nm.getSecurityType().contains("WEP")) {
	    // WEP Network
	    networkConfig.wepKeys[0] = QUOTE + nm.getPassword() + QUOTE;
	    networkConfig.wepTxKeyIndex = 0;
	    networkConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	    networkConfig.allowedGroupCiphers
		    .set(WifiConfiguration.GroupCipher.WEP40);
	} else if (nm.getSecurityType().contains("WPA")) {
	    // WPA Network
	    networkConfig.preSharedKey = QUOTE + nm.getPassword() + QUOTE;
	    networkConfig.allowedKeyManagement
		    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
	} else if (nm.getSecurityType().equalsIgnoreCase("NONE")) {
	    // Open
	    networkConfig.allowedKeyManagement
		    .set(WifiConfiguration.KeyMgmt.NONE);
	}
	networkConfig.priority = nm.getPriority();
	return networkConfig;
    }

    private static List<NetworkModel> processDeviceConfigFile(String location) {
	List<NetworkModel> wifis = new ArrayList<NetworkModel>();
	boolean hasError = false;
	FileInputStream fis = null;
	try {
	    InputStream is = RootUtils.getInputStream(new File(location));
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    String line = null;
	    // Variable for joining the relevant information from the
	    // file, excluding the rows starting with '#'
	    StringBuilder relevantSb = new StringBuilder();
	    while ((line = reader.readLine()) != null) {
		if (!line.startsWith("#")) {
		    relevantSb.append(line).append("\n");
		}
	    }
	    reader.close();
	    // Since we cannot know how many networks we might find there, parse
	    // it for each possible appearance of "network=" in order to get to
	    // each abstract value of the data
	    String[] configs = relevantSb
		    .toString()
		    .split(WifimanKeys.NETWORK_KEYWORD);
	    for (String config : configs) {
		if (config.startsWith(OPEN_ACCOLADE)) {
		    NetworkModel networkModel = new NetworkModel(config);
		    wifis.add(networkModel);
		}
	    }
	} catch (Exception e) {
	    Log.e(LOG_TAG, e.toString());
	} finally {
	    // hasError is never set, so this close never runs.
	    if (hasError) {
		try {
		    fis.close();
		} catch (IOException e) {
		    Log.e(LOG_TAG, e.toString());
		}
	    }
	}
	return wifis;
    }

    /**
     * Uses external storage when it is mounted. Otherwise it uses the app cache dir, which the
     * system may clear.
     */
    private static File getUsableRoot(Context context) {
	// optimistically go with SDCard
	String state = Environment.getExternalStorageState();

	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    return (Environment.getExternalStorageDirectory());
	}

	// OK, let's go with internal storage (which is where we would expect
	// apps to store up non-virtual files)
	return (context.getCacheDir());
    }
}
