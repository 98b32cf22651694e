/*
 * Edits a device's IP mode (DHCP or static) and its static address, netmask and gateway, on top of
 * the base network settings fragment. bindSubviews finds the views, reloadData fills them from the
 * device's NetworkSettings, and update refreshes them when the observable settings report a
 * change, posting the view changes to the UI thread. The next button validates, commits the fields
 * into the model and saves. After a successful save the fragment pushes
 * NetworkChangedMessageFragment if the network differs from the initial SSID, otherwise it
 * finishes.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.observable.ObservableNetworkSettings;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.ui.adapters.array.AbstractBooleanHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.IpEditText;

import java.util.Observable;

public class NetworkSettingsFragment extends AbstractNetworkSettingsFragment {
    /**
     * Written by commit and read by the save-success runnable to choose the next screen.
     */
    boolean networkChanged = false;

    private HorizontalList ipModeSelector;

    private ViewGroup staticIpLayout;

    private IpEditText ipAddressEditText;
    private IpEditText netmaskEditText;
    private IpEditText gatewayEditText;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.settings_network);
    }

    @Override
    protected void bindSubviews(View fragmentView) {
        super.bindSubviews(fragmentView);

        ipModeSelector = (HorizontalList)fragmentView.findViewById(R.id.field_wifi_dhcp);
        staticIpLayout = (ViewGroup)fragmentView.findViewById(R.id.layout_network_ip);
        ipAddressEditText = (IpEditText)fragmentView.findViewById(R.id.field_wifi_static_ip);
        netmaskEditText = (IpEditText)fragmentView.findViewById(R.id.field_wifi_static_netmask);
        gatewayEditText = (IpEditText)fragmentView.findViewById(R.id.field_wifi_static_gateway);
    }

    @Override
    protected void reloadData() {
        super.reloadData();

        ipModeSelector.setAdapter(new AbstractBooleanHorizontalListAdapter(getActivity()) {
            @Override
            protected String getStringForItem(Boolean item) {
                // true means DHCP on, false means a static address.
                if (item) {
                    return getString(R.string.selector_boolean_dhcp_on);
                } else {
                    return getString(R.string.selector_boolean_dhcp_off);
                }
            }
        });

        ipModeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The static address fields are shown only when DHCP is off.
                if ((Boolean)ipModeSelector.getSelectedItem()) {
                    staticIpLayout.setVisibility(View.GONE);
                }
                else {
                    staticIpLayout.setVisibility(View.VISIBLE);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        ipModeSelector.setSelectedItem(getDevice().getNetworkSettings().isDhcpEnabled());

        ipAddressEditText.setText(getDevice().getNetworkSettings().getStaticIp());
        netmaskEditText.setText(getDevice().getNetworkSettings().getStaticNetmask());
        gatewayEditText.setText(getDevice().getNetworkSettings().getStaticGateway());

    }

    @Override
    public void update(Observable observable, Object data) {
        if(data == ObservableNetworkSettings.OBSERVABLE_CURRENT_WIFI_DHCP) {
            // post moves the selector change onto the view's UI thread, since the notification may
            // arrive on another thread.
            ipModeSelector.post(new Runnable() {
                @Override
                public void run() {
                    ipModeSelector.setSelectedItem(getDevice().getNetworkSettings().isDhcpEnabled());
                }
            });
        } else if(data == ObservableNetworkSettings.OBSERVABLE_CURRENT_WIFI_STATICIP_CONFIG) {
            // The settings are read when the notification arrives, and only the text updates are
            // posted to the UI thread.
            final NetworkSettings networkSettings = getDevice().getNetworkSettings();
            ipAddressEditText.post(new Runnable() {
                @Override
                public void run() {
                    ipAddressEditText.setText(networkSettings.getStaticIp());
                    netmaskEditText.setText(networkSettings.getStaticNetmask());
                    gatewayEditText.setText(networkSettings.getStaticGateway());
                }
            });
        } else super.update(observable, data);
    }

    @Override
    protected Runnable createOnSaveSuccessfulRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if(networkChanged) {
                    AbstractDeviceEditorFragment currentFragment = createNextFragment();
                    pushEditorFragment(currentFragment);
                } else {
                    // The qualified super call runs the base class done from inside the anonymous
                    // Runnable.
                    NetworkSettingsFragment.super.done();
                }
            }
        };
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: commit writes the fields into the model and records
                // networkChanged before save sends them.
                if (validate(true)) {
                    commit(true);
                    save();
                }
            }
        };
    }

    @Override
    public void commit(boolean saveChanges) {
        NetworkSettings network = getDevice().getNetworkSettings();

        // The static configuration is written even when DHCP is on, with each field trimmed of
        // surrounding spaces.
        network.setDhcpEnabled((boolean)ipModeSelector.getSelectedItem());

        network.setStaticIpConfiguration(ipAddressEditText.getText().toString().trim(), netmaskEditText.getText().toString().trim(), gatewayEditText.getText().toString().trim());

        super.commit(saveChanges);

        //check if the network is changed (more or less)
        String currentSsid = getInitialSsid();
        // For example, an initial SSID "home" and a current network "office" give true, so the
        // network-changed message is shown after saving.
        networkChanged = !network.getCurrentWiFiNetwork().equals(currentSsid);
    }

    @Override
    public boolean validate(boolean showErrors) {
        boolean result = super.validate(showErrors);

        // The IP fields are checked only in static mode, and && skips the check when the base
        // validation has already failed.
        if (!(Boolean)ipModeSelector.getSelectedItem()) {
            result = result && validateIps();
        }

        return result;
    }

    private boolean validateIps() {
        boolean result = true;

        // Each check runs only while the previous ones passed, so checking stops at the first
        // invalid field.
        result = result && ValidationUtilities.checkIp(getActivity(), ipAddressEditText);
        result = result && ValidationUtilities.checkIp(getActivity(), netmaskEditText);
        result = result && ValidationUtilities.checkIp(getActivity(), gatewayEditText);

        return result;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        // Used when the network changed during this edit.
        return new NetworkChangedMessageFragment();
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_network;
    }
}
