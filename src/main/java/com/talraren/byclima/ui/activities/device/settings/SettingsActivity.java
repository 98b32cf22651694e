/*
 * Opens the settings editor for an existing device and picks the settings fragment that matches
 * the device's model. Loading the device is inherited; this class only maps models to fragments
 * and falls back to a placeholder when there is no device.
 */
package com.talraren.byclima.ui.activities.device.settings;

import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.activities.device.AbstractDaoDeviceEditorActivity;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.settings.EmptySettingsFragment;
import com.talraren.byclima.ui.fragments.device.talraren1913.Settings1913Fragment;
import com.talraren.byclima.ui.fragments.device.talraren2906.Settings2906Fragment;
import com.talraren.byclima.ui.fragments.device.talraren2955.Settings2955Fragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.SettingsWiFi29xxFragment;

public class SettingsActivity extends AbstractDaoDeviceEditorActivity {

    public static final String EXTRA_EDITING_ITEMS_ENABLED = "com.talraren.byclima.ui.activities.device.settings.Extra.EXTRA_EDITING_ITEMS_ENABLED";

    @Override
    protected AbstractDeviceEditorFragment createContainedEditorFragment() {
        AbstractDevice device = getDevice();

        // When getDevice returns null, the empty settings fragment is shown instead of a
        // model-specific one.
        if (device != null) {

            DeviceModel model = device.getDeviceDescriptor().getModel();

            // The switch uses the model read from the device descriptor; each case returns its own
            // fragment, so nothing falls through into a later model.
            switch (model) {
                case TALRAREN_1913:
                    return new Settings1913Fragment();
                case TALRAREN_2906:
                    return new Settings2906Fragment();
                // Models 2907 and 2911 share one Wi-Fi settings fragment.
                case TALRAREN_2907:
                case TALRAREN_2911:
                    return new SettingsWiFi29xxFragment();
                case TALRAREN_2955:
                    return new Settings2955Fragment();
                // Any model not listed above gets null instead of a fragment.
                default:
                    return null;
            }

        } else {
            return new EmptySettingsFragment();
        }
    }
}
