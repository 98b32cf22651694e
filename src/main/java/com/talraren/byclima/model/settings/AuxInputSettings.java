/*
 * Settings for an auxiliary input: a label, an alarm-enable flag, the contact mode and the alarm
 * activation and deactivation delays. The mode enum carries an int code so that it can be written
 * to a Parcel. The Parcel constructor must read id, label, flag, mode code and the two delays in
 * the same order that writeToParcel writes them.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

public class AuxInputSettings extends DatabaseObject implements Parcelable {

    /**
     * The int codes 0 and 1 are what is written to the Parcel, so renumbering them changes how
     * stored data is decoded.
     */
    public enum AuxInMode {
        ACTIVATE_ON_CLOSE(0),
        ACTIVATE_ON_OPEN(1);

        private int value;

        AuxInMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 1, such as 0, 2 or -1, maps to ACTIVATE_ON_CLOSE, so an unknown
         * value never throws.
         */
        public static AuxInMode getFromValue(int value) {
            switch (value) {
                case 1:
                    return ACTIVATE_ON_OPEN;
                default:
                    return ACTIVATE_ON_CLOSE;
            }
        }

    }

    private String label;
    private boolean auxInAlarmEnabled;
    private AuxInMode mode;
    /**
     * Both delays are plain ints, with no range check in this class.
     */
    private int alarmActivationDelay;
    private int alarmDeactivationDelay;

    public AuxInputSettings() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isAuxInAlarmEnabled() {
        return auxInAlarmEnabled;
    }

    public void setAuxInAlarmEnabled(boolean auxInAlarmEnabled) {
        this.auxInAlarmEnabled = auxInAlarmEnabled;
    }

    public AuxInMode getMode() {
        return mode;
    }

    public void setMode(AuxInMode mode) {
        this.mode = mode;
    }

    public int getAlarmActivationDelay() {
        return alarmActivationDelay;
    }

    public void setAlarmActivationDelay(int alarmActivationDelay) {
        this.alarmActivationDelay = alarmActivationDelay;
    }

    public int getAlarmDeactivationDelay() {
        return alarmDeactivationDelay;
    }

    public void setAlarmDeactivationDelay(int alarmDeactivationDelay) {
        this.alarmDeactivationDelay = alarmDeactivationDelay;
    }

    protected AuxInputSettings(Parcel in) {
        setId(in.readLong());
        label = in.readString();
        // Only 1 reads back as true, matching the 1/0 written below.
        auxInAlarmEnabled = in.readInt() == 1;
        mode = AuxInMode.getFromValue(in.readInt());
        alarmActivationDelay = in.readInt();
        alarmDeactivationDelay = in.readInt();
    }

    public static final Creator<AuxInputSettings> CREATOR = new Creator<AuxInputSettings>() {
        @Override
        public AuxInputSettings createFromParcel(Parcel in) {
            return new AuxInputSettings(in);
        }

        @Override
        public AuxInputSettings[] newArray(int size) {
            return new AuxInputSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(label);
        dest.writeInt(auxInAlarmEnabled ? 1 : 0);
        // A null mode is written as 0, so after a round trip null comes back as ACTIVATE_ON_CLOSE.
        dest.writeInt((mode == null ? AuxInMode.ACTIVATE_ON_CLOSE : mode).getValue());
        dest.writeInt(alarmActivationDelay);
        dest.writeInt(alarmDeactivationDelay);
    }
}
