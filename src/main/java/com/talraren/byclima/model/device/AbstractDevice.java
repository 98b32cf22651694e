/*
 * Base model for a heating device, generic in the command payload type T that subclasses build
 * (String[] for SMS devices, byte[] for sound devices). It owns the locally kept settings objects,
 * the user label and the optional running program, and declares abstract builders for the commands
 * that push this state to the device. Settings objects are created once in the no-arg constructor
 * through overridable factory methods, or restored from a Parcel; writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.talraren.byclima.model.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.R;
import com.talraren.byclima.model.DatabaseObject;
import com.talraren.byclima.model.Defaults;
import com.talraren.byclima.model.settings.AdvancedSettings;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.MultifunctionalInputSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;

/**
 * Abstract device for displaying in a list and managing all the data that comes from the heatings. <br>
 * It provide basic info and the capabilities to send remote commands to the device.
 */
public abstract class AbstractDevice<T> extends DatabaseObject implements Parcelable {

    /**
     * Model family shown in the UI; getDisplayName resolves it to a localized string resource.
     */
    public enum DeviceModelType {
        CLIMA_CHRONO,
        CLIMA_THERMO,
        CHRONO_WIFI,
        THERMO_WIFI;

        public String getDisplayName(Context context) {
            switch (this) {
                case CLIMA_CHRONO:
                    return context.getString(R.string.device_modelname_climachrono);

                case CLIMA_THERMO:
                    return context.getString(R.string.device_modelname_climathermo);

                case CHRONO_WIFI:
                    return context.getString(R.string.device_modelname_chronowifi);

                case THERMO_WIFI:
                    return context.getString(R.string.device_modelname_thermowifi);

                // Not reached for the four constants listed, but the switch needs a return value
                // here; a new constant without its own case would yield null.
                default:
                    return null;
            }
        }
    }

    public enum TransmissionTechnology {
        /**
         * SMS technology based device.
         */
        SMS,

        /**
         * Sound technology based device.
         */
        SOUND,

        /**
         * WiFi technology based device.
         */
        WIFI;
    }

    /**
     * Static per-model metadata; subclasses fix the transmission technology and supply the model,
     * type, description and manual URL.
     */
    public static abstract class DeviceDescriptor {
        public abstract DeviceModel getModel();
        public abstract DeviceModelType getModelType();
        public abstract TransmissionTechnology getTransmissionTechnology();
        public abstract String getModelDescription(Context context);
        public abstract String getUserManualUrl(Context context);
    }

    /** Manage the running program if there's one, otherwise null. */
    private AbstractProgram program = null;

    /**
     * Advanced settings maintained locally.
     */
    private final AdvancedSettings advancedSettings;

    /**
     * External probe settings maintained locally.
     */
    private final ExternalProbeSettings externalProbeSettings;

    /**
     * Multi-functional In settings maintained locally.
     */
    private final MultifunctionalInputSettings multifunctionalInputSettings;

    /**
     * Sound aspect settings maintained locally
     */
    private final SoundAspectSettings soundAspectSettings;

    /**
     * Temperature regulation settings maintained locally
     */
    private final TempRegulationSettings tempRegulationSettings;

    /**
     * User label for the device, maintained locally.
     */
    private String name;

    /**
     * The create* factories run inside this constructor, so a subclass override executes before
     * the subclass's own fields are initialised and must not rely on them. The multifunctional
     * input settings have no factory and are always a plain instance.
     */
    protected AbstractDevice() {

        advancedSettings = createAdvancedSettings();

        externalProbeSettings = createExternalProbeSettings();

        multifunctionalInputSettings = new MultifunctionalInputSettings();

        soundAspectSettings = createSoundAspectSettings();

        tempRegulationSettings = createTempRegulationSettings();
    }

    /**
     * Restores state in exactly the order writeToParcel writes it: id, five settings objects,
     * name, then program. The program may come back as null, matching the field's default.
     */
    protected AbstractDevice (Parcel in) {
        setId(in.readLong());

        advancedSettings =
                in.readParcelable(AdvancedSettings.class.getClassLoader());

        externalProbeSettings =
                in.readParcelable(ExternalProbeSettings.class.getClassLoader());

        multifunctionalInputSettings =
                in.readParcelable(MultifunctionalInputSettings.class.getClassLoader());

        soundAspectSettings =
                in.readParcelable(SoundAspectSettings.class.getClassLoader());

        tempRegulationSettings =
                in.readParcelable(TempRegulationSettings.class.getClassLoader());

        name = in.readString();

        program = in.readParcelable(AbstractProgram.class.getClassLoader());
    }

    /**
     * Factory hooks for subclasses that need specialised settings types; they are called only from
     * the no-arg constructor, never when restoring from a Parcel.
     */
    protected AdvancedSettings createAdvancedSettings() {
        return new AdvancedSettings();
    }

    protected TempRegulationSettings createTempRegulationSettings() {
        return new TempRegulationSettings();
    }

    protected ExternalProbeSettings createExternalProbeSettings() {
        return new ExternalProbeSettings();
    }

    protected SoundAspectSettings createSoundAspectSettings() {
        return new SoundAspectSettings();
    }

    /**
     * Subclasses narrow this to GSM or sound descriptors, whose transmission technology is final.
     */
    public abstract DeviceDescriptor getDeviceDescriptor();

    /**
     * Each builder produces a payload of type T from the current local state, to be sent to the
     * physical device.
     */
    public abstract T getAllSettingsCommand(Context context, boolean async);

    public abstract T getCreationSettingsCommand(Context context, boolean async);

    public abstract T getProgramCommand(Context context);

    public abstract T getAdvancedSettingsCommand(Context context, boolean async);

    /**
     * Defaults for this device family, whose apply and program reset methods operate on devices of
     * this kind.
     */
    public abstract Defaults<? extends AbstractDevice<T>> getDefaults();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return the program currently running on the device.
     *
     * @return The program currently running on the device.
     */
    public AbstractProgram getProgram() {
        return program;
    }

    /**
     * Sets the program currently running on the device.
     *
     * @param program The new device program.
     */
    public void setProgram(AbstractProgram program) {
        this.program = program;
    }

    public AdvancedSettings getAdvancedSettings() {
        return advancedSettings;
    }

    /**
     * Gets external probe settings.
     * @return the externalProbeSettings
     */
    public ExternalProbeSettings getExternalProbeSettings() {
        return externalProbeSettings;
    }

    /**
     * Gets Multi-functional In settings.
     *
     * @return the multifunctionalInputSettings
     */
    public MultifunctionalInputSettings getMultifunctionalInputSettings() {
        return multifunctionalInputSettings;
    }

    public SoundAspectSettings getSoundAspectSettings() {
        return soundAspectSettings;
    }

    public TempRegulationSettings getTempRegulationSettings() {
        return tempRegulationSettings;
    }

    /**
     * Writes the id, each settings object, the name and the program; subclasses append their own
     * fields after calling super, so this order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());

        dest.writeParcelable(advancedSettings, flags);

        dest.writeParcelable(externalProbeSettings, flags);

        dest.writeParcelable(multifunctionalInputSettings, flags);

        dest.writeParcelable(soundAspectSettings, flags);

        dest.writeParcelable(tempRegulationSettings, flags);

        dest.writeString(name);

        dest.writeParcelable(program, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
