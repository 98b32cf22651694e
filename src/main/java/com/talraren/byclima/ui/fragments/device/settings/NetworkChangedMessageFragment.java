/*
 * Shows a fixed message screen after the network settings have changed, with the back button
 * hidden and disabled so the user cannot return to the previous editor. reloadData builds a
 * WiFiUIHelper whose read, start and save hooks do nothing, and the fragment's resume, pause and
 * destroy callbacks are forwarded to it. The screen has nothing to commit, always validates and
 * has no next step.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.view.View;
import android.widget.ImageButton;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class NetworkChangedMessageFragment extends AbstractDeviceEditorFragment {
    private WiFiUIHelper wifiUIHelper;

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause need reloadData to have created the helper already; only onDestroy
        // tolerates a null helper.
        wifiUIHelper.onResume();
    }

    @Override
    public void onPause() {
        // The helper is paused before the base fragment.
        wifiUIHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(wifiUIHelper != null) wifiUIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        return null;
    }

    @Override
    protected void reloadData() {
        // The device must be an AbstractWiFiDevice for this cast; the empty overrides make the
        // helper neither read nor save any device data.
        wifiUIHelper = new WiFiUIHelper(getActivity(), (AbstractWiFiDevice)getDevice()) {
            @Override
            protected void readData() {
                // Do nothing
            }

            @Override
            protected void startReadingData() {
                // Do nothing
            }

            @Override
            protected void saveData() {
                // Do nothing
            }
        };
    }

    @Override
    public void commit(boolean saveChanges) {

    }

    @Override
    public boolean validate(boolean showErrors) {
        boolean result = true;
        return result;
    }

    @Override
    protected void bindSubviews(View fragmentView) {
        super.bindSubviews(fragmentView);

        //bind widget to xml
        ImageButton backButton = (ImageButton)fragmentView.findViewById(R.id.button_back);
        // Hidden and disabled together, so the button neither shows nor reacts.
        backButton.setVisibility(View.GONE);
        backButton.setEnabled(false);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_settings_network_changed);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_network_changed;
    }
}
