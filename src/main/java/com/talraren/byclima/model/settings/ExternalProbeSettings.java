/*
 * Holds one of four external-probe modes, a float limitation value and an alarm flag as an object
 * with an inherited database id, with the nested ExternalProbe enum giving each mode an int code.
 * writeToParcel stores the id, the mode's code, the limitation and the flag as 1 or 0 in that
 * order, and the Parcel constructor reads them back in the same order, decoding the code through
 * getFromValue.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

public class ExternalProbeSettings extends DatabaseObject implements Parcelable {

    /* Sonda externa */

    private ExternalProbe externalProbe = ExternalProbe.OFF;
    private float limitation;
    private boolean temperatureProbeLimitAlarm;

    /**
     * The mode starts at OFF from its field initializer; limitation and the alarm flag keep Java
     * defaults, 0 and false.
     */
    public ExternalProbeSettings() {

    }

    public static final Creator<ExternalProbeSettings> CREATOR = new Creator<ExternalProbeSettings>() {
        @Override
        public ExternalProbeSettings createFromParcel(Parcel parcel) {
            return new ExternalProbeSettings(parcel);
        }

        @Override
        public ExternalProbeSettings[] newArray(int i) {
            return new ExternalProbeSettings[i];
        }
    };

    public ExternalProbe getExternalProbe() {
        return externalProbe;
    }

    public void setExternalProbe(ExternalProbe externalProbe) {
        this.externalProbe = externalProbe;
    }

    public float getLimitation() {
        return limitation;
    }

    public void setLimitation(float limitation) {
        this.limitation = limitation;
    }

    public boolean isTemperatureProbeLimitAlarm() {
        return temperatureProbeLimitAlarm;
    }

    public void setTemperatureProbeLimitAlarm(boolean temperatureProbeLimitAlarm) {
        this.temperatureProbeLimitAlarm = temperatureProbeLimitAlarm;
    }

    protected ExternalProbeSettings(Parcel in) {
        setId(in.readLong());
        this.externalProbe = ExternalProbe.getFromValue(in.readInt());
        this.limitation = in.readFloat();
        // Only a stored 1 reads back as true.
        this.temperatureProbeLimitAlarm = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(getId());
        parcel.writeInt(this.externalProbe.getValue());
        parcel.writeFloat(this.limitation);
        parcel.writeInt(this.temperatureProbeLimitAlarm ? 1 : 0);
    }

    public enum ExternalProbe {

        OFF(0), VISUALIZATION(1), REGULATION(2), LIMIT(3);

        private int value;

        ExternalProbe(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Decodes an int code: 1 to 3 map to their constants, and every other value, including 0,
         * negatives and codes above 3, becomes OFF, so a bad code never throws or yields null.
         */
        public static ExternalProbe getFromValue(int value) {
            switch (value) {
                case 1:
                    return VISUALIZATION;
                case 2:
                    return REGULATION;
                case 3:
                    return LIMIT;
                default:
                    return OFF;
            }
        }

    }

}
