/*
 * Shows the saved-network list held by the layout's fragment and filters it as the user types in
 * the action bar's search view. onCreate finds the fragment once and keeps it in
 * mNetworkListFragment, which onQueryTextChange later uses. The backup item opens
 * BackupRestoreActivity, and the other item opens a view intent for WifimanKeys.PLAYSTORE_URI.
 */
package ro.midavel.android.wifimanager.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.holoeverywhere.app.Activity;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.fragments.NetworkListFragment;
import ro.midavel.android.wifimanager.utils.WifimanKeys;

public class WifiManagerActivity extends Activity implements SearchView.OnQueryTextListener {

	private NetworkListFragment mNetworkListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the platform throws if content
		// has already been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_wifi_manager);
		// The fragment is declared in the layout, so it can only be found after setContentView has
		// inflated it.
		mNetworkListFragment = (NetworkListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.networkListFragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wfm_menu_main, menu);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_backup_restore) {
			startActivity(new Intent(this, BackupRestoreActivity.class));
			return true;
		} else if (item.getItemId() == R.id.menu_more_apps) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WifimanKeys.PLAYSTORE_URI)));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Runs on every edit, including the empty string when the field is cleared, which the
		// fragment receives like any other text.
		mNetworkListFragment.searchNetworks(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to the SearchView's default handling; filtering
		// already happened as the text changed.
		return false;
	}
}
