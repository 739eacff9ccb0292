/*
 * Adapts backup descriptions to list rows showing date, file name and count, and turns a tap on a
 * row into a confirmation dialog. Only the dialog's OK button reaches the RestoreListener given to
 * the constructor, which receives the tapped backup.
 */
package ro.midavel.android.wifimanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.helpers.WFMBackupHelper;
import ro.midavel.android.wifimanager.utils.GuiUtils;

public class WFMBackupAdapter extends ArrayAdapter<WFMBackupHelper> {

	private LayoutInflater mInflater;
	/**
	 * May be null; a confirmed restore then only dismisses the dialog.
	 */
	private RestoreListener mRestoreListener;
	
	private int mAccentColor;

	public interface RestoreListener {
		void onRestore(WFMBackupHelper bkup);
	}

	public WFMBackupAdapter(Context context, List<WFMBackupHelper> items,
			RestoreListener listener) {
		super(context, R.layout.wfm_list_item_backup_and_restore, items);
		mRestoreListener = listener;
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mAccentColor = context.getResources().getColor(R.color.wifiman);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated fresh for each position with convertView unused; attachToRoot is false because
		// the list adds the row itself.
		View view = mInflater.inflate(
				R.layout.wfm_list_item_backup_and_restore, parent, false);

		final WFMBackupHelper bkup = getItem(position);

		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.rootLayout);
		// The whole row is the click target; the backup is captured in a final local for the
		// listener.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				showRestoreConfirmationDialog(bkup);
				
			}
		});
		
		TextView date = (TextView) view
				.findViewById(android.R.id.title);
		// The backup date goes to GuiUtils.adjustDate as epoch milliseconds, with a null first
		// argument.
		date.setText(GuiUtils.adjustDate(null, bkup.getBackupDate().getTime()));
		date.setTextColor(mAccentColor);

		TextView name = (TextView) view
				.findViewById(R.id.wfmBkupNameTv);
		name.setText(trimBackupName(bkup.getFilePath()));

		TextView count = (TextView) view
				.findViewById(R.id.wfmBkupCountTv);
		// getCount() here belongs to the backup helper, not to the adapter.
		count.setText(bkup.getCount().toString());
		
		return view;
	}

	private void showRestoreConfirmationDialog(final WFMBackupHelper bkup) {

		AlertDialog dlg = new AlertDialog.Builder(getContext())
				.setTitle(R.string.title_restore_dialog)
				.setMessage(
						getContext().getString(R.string.msg_restore_dialog,
								trimBackupName(bkup.getFilePath())))
				.setPositiveButton(R.string.wfm_action_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The listener receives the same backup the row was built from.
								if (mRestoreListener != null) {
									mRestoreListener.onRestore(bkup);
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.wfm_action_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		dlg.show();
	}

	/**
	 * Keeps the text after the last '/', so "a/b/c" gives "c"; a path without '/' comes back
	 * unchanged.
	 */
	private String trimBackupName(String filePath) {
		String[] strings = filePath.split("/");
		return strings[strings.length - 1];
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// The id is the backup time in milliseconds, so two backups made in the same millisecond
		// share an id.
		return getItem(position).getBackupDate().getTime();
	}
}
