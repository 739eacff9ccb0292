/*
 * Opens a shared file received through an intent and hands its path to the receiver fragment. When
 * the activity is really destroyed, the file is deleted unless it lies inside the app's data
 * directory, and the main screen is started in a fresh task.
 */
package ro.midavel.android.wifimanager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.holoeverywhere.app.Activity;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.fragments.WFMReceiverFragment;

public class WFMReceiverActivity extends Activity {

	private static final String LOG_TAG = WFMReceiverActivity.class
			.getSimpleName();
	
	private String mFilepath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wfm_receiver);
		
		// A missing data URI or fragment throws here; any failure is logged and the activity
		// closes.
		try {
			mFilepath = getIntent().getData().getPath();
			WFMReceiverFragment frag = (WFMReceiverFragment)getSupportFragmentManager()
					.findFragmentById(R.id.networkReceiverFragment);
			frag.setFilePath(mFilepath);
			
		} catch (Exception e) {
			Log.e(LOG_TAG, getString(R.string.wfm_err_shared_file_open));
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A configuration change such as rotation recreates the activity, so the file is kept and
		// no relaunch happens.
		if(isChangingConfigurations()){
			return;
		}
		if(!TextUtils.isEmpty(mFilepath)){
			File file = new File(mFilepath);
			if(!isInAppDataDirectory(file)){
				file.delete();
			}
		}
		
		Intent intent = new Intent(this, WifiManagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	private boolean isInAppDataDirectory(File file) {
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			// Comparing against base plus separator keeps a sibling like "base2" from counting as
			// inside "base"; if canonicalisation fails, the file is treated as inside and kept.
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			Log.e(LOG_TAG, e.toString());
			return true;
		}
	}
}
