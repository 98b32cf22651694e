package com.talraren.byclima.model.device;

import com.talraren.openvimar.Chronotherm;

/**
 * Base interface for devices that supports open communication.
 */
public interface OpenTalrarenDeviceInterface
{

    /**
     * Sets the open communication handler.
     */
    void setOpenTalrarenChronotherm(Chronotherm chronotherm);

}
