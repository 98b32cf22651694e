/*
 * Lets outside code hand an activity the Wi-Fi device it should edit.
 */
package com.talraren.byclima.ui.activities.device.connect;

import com.talraren.byclima.model.device.AbstractWiFiDevice;

public interface ExternallySettableWiFiDeviceInterface {
    void setDevice(AbstractWiFiDevice device);
}
