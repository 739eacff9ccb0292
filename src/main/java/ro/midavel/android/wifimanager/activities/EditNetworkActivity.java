/*
 * Shows a single network for editing: the network passed in the launching intent goes to the
 * fragment declared in the layout, and the up button finishes the activity.
 */
package ro.midavel.android.wifimanager.activities;

import android.os.Bundle;
import android.view.MenuItem;

import org.holoeverywhere.app.Activity;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.fragments.EditNetworkFragment;
import ro.midavel.android.wifimanager.model.NetworkModel;
import ro.midavel.android.wifimanager.utils.WifimanKeys;

public class EditNetworkActivity extends Activity {

	private EditNetworkFragment networkFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_network);
		
		// Null when the intent carries no such extra; the fragment then leaves its fields empty.
		NetworkModel network = (NetworkModel)getIntent().
				getSerializableExtra(WifimanKeys.SELECTED_NETWORK_KEY);
		
		// The fragment comes from the inflated layout, so this lookup only works after
		// setContentView.
		networkFragment = (EditNetworkFragment)getSupportFragmentManager()
				.findFragmentById(R.id.networkEditFragment);
		networkFragment.updateFragment(network);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}
}
