/*
 * Manages backups of the device's configured Wi-Fi networks. The backup button asks for a file
 * name and runs BackupAsyncTask, while the list shows backup files read from the app backup
 * directory, newest first. Choosing a backup in the list and confirming it calls onRestore, which
 * runs RestoreAsyncTask. Both tasks show the activity's indeterminate progress spinner while
 * working and report the outcome by toast. After a successful backup, the last-backup date is
 * saved in the default shared preferences and the list is rebuilt from disk.
 */
package ro.midavel.android.wifimanager.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.adapters.WFMBackupAdapter;
import ro.midavel.android.wifimanager.helpers.WFMBackupHelper;
import ro.midavel.android.wifimanager.utils.GuiUtils;
import ro.midavel.android.wifimanager.utils.WifimanKeys;
import ro.midavel.android.wifimanager.utils.WifimanUtils;

public class BackupAndRestoreFragment extends Fragment implements
		View.OnClickListener, WFMBackupAdapter.RestoreListener {

	private static final String LOG_TAG = BackupAndRestoreFragment.class
			.getSimpleName();

	private Button mBackupBtn;
	private TextView mLastBackupTv;
	private ListView mBackupList;
	/**
	 * Holds the last-backup text under LAST_BACKUP_KEY across launches.
	 */
	private SharedPreferences mSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded in onCreate because onCreateView reads it to fill the last-backup label.
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getSupportActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_backup_and_restore,
				container, false);

		mBackupBtn = (Button) view.findViewById(R.id.wfmBackupBtn);
		mBackupBtn.setOnClickListener(this);

		mLastBackupTv = (TextView) view.findViewById(R.id.wfmLastBackupDate);
		String date = mSharedPreferences.getString(
				WifimanKeys.LAST_BACKUP_KEY, "");

		// No backup recorded yet: the label stays hidden until updateLastBackupDate reveals it.
		if (TextUtils.isEmpty(date)) {
			mLastBackupTv.setVisibility(View.GONE);
		} else {
			mLastBackupTv.setText(date);
		}

		mBackupList = (ListView) view.findViewById(R.id.wfmBackupList);
		// Shown in place of the list whenever the adapter has no backups.
		mBackupList.setEmptyView(view.findViewById(R.id.wfmEmptyView));
		mBackupList.setAdapter(new WFMBackupAdapter(getSupportActivity(),
				getBackups(), this));

		return view;
	}

	/**
	 * Returns a list of available backup files.
	 * 
	 * @return List of available backup files
	 */
	private List<WFMBackupHelper> getBackups() {
		// Lists files whose path ends with the backup extension, parses each one as JSON into a
		// WFMBackupHelper with Jackson, and sorts the results by backup date.
		List<WFMBackupHelper> backups = new ArrayList<WFMBackupHelper>();
		File appBackupDirectory = WifimanUtils.getAppBackupDirectory(getActivity());

		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getAbsolutePath().endsWith(WifimanKeys.BACKUP_FILE_EXTENSION);
			}
		};

		File[] backupFiles = appBackupDirectory.listFiles(fileFilter);
		ObjectMapper mapper = new ObjectMapper();

		for (File file : backupFiles) {
			try {
				WFMBackupHelper readValue = mapper.readValue(file,
						WFMBackupHelper.class);
				backups.add(readValue);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.toString());
			}
		}

		// Re-order list from new to old
		Collections.sort(backups, new Comparator<WFMBackupHelper>() {
			@Override
			public int compare(WFMBackupHelper lhs, WFMBackupHelper rhs) {
				// Negating the comparison reverses the order: for an older lhs compareTo is
				// negative and the product positive, so the newer rhs sorts first.
				return (lhs.getBackupDate().compareTo(rhs.getBackupDate()) * -1);
			}
		});

		return backups;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wfmBackupBtn) {
			v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			showFileNameDialog();
		}
	}

	@Override
	public void onRestore(WFMBackupHelper bkup) {
		// Runs the restore off the main thread; progress and results come back in the task's
		// callbacks.
		new RestoreAsyncTask().execute(bkup);
	}

	/**
	 * Displays a prompt for the name of the backup file
	 */
	private void showFileNameDialog() {
		View mView = getSupportActivity().getLayoutInflater().inflate(
				R.layout.dialog_wfm_filename, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());

		final EditText fileNameEt = (EditText) mView
				.findViewById(R.id.backupFileName);
		// Prefilled with a date-based default name that the user can edit.
		fileNameEt.setText(getDefaultFileName());

		builder.setTitle(getString(R.string.wfm_dlg_file_name));
		builder.setView(mView);

		builder.setPositiveButton(R.string.wfm_action_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name only shows a toast, and no backup task starts.
						if (TextUtils.isEmpty(fileNameEt.getText().toString())) {
							Toast.makeText(getSupportActivity(),
									R.string.wfm_err_no_filename,
									Toast.LENGTH_SHORT).show();
						} else {
							new BackupAsyncTask().execute(fileNameEt.getText()
									.toString());
							dialog.dismiss();
						}
					}
				});

		builder.setNegativeButton(R.string.wfm_action_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	private String getDefaultFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getString(
				R.string.app_data_format));
		// Formats the current time with the app's date pattern, then fills the filename template
		// with that date and the backup extension.
		String currentDateString = sdf.format(new Date());

		return String.format(
				getActivity().getString(R.string.wfm_backup_filename_template),
				currentDateString, WifimanKeys.BACKUP_FILE_EXTENSION);
	}

	/**
	 * Called only after a successful backup: stores the current time as text, shows the label, and
	 * replaces the adapter so the new file appears in the list.
	 */
	private void updateLastBackupDate() {
		String lastBackup = GuiUtils.adjustDate(null, (new Date()).getTime());

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(WifimanKeys.LAST_BACKUP_KEY, lastBackup);
		// commit writes the preferences synchronously on the calling thread.
		editor.commit();

		if (mLastBackupTv.getVisibility() == View.GONE) {
			mLastBackupTv.setVisibility(View.VISIBLE);
		}
		mLastBackupTv.setText(lastBackup);

		// A new adapter re-reads every backup file from disk rather than adding only the one just
		// written.
		mBackupList.setAdapter(new WFMBackupAdapter(getSupportActivity(),
				getBackups(), this));
		mBackupList.refreshDrawableState();
	}

	private class RestoreAsyncTask extends
			AsyncTask<WFMBackupHelper, Void, Boolean> {

		/**
		 * Both flags start false; the Wi-Fi re-enable and reconnect steps in onPostExecute run
		 * only when they are set.
		 */
		private boolean shouldRestartWifi = false;
		private boolean shouldReconnect = false;
		private String reconnectSsid = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getSupportActivity().setProgressBarIndeterminateVisibility(true);
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected Boolean doInBackground(WFMBackupHelper... params) {
			WFMBackupHelper toRestore = params[0];
			
			// Remember the currently connected network, if any
			WifiManager wifi = (WifiManager) getActivity().getSystemService(
					Context.WIFI_SERVICE);
			// The current SSID is remembered only when Wi-Fi is on and the connection info reports
			// an SSID.
			if(wifi.isWifiEnabled()) {
				WifiInfo connectionInfo = wifi.getConnectionInfo();
				String ssid = connectionInfo.getSSID();
				if(ssid != null) {
					shouldReconnect = true;
					reconnectSsid = ssid;
				}
			}
				
			// onPostExecute uses this Boolean result to pick the success or the error toast.
			return WifimanUtils.restoreWifiNetworks(getActivity(),	toRestore, false);
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(Boolean result) {
			// The fragment may have been detached while the task ran; without an activity there is
			// no UI to update.
			if (getActivity() == null) {
				return;
			}
			getActivity().setProgressBarIndeterminateVisibility(false);
			
			if(shouldRestartWifi) {
				WifiManager wifi = (WifiManager) getActivity().getSystemService(
						Context.WIFI_SERVICE);				
				wifi.setWifiEnabled(true);
				if (shouldReconnect) {
					List<WifiConfiguration> list = wifi.getConfiguredNetworks();
					for(WifiConfiguration i : list) {
						if(i.SSID != null 
								&& i.SSID.equalsIgnoreCase("\"" + reconnectSsid + "\"")) {
					        wifi.disconnect();
					        // Passing true to enableNetwork disables the other configured networks
					        // so this one is chosen; the loop stops at the first match.
					        wifi.enableNetwork(i.networkId, true);
					        wifi.reconnect();               
					        break;
					    }
					}
				}
			}
			
			if(result){
				Toast.makeText(getActivity(), R.string.wfm_msg_restore_success, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), R.string.wfm_err_restore, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class BackupAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			getSupportActivity().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false unless a non-null, non-empty name reaches backupWifiNetworks.
			boolean result = false;
			if (params != null) {

				String fileName = params[0];

				if (fileName != null && !TextUtils.isEmpty(fileName)) {
					result = WifimanUtils.backupWifiNetworks(
							getSupportActivity(), fileName);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (getSupportActivity() == null) {
				return;
			}
			getSupportActivity().setProgressBarIndeterminateVisibility(false);

			if (result) {
				Toast.makeText(getSupportActivity(),
						getString(R.string.wfm_msg_bkup_success),
						Toast.LENGTH_SHORT).show();
				// Only a successful backup refreshes the stored date and the list.
				updateLastBackupDate();
			} else {
				Toast.makeText(getSupportActivity(),
						getString(R.string.wfm_err_bkup), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
