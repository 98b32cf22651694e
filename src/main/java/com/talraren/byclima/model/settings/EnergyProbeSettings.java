/*
 * Holds an alarm threshold, an overload alarm flag and, for each of three probes, an enabled flag
 * and a calibration character array, as an object with an inherited database id. Plain getters and
 * setters expose the fields, and the Parcelable pair, writeToParcel plus the Parcel constructor
 * that CREATOR calls, carries the whole object, id included, across Android components. The two
 * must write and read the same fields in the same order, or every later field is decoded from the
 * wrong data.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

public class EnergyProbeSettings extends DatabaseObject implements Parcelable {

    private float alarmThreshold;
    private boolean overloadAlarmEnabled;
    private boolean probe1Enabled;
    /**
     * Calibration arrays are assigned and returned as the same reference; both constructors start
     * them empty rather than null, so writeToParcel can take .length on a fresh instance.
     */
    private char[] probe1Calibration;
    private boolean probe2Enabled;
    private char[] probe2Calibration;
    private boolean probe3Enabled;
    private char[] probe3Calibration;

    public static final Creator<EnergyProbeSettings> CREATOR = new Creator<EnergyProbeSettings>() {
        @Override
        public EnergyProbeSettings createFromParcel(Parcel parcel) {
            return new EnergyProbeSettings(parcel);
        }

        @Override
        public EnergyProbeSettings[] newArray(int i) {
            return new EnergyProbeSettings[i];
        }
    };

    public float getAlarmThreshold() {
        return alarmThreshold;
    }

    public void setAlarmThreshold(float alarmThreshold) {
        this.alarmThreshold = alarmThreshold;
    }

    public boolean isOverloadAlarmEnabled() {
        return overloadAlarmEnabled;
    }

    public void setOverloadAlarmEnabled(boolean overloadAlarmEnabled) {
        this.overloadAlarmEnabled = overloadAlarmEnabled;
    }

    public boolean isProbe1Enabled() {
        return probe1Enabled;
    }

    public void setProbe1Enabled(boolean probe1Enabled) {
        this.probe1Enabled = probe1Enabled;
    }

    public char[] getProbe1Calibration() {
        return probe1Calibration;
    }

    public void setProbe1Calibration(char[] probe1Calibration) {
        this.probe1Calibration = probe1Calibration;
    }

    public boolean isProbe2Enabled() {
        return probe2Enabled;
    }

    public void setProbe2Enabled(boolean probeEnabled) {
        this.probe2Enabled = probeEnabled;
    }

    public char[] getProbe2Calibration() {
        return probe2Calibration;
    }

    public void setProbe2Calibration(char[] probe2Calibration) {
        this.probe2Calibration = probe2Calibration;
    }

    public boolean isProbe3Enabled() {
        return probe3Enabled;
    }

    public void setProbe3Enabled(boolean probe3Enabled) {
        this.probe3Enabled = probe3Enabled;
    }

    public char[] getProbe3Calibration() {
        return probe3Calibration;
    }

    public void setProbe3Calibration(char[] probe3Calibration) {
        this.probe3Calibration = probe3Calibration;
    }

    public EnergyProbeSettings() {
        this.probe1Calibration = new char[0];
        this.probe2Calibration = new char[0];
        this.probe3Calibration = new char[0];
    }

    /**
     * Reads in the order writeToParcel writes: id, threshold, overload flag, then for each probe
     * its flag, array length and characters.
     */
    protected EnergyProbeSettings(Parcel in) {
        this.probe1Calibration = new char[0];
        this.probe2Calibration = new char[0];
        this.probe3Calibration = new char[0];

        setId(in.readLong());
        this.alarmThreshold = in.readFloat();
        // Flags travel as ints; only 1 reads back as true and any other value as false.
        this.overloadAlarmEnabled = in.readInt() == 1;
        this.probe1Enabled = in.readInt() == 1;
        // The length stored before each array sizes the buffer, because Parcel.readCharArray fills
        // an existing array and fails if its length differs from the stored one.
        int len = in.readInt();
        char[] outVal = new char[len];
        in.readCharArray(outVal);
        this.probe1Calibration = outVal;
        this.probe2Enabled = in.readInt() == 1;
        len = in.readInt();
        outVal = new char[len];
        in.readCharArray(outVal);
        this.probe2Calibration = outVal;
        this.probe3Enabled = in.readInt() == 1;
        len = in.readInt();
        outVal = new char[len];
        in.readCharArray(outVal);
        this.probe3Calibration = outVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(getId());
        parcel.writeFloat(this.alarmThreshold);
        parcel.writeInt(this.overloadAlarmEnabled ? 1 : 0);
        parcel.writeInt(this.probe1Enabled ? 1 : 0);
        // Writing the length first lets the reader allocate a matching array; an empty array
        // writes 0 and reads back as an empty array, not null.
        parcel.writeInt(this.probe1Calibration.length);
        parcel.writeCharArray(this.probe1Calibration);
        parcel.writeInt(this.probe2Enabled ? 1 : 0);
        parcel.writeInt(this.probe2Calibration.length);
        parcel.writeCharArray(this.probe2Calibration);
        parcel.writeInt(this.probe3Enabled ? 1 : 0);
        parcel.writeInt(this.probe3Calibration.length);
        parcel.writeCharArray(this.probe3Calibration);
    }

}
