package com.talraren.byclima.model.device;

import com.talraren.byclima.model.settings.TempAlarmsSettings;

/**
 * Common interface for the devices supporting temperature alarms settings.
 */
public interface TempAlarmsCapableDeviceInterface
{

    /**
     * Returns the object containing the temperature alarms settings of the device.
     */
    TempAlarmsSettings getTempAlarmsSettings();

}
