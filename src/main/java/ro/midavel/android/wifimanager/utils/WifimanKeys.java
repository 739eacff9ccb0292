package ro.midavel.android.wifimanager.utils;

public class WifimanKeys {

    /**
     * Preference key for the config file path that was last read with success. An empty value
     * means every path is probed again.
     */
    public static final String WIFI_LOCATION_KEY = "ro.midavel.android.wifimanager.wifiLocation";
    public static final String LAST_BACKUP_KEY = "ro.midavel.android.wifimanager.lastBackup";
    public static final String SELECTED_NETWORK_KEY = "ro.midavel.android.wifimanager.selectedNetworkKey";

    /**
     * Marks the start of each network block. Both parsing and serialization split on this exact
     * text.
     */
    public static final String NETWORK_KEYWORD = "network=";

    /**
     * Uri for the publisher search on the Play Store
     */
    public static final String PLAYSTORE_URI = "market://search?q=pub:Alex Example";

    // files
    public static final String BACKUP_FILE_EXTENSION = ".bkp";
    /**
     * Folder name placed under the storage root that getUsableRoot picks.
     */
    public static final String BACKUP_DIR = "WiFiManager";
}
