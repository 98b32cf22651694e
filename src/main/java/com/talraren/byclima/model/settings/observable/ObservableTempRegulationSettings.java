/*
 * Adds observer notification to temperature regulation settings: the thermoregulation mode,
 * regulation type, thermic switch, prop band, period and temperature offset. Each setter compares
 * the new value with the current one through its getter. Only on a difference does it store the
 * value through the superclass, mark the object changed and notify with its own token. Parceling
 * is left to the base class.
 */
package com.talraren.byclima.model.settings.observable;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.settings.TempRegulationSettings;

/**
 * Observable implementation of TempRegulationSettings
 *
 */
public class ObservableTempRegulationSettings extends TempRegulationSettings {

    public static final Object OBSERVABLE_THERMOREGULATION_MODE = new Object();
    public static final Object OBSERVABLE_REGULATION_TYPE = new Object();
    public static final Object OBSERVABLE_THERMIC_SWITCH = new Object();
    public static final Object OBSERVABLE_PROP_BAND = new Object();
    public static final Object OBSERVABLE_PERIOD = new Object();
    public static final Object OBSERVABLE_TEMP_OFFSET = new Object();

    @Override
    public void setThermoregulationMode(ThermoregulationType thermoregulationMode){
        // Mode and type are compared by reference, so only a different value object notifies.
        if (thermoregulationMode != getThermoregulationMode()){
            super.setThermoregulationMode(thermoregulationMode);
            setChanged();
            notifyObservers(OBSERVABLE_THERMOREGULATION_MODE);
        }
    }

    @Override
    public void setRegulationType(RegulationType regulationType){
        if (regulationType != getRegulationType()){
            super.setRegulationType(regulationType);
            setChanged();
            notifyObservers(OBSERVABLE_REGULATION_TYPE);
        }
    }

    @Override
    public void setThermicSwitch(float thermicSwitch){
        // Float != rules apply: NaN always notifies, while 0.0f and -0.0f count as equal.
        if (thermicSwitch != getThermicSwitch()){
            super.setThermicSwitch(thermicSwitch);
            setChanged();
            notifyObservers(OBSERVABLE_THERMIC_SWITCH);
        }
    }

    @Override
    public void setPropBand(float propBand){
        if (propBand != getPropBand()){
            super.setPropBand(propBand);
            setChanged();
            notifyObservers(OBSERVABLE_PROP_BAND);
        }
    }

    @Override
    public void setPeriod(int period){
        // Integer period comparison, so storing the same period again is silent.
        if (period != getPeriod()){
            super.setPeriod(period);
            setChanged();
            notifyObservers(OBSERVABLE_PERIOD);
        }
    }

    @Override
    public void setTempOffset(float tempOffset) {
        // The offset uses the same float comparison, so setting 0.5f and then 0.5f again notifies
        // once.
        if (tempOffset!=getTempOffset()){
            super.setTempOffset(tempOffset);
            setChanged();
            notifyObservers(OBSERVABLE_TEMP_OFFSET);
        }
    }

    // Parcelable code
    public static final Parcelable.Creator<ObservableTempRegulationSettings> CREATOR
            = new Parcelable.Creator<ObservableTempRegulationSettings>() {
        // Rebuilds the object from a parcel through the protected constructor, which reads only
        // base-class fields.
        @Override
        public ObservableTempRegulationSettings createFromParcel(Parcel in) {
            return new ObservableTempRegulationSettings(in);
        }

        @Override
        public ObservableTempRegulationSettings[] newArray(int size) {
            return new ObservableTempRegulationSettings[size];
        }
    };

    @SuppressWarnings("UnusedDeclaration")
    public ObservableTempRegulationSettings() {
    }

    protected ObservableTempRegulationSettings(Parcel in) {
        super(in);
    }

}
