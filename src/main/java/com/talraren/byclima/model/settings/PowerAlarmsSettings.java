/*
 * Holds a device record's power-alarm options: whether power problems raise an alert, plus an
 * activation delay and a deactivation delay. The delays are stored as plain ints with no range
 * check. The object passes between Android components as a Parcelable, writing and reading the id
 * first and then the three values in the same order.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

public class PowerAlarmsSettings extends DatabaseObject implements Parcelable {
	private boolean powerIssueAlert;
	private int alarmActivationDelay;
	private int alarmDeactivationDelay;

	public PowerAlarmsSettings () {
	}

	public boolean isPowerIssueAlert () {
		return powerIssueAlert;
	}

	public void setPowerIssueAlert (boolean powerIssueAlert) {
		this.powerIssueAlert = powerIssueAlert;
	}

	public int getAlarmActivationDelay () {
		return alarmActivationDelay;
	}

	public void setAlarmActivationDelay (int alarmActivationDelay) {
		this.alarmActivationDelay = alarmActivationDelay;
	}

	public int getAlarmDeactivationDelay () {
		return alarmDeactivationDelay;
	}

	public void setAlarmDeactivationDelay (int alarmDeactivationDelay) {
		this.alarmDeactivationDelay = alarmDeactivationDelay;
	}

	protected PowerAlarmsSettings (Parcel in) {
		setId(in.readLong());
		// The flag travels as 1 or 0, and only 1 reads back as true.
		powerIssueAlert = in.readInt() == 1;
		alarmActivationDelay = in.readInt();
		alarmDeactivationDelay = in.readInt();
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		// The order here must match the Parcel constructor: id, alert flag, activation delay, then
		// deactivation delay.
		dest.writeLong(getId());
		dest.writeInt(powerIssueAlert ? 1 : 0);
		dest.writeInt(alarmActivationDelay);
		dest.writeInt(alarmDeactivationDelay);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<PowerAlarmsSettings> CREATOR = new Parcelable.Creator<PowerAlarmsSettings>() {
		@Override
		public PowerAlarmsSettings createFromParcel (Parcel in) {
			return new PowerAlarmsSettings(in);
		}

		@Override
		public PowerAlarmsSettings[] newArray (int size) {
			return new PowerAlarmsSettings[size];
		}
	};
}
