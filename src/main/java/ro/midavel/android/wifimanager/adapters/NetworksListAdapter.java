/*
 * Adapts a list of saved networks to card rows showing name, security type, password, priority and
 * a checkbox that masks the password. The adapter keeps a private copy of the initial list so
 * searchNetwork can refilter the displayed items by name. Toggling a checkbox writes the flag back
 * into the network model and redraws the list, which re-masks the password through
 * getNetworkPassword.
 */
package ro.midavel.android.wifimanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.CheckBox;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.model.NetworkModel;

public class NetworksListAdapter extends ArrayAdapter<NetworkModel>
	implements CompoundButton.OnCheckedChangeListener{

	private static final String LOG_TAG = NetworksListAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
	/**
	 * Unfiltered snapshot taken in the constructor; every search starts from it, not from what is
	 * currently displayed.
	 */
	private List<NetworkModel> mValues = new ArrayList<NetworkModel>();
	private Typeface mTypeFace;
	private int mAccentColor;
	
	public NetworksListAdapter(Context context, List<NetworkModel> values) {
		super(context, R.layout.wfm_list_item_network, values);
		mAccentColor = context.getResources().getColor(R.color.wifiman);
		mValues.addAll(values);
		mTypeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

		 mInflater = LayoutInflater.from(getContext());
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is ignored, so no view state carries
		// over between positions.
		View mRowView = mInflater.inflate(R.layout.wfm_list_item_network);

		TextView tvName = (TextView) mRowView.findViewById(android.R.id.title);
		TextView tvSecType = (TextView) mRowView.findViewById(R.id.wfmSecurityTv);
		TextView tvPassword = (TextView) mRowView.findViewById(R.id.wfmPasswordTv);
		TextView tvPriority = (TextView) mRowView.findViewById(R.id.wfmPriorityTv);
		CheckBox cbIsSecure = (CheckBox) mRowView.findViewById(R.id.wfmIsSecureCheckBox);
		
		if(mTypeFace != null){
			tvName.setTypeface(mTypeFace);
			tvSecType.setTypeface(mTypeFace);
			tvPassword.setTypeface(mTypeFace);
			tvPriority.setTypeface(mTypeFace);
		}
		
		NetworkModel network = getItem(position);
		
		tvName.setText(network.getName());
		tvName.setTextColor(mAccentColor);
		
		tvSecType.setText(network.getSecurityType());
		
		tvPassword.setTag(Integer.valueOf(position));
		tvPassword.setText(getNetworkPassword(network));
		
		tvPriority.setText(String.valueOf(network.getPriority()));
		
		// Without a password there is nothing to hide: the box is unchecked, disabled and left
		// without a tag.
		if(TextUtils.isEmpty(network.getPassword())){
			cbIsSecure.setChecked(false);
			cbIsSecure.setEnabled(false);
		}else{
			cbIsSecure.setChecked(network.isSecurePassword());
			cbIsSecure.setTag(network);
		}
		
		// Set after the checked state, so the setChecked calls above do not fire onCheckedChanged.
		cbIsSecure.setOnCheckedChangeListener(this);
		
		invalidatePadding(position, mRowView);
		
		return mRowView;
	}
	
	/**
	 * Case-insensitive substring match; an empty query matches every name and restores the full
	 * list.
	 */
	public void searchNetwork(String newText) {
		clear();
		for(NetworkModel nm : mValues){
			if(nm.getName().toUpperCase().contains(newText.toUpperCase())){
				add(nm);
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		NetworkModel networkModel = (NetworkModel)buttonView.getTag();
		// Rows without a password carry no tag, so their checkbox changes are ignored.
		if(networkModel != null){
			networkModel.setSecurePassword(isChecked);
			notifyDataSetChanged();			
		}
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// The id is the name's hash, so two networks with the same name share an id.
		return getItem(position).getName().hashCode();
	}
	
	private String getNetworkPassword(NetworkModel networkModel) {
		String pass = networkModel.getPassword();
		if(networkModel.isSecurePassword()){
			// The regex "." replaces each character except line terminators, so "abc1" becomes
			// "****".
			pass = pass.replaceAll(".", "*");
		}
		return pass;
	}
	
	/**
	 * Picks resource ids, not pixels: the first row gets the first/last top padding, the last row
	 * the first/last bottom padding, and a single row gets both; the ids are turned into pixel
	 * sizes when applied.
	 */
	private void invalidatePadding(int index, View view){
		int paddingTop = 0;
		int paddingBottom = 0;
		if(index == 0) {
			paddingTop = R.dimen.card_outer_padding_firstlast;
		}else {
			paddingTop = R.dimen.card_outer_padding_top;
		}
		
		if(index == (getCount()-1)){
			paddingBottom = R.dimen.card_outer_padding_firstlast;
		}else{
			paddingBottom = R.dimen.card_outer_padding_top;
		}

		view.setPadding(view.getPaddingLeft(), getContext().getResources().getDimensionPixelSize(paddingTop), 
				view.getPaddingRight(), getContext().getResources().getDimensionPixelSize(paddingBottom));
	}
}
