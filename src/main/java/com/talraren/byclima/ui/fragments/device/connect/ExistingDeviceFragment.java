/*
 * Closing screen shown when the found device is already stored. Pressing next reboots the device
 * first when the ARG_REBOOT argument is true, then finishes the editor with done(). A WiFiUIHelper
 * with empty hooks is built in reloadData, and resume, pause and destroy are forwarded to it, so
 * it reads and saves nothing.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class ExistingDeviceFragment extends AbstractDeviceEditorFragment {

    /**
     * Argument key read in onClick; missing arguments or a missing key mean no reboot.
     */
    public static final String ARG_REBOOT = "reboot";

    private WiFiUIHelper wifiUIHelper;

    // =================================================================================================================
    // [[ DEVICE
    // =================================================================================================================

    @Override
    protected AbstractWiFiDevice getDevice() {
        return (AbstractWiFiDevice) super.getDevice();
    }

    // =================================================================================================================
    // [[ FRAGMENT CREATION AND INITIALIZATION
    // =================================================================================================================

    @Override
    protected void reloadData() {
        // All three hooks are empty, so the helper loads and saves nothing.
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {

            @Override
            protected void startReadingData() {
            }

            @Override
            protected void readData() {
            }

            @Override
            protected void saveData() {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // No null check here: reloadData must already have created the helper.
        wifiUIHelper.onResume();
    }

    @Override
    public void onPause() {
        wifiUIHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (wifiUIHelper != null) {
            wifiUIHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle args = getArguments();
                // The reboot is requested only when the argument is set to true; an
                // AsyncWiFiOperationException is only logged, and done() runs after the call
                // returns whether or not it threw.
                if (args != null && args.getBoolean(ARG_REBOOT, false)) {
                    try {
                        getDevice().rebootAsync();
                    } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                        Log.e("WiFi", "ExisitingDeviceFragment:AsyncWiFiOperationException");
                    }
                }
                done();
            }
        };
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        // Returns null because this screen ends the flow through done() instead of pushing another
        // fragment.
        return null;
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_existing;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_wifi_connect);
    }

    // =================================================================================================================
    // [[ ACTIONS
    // =================================================================================================================

    @Override
    public boolean validate(boolean fullValidation) {
        // Nothing is entered here, so both validation modes pass.
        return true;
    }

    @Override
    public void commit(boolean fullCommit) {
        // no commit necessary
    }

}
