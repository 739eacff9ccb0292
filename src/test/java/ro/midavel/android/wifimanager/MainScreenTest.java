/*
 * Drives the main screen the way a user does: the card list, the password check box, search, and a
 * long-press action mode with delete and share. Each tap opens the details screen, and another
 * menu item opens the store page. start() loads CONFIG and idles so the list is filled. The text
 * and tap helpers read laid-out children, so they rely on the fixed screen size letting all three
 * cards be on screen.
 */
package ro.midavel.android.wifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.midavel.android.wifimanager.AppTestSupport.CONFIG;
import static ro.midavel.android.wifimanager.AppTestSupport.clickDialogButton;
import static ro.midavel.android.wifimanager.AppTestSupport.configuredSsids;
import static ro.midavel.android.wifimanager.AppTestSupport.idle;
import static ro.midavel.android.wifimanager.AppTestSupport.readNetworks;
import static ro.midavel.android.wifimanager.AppTestSupport.useConfig;
import static ro.midavel.android.wifimanager.AppTestSupport.wifiManagerWithConfigNetworks;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ro.midavel.android.wifimanager.activities.EditNetworkActivity;
import ro.midavel.android.wifimanager.activities.WifiManagerActivity;
import ro.midavel.android.wifimanager.model.NetworkModel;
import ro.midavel.android.wifimanager.utils.WifimanKeys;

