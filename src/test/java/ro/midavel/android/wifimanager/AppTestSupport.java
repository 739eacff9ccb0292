package ro.midavel.android.wifimanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ro.midavel.android.wifimanager.helpers.CryptoHelper;
import ro.midavel.android.wifimanager.helpers.WFMBackupHelper;
import ro.midavel.android.wifimanager.model.NetworkModel;
import ro.midavel.android.wifimanager.utils.WifimanKeys;
import ro.midavel.android.wifimanager.utils.WifimanUtils;

/** Points the app at a config file that a test writes, and runs the app's tasks to their end. */
class AppTestSupport {

    static final String CONFIG = "ctrl_interface=/data/misc/wifi/sockets\n"
            + "# a comment\n"
            + "network={\n\tssid=\"HomeNet\"\n\tpsk=\"home=pass1\"\n\tkey_mgmt=WPA-PSK\n\tpriority=3\n}\n\n"
            + "network={\n\tssid=\"Office\"\n\tpsk=\"office123\"\n\tkey_mgmt=WPA-PSK\n\tpriority=2\n}\n\n"
            + "network={\n\tssid=\"CafeOpen\"\n\tkey_mgmt=NONE\n\tpriority=1\n}\n";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes the config file and points the app's preference at it; AsyncTasks run in place. */
    static File useConfig(String text) throws IOException {
        File file = new File(context().getFilesDir(), "wpa_supplicant.conf");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString(WifimanKeys.WIFI_LOCATION_KEY, file.getPath()).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return file;
    }

    /** Gives the WifiManager the networks of CONFIG, as a phone's would hold them. */
    static WifiManager wifiManagerWithConfigNetworks() {
        WifiManager wm = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        for (String ssid : new String[] {"HomeNet", "Office", "CafeOpen"}) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            wm.addNetwork(config);
        }
        return wm;
    }

    /** WPA networks with these names, as a shared or backup file holds them. */
    static List<NetworkModel> networks(String... ssids) {
        List<NetworkModel> networks = new ArrayList<>();
        for (String ssid : ssids) {
            networks.add(new NetworkModel("{ ssid=\"" + ssid + "\" psk=\"pw-" + ssid + "\" key_mgmt=WPA-PSK priority=1 }"));
        }
        return networks;
    }

    /** Reads a shared or backup file back the way the app does. */
    static List<NetworkModel> readNetworks(File file) throws IOException {
        WFMBackupHelper helper = new ObjectMapper().readValue(file, WFMBackupHelper.class);
        return WifimanUtils.getDeserializedNetworks(CryptoHelper.getDecryptedString(helper.getSecuredStringWifi()));
    }

    static List<String> configuredSsids(WifiManager wm) {
        List<String> ssids = new ArrayList<>();
        for (WifiConfiguration config : wm.getConfiguredNetworks()) {
            ssids.add(config.SSID);
        }
        return ssids;
    }

    static void clickDialogButton(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Runs what the main thread has queued, a frame's drawing included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
