/*
 * Shows the pre-search instructions for configuring a new device, picks the second step's text by
 * device model, and names WifiConfigurationAuthFragment as the next step.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class WifiConfigurationPrepareSearchFragment extends AbstractWifiPrepareSearchFragment {
    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_wifi_connect);
    }

    @Override
    protected int getIntroTextResourceId() {
        return R.string.wifi_search_configuration_1;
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
        DeviceModel deviceModel = getDevice().getDeviceDescriptor().getModel();
        // Only the 2907 and 2911 models have their own second-step text; any other model yields 0
        // instead of a string resource.
        switch (deviceModel) {
            case TALRAREN_2907:
                return R.string.wifi_search_configuration_3_2907;
            case TALRAREN_2911:
                return R.string.wifi_search_configuration_3_2911;
            default:
                return 0;
        }
    }

    @Override
    protected int getStep2ImageResourceId() {
        // Step two uses the same drawable for every model; only its text varies.
        return R.drawable.wifi_search_configuration_2;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        return new WifiConfigurationAuthFragment();
    }
}
