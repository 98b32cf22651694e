/*
 * Describes one Wi-Fi chrono-thermostat model to the AbstractWiFi29xxDevice hierarchy through a
 * static descriptor and a static defaults object, which the overridden getters return. The
 * descriptor reports the model, the CHRONO_WIFI type and fixed tag and identifier strings, and
 * reads the description and manual address from string resources, so those two calls need a
 * Context. A device made with the public constructor starts from the model defaults, while one
 * rebuilt through CREATOR takes its state from the Parcel.
 */
package com.talraren.byclima.model.device.impl.talraren2911;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDevice;

public class Talraren2911Device extends AbstractWiFi29xxDevice {

    /**
     * One anonymous descriptor instance serves every device of this model; getDeviceDescriptor
     * hands out this same object rather than a per-device copy.
     */
    public static final AbstractWiFiDevice.WiFiDeviceDescriptor DESCRIPTOR = new AbstractWiFiDevice.WiFiDeviceDescriptor() {
        @Override
        public DeviceModel getModel() {
            return DeviceModel.TALRAREN_2911;
        }

        @Override
        public String getModelDescription(Context context) {
            return context.getString(R.string.device_modeldescription_2911);
        }

        @Override
        public AbstractDevice.DeviceModelType getModelType() {
            return AbstractDevice.DeviceModelType.CHRONO_WIFI;
        }

        @Override
        public String getUserManualUrl(Context context) {
            return context.getString(R.string.device_manualurl_2911);
        }

        @Override
        public String getProductTag() {
            return "10";
        }

        @Override
        public String getVCloudIdentifier() {
            return "cronowifi";
        }
    };

    /**
     * Shared by every Talraren2911Device, so per-device state must not be kept in the defaults
     * object.
     */
    public static final Talraren2911Defaults DEFAULTS = Talraren2911Defaults.getInstance();

    @Override
    public AbstractWiFiDevice.WiFiDeviceDescriptor getDeviceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public Talraren2911Defaults getDefaults() {
        return DEFAULTS;
    }

    /**
     * getDefaults() returns the static DEFAULTS, so apply fills each new device from the same
     * shared object.
     */
    public Talraren2911Device() {
        getDefaults().apply(this);
    }

    /**
     * Reached only through CREATOR; it skips the defaults because the superclass restores the
     * values from the parcel.
     */
    private Talraren2911Device(Parcel parcel) {
        super(parcel);
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, so the name
     * must stay as is.
     */
    public static final Parcelable.Creator<Talraren2911Device> CREATOR = new Parcelable.Creator<Talraren2911Device>() {
        @Override
        public Talraren2911Device createFromParcel(Parcel source) {
            return new Talraren2911Device(source);
        }

        @Override
        public Talraren2911Device[] newArray(int size) {
            return new Talraren2911Device[size];
        }
    };
}
