/*
 * Handles the second network step when a WiFi device is created. The step has a cloud on/off
 * choice, a DHCP on/off choice, and static IP, netmask and gateway fields that are shown only when
 * DHCP is off. reloadData builds a WiFiUIHelper whose readData queues an async read of the cloud
 * flag and whose saveData writes the cloud flag, enqueues cloud association and writes all current
 * WiFi parameters; it then fills the widgets from the device's network settings. While resumed,
 * the fragment observes those settings, and update copies changes back into the widgets. The Next
 * button validates, commits the widget values, then starts the helper's save with a runnable that
 * pushes the end-wizard fragment.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.observable.ObservableNetworkSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiNetworkSettings;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.adapters.array.AbstractBooleanHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.PopFragmentOnCancelListener;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.IpEditText;
import com.talraren.openvimar.InvalidParametersException;

import java.util.Observable;
import java.util.Observer;

public class OnCreationMoreNetworkSettingsFragment
	extends AbstractDeviceEditorFragment
	implements Observer {

    /**
     * Created in reloadData. onResume and onPause call it without a null check, unlike onDestroy,
     * so they rely on reloadData having run first.
     */
    private WiFiUIHelper wifiUIHelper;
	/**
	 * Holds Boolean items: true means DHCP on, which hides staticIpLayout; false shows it.
	 */
	private HorizontalList ipModeSelector;
	private ViewGroup staticIpLayout;
	private IpEditText ipAddressEditText, netmaskEditText, gatewayEditText;
    /**
     * Boolean selector with on/off labels; its value is written to the settings' cloud flag in
     * commit.
     */
    private HorizontalList vcloudEnabledSelector;

    @Override
    protected AbstractWiFiDevice getDevice() {
        // The device must be an AbstractWiFiDevice, otherwise the cast throws ClassCastException.
        return (AbstractWiFiDevice) super.getDevice();
    }

	@Override
	public void onResume() {
        super.onResume();
		// Registration is paired with deleteObservers in onPause, so setting changes reach the
		// widgets only while the fragment is resumed.
		addObservers();
        wifiUIHelper.onResume();
	}

	@Override
	public void onPause() {
        // Teardown runs in the reverse order of onResume: the helper first, then the observer,
        // then the base class.
        wifiUIHelper.onPause();
		deleteObservers();
        super.onPause();
	}

    @Override
    public void onDestroy() {
        if (wifiUIHelper != null) wifiUIHelper.onDestroy();
        super.onDestroy();
    }

    protected void addObservers() {
		// The observer goes on the device's network settings object; commit removes it and adds it
		// back around its own writes.
		getDevice().getNetworkSettings().addObserver(this);
	}

	protected void deleteObservers() {
		getDevice().getNetworkSettings().deleteObserver(this);
	}

	@Override
	protected void bindSubviews(View v) {
		super.bindSubviews(v);
        vcloudEnabledSelector = (HorizontalList)v.findViewById(R.id.field_vcloud_enabled);
        ipModeSelector = (HorizontalList)v.findViewById(R.id.field_wifi_dhcp);
		staticIpLayout = (ViewGroup)v.findViewById(R.id.layout_network_ip);
		ipAddressEditText = (IpEditText)v.findViewById(R.id.field_wifi_static_ip);
		netmaskEditText = (IpEditText)v.findViewById(R.id.field_wifi_static_netmask);
		gatewayEditText = (IpEditText)v.findViewById(R.id.field_wifi_static_gateway);
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        Bundle args = new Bundle();
        // The true flag makes the end wizard show the network-configured text and image, and hide
        // its lower text.
        args.putBoolean(WiFiEndWizardFragment.ARG_NETWORK_CONFIGURED, true);
        // Goes through the factory so that subclasses can swap the end screen while keeping the
        // flag.
        AbstractDeviceEditorFragment f = createEndWizardFragmentInstance();
        f.setArguments(args);
        return f;
    }

    /**
     * Can be overriden in derived classes to customize the end wizard fragment
     */
    protected WiFiEndWizardFragment createEndWizardFragmentInstance() {
        return new WiFiEndWizardFragment();
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When DHCP is on, validate passes at once; otherwise all three IP fields must
                // pass. On failure nothing is committed or saved.
                if (validate(true)) {
                    // The commit must come before the save, because saveData reads the cloud flag
                    // and the current WiFi parameters from the settings that commit fills.
                    commit(true);
                    wifiUIHelper.startSavingData(new Runnable() {
                        @Override
                        public void run() {
                            AbstractDeviceEditorFragment nextFragment = createNextFragment();
                            pushEditorFragment(nextFragment);
                        }
                    });
                }
            }
        };
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_settings_network_params);
    }

	@Override
	protected void reloadData() {
        final AbstractWiFiDevice d = getDevice();

        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
            @Override
            protected void startReadingData() {
                // Cancelling the load progress dialog pops this fragment.
                wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(OnCreationMoreNetworkSettingsFragment.this));
            }
            @Override
            protected void readData() {
                final AbstractWiFiDevice device = OnCreationMoreNetworkSettingsFragment.this.getDevice();
                try {
                    // Only the cloud flag is read here. If queuing fails, the error is logged and
                    // no command is added.
                    wifiUIHelper.addPendingCommand(device.getNetworkSettings().isVcloudEnabledAsync());
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                    Log.e("WiFi", "OnCreationMoreNetworkSettingsFragment:AsyncWiFiOperationException");
                }
            }
            @Override
            protected void saveData() {
                final WiFiNetworkSettings networkSettings = OnCreationMoreNetworkSettingsFragment.this.getDevice().getNetworkSettings();
                try {
                    // This is the value commit copied from vcloudEnabledSelector.
                    boolean vcloudEnabled = networkSettings.isVcloudEnabled();
                    wifiUIHelper.addPendingCommand(networkSettings.setVcloudEnabledAsync(vcloudEnabled));
                    final String deviceId = networkSettings.getUniqueId();
                    WiFiManager wifiManager = WiFiManager.getInstance(OnCreationMoreNetworkSettingsFragment.this.getActivity());
                    // Cloud association is queued with the settings' unique id, between the
                    // cloud-flag write and the full parameter write.
                    wifiManager.getVCloudManager().enqueueDeviceAssociation(deviceId);

                    wifiUIHelper.addPendingCommand(networkSettings.setAllCurrentWiFiParamsAsync());
                } catch (com.talraren.byclima.model.device.AbstractWiFiDevice.AsyncWiFiOperationException e) {
                    Log.e("WiFi", "OnCreationMoreNetworkSettingsFragment:AsyncWiFiOperationException");
                    // Only an async failure aborts the save. An InvalidParametersException is just
                    // logged, and commands already queued stay.
                    this.abortSavingData();
                } catch (InvalidParametersException e) {
                    Log.e("WiFi", "OnCreationMoreNetworkSettingsFragment:InvalidParametersException");
                }
            }
        };

        vcloudEnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
        // Shows the locally stored flag. A later OBSERVABLE_VCLOUD_ENABLED notification, for
        // example after the helper's read, refreshes it.
        vcloudEnabledSelector.setSelectedItem(d.getNetworkSettings().isVcloudEnabled());

        ipModeSelector.setAdapter(new AbstractBooleanHorizontalListAdapter(getActivity()) {
			@Override
			protected String getStringForItem(Boolean item) {
				if (item.booleanValue())
					return getString(R.string.selector_boolean_dhcp_on);
				else
					return getString(R.string.selector_boolean_dhcp_off);
			}
		});
		// Keeps the static IP block in step with the selection. For example, choosing true (DHCP
		// on) sets staticIpLayout to GONE.
		ipModeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (((Boolean) ipModeSelector.getSelectedItem()).booleanValue())
					staticIpLayout.setVisibility(View.GONE);
				else
					staticIpLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ipModeSelector.setSelectedItem(getDevice().getNetworkSettings().isDhcpEnabled());

		// The static fields are filled whatever the DHCP mode, so switching DHCP off shows the
		// stored values.
		ipAddressEditText.setText(getDevice().getNetworkSettings().getStaticIp());
		netmaskEditText.setText(getDevice().getNetworkSettings().getStaticNetmask());
		gatewayEditText.setText(getDevice().getNetworkSettings().getStaticGateway());
	}

	@Override
	public void update(Observable observable, Object data) {
		// Matches by identity against the ObservableNetworkSettings constants. Any other data
		// value is ignored.
		if (data == ObservableNetworkSettings.OBSERVABLE_CURRENT_WIFI_DHCP) {
			// post puts the widget change on the view's UI thread queue, so update can be called
			// from any thread.
			ipModeSelector.post(new Runnable(){
				@Override
				public void run() {
					ipModeSelector.setSelectedItem(getDevice().getNetworkSettings().isDhcpEnabled());
				}});
		} else if (data == ObservableNetworkSettings.OBSERVABLE_CURRENT_WIFI_STATICIP_CONFIG) {
			// The settings object is captured now, but its values are read only when the runnable
			// runs.
			final NetworkSettings s = getDevice().getNetworkSettings();
			ipAddressEditText.post(new Runnable(){
				@Override
				public void run() {
					ipAddressEditText.setText(s.getStaticIp());
					netmaskEditText.setText(s.getStaticNetmask());
					gatewayEditText.setText(s.getStaticGateway());
				}});
        } else if (data == ObservableNetworkSettings.OBSERVABLE_VCLOUD_ENABLED) {
            vcloudEnabledSelector.post(new Runnable(){
                @Override
                public void run() {
                    vcloudEnabledSelector.setSelectedItem(getDevice().getNetworkSettings().isVcloudEnabled());
                }});
        }
	}

	@Override
	public void commit(final boolean forward)  {
		// Removing the observer while writing means any notifications raised by these setters are
		// not delivered back to this fragment; it is added again at the end.
		deleteObservers();

		final NetworkSettings s = getDevice().getNetworkSettings();
        s.setVcloudEnabled(((Boolean) vcloudEnabledSelector.getSelectedItem()).booleanValue());
        s.setDhcpEnabled(((Boolean) ipModeSelector.getSelectedItem()).booleanValue());
		// The trimmed static values are stored even when DHCP is on.
		s.setStaticIpConfiguration(ipAddressEditText.getText().toString().trim(),
                netmaskEditText.getText().toString().trim(),
                gatewayEditText.getText().toString().trim());

		addObservers();
	}

	@Override
	public boolean validate(boolean forward) {
		// Short-circuit: a true (DHCP on) selection skips the IP checks. A null selection would
		// throw when unboxed.
		return (Boolean) ipModeSelector.getSelectedItem() || validateIps();
	}

	private boolean validateIps() {
		// The checks are chained with &&, so they stop at the first bad field. For example, a bad
		// netmask means the gateway is not checked.
		boolean result = ValidationUtilities.checkIp(getActivity(), ipAddressEditText);
		result = result && ValidationUtilities.checkIp(getActivity(), netmaskEditText);
		return result && ValidationUtilities.checkIp(getActivity(), gatewayEditText);
	}

	@Override
	protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_network_params;
	}

}
