/*
 * First network step when a WiFi device is created. It reuses AbstractNetworkSettingsFragment and
 * supplies only the title, the layout, no post-save action, and
 * OnCreationMoreNetworkSettingsFragment as the next step.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.settings.AbstractNetworkSettingsFragment;

/**
 * On-creation network settings fragment allows the user to choose between a set
 * of basic network setup parameters.
 */
public class OnCreationNetworkSettingsFragment extends AbstractNetworkSettingsFragment {

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        // The next step is the second network screen, with the cloud, DHCP and static IP fields.
        return new OnCreationMoreNetworkSettingsFragment();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_settings_network_oncreation);
    }

    @Override
    protected Runnable createOnSaveSuccessfulRunnable() {
        // No action is supplied to run after a successful save.
        return null;
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_network_oncreation;
    }

}
