/*
 * Settings for an auxiliary output: a label, an enabled flag, a monostable or bistable mode and a
 * monostable activation delay. The mode enum carries an int code for parceling. The Parcel
 * constructor must read id, label, flag, mode code and delay in the same order that writeToParcel
 * writes them.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

public class AuxOutputSettings extends DatabaseObject implements Parcelable {

    public enum AuxOutMode {
        MONOSTABLE(0),
        BISTABLE(1);

        private int value;

        AuxOutMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only code 1 gives BISTABLE. Every other value, such as 0 or 5, gives MONOSTABLE without
         * throwing.
         */
        public static AuxOutMode getFromValue(int value) {
            switch (value) {
                case 1:
                    return BISTABLE;
                default:
                    return MONOSTABLE;
            }
        }

    }

    private String label;
    private boolean enabled;
    private AuxOutMode mode;
    /**
     * Kept and parceled whatever the mode, so the value survives a switch to BISTABLE and back.
     */
    private int monostableActivationDelay;

    public AuxOutputSettings() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AuxOutMode getMode() {
        return mode;
    }

    public void setMode(AuxOutMode mode) {
        this.mode = mode;
    }

    public int getMonostableActivationDelay() {
        return monostableActivationDelay;
    }

    public void setMonostableActivationDelay(int monostableActivationDelay) {
        this.monostableActivationDelay = monostableActivationDelay;
    }

    protected AuxOutputSettings(Parcel in) {
        setId(in.readLong());
        label = in.readString();
        // Only 1 reads back as true, matching the 1/0 written by writeToParcel.
        enabled = in.readInt() == 1;
        mode = AuxOutMode.getFromValue(in.readInt());
        monostableActivationDelay = in.readInt();
    }

    public static final Creator<AuxOutputSettings> CREATOR = new Creator<AuxOutputSettings>() {
        @Override
        public AuxOutputSettings createFromParcel(Parcel in) {
            return new AuxOutputSettings(in);
        }

        @Override
        public AuxOutputSettings[] newArray(int size) {
            return new AuxOutputSettings[size];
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
        dest.writeInt(enabled ? 1 : 0);
        // A null mode is written as 0, so after a round trip null comes back as MONOSTABLE.
        dest.writeInt((mode == null ? AuxOutMode.MONOSTABLE : mode).getValue());
        dest.writeInt(monostableActivationDelay);
    }

}
