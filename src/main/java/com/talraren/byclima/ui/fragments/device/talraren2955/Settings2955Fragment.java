/*
 * Fills the 2955 settings menu with two entries, advanced settings and energy probe settings, each
 * opening its own settings fragment, and then runs the base menu's reload.
 */
package com.talraren.byclima.ui.fragments.device.talraren2955;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.fragments.device.settings.AbstractSettingsFragment;

/**
 * Settings menu for the 2955 device.
 */
public class Settings2955Fragment extends AbstractSettingsFragment {

    @Override
    protected void reloadData() {
        addSettingsButton(R.string.settings_advanced, AdvancedSettings2955Fragment.class);
        addSettingsButton(R.string.settings_energy_probe, EnergyProbeSettings2955Fragment.class);

        // Runs after both 2955 entries have been added, so the base reload starts with them
        // already in the menu.
        super.reloadData();
    }

}
