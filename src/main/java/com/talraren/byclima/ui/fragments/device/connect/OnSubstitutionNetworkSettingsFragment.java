/*
 * First network step of the substitution flow. It keeps the on-creation title, layout and empty
 * post-save action, but continues to OnSubstitutionMoreNetworkSettingsFragment, which leads to the
 * substitution end wizard.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class OnSubstitutionNetworkSettingsFragment
	extends OnCreationNetworkSettingsFragment {

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        return new OnSubstitutionMoreNetworkSettingsFragment();
    }

}
