/*
 * Base for devices controlled by sound, fixing the command payload to raw bytes and declaring the
 * extra sound commands such as set points, probe settings and current time. It adds no state, so
 * its Parcel format is exactly the parent's.
 */
package com.talraren.byclima.model.device;

import android.content.Context;
import android.os.Parcel;

/**
 * Abstract Clima device local representation.<br>
 * Management of the data received from the devices.
 * Sending remote commands to the device.
 */
public abstract class AbstractSoundDevice extends AbstractDevice<byte[]> {

    /**
     * Fixes the transmission technology to SOUND for every sound model.
     */
    public static abstract class SoundDeviceDescriptor extends DeviceDescriptor {

        protected SoundDeviceDescriptor() {
        }

        @Override
        public final TransmissionTechnology getTransmissionTechnology() {
            return TransmissionTechnology.SOUND;
        }
    }

    protected AbstractSoundDevice() {
        super();
    }

    protected AbstractSoundDevice(Parcel in) {
        super(in);
    }

    public abstract byte[] getEnergyProbeSettingsCommand(Context context, boolean async);

    public abstract byte[] getExternalProbeMultifunctionalInSettingsCommand(Context context);

    public abstract byte[] getSetPointsCommand(Context context);

    public abstract byte[] getSoundAspectSettingsCommand(Context context);

    public abstract byte[] getCurrentTimeCommand(Context context);
}
