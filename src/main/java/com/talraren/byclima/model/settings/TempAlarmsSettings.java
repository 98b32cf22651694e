/*
 * Stores two upper and two lower temperature alarms, each made of an enable flag and a float
 * threshold, plus a float dta, and moves them through an Android Parcel. writeToParcel and the
 * Parcel constructor share one fixed order: the id, then flag and threshold for high 1, high 2,
 * low 1 and low 2, then dta. Flags travel as ints, 1 for true and 0 for false. The setters do no
 * checking, so a lower threshold may be set above an upper one.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

public class TempAlarmsSettings extends DatabaseObject implements Parcelable {

	private boolean higherTempAlarm1Enabled;

	private float higherTempAlarm1Threshold;

	private boolean higherTempAlarm2Enabled;

	private float higherTempAlarm2Threshold;

	private boolean lowerTempAlarm1Enabled;

	private float lowerTempAlarm1Threshold;

	private boolean lowerTempAlarm2Enabled;

	private float lowerTempAlarm2Threshold;

	/**
	 * Parcelled last, after all four alarms, and it has no enable flag of its own.
	 */
	private float dta;

	public TempAlarmsSettings() {

	}

	public boolean isHigherTempAlarm1Enabled() {
		return higherTempAlarm1Enabled;
	}

	public void setHigherTempAlarm1Enabled(boolean higherTempAlarm1Enabled) {
		this.higherTempAlarm1Enabled = higherTempAlarm1Enabled;
	}

	public float getHigherTempAlarm1Threshold() {
		return higherTempAlarm1Threshold;
	}

	public void setHigherTempAlarm1Threshold(float higherTempAlarm1Threshold) {
		this.higherTempAlarm1Threshold = higherTempAlarm1Threshold;
	}

	public boolean isHigherTempAlarm2Enabled() {
		return higherTempAlarm2Enabled;
	}

	public void setHigherTempAlarm2Enabled(boolean higherTempAlarm2Enabled) {
		this.higherTempAlarm2Enabled = higherTempAlarm2Enabled;
	}

	public float getHigherTempAlarm2Threshold() {
		return higherTempAlarm2Threshold;
	}

	public void setHigherTempAlarm2Threshold(float higherTempAlarm2Threshold) {
		this.higherTempAlarm2Threshold = higherTempAlarm2Threshold;
	}

	public boolean isLowerTempAlarm1Enabled() {
		return lowerTempAlarm1Enabled;
	}

	public void setLowerTempAlarm1Enabled(boolean lowerTempAlarm1Enabled) {
		this.lowerTempAlarm1Enabled = lowerTempAlarm1Enabled;
	}

	public float getLowerTempAlarm1Threshold() {
		return lowerTempAlarm1Threshold;
	}

	public void setLowerTempAlarm1Threshold(float lowerTempAlarm1Threshold) {
		this.lowerTempAlarm1Threshold = lowerTempAlarm1Threshold;
	}

	public boolean isLowerTempAlarm2Enabled() {
		return lowerTempAlarm2Enabled;
	}

	public void setLowerTempAlarm2Enabled(boolean lowerTempAlarm2Enabled) {
		this.lowerTempAlarm2Enabled = lowerTempAlarm2Enabled;
	}

	public float getLowerTempAlarm2Threshold() {
		return lowerTempAlarm2Threshold;
	}

	public void setLowerTempAlarm2Threshold(float lowerTempAlarm2Threshold) {
		this.lowerTempAlarm2Threshold = lowerTempAlarm2Threshold;
	}

	public float getDta() {
		return dta;
	}

	public void setDta(float dta) {
		this.dta = dta;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each flag is written as an int just before its threshold, so a reader must alternate
		// readInt and readFloat in this same sequence; swapping any pair shifts every value read
		// after it.
		dest.writeLong(getId());
		dest.writeInt(this.higherTempAlarm1Enabled ? 1 : 0);
		dest.writeFloat(this.higherTempAlarm1Threshold);
		dest.writeInt(this.higherTempAlarm2Enabled ? 1 : 0);
		dest.writeFloat(this.higherTempAlarm2Threshold);
		dest.writeInt(this.lowerTempAlarm1Enabled ? 1 : 0);
		dest.writeFloat(this.lowerTempAlarm1Threshold);
		dest.writeInt(this.lowerTempAlarm2Enabled ? 1 : 0);
		dest.writeFloat(this.lowerTempAlarm2Threshold);
		dest.writeFloat(this.dta);
	}

	protected TempAlarmsSettings(Parcel in) {
		setId(in.readLong());
		// Only 1 reads as true, matching what writeToParcel writes for an enabled alarm; any other
		// int reads as false.
		this.higherTempAlarm1Enabled = in.readInt() == 1 ? true : false;
		this.higherTempAlarm1Threshold = in.readFloat();
		this.higherTempAlarm2Enabled = in.readInt() == 1 ? true : false;
		this.higherTempAlarm2Threshold = in.readFloat();
		this.lowerTempAlarm1Enabled = in.readInt() == 1 ? true : false;
		this.lowerTempAlarm1Threshold = in.readFloat();
		this.lowerTempAlarm2Enabled = in.readInt() == 1 ? true : false;
		this.lowerTempAlarm2Threshold = in.readFloat();
		this.dta = in.readFloat();
	}

	/**
	 * newArray only allocates a typed array of nulls, while createFromParcel hands the Parcel to
	 * the protected constructor, which reads the fields in write order.
	 */
	public static final Parcelable.Creator<TempAlarmsSettings> CREATOR = new Parcelable.Creator<TempAlarmsSettings>() {
		@Override
		public TempAlarmsSettings createFromParcel(Parcel in) {
			return new TempAlarmsSettings(in);
		}

		@Override
		public TempAlarmsSettings[] newArray(int size) {
			return new TempAlarmsSettings[size];
		}
	};
}
