/*
 * Wraps the base advanced settings so that each setter stores its value through the superclass.
 * Only when the value really changed does it then mark the object changed and notify observers,
 * passing a token for that property. Observers tell which property changed by comparing the
 * argument with one of the static tokens by reference. Parceling is left entirely to the base
 * class.
 */
package com.talraren.byclima.model.settings.observable;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.settings.AdvancedSettings;

import java.util.TimeZone;

/**
 * Observable implementation of AdvancedSettings
 *
 */
public class ObservableAdvancedSettings extends AdvancedSettings {

    /**
     * Each token is a separate plain Object with no data, so matching it by identity is all an
     * observer can do.
     */
    public static final Object OBSERVABLE_PIN_CODE = new Object();
    public static final Object OBSERVABLE_TIME_SYNC = new Object();
    public static final Object OBSERVABLE_TIMEZONE = new Object();

    @Override
    public void setPinCode(String pinCode){
        String currentPinCode = getPinCode();
        // String equality decides, so a new String with the same text does not notify, and a null
        // current pin always counts as a change.
        if (currentPinCode==null || !pinCode.equals(currentPinCode)){
            super.setPinCode(pinCode);
            setChanged();
            notifyObservers(OBSERVABLE_PIN_CODE);
        }
    }

    @Override
    public void setTimeSync(boolean timeSync){
        if (timeSync!=isTimeSync()){
            super.setTimeSync(timeSync);
            setChanged();
            notifyObservers(OBSERVABLE_TIME_SYNC);
        }
    }

    @Override
    public void setTimeZone(TimeZone timeZone){
        TimeZone currentTimeZone = getTimeZone();
        // Zones are compared by ID, so two different TimeZone instances with the same ID do not
        // notify, and a null current zone always counts as a change.
        if (currentTimeZone==null || !currentTimeZone.getID().equals(timeZone.getID())){
            super.setTimeZone(timeZone);
            setChanged();
            notifyObservers(OBSERVABLE_TIMEZONE);
        }
    }

    // Parcelable code
    public static final Parcelable.Creator<ObservableAdvancedSettings> CREATOR
            = new Parcelable.Creator<ObservableAdvancedSettings>() {
        @Override
        public ObservableAdvancedSettings createFromParcel(Parcel in) {
            return new ObservableAdvancedSettings(in);
        }

        @Override
        public ObservableAdvancedSettings[] newArray(int size) {
            return new ObservableAdvancedSettings[size];
        }
    };

    @SuppressWarnings("UnusedDeclaration")
    public ObservableAdvancedSettings() {
    }

    protected ObservableAdvancedSettings(Parcel in) {
        super(in);
    }

}
