/*
 * Hosts the backup-and-restore screen from its layout, with an action-bar up button that simply
 * finishes the activity.
 */
package ro.midavel.android.wifimanager.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import org.holoeverywhere.app.Activity;

import ro.midavel.android.wifimanager.R;

public class BackupRestoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this one provides the spinner
		// driven by setProgressBarIndeterminateVisibility.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_backup_restore);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
