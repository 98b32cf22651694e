/*
 * Adds observer notification to the measurement unit, sound alerts and display brightness
 * settings. Each setter stores through the superclass and notifies with its own token only when
 * the new value differs from the current one. Parceling is left to the base class.
 */
package com.talraren.byclima.model.settings.observable;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.settings.SoundAspectSettings;

/**
 * Observable implementation of SoundAspectSettings
 *
 */
public class ObservableSoundAspectSettings extends SoundAspectSettings {

    public static final Object OBSERVABLE_MEASUREMENT_UNIT = new Object();
    public static final Object OBSERVABLE_SOUND_ALERTS_ENABLED = new Object();
    public static final Object OBSERVABLE_DISPLAY_BRIGHTNESS = new Object();

    @Override
    public void setMeasurementUnit(TemperatureMeasurementUnit measurementUnit){
        // Compared by reference, so a different unit value notifies and setting the current one
        // again does nothing.
        if (measurementUnit != getMeasurementUnit()){
            super.setMeasurementUnit(measurementUnit);
            setChanged();
            notifyObservers(OBSERVABLE_MEASUREMENT_UNIT);
        }
    }

    @Override
    public void setSoundAlertsEnabled(boolean soundAlertsEnabled) {
        // A simple boolean check, so a repeated set of the same flag is silent.
        if (soundAlertsEnabled != isSoundAlertsEnabled()){
            super.setSoundAlertsEnabled(soundAlertsEnabled);
            setChanged();
            notifyObservers(OBSERVABLE_SOUND_ALERTS_ENABLED);
        }
    }

    @Override
    public void setDisplayBrightness(int displayBrightness){
        // Plain int comparison: setting 5 twice notifies only the first time.
        if (displayBrightness != getDisplayBrightness()){
            super.setDisplayBrightness(displayBrightness);
            setChanged();
            notifyObservers(OBSERVABLE_DISPLAY_BRIGHTNESS);
        }
    }

    // Parcelable code
    public static final Parcelable.Creator<ObservableSoundAspectSettings> CREATOR
            = new Parcelable.Creator<ObservableSoundAspectSettings>() {
        @Override
        public ObservableSoundAspectSettings createFromParcel(Parcel in) {
            return new ObservableSoundAspectSettings(in);
        }

        @Override
        public ObservableSoundAspectSettings[] newArray(int size) {
            return new ObservableSoundAspectSettings[size];
        }
    };

    /**
     * Empty constructor; the suppression keeps the IDE from flagging it as unused.
     */
    @SuppressWarnings("UnusedDeclaration")
    public ObservableSoundAspectSettings() {
    }

    /**
     * Reads only base-class fields, matching the inherited parcel writing, since this class adds
     * no state.
     */
    protected ObservableSoundAspectSettings(Parcel in) {
        super(in);
    }

}
