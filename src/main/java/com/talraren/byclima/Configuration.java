package com.talraren.byclima;

import android.content.Context;

import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.DeviceUtilities;

/**
 * Configuration class. This is to configure the app behaviour based on runtime information. <br>
 */
public class Configuration {

    /**
     * Returns an array of enabled DeviceModels,
     * based on the hardware capabilities of the phone.
     *
     * @param context Common interface for application specific information from the system.
     * @return The array of {@link DeviceModel} enabled.
     */
    public static DeviceModel[] getEnabledDeviceModels(Context context) {

        // The model list depends only on these two hardware checks; TALRAREN_2955 is offered in every
        // case.
        boolean hasWiFi = DeviceUtilities.hasWiFi(context);
        boolean hasTelephony = DeviceUtilities.hasTelephony(context);

        // With both radios present, SMS models come before WiFi models; the order of each array is
        // the order callers receive.
        if (hasWiFi && hasTelephony) {
            return new DeviceModel[]{

                    DeviceModel.TALRAREN_2955,

                    // SMS
                    DeviceModel.TALRAREN_2906,
                    DeviceModel.TALRAREN_1913,

                    // WiFi
                    DeviceModel.TALRAREN_2911,
                    DeviceModel.TALRAREN_2907,
            };
        } else if (hasWiFi) {
            // Only WIFI
            return new DeviceModel[]{
                    DeviceModel.TALRAREN_2955,
                    DeviceModel.TALRAREN_2911,
                    DeviceModel.TALRAREN_2907,
            };
        } else if (hasTelephony) {
            // Only GSM
            return new DeviceModel[]{
                    DeviceModel.TALRAREN_2955,
                    DeviceModel.TALRAREN_2906,
                    DeviceModel.TALRAREN_1913,
            };
        } else {
            // Neither WiFi nor telephony available
            return new DeviceModel[]{
                    DeviceModel.TALRAREN_2955,
            };
        }
    }
}
