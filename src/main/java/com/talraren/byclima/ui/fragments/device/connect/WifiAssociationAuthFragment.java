/*
 * Sets up the WiFi authentication step for associating a device: it searches in association mode
 * under its own search id, then moves on to the association name editor, and leaves the
 * existing-device fragment untouched.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.openvimar.OpenTalrarenManager;

public class WifiAssociationAuthFragment extends AbstractWifiAuthFragment {

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        return new WifiAssociationNameEditorFragment();
    }

    @Override
    protected int getSearchMode() {
        return OpenTalrarenManager.SEARCH_MODE_ASSOC;
    }

    @Override
    protected void configureExistingDeviceFragment(ExistingDeviceFragment f) {
        //non devo fare nulla
    }

    @Override
    protected String getSearchUniqueId() {
        return "ASSOCIATION_DEVICE";
    }
}
