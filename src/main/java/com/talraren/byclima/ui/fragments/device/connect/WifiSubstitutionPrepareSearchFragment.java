/*
 * Shows the pre-search instructions for the substitution flow under its own title and intro,
 * reuses the configuration flow's step images and texts, and leads to
 * WifiSubstitutionSelectSourceFragment.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class WifiSubstitutionPrepareSearchFragment extends AbstractWifiPrepareSearchFragment {
    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_wifi_substitution);
    }

    @Override
    protected int getIntroTextResourceId() {
        return R.string.wifi_search_substitution_1;
    }

    @Override
    protected int getStep1ImageResourceId() {
        return R.drawable.wifi_search_configuration_1;
    }

    @Override
    protected int getStep1TextResourceId() {
        return R.string.wifi_search_configuration_2;
    }

    @Override
    protected int getStep2TextResourceId() {
        AbstractDevice<?> device = getDevice();
        // A null device is allowed here and, like any model other than 2907 or 2911, yields 0
        // instead of a string resource.
        if (device != null) {
            DeviceModel deviceModel = device.getDeviceDescriptor().getModel();
            // The switch has no default branch, so unmatched models fall through to the return
            // after it.
            switch (deviceModel) {
                case TALRAREN_2907:
                    return R.string.wifi_search_configuration_3_2907;
                case TALRAREN_2911:
                    return R.string.wifi_search_configuration_3_2911;
            }
        }
        //default
        return 0;
    }

    @Override
    protected int getStep2ImageResourceId() {
        return R.drawable.wifi_search_configuration_2;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        return new WifiSubstitutionSelectSourceFragment();
    }
}
