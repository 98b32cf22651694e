/*
 * Authentication step of the substitution flow: it shares the configuration search mode and search
 * id, uses its own layout, leads to the substitution name editor, and leaves the existing-device
 * fragment unconfigured.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.openvimar.OpenTalrarenManager;

public class WifiSubstitutionAuthFragment extends AbstractWifiChangePinAuthFragment {


    @Override
    protected void reloadData() {
        super.reloadData();
        // After the base reload, fills the new-PIN field with the password already stored in the
        // device's network settings.
        getNewPinEditText().setText(getDevice().getNetworkSettings().getPassword());
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        return new WifiSubstitutionNameEditorFragment();
    }

    @Override
    protected int getSearchMode() {
        return OpenTalrarenManager.SEARCH_MODE_CONFIG;
    }

    @Override
    protected void configureExistingDeviceFragment(ExistingDeviceFragment f) {
        //non devo fare nulla
    }

    @Override
    protected String getSearchUniqueId() {
        return "CONFIGURATION_DEVICE";
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_wifi_auth_substitution;
    }


}
