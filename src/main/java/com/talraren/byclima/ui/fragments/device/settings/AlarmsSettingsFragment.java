/*
 * Concrete alarm settings screen whose thresholds run from 0 to 40. The parent's generic lower and
 * higher alarm hooks map onto the alarm-1 lower and higher temperature fields of the device's temp
 * alarms settings. After editing, the next step is the transmit fragment built for the
 * ALARMS_SETTINGS command.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class AlarmsSettingsFragment extends AbstractAlarmsSettingsFragment
{
	/**
	 * Lower bound handed to the parent for threshold values; the upper bound below is 40.
	 */
	@Override
	protected float getMinThresholdValue()
	{
		return 0;
	}
	
	@Override
	protected float getMaxThresholdValue()
	{
		return 40.0f;
	}
	
	/**
	 * Each getter and setter below reads or writes the alarm-1 fields directly on the object
	 * returned by getTempAlarmsSettings.
	 */
	@Override
	protected boolean getLowerTemperatureAlarmEnabled()
	{
		return getTempAlarmsSettings().isLowerTempAlarm1Enabled();
	}
	
	@Override
	protected void setLowerTemperatureAlarmEnabled(boolean enabled)
	{
		getTempAlarmsSettings().setLowerTempAlarm1Enabled(enabled);
	}
	
	@Override
	protected float getLowerTemperatureAlarmThreshold()
	{
		return getTempAlarmsSettings().getLowerTempAlarm1Threshold();
	}
	
	@Override
	protected void setLowerTemperatureAlarmThreshold(float threshold)
	{
		getTempAlarmsSettings().setLowerTempAlarm1Threshold(threshold);
	}
	
	@Override
	protected boolean getHigherTemperatureAlarmEnabled()
	{
		return getTempAlarmsSettings().isHigherTempAlarm1Enabled();
	}
	
	@Override
	protected void setHigherTemperatureAlarmEnabled(boolean enabled)
	{
		getTempAlarmsSettings().setHigherTempAlarm1Enabled(enabled);
	}
	
	@Override
	protected float getHigherTemperatureAlarmThreshold()
	{
		return getTempAlarmsSettings().getHigherTempAlarm1Threshold();
	}
	
	@Override
	protected void setHigherTemperatureAlarmThreshold(float threshold)
	{
		getTempAlarmsSettings().setHigherTempAlarm1Threshold(threshold);
	}
	
	@Override
	protected CharSequence getTitle()
	{
		return getString(R.string.settings_alarms);
	}
	
	/**
	 * FragmentBuilder chooses the transmit fragment for this device model and the ALARMS_SETTINGS
	 * command type.
	 */
	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel)
	{
		return FragmentBuilder.getTransmitFragment(deviceModel, CommandType.ALARMS_SETTINGS);
	}
}
