/*
 * Adds defaults for SMS devices: enabling device alarms globally, and whether each alarm starts
 * enabled for a new notification receiver.
 */
package com.talraren.byclima.model;

import com.talraren.byclima.model.device.AbstractGSMDevice;

public interface GSMDefaults<T extends AbstractGSMDevice> extends Defaults<T> {

    // Settings
    void setDeviceAlarmsGloballyEnabled(AbstractGSMDevice device);
    boolean isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm deviceAlarm);
}
