/*
 * Shows a network's name, password, security type and priority in editable text fields.
 * updateFragment only stores the model; the fields are filled from it in onResume, after
 * onCreateView has looked up the views.
 */
package ro.midavel.android.wifimanager.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

import ro.midavel.android.wifimanager.R;
import ro.midavel.android.wifimanager.model.NetworkModel;

public class EditNetworkFragment extends Fragment {

	private NetworkModel networkModel = null;
	
	private EditText networkSsid, networkPass, networkSecurity, networkPriority;
	
	/**
	 * Can be called before the view is created, because the fields are only written in onResume.
	 */
	public void updateFragment(NetworkModel network){
		this.networkModel = network;

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.fragment_edit_network, container, false);

		networkSsid = (EditText) mView.findViewById(R.id.networkName);
		networkPass = (EditText) mView.findViewById(R.id.networkPassword);
		networkSecurity = (EditText) mView.findViewById(R.id.networkSecurity);
		networkPriority = (EditText) mView.findViewById(R.id.networkPriority);
		
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// With no model, the fields keep their layout defaults.
		if(networkModel != null){
			displayData();
		}
	}
	
	private void displayData() {
		networkSsid.setText(networkModel.getName());
		networkPass.setText(networkModel.getPassword());
		networkSecurity.setText(networkModel.getSecurityType());
		// Priority is an int, so it is converted to text for the field.
		networkPriority.setText(String.valueOf(networkModel.getPriority()));
	}
}
