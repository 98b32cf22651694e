/*
 * Connects the shared alarm-settings editor to the device's second pair of temperature alarms.
 * Each lower and upper accessor reads or writes the matching "2" field of the temperature alarm
 * settings object. The editor is given a threshold range of -20 to 50, and after editing it moves
 * to a transmit fragment tagged AUX_ALARMS_SETTINGS.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class AuxAlarmsSettingsFragment extends AbstractAlarmsSettingsFragment
{
	

	
	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model)
	{
		// The next fragment is built for the same model, and the command type tells it which group
		// of settings this editor changed.
		return FragmentBuilder.getTransmitFragment(model, CommandType.AUX_ALARMS_SETTINGS);
	}

	
	@Override
	protected CharSequence getTitle()
	{
		return getString(R.string.settings_aux_alarms);
	}
	
	
	@Override
	protected boolean getLowerTemperatureAlarmEnabled()
	{
		return getTempAlarmsSettings().isLowerTempAlarm2Enabled();
	}
	
	@Override
	protected void setLowerTemperatureAlarmEnabled(boolean enabled)
	{
		getTempAlarmsSettings().setLowerTempAlarm2Enabled(enabled);
	}
	
	@Override
	protected float getLowerTemperatureAlarmThreshold()
	{
		return getTempAlarmsSettings().getLowerTempAlarm2Threshold();
	}
	
	@Override
	protected void setLowerTemperatureAlarmThreshold(float value)
	{
		getTempAlarmsSettings().setLowerTempAlarm2Threshold(value);
	}
	
	
	@Override
	protected boolean getHigherTemperatureAlarmEnabled()
	{
		return getTempAlarmsSettings().isHigherTempAlarm2Enabled();
	}
	
	@Override
	protected void setHigherTemperatureAlarmEnabled(boolean enabled)
	{
		getTempAlarmsSettings().setHigherTempAlarm2Enabled(enabled);
	}
	
	@Override
	protected float getHigherTemperatureAlarmThreshold()
	{
		return getTempAlarmsSettings().getHigherTempAlarm2Threshold();
	}
	
	@Override
	protected void setHigherTemperatureAlarmThreshold(float value)
	{
		getTempAlarmsSettings().setHigherTempAlarm2Threshold(value);
	}
	
	
	// Threshold management
	
	@Override
	protected float getMaxThresholdValue()
	{
		// This upper bound and the -20 lower bound below give a span of 70 units.
		return 50.0f;
	}
	
	@Override
	protected float getMinThresholdValue()
	{
		return -20.0f;
	}
	
}
