/*
 * Adds observer notification to two pairs of higher and lower temperature alarms, each with an
 * enabled flag and a float threshold, plus the value named dta. Every setter reads the current
 * value through the matching getter. Only if the new value differs does it store through the
 * superclass, mark the object changed and notify with that property's own token. Observers
 * therefore get one notification per real change, and a repeated identical set is silent. The
 * class adds no fields, so parceling comes from the base settings.
 */
package com.talraren.byclima.model.settings.observable;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.settings.TempAlarmsSettings;

/**
 * Observable form of the temperature alarm settings; every override here follows the compare,
 * store, notify sequence.
 */
public class ObservableTempAlarmsSettings extends TempAlarmsSettings {

    /**
     * Nine separate tokens, one for each setter below; observers match them by identity.
     */
    public static final Object OBSERVABLE_HTEMP_ALARM_1_ENABLED = new Object();
    public static final Object OBSERVABLE_HTEMP_ALARM_1_THRESHOLD = new Object();
    public static final Object OBSERVABLE_LTEMP_ALARM_1_ENABLED = new Object();
    public static final Object OBSERVABLE_LTEMP_ALARM_1_THRESHOLD = new Object();
    public static final Object OBSERVABLE_HTEMP_ALARM_2_ENABLED = new Object();
    public static final Object OBSERVABLE_HTEMP_ALARM_2_THRESHOLD = new Object();
    public static final Object OBSERVABLE_LTEMP_ALARM_2_ENABLED = new Object();
    public static final Object OBSERVABLE_LTEMP_ALARM_2_THRESHOLD = new Object();
    public static final Object OBSERVABLE_DTA = new Object();

    @Override
    public void setHigherTempAlarm1Enabled(boolean higherTempAlarm1Enabled){
        // Boolean flags compare directly, so enabling an already enabled alarm does not notify.
        if (higherTempAlarm1Enabled!=isHigherTempAlarm1Enabled()){
            super.setHigherTempAlarm1Enabled(higherTempAlarm1Enabled);
            setChanged();
            notifyObservers(OBSERVABLE_HTEMP_ALARM_1_ENABLED);
        }
    }

    @Override
    public void setHigherTempAlarm1Threshold(float higherTempAlarm1Threshold){
        // Float comparison: 25.0f after 25.0f is silent, NaN always notifies, and 0.0f against
        // -0.0f counts as unchanged.
        if (higherTempAlarm1Threshold != getHigherTempAlarm1Threshold()){
            super.setHigherTempAlarm1Threshold(higherTempAlarm1Threshold);
            setChanged();
            notifyObservers(OBSERVABLE_HTEMP_ALARM_1_THRESHOLD);
        }
    }

    @Override
    public void setLowerTempAlarm1Enabled(boolean lowerTempAlarm1Enabled){
        if (lowerTempAlarm1Enabled!=isLowerTempAlarm1Enabled()){
            super.setLowerTempAlarm1Enabled(lowerTempAlarm1Enabled);
            setChanged();
            notifyObservers(OBSERVABLE_LTEMP_ALARM_1_ENABLED);
        }
    }

    @Override
    public void setLowerTempAlarm1Threshold(float lowerTempAlarm1Threshold){
        if (lowerTempAlarm1Threshold != getLowerTempAlarm1Threshold()){
            super.setLowerTempAlarm1Threshold(lowerTempAlarm1Threshold);
            setChanged();
            notifyObservers(OBSERVABLE_LTEMP_ALARM_1_THRESHOLD);
        }
    }

    @Override
    public void setHigherTempAlarm2Enabled(boolean higherTempAlarm2Enabled){
        if (higherTempAlarm2Enabled!=isHigherTempAlarm2Enabled()){
            super.setHigherTempAlarm2Enabled(higherTempAlarm2Enabled);
            setChanged();
            notifyObservers(OBSERVABLE_HTEMP_ALARM_2_ENABLED);
        }
    }

    @Override
    public void setHigherTempAlarm2Threshold(float higherTempAlarm2Threshold){
        if (higherTempAlarm2Threshold != getHigherTempAlarm2Threshold()){
            super.setHigherTempAlarm2Threshold(higherTempAlarm2Threshold);
            setChanged();
            notifyObservers(OBSERVABLE_HTEMP_ALARM_2_THRESHOLD);
        }
    }

    @Override
    public void setLowerTempAlarm2Enabled(boolean lowerTempAlarm2Enabled){
        if (lowerTempAlarm2Enabled!=isLowerTempAlarm2Enabled()){
            super.setLowerTempAlarm2Enabled(lowerTempAlarm2Enabled);
            setChanged();
            notifyObservers(OBSERVABLE_LTEMP_ALARM_2_ENABLED);
        }
    }

    @Override
    public void setLowerTempAlarm2Threshold(float lowerTempAlarm2Threshold){
        if (lowerTempAlarm2Threshold != getLowerTempAlarm2Threshold()){
            super.setLowerTempAlarm2Threshold(lowerTempAlarm2Threshold);
            setChanged();
            notifyObservers(OBSERVABLE_LTEMP_ALARM_2_THRESHOLD);
        }
    }

    @Override
    public void setDta(float dta){
        // Follows the same float rule as the thresholds above.
        if (dta != getDta()){
            super.setDta(dta);
            setChanged();
            notifyObservers(OBSERVABLE_DTA);
        }
    }

    // Parcelable code
    public static final Parcelable.Creator<ObservableTempAlarmsSettings> CREATOR
            = new Parcelable.Creator<ObservableTempAlarmsSettings>() {
        @Override
        public ObservableTempAlarmsSettings createFromParcel(Parcel in) {
            return new ObservableTempAlarmsSettings(in);
        }

        @Override
        public ObservableTempAlarmsSettings[] newArray(int size) {
            return new ObservableTempAlarmsSettings[size];
        }
    };

    @SuppressWarnings("UnusedDeclaration")
    public ObservableTempAlarmsSettings() {
    }

    /**
     * Reads only the base fields, in line with the inherited writeToParcel, since nothing is added
     * here.
     */
    protected ObservableTempAlarmsSettings(Parcel in) {
        super(in);
    }
}
