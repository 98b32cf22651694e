/*
 * Settings screen with only two navigation buttons, for marketing notifications and for support
 * information. Each button opens a fragment class that FragmentBuilder gives for a null argument,
 * and the screen is shown in the empty-settings layout.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import com.talraren.byclima.R;
import com.talraren.byclima.service.ui.FragmentBuilder;

public class EmptySettingsFragment extends AbstractSettingsFragment
{


	@Override
	protected void reloadData()
	{
		// Marketing notifications.
		addSettingsButton(
				R.string.settings_marketing_notifications,
				FragmentBuilder.getMarketingNotificationsFragmentClass(null),
				true);
		
		// Informazioni e supporto.
		addSettingsButton(
				R.string.settings_support_informations,
				FragmentBuilder.getSupportInformationsFragmentClass(null),
				true);
	}


	@Override
	protected int getFragmentViewResourceId()
	{
		return R.layout.fragment_empty_settings;
	}
	
	
}
