/*
 * Alarm settings for the 1913 device: the base alarm screen with its own title and a DTA range of
 * 0.1 to 2.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.fragments.device.settings.AlarmsSettingsFragment;

public class AlarmsSettings1913Fragment extends AlarmsSettingsFragment {
	
	@Override
	protected CharSequence getTitle() {
		return getString(R.string.settings_alarms_1913);
	}
	
	@Override
	protected float getMinDtaValue() {
	    return 0.1f;
	}
	
	@Override
	protected float getMaxDtaValue() {
	    return 2f;
	}
}
