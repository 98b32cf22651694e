/*
 * Shows model-specific troubleshooting instructions and leads to
 * OnTroubleshootingNetworkSettingsFragment. It edits nothing: validate always passes, and commit
 * and reloadData do nothing.
 */
package com.talraren.byclima.ui.fragments.device;

import android.view.View;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.connect.OnTroubleshootingNetworkSettingsFragment;

public class TroubleshootingFragment extends AbstractDeviceEditorFragment {

    @Override
    public boolean validate(boolean checkFields) {
        return true;
    }

    @Override
    public void commit(boolean checkFields) {
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(final DeviceModel deviceModel) {
        return new OnTroubleshootingNetworkSettingsFragment();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_troubleshooting);
    }

    @Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);
        // The layout gives the instructions label the platform id android.R.id.text1.
        final TextView instructionsTextView = (TextView) rootView.findViewById(android.R.id.text1);
        final DeviceModel model = getDevice().getDeviceDescriptor().getModel();
        // The text is chosen once, when views are bound. Models other than the two listed keep the
        // text that the layout defines.
        switch (model) {
            case TALRAREN_2907:
                instructionsTextView.setText(R.string.wifi_search_configuration_3_2907);
                break;
            case TALRAREN_2911:
                instructionsTextView.setText(R.string.wifi_search_configuration_3_2911);
                break;
        }
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_troubleshooting;
    }

    @Override
    protected void reloadData() {
    }
}
