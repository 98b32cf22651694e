/*
 * Supplies the text and images for the pre-search instructions of the association flow and names
 * WifiAssociationAuthFragment as the next step. The title is the same as the configuration flow's,
 * while the intro and the first step use association resources and the second step uses the
 * network_check drawable.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class WifiAssociationPrepareSearchFragment extends AbstractWifiPrepareSearchFragment {
    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_wifi_connect);
    }

    @Override
    protected int getIntroTextResourceId() {
        return R.string.wifi_search_association_1;
    }

    @Override
    protected int getStep1ImageResourceId() {
        return R.drawable.wifi_search_association_1;
    }

    @Override
    protected int getStep1TextResourceId() {
        return R.string.wifi_search_association_2;
    }

    @Override
    protected int getStep2TextResourceId() {
        return R.string.wifi_search_association_3;
    }

    @Override
    protected int getStep2ImageResourceId() {
        return R.drawable.network_check;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        return new WifiAssociationAuthFragment();


    }
}