/**
 * The fixed size gives the list room to lay out the three cards that getChildAt reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

    private WifiManagerActivity activity;
    private ListView list;

    private void start() throws Exception {
        useConfig(CONFIG);
        activity = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        idle();
        list = (ListView) activity.findViewById(R.id.wfmNetworkCardList);
    }

    /**
     * getChildAt counts from the first visible card; the list is never scrolled, so this matches
     * the adapter position.
     */
    private String text(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        // Goes through the list's item-click path with the child, position and id, as a real tap
        // does, then runs what the tap queued.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private ActionBarContextView actionModeBar() {
        return (ActionBarContextView) activity.findViewById(android.support.v7.appcompat.R.id.action_context_bar);
    }

    /** The menu that a bar (the action bar or the action mode's) shows. */
    private static Menu menuOf(View bar) {
        if (bar instanceof ActionMenuView) {
            return ((ActionMenuView) bar).getMenu();
        }
        // The instanceof test in the condition stops the loop at once for views that are not
        // groups.
        for (int i = 0; bar instanceof ViewGroup && i < ((ViewGroup) bar).getChildCount(); i++) {
            Menu menu = menuOf(((ViewGroup) bar).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    private Menu actionModeMenu() {
        return menuOf(actionModeBar());
    }

    /**
     * The long press only starts the action mode without selecting anything, so every position,
     * the first included, is then tapped to select it.
     */
    private void selectByLongPressThenTaps(int... positions) {
        list.getChildAt(positions[0]).performLongClick();
        idle();
        for (int position : positions) {
            tap(position);
        }
    }

    @Test
    public void listsTheSavedNetworksWithMaskedPasswords() throws Exception {
        start();
        assertEquals(3, list.getCount());
        assertEquals("HomeNet", text(0, android.R.id.title));
        assertEquals("WPA-PSK", text(0, R.id.wfmSecurityTv));
        // The password is masked on the card until its check box is ticked.
        assertEquals("**********", text(0, R.id.wfmPasswordTv));
        assertEquals("3", text(0, R.id.wfmPriorityTv));
        // CafeOpen has no psk, so it shows key_mgmt NONE.
        assertEquals("NONE", text(2, R.id.wfmSecurityTv));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void turningTheScreenWhileTheListLoadsShowsTheNewList() throws Exception {
        useConfig(CONFIG);
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<WifiManagerActivity> controller = Robolectric.buildActivity(WifiManagerActivity.class).setup();
        // Runs the first activity's load; recreate() then queues a second load, whose result must
        // reach the new activity.
        tasks.get(0).run();
        controller.recreate();
        tasks.get(1).run();
        idle();
        assertEquals(3, ((ListView) controller.get().findViewById(R.id.wfmNetworkCardList)).getCount());
    }

    @Test
    public void aPathToNoFileShowsTheEmptyView() throws Exception {
        // The file is written and then deleted, so the preference points at a path with no file
        // behind it.
        useConfig("").delete();
        activity = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        idle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.wfmNetworkCardList)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void theCheckBoxShowsAndHidesThePassword() throws Exception {
        start();
        list.getChildAt(0).findViewById(R.id.wfmIsSecureCheckBox).performClick();
        idle();
        assertEquals("home=pass1", text(0, R.id.wfmPasswordTv));
        list.getChildAt(0).findViewById(R.id.wfmIsSecureCheckBox).performClick();
        idle();
        assertEquals("**********", text(0, R.id.wfmPasswordTv));
        // The open network has no password, so its check box cannot be ticked.
        assertFalse(list.getChildAt(2).findViewById(R.id.wfmIsSecureCheckBox).isEnabled());
    }

    @Test
    public void searchKeepsTheNamesHoldingTheTextInAnyCase() throws Exception {
        start();
        SearchView search = (SearchView) MenuItemCompat.getActionView(
                menuOf(activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).findItem(R.id.menu_search));
        // setQuery with submit false fires onQueryTextChange, so "oFF" matches Office regardless
        // of case.
        search.setQuery("oFF", false);
        assertEquals(1, list.getCount());
        assertEquals("Office", ((NetworkModel) list.getItemAtPosition(0)).getName());
        // An empty query brings back all three networks.
        search.setQuery("", false);
        assertEquals(3, list.getCount());
    }

    @Test
    public void longPressStartsTheActionModeAndTapsCountTheSelection() throws Exception {
        start();
        list.getChildAt(1).performLongClick();
        idle();
        // Long-pressing a card does not select it, so the count starts at zero.
        assertEquals("0 selected", actionModeBar().getTitle().toString());
        tap(1);
        tap(2);
        assertEquals("2 selected", actionModeBar().getTitle().toString());
        assertTrue(list.isItemChecked(1));
        tap(1);
        assertEquals("1 selected", actionModeBar().getTitle().toString());
        assertFalse(list.isItemChecked(1));
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedNetworks() throws Exception {
        start();
        WifiManager wm = wifiManagerWithConfigNetworks();
        selectByLongPressThenTaps(1);

        // Acts as if the delete item was chosen, which opens a confirmation dialog.
        actionModeMenu().performIdentifierAction(R.id.menu_context_delete, 0);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, wm.getConfiguredNetworks().size());
        assertEquals(3, list.getCount());

        actionModeMenu().performIdentifierAction(R.id.menu_context_delete, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only Office, the selected network, is removed from the WifiManager.
        assertEquals(List.of("\"HomeNet\"", "\"CafeOpen\""), configuredSsids(wm));
        assertEquals(2, list.getCount());
        // After Office is removed, CafeOpen moves up to position 1.
        assertEquals("CafeOpen", ((NetworkModel) list.getItemAtPosition(1)).getName());
        assertFalse(actionModeBar().isShown());
    }

    @Test
    public void shareWritesTheSelectedNetworksAndSendsTheFile() throws Exception {
        start();
        // Registers an activity that accepts ACTION_SEND of any type, so the share provider has a
        // target to offer.
        ComponentName target = new ComponentName("com.example.mail", "com.example.mail.Send");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "*/*"));
        selectByLongPressThenTaps(0, 2);

        // The shared file already exists once the selection is made, before the share item is
        // touched; the name is checked exactly as written.
        File shared = new File(activity.getExternalCacheDir(), "shareWifimanafgerNetworks.wfm");
        List<NetworkModel> networks = readNetworks(shared);
        assertEquals(2, networks.size());
        assertEquals("HomeNet", networks.get(0).getName());
        assertEquals("home=pass1", networks.get(0).getPassword());
        assertEquals("CafeOpen", networks.get(1).getName());

        Menu menu = actionModeMenu();
        assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_context_share)) instanceof ShareActionProvider);
        menu.performIdentifierAction(R.id.menu_context_share, 0);
        // The first entry in the share submenu is the one registered target.
        menu.findItem(R.id.menu_context_share).getSubMenu().performIdentifierAction(0, 0);
        idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target, sent.getComponent());
        // The file is sent by its file URI in EXTRA_STREAM.
        assertEquals(Uri.fromFile(shared), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(actionModeBar().isShown());
    }

    @Test
    public void aTapOutsideTheActionModeShowsTheNetworksDetails() throws Exception {
        start();
        // With no action mode running, a tap opens the details screen for that network.
        tap(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNetworkActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen is built from the captured intent, so these fields come only from
        // what the intent carries.
        EditNetworkActivity details = Robolectric.buildActivity(EditNetworkActivity.class, intent).setup().get();
        assertEquals("Office", ((TextView) details.findViewById(R.id.networkName)).getText().toString());
        assertEquals("office123", ((TextView) details.findViewById(R.id.networkPassword)).getText().toString());
        assertEquals("WPA-PSK", ((TextView) details.findViewById(R.id.networkSecurity)).getText().toString());
        assertEquals("2", ((TextView) details.findViewById(R.id.networkPriority)).getText().toString());
    }

    @Test
    public void moreAppsOpensThePublishersStorePage() throws Exception {
        start();
        // Records the view intent instead of opening the store page.
        shadowOf(activity).clickMenuItem(R.id.menu_more_apps);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(WifimanKeys.PLAYSTORE_URI), intent.getData());
    }
}
