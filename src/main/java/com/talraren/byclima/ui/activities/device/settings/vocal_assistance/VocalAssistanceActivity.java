/*
 * Editor for a stored device's voice-assistant settings. It always shows the Wi-Fi 29xx
 * voice-assistance fragment, whatever the device model.
 */
package com.talraren.byclima.ui.activities.device.settings.vocal_assistance;

import com.talraren.byclima.ui.activities.device.AbstractDaoDeviceEditorActivity;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.VocalAssistanceSettingsWiFi29xxFragment;

public class VocalAssistanceActivity extends AbstractDaoDeviceEditorActivity {

    @Override
    protected AbstractDeviceEditorFragment createContainedEditorFragment() {
        return new VocalAssistanceSettingsWiFi29xxFragment();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly and never calls the inherited onBackPressed.
        finish();
    }
}
