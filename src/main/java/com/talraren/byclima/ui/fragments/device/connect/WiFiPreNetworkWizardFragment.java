/*
 * Screen shown before the network setup of a new WiFi device, with two routes. One button pushes
 * OnCreationNetworkSettingsFragment; the other pushes WiFiEndWizardFragment with the
 * network-configured flag false. It has no Next step of its own: commit does nothing, validate
 * always passes, and createNextFragment returns null.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class WiFiPreNetworkWizardFragment extends AbstractDeviceEditorFragment{

	private Button networkSettingsButton;
	private Button endWizardButton;
	
	@Override
	protected void bindSubviews(View v) {
		super.bindSubviews(v);
		this.networkSettingsButton = (Button)v.findViewById(R.id.button_network_settings);
		this.endWizardButton = (Button)v.findViewById(R.id.button_end);
	}
	
	@Override
	protected void reloadData() {
		// The listeners are set in reloadData, so each reload replaces them.
		this.networkSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNetworkSettingsEditor();
			}
		});
		this.endWizardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEndWizard();
			}
		});
	}
	
	private void openNetworkSettingsEditor() {
		AbstractDeviceEditorFragment f = new OnCreationNetworkSettingsFragment();
		pushEditorFragment(f);
	}
	
	private void openEndWizard() {
        Bundle args = new Bundle();
        // False makes the end wizard show the no-network image and both texts.
        args.putBoolean(WiFiEndWizardFragment.ARG_NETWORK_CONFIGURED, false);
		AbstractDeviceEditorFragment f = new WiFiEndWizardFragment();
        f.setArguments(args);
		pushEditorFragment(f);
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_device_wifi_prenetwork);
	}

	@Override
	public void commit(boolean isForward) {
	}

	@Override
	public boolean validate(boolean isForward) {
		return true;
	}
	
	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
		// Returns null because moving on happens only through the two buttons.
		return null;
	}
	
	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_device_wifi_prenetwork;
	}

}
