/*
 * Authentication step of the new-device configuration flow: it searches in configuration mode
 * under the configuration search id, uses its own layout and leads to the configuration name
 * editor.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.os.Bundle;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.openvimar.OpenTalrarenManager;

public class WifiConfigurationAuthFragment extends AbstractWifiChangePinAuthFragment {


    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        return new WifiConfigurationNameEditorFragment();
    }

    @Override
    protected int getSearchMode() {
        return OpenTalrarenManager.SEARCH_MODE_CONFIG;
    }

    @Override
    protected void configureExistingDeviceFragment(ExistingDeviceFragment f) {
        //serve un riavvio del dispositivo
        Bundle args = f.getArguments();
        // Existing arguments are kept and only the reboot flag is added or overwritten; a fragment
        // without arguments gets a fresh Bundle.
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("reboot", true);
        f.setArguments(args);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_wifi_auth_configuration;
    }

    @Override
    protected String getSearchUniqueId() {
        return "CONFIGURATION_DEVICE";
    }
}
