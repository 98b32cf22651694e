/*
 * Network settings step used while troubleshooting, otherwise the same as the on-creation first
 * step. Its helper first runs the default error handling; when the device reports a negative
 * numeric error code, it closes the activity and opens WiFiErrorActivity with the device id and an
 * unavailable message.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.content.Intent;

import com.talraren.byclima.R;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.activities.device.WiFiErrorActivity;
import com.talraren.byclima.ui.fragments.device.settings.AbstractNetworkSettingsFragment;

public class OnTroubleshootingNetworkSettingsFragment extends OnCreationNetworkSettingsFragment {

    @Override
    protected WiFiUIHelper createWiFiUIHelper() {
        return new AbstractNetworkSettingsFragment.NetworkWiFiUIHelper(getActivity(), getDevice()) {
            @Override
            public void onError(String previousCode, String code, String message) {
                super.onError(previousCode, code, message);
                // A negative error code means the device is unavailable: close and show the error screen
                int errorCode = 0x7fffffff;
                try {
                    errorCode = Integer.parseInt(code);
                } catch (NumberFormatException nfe) {}
                if (errorCode < 0) {
                    // The activity switch is posted with runOnUiThread, whatever thread onError
                    // runs on.
                    OnTroubleshootingNetworkSettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OnTroubleshootingNetworkSettingsFragment.this.getActivity().finish();
                            Intent intent = new Intent(OnTroubleshootingNetworkSettingsFragment.this.getActivity(), WiFiErrorActivity.class);
                            // The extras carry the device id and the unavailable message,
                            // formatted with the device name.
                            intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", OnTroubleshootingNetworkSettingsFragment.this.getDevice().getId());
                            intent.putExtra("com.talraren.byclima.WiFiErrorActivity.Extra.MESSAGE", OnTroubleshootingNetworkSettingsFragment.this.getString(R.string.wifi_device_overlay_unavailable, OnTroubleshootingNetworkSettingsFragment.this.getDevice().getName()));
                            OnTroubleshootingNetworkSettingsFragment.this.startActivity(intent);
                        }
                    });
                }
            }
        };
    }

}
