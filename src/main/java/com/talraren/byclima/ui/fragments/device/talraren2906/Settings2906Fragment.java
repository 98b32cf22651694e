/*
 * Builds the settings menu for a 2906 device with four buttons, each naming a string resource and
 * the fragment class it opens.
 */
package com.talraren.byclima.ui.fragments.device.talraren2906;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.fragments.device.settings.AbstractSettingsFragment;
import com.talraren.byclima.ui.fragments.device.settings.AlarmsSettingsFragment;
import com.talraren.byclima.ui.fragments.device.settings.AuxAlarmsSettingsFragment;
import com.talraren.byclima.ui.fragments.device.settings.GSMSettingsContactsMergeFragment;

public class Settings2906Fragment extends AbstractSettingsFragment {

	@Override
	protected void reloadData() {
		addSettingsButton(R.string.settings_gsm, GSMSettingsContactsMergeFragment.class);

		addSettingsButton(R.string.settings_advanced, AdvancedSettings2906Fragment.class);
		addSettingsButton(R.string.settings_alarms, AlarmsSettingsFragment.class);
		addSettingsButton(R.string.settings_aux_alarms, AuxAlarmsSettingsFragment.class);

		// The parent's reloadData runs after the four buttons are added, so they are all
		// registered when it runs.
		super.reloadData();
	}

}
