/*
 * Adds change notification to the external probe settings, and also holds an external temperature
 * reading that exists only in this subclass. Setters store through the superclass or the local
 * field, then mark the object changed and notify observers with a property token. They do so only
 * when the new value differs from the current one. Parcel writing appends the temperature after
 * the base fields, and the parcel constructor reads it back from the same position.
 */
package com.talraren.byclima.model.settings.observable;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.settings.ExternalProbeSettings;

/**
 * Observable implementation of ExternalProbeSettings
 *
 */
public class ObservableExternalProbeSettings extends ExternalProbeSettings {

    public static final Object OBSERVABLE_EXTERNAL_PROBE = new Object();
    public static final Object OBSERVABLE_LIMITATION = new Object();
    public static final Object OBSERVABLE_EXTERNAL_TEMPERATURE = new Object();
    public static final Object OBSERVABLE_TEMPPROBE_LIMIT_ALARM_ENABLED = new Object();

    /**
     * Not part of the base settings; writeToParcel and the Parcel constructor below carry it
     * across parceling.
     */
    private float externalTemperature = 3e-45F;

    @Override
    public void setExternalProbe(ExternalProbe externalProbe){
        // Compared by reference, not with equals, so only a different instance notifies.
        if (externalProbe != getExternalProbe()){
            super.setExternalProbe(externalProbe);
            setChanged();
            notifyObservers(OBSERVABLE_EXTERNAL_PROBE);
        }
    }

    @Override
    public void setLimitation(float limitation){
        if (limitation!=getLimitation()){
            super.setLimitation(limitation);
            setChanged();
            notifyObservers(OBSERVABLE_LIMITATION);
        }
    }

    public float getExternalTemperature() {
        return externalTemperature;
    }

    public void setExternalTemperature(float temperature){
        // Uses float !=, so NaN never equals itself and setting NaN notifies every time, while
        // 0.0f and -0.0f compare equal and do not notify.
        if (temperature != this.externalTemperature){
            this.externalTemperature = temperature;
            setChanged();
            notifyObservers(OBSERVABLE_EXTERNAL_TEMPERATURE);
        }
    }

    @Override
    public void setTemperatureProbeLimitAlarm (boolean tempProbeLimitAlarm) {
        if(tempProbeLimitAlarm != isTemperatureProbeLimitAlarm()){
            super.setTemperatureProbeLimitAlarm(tempProbeLimitAlarm);
            setChanged();
            notifyObservers(OBSERVABLE_TEMPPROBE_LIMIT_ALARM_ENABLED);
        }
    }

    // Parcelable code
    public static final Parcelable.Creator<ObservableExternalProbeSettings> CREATOR
            = new Parcelable.Creator<ObservableExternalProbeSettings>() {
        @Override
        public ObservableExternalProbeSettings createFromParcel(Parcel in) {
            return new ObservableExternalProbeSettings(in);
        }

        @Override
        public ObservableExternalProbeSettings[] newArray(int size) {
            return new ObservableExternalProbeSettings[size];
        }
    };

    @SuppressWarnings("UnusedDeclaration")
    public ObservableExternalProbeSettings() {
    }

    protected ObservableExternalProbeSettings(Parcel in) {
        super(in);
        // Must be read after super(in), because writeToParcel writes it after the base fields;
        // changing the order on either side shifts every value read.
        externalTemperature = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(externalTemperature);
    }

}
