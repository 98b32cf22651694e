/*
 * Builds the settings menu for the 1913 unit by adding one button per settings screen, then
 * calling super.reloadData. The installerMode preference, false when unset, gates the power alarm
 * and aux-input entries. The GSM, advanced, alarm and aux-output entries are always added.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.ui.fragments.device.settings.AbstractSettingsFragment;
import com.talraren.byclima.ui.fragments.device.settings.GSMSettingsContactsMergeFragment;

public class Settings1913Fragment extends AbstractSettingsFragment {

    @Override
    protected void reloadData() {
        boolean installerMode = PreferencesUtilities.getBoolean(this.getActivity(), "installerMode", false);

        addSettingsButton(R.string.settings_gsm, GSMSettingsContactsMergeFragment.class);
        addSettingsButton(R.string.settings_advanced, AdvancedSettings1913Fragment.class);
        if (installerMode) {
            addSettingsButton(R.string.settings_power_alarms, PowerAlarmsSettingsFragment.class);
        }
        addSettingsButton(R.string.settings_alarms_1913, AlarmsSettings1913Fragment.class);

        // The cast means this menu must only be shown for a Talraren1913Device, which supplies the
        // aux input and output labels used below.
        Talraren1913Device device = (Talraren1913Device) this.getDevice();

        if (installerMode) {
            String auxInputSettingsLabel = device.getAuxInputSettings().getLabel();
            // The aux-input and aux-output button titles are built by each fragment's getTitle
            // helper from the label stored on the device.
            addSettingsButton(AuxInputSettingsFragment.getTitle(this.getActivity(), auxInputSettingsLabel), AuxInputSettingsFragment.class);
        }

        String auxOutputSettingsLabel = device.getAuxOutputSettings().getLabel();
        addSettingsButton(AuxOutputSettingsFragment.getTitle(this.getActivity(), auxOutputSettingsLabel), AuxOutputSettingsFragment.class);

        // The base reload runs only after every button has been added.
        super.reloadData();
    }
}
