/*
 * Exercises the backup screen through its UI: it opens the screen from the main screen's menu,
 * writes backups from the dialog, and restores from the list. Assertions check the files, the
 * toasts and the networks in the WifiManager. writeBackup prepares backups in the same JSON form
 * with encrypted networks, and the controller field lets a test recreate the screen mid-task.
 */
package ro.midavel.android.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.midavel.android.wifimanager.AppTestSupport.CONFIG;
import static ro.midavel.android.wifimanager.AppTestSupport.clickDialogButton;
import static ro.midavel.android.wifimanager.AppTestSupport.configuredSsids;
import static ro.midavel.android.wifimanager.AppTestSupport.context;
import static ro.midavel.android.wifimanager.AppTestSupport.idle;
import static ro.midavel.android.wifimanager.AppTestSupport.networks;
import static ro.midavel.android.wifimanager.AppTestSupport.readNetworks;
import static ro.midavel.android.wifimanager.AppTestSupport.useConfig;
import static ro.midavel.android.wifimanager.AppTestSupport.wifiManagerWithConfigNetworks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ro.midavel.android.wifimanager.activities.BackupRestoreActivity;
import ro.midavel.android.wifimanager.activities.WifiManagerActivity;
import ro.midavel.android.wifimanager.helpers.CryptoHelper;
import ro.midavel.android.wifimanager.helpers.WFMBackupHelper;
import ro.midavel.android.wifimanager.model.NetworkModel;
import ro.midavel.android.wifimanager.utils.GuiUtils;
import ro.midavel.android.wifimanager.utils.WifimanUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Set by open() so a test can later recreate the same backup screen.
     */
    private ActivityController<BackupRestoreActivity> controller;

    /** Opens the backup screen from the main screen's menu, as a user does. */
    private BackupRestoreActivity open() throws Exception {
        // Must come first so the main screen loads CONFIG and AsyncTasks run inline while it is
        // built.
        useConfig(CONFIG);
        WifiManagerActivity main = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_backup_restore);
        // clickMenuItem only records the intent under Robolectric, so the screen is built from
        // that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(BackupRestoreActivity.class, intent).setup();
        // Lets the backup list's load post its result, so the list is filled when the activity is
        // returned.
        idle();
        return controller.get();
    }

    /**
     * Reads from the latest dialog, so call it only after the backup button has opened the name
     * dialog.
     */
    private static EditText fileNameField() {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.backupFileName);
    }

    /**
     * Builds a backup file as the app writes one: the count, date and absolute path, plus the
     * serialized networks encrypted, written as JSON into the app's backup directory.
     */
    private static File writeBackup(String name, long date, String... ssids) throws Exception {
        WFMBackupHelper helper = new WFMBackupHelper();
        List<NetworkModel> models = networks(ssids);
        File file = new File(WifimanUtils.getAppBackupDirectory(context()), name);
        helper.setCount(models.size());
        helper.setBackupDate(new Date(date));
        helper.setFilePath(file.getAbsolutePath());
        helper.setSecuredStringWifi(CryptoHelper.getEncryptedString(WifimanUtils.getSerializedNetworks(models)));
        new ObjectMapper().writeValue(file, helper);
        return file;
    }

    @Test
    public void backupWritesTheEncryptedNetworksUnderTheNameGiven() throws Exception {
        BackupRestoreActivity activity = open();
        activity.findViewById(R.id.wfmBackupBtn).performClick();
        EditText name = fileNameField();
        // The suggested name is "wfm_", eight digits, "_", six digits and ".bkp".
        assertTrue(name.getText().toString().matches("wfm_\\d{8}_\\d{6}\\.bkp"));
        name.setText("mine.bkp");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        File file = new File(WifimanUtils.getAppBackupDirectory(activity), "mine.bkp");
        WFMBackupHelper backup = new ObjectMapper().readValue(file, WFMBackupHelper.class);
        // CONFIG has three network blocks; its ctrl_interface line and comment line are not
        // counted.
        assertEquals(Integer.valueOf(3), backup.getCount());
        assertEquals(file.getAbsolutePath(), backup.getFilePath());
        List<NetworkModel> networks = readNetworks(file);
        // The password keeps its "=", and the networks keep the order of the config file, so
        // CafeOpen is third.
        assertEquals("home=pass1", networks.get(0).getPassword());
        assertEquals("CafeOpen", networks.get(2).getName());
        assertEquals(activity.getString(R.string.wfm_msg_bkup_success), ShadowToast.getTextOfLatestToast());
        TextView lastBackup = (TextView) activity.findViewById(R.id.wfmLastBackupDate);
        assertEquals(View.VISIBLE, lastBackup.getVisibility());
        assertEquals(GuiUtils.adjustDate(null, new Date().getTime()), lastBackup.getText().toString());
        // The one backup just written appears in the list.
        assertEquals(1, ((ListView) activity.findViewById(R.id.wfmBackupList)).getCount());
    }

    @Test
    public void anEmptyFileNameWritesNothing() throws Exception {
        BackupRestoreActivity activity = open();
        activity.findViewById(R.id.wfmBackupBtn).performClick();
        fileNameField().setText("");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.wfm_err_no_filename), ShadowToast.getTextOfLatestToast());
        // An empty name is refused with a toast, and the backup directory stays without any file.
        assertEquals(0, WifimanUtils.getAppBackupDirectory(activity).list().length);
    }

    @Test
    public void restoreListsNewestFirstAndAddsOnlyTheMissingNetworks() throws Exception {
        // The second backup's millisecond timestamp is later, so it is expected at the top of the
        // list.
        writeBackup("old.bkp", 1_500_000_000_000L, "Old");
        writeBackup("new.bkp", 1_600_000_000_000L, "HomeNet", "Guest");
        // The WifiManager starts with HomeNet, Office and CafeOpen.
        WifiManager wm = wifiManagerWithConfigNetworks();
        BackupRestoreActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.wfmBackupList);
        assertEquals(2, list.getCount());
        View newest = list.getChildAt(0);
        assertEquals(GuiUtils.adjustDate(null, 1_600_000_000_000L), ((TextView) newest.findViewById(android.R.id.title)).getText().toString());
        assertEquals("new.bkp", ((TextView) newest.findViewById(R.id.wfmBkupNameTv)).getText().toString());
        // The count shown is the helper's count: two networks.
        assertEquals("2", ((TextView) newest.findViewById(R.id.wfmBkupCountTv)).getText().toString());

        newest.findViewById(R.id.rootLayout).performClick();
        // Declining the confirmation must leave the three networks as they were.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, wm.getConfiguredNetworks().size());

        newest.findViewById(R.id.rootLayout).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // HomeNet already exists, so only Guest is added, after the three networks already there.
        assertEquals(Arrays.asList("\"HomeNet\"", "\"Office\"", "\"CafeOpen\"", "\"Guest\""), configuredSsids(wm));
        assertEquals(activity.getString(R.string.wfm_msg_restore_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningTheScreenWhileARestoreAndABackupRunKeepsTheirWork() throws Exception {
        writeBackup("new.bkp", 1_600_000_000_000L, "Guest");
        WifiManager wm = wifiManagerWithConfigNetworks();
        BackupRestoreActivity activity = open();
        List<Runnable> tasks = new ArrayList<>();
        // From here AsyncTasks are collected instead of run, so the restore and the backup are
        // both still pending when they are started.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ((ListView) activity.findViewById(R.id.wfmBackupList)).getChildAt(0).findViewById(R.id.rootLayout).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.wfmBackupBtn).performClick();
        fileNameField().setText("mine.bkp");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The tasks run before the recreate, but their results are posted to the main looper and
        // are only delivered by idle() after the screen has turned.
        tasks.forEach(Runnable::run);
        controller.recreate();
        idle();
        // Index 3 is the fourth network, which follows the three already configured.
        assertEquals("\"Guest\"", configuredSsids(wm).get(3));
        assertTrue(new File(WifimanUtils.getAppBackupDirectory(activity), "mine.bkp").exists());
    }

    @Test
    public void cryptoRoundTripsItsOwnOutputAndLeavesOtherTextAlone() {
        String encrypted = CryptoHelper.getEncryptedString("network={ ssid=\"Home\" }");
        assertNotEquals("network={ ssid=\"Home\" }", encrypted);
        assertEquals("network={ ssid=\"Home\" }", CryptoHelper.getDecryptedString(encrypted));
        // Text that getEncryptedString did not produce comes back unchanged from decryption.
        assertEquals("plain text", CryptoHelper.getDecryptedString("plain text"));
    }
}
