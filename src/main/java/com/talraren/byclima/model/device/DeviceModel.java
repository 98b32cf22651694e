package com.talraren.byclima.model.device;

import com.talraren.byclima.model.Defaults;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.device.impl.talraren2906.Talraren2906Device;
import com.talraren.byclima.model.device.impl.talraren2907.Talraren2907Device;
import com.talraren.byclima.model.device.impl.talraren2911.Talraren2911Device;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;

/**
 * Representation of the supported devices.
 */
public enum DeviceModel
{

    /**
     * The Talraren 1913 device.
     */
    TALRAREN_1913("01913"),

    /**
     * The Talraren 2906 device.
     */
    TALRAREN_2906("02906"),

    /**
     * The Talraren 2907 device.
     */
    TALRAREN_2907("02907"),

    /**
     * The Talraren 2911 device.
     */
    TALRAREN_2911("02911"),

    /**
     * The Talraren 2955 device.
     */
    TALRAREN_2955("02955");


    /**
     * Signature string for this model, compared exactly by getFromValue; leading zeros matter, so
     * "1913" matches no model.
     */
    private String value;


    private DeviceModel(String value)
    {
        this.value = value;
    }


    /**
     * Returns the signature identifying the model.
     */
    public String getValue()
    {
        return value;
    }


    /**
     * Converts a device model identifier into a {@link DeviceModel} enum instance.
     *
     * @param modelValue The string identifying the device model.
     *
     * @throws UnsupportedDeviceException if the device identified by  the given value matches no supported device.
     */
    public static DeviceModel getFromValue(String modelValue) throws UnsupportedDeviceException
    {
        // Each check runs even after a match; signatures are distinct, so at most one assignment
        // takes effect. A null modelValue throws NullPointerException, not
        // UnsupportedDeviceException.
        DeviceModel ret = null;

        if (modelValue.equals(TALRAREN_1913.getValue()))
            ret = TALRAREN_1913;

        if (modelValue.equals(TALRAREN_2906.getValue()))
            ret = TALRAREN_2906;

        if (modelValue.equals(TALRAREN_2907.getValue()))
            ret = TALRAREN_2907;

        if (modelValue.equals(TALRAREN_2911.getValue()))
            ret = TALRAREN_2911;

        if (modelValue.equals(TALRAREN_2955.getValue()))
            ret = TALRAREN_2955;

        // Reached for an empty string or any unlisted signature.
        if (ret == null)
            throw new UnsupportedDeviceException();

        return ret;
    }


    /**
     * Creates a new instance of this device.
     *
     * @throws UnsupportedDeviceException if the  new instance of the device cannot be instantiated.
     */
    public AbstractDevice<?> createInstance() throws UnsupportedDeviceException
    {
        // A new enum constant needs a case here, in getDescriptor and in getDefaults, or it falls
        // to default and throws.
        switch (this)
        {
            // Creates and returns a new instance
            case TALRAREN_2955:
                return new Talraren2955Device();
            case TALRAREN_2906:
                return new Talraren2906Device();
            case TALRAREN_1913:
                return new Talraren1913Device();
            case TALRAREN_2911:
                return new Talraren2911Device();
            case TALRAREN_2907:
                return new Talraren2907Device();

            // Unreachable for the current constants, since every model has a case above.
            default:
                throw new UnsupportedDeviceException();
        }
    }


    /**
     * Returns the descriptor of this device.
     *
     * @throws UnsupportedDeviceException if the description of the device cannot be accessed.
     */
    public AbstractDevice.DeviceDescriptor getDescriptor() throws UnsupportedDeviceException
    {
        // Returns the shared static DESCRIPTOR of the model class, not a per-instance copy.
        switch (this)
        {
            case TALRAREN_2955:
                return Talraren2955Device.DESCRIPTOR;
            case TALRAREN_2906:
                return Talraren2906Device.DESCRIPTOR;
            case TALRAREN_1913:
                return Talraren1913Device.DESCRIPTOR;
            case TALRAREN_2911:
                return Talraren2911Device.DESCRIPTOR;
            case TALRAREN_2907:
                return Talraren2907Device.DESCRIPTOR;

            default:
                throw new UnsupportedDeviceException();
        }
    }


    /**
     * Returns the default configuration object for this device.
     *
     * @throws UnsupportedDeviceException if the default configuration of the device cannot be accessed.
     */
    public Defaults<?> getDefaults() throws UnsupportedDeviceException
    {
        // Returns the shared static DEFAULTS of the model class; callers changing it affect every
        // later use.
        switch (this)
        {
            case TALRAREN_2955:
                return Talraren2955Device.DEFAULTS;
            case TALRAREN_2906:
                return Talraren2906Device.DEFAULTS;
            case TALRAREN_1913:
                return Talraren1913Device.DEFAULTS;
            case TALRAREN_2911:
                return Talraren2911Device.DEFAULTS;
            case TALRAREN_2907:
                return Talraren2907Device.DEFAULTS;

            default:
                throw new UnsupportedDeviceException();
        }
    }


    /**
     * The exception thrown when a device identifier refers to a device that is not supported.
     */
    public static class UnsupportedDeviceException extends Exception
    {
        /**
         * Fixed so serialized exceptions stay compatible while the class shape is unchanged.
         */
        private static final long serialVersionUID = 1L;


    }

}
