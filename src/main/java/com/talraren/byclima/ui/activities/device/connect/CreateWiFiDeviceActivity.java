/*
 * Wi-Fi variant of the create-device activity. It keeps the parent's model-from-intent device
 * creation but opens on the Wi-Fi connect-mode fragment instead of name entry. It also exposes
 * setDevice through the interface, so a Wi-Fi device can be handed in from outside.
 */
package com.talraren.byclima.ui.activities.device.connect;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.ui.activities.device.add.CreateDeviceActivity;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.connect.WifiConnectModeFragment;

public class CreateWiFiDeviceActivity extends CreateDeviceActivity implements ExternallySettableWiFiDeviceInterface {
    @Override
    protected AbstractDeviceEditorFragment createContainedEditorFragment() {
        return new WifiConnectModeFragment();
    }

    @Override
    public void setDevice(AbstractWiFiDevice device) {
        // Delegates to the inherited setDevice, so the Wi-Fi device becomes the one the editor
        // works on.
        super.setDevice(device);
    }
}
