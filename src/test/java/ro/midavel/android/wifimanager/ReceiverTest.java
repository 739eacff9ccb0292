/*
 * Opens the receiver screen on .wfm files as a file viewer would, using files written by
 * WifimanCallback. It checks the import, the error toasts and what happens on teardown. Import
 * adds only the networks that are missing, and destroying the finished screen deletes the file and
 * starts the main screen.
 */
package ro.midavel.android.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.midavel.android.wifimanager.AppTestSupport.CONFIG;
import static ro.midavel.android.wifimanager.AppTestSupport.networks;
import static ro.midavel.android.wifimanager.AppTestSupport.useConfig;
import static ro.midavel.android.wifimanager.AppTestSupport.wifiManagerWithConfigNetworks;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ro.midavel.android.wifimanager.activities.WFMReceiverActivity;
import ro.midavel.android.wifimanager.activities.WifiManagerActivity;
import ro.midavel.android.wifimanager.helpers.WifimanCallback;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    /**
     * Received files are placed in the Download folder of external storage.
     */
    private final File downloads = new File(Environment.getExternalStorageDirectory(), "Download");

    /** Writes a received .wfm file the way the share job writes it. */
    private File sharedFile(String... ssids) {
        // The folder has to exist before WifimanCallback writes into it.
        downloads.mkdirs();
        // A null second argument is enough here: only the file write of updateSelectedNetworks is
        // needed.
        new WifimanCallback(downloads, null).updateSelectedNetworks(networks(ssids));
        return new File(downloads, "shareWifimanafgerNetworks.wfm");
    }

    private static ActivityController<WFMReceiverActivity> open(File file) {
        // A view intent with a file URI, as a file manager sends when a .wfm file is opened.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        return Robolectric.buildActivity(WFMReceiverActivity.class, intent).setup();
    }

    @Test
    public void importsTheMissingNetworksThenDeletesTheFileAndOpensTheMainScreen() throws Exception {
        useConfig(CONFIG);
        WifiManager wm = wifiManagerWithConfigNetworks();
        File file = sharedFile("HomeNet", "Guest");
        ActivityController<WFMReceiverActivity> controller = open(file);
        WFMReceiverActivity activity = controller.get();
        // The list shows every network in the file, including HomeNet, which is already
        // configured.
        assertEquals(2, ((ListView) activity.findViewById(R.id.networksList)).getCount());

        activity.findViewById(R.id.importBtn).performClick();
        // HomeNet is skipped, so the count goes from three to four, with Guest added last.
        assertEquals(4, wm.getConfiguredNetworks().size());
        assertEquals("\"Guest\"", wm.getConfiguredNetworks().get(3).SSID);
        assertEquals(activity.getString(R.string.wfm_success_import), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Deleting the file and starting the main screen only happen during teardown, so they are
        // checked after destroy().
        controller.pause().stop().destroy();
        assertFalse(file.exists());
        assertEquals(WifiManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileNamedWithASpaceIsReadAndKeptWhenTheScreenTurns() throws Exception {
        useConfig(CONFIG);
        File file = new File(downloads, "home networks.wfm");
        // The file name contains a space, which the screen must still be able to read.
        assertTrue(sharedFile("Guest").renameTo(file));
        ActivityController<WFMReceiverActivity> controller = open(file);
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.networksList)).getCount());
        // Turning the screen must neither delete the file nor start the main screen.
        controller.recreate();
        assertTrue(file.exists());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void anUnreadableOrEmptyFileIsRefused() throws Exception {
        useConfig(CONFIG);
        File bad = new File(downloads, "bad.wfm");
        downloads.mkdirs();
        // Content that is not a shared file must produce exactly one error toast and close the
        // screen.
        Files.write(bad.toPath(), "not a shared file".getBytes());
        WFMReceiverActivity activity = open(bad).get();
        assertEquals(activity.getString(R.string.wfm_err_import), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(activity.isFinishing());

        // A valid file with no networks gets its own error and also closes the screen.
        activity = open(sharedFile()).get();
        assertEquals(activity.getString(R.string.wfm_err_no_networks), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
