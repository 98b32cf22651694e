/*
 * Describes one recipient of alarm notifications: a name, a phone number and the set of device
 * alarms it is registered for. Registration is toggled per alarm through setRegisteredForAlarm.
 * When parcelled, the set travels as a typed list after the id, name and number.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;
import com.talraren.byclima.model.device.AbstractGSMDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationReceiver extends DatabaseObject implements Parcelable {
	private String name;
	private String phoneNumber;
	/**
	 * A set, so registering the same alarm twice keeps one entry, and unregistering an alarm that
	 * is not there does nothing.
	 */
	private Set<AbstractGSMDevice.DeviceAlarm> enabledAlarms = new HashSet<>();

	public NotificationReceiver () {
	}

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public String getPhoneNumber () {
		return phoneNumber;
	}

	public void setPhoneNumber (String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public boolean isRegisteredForAlarm (AbstractGSMDevice.DeviceAlarm alarm) {
		return enabledAlarms.contains(alarm);
	}

	public void setRegisteredForAlarm (AbstractGSMDevice.DeviceAlarm alarm, boolean register) {
		if (register) {
			enabledAlarms.add(alarm);
		} else {
			enabledAlarms.remove(alarm);
		}
	}

	/**
	 * Returns the live set, so changes made by callers affect this receiver.
	 */
	public Set<AbstractGSMDevice.DeviceAlarm> getEnabledAlarms () {
		return enabledAlarms;
	}

	private NotificationReceiver (Parcel in) {
		setId(in.readLong());
		name = in.readString();
		phoneNumber = in.readString();
		// The alarms arrive as a list and are turned back into a set, which would also collapse
		// any repeated entries.
		List<AbstractGSMDevice.DeviceAlarm> alarmsList = new ArrayList<>();
		in.readTypedList(alarmsList, AbstractGSMDevice.DeviceAlarm.CREATOR);
		enabledAlarms = new HashSet<>(alarmsList);
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(name);
		dest.writeString(phoneNumber);
		// The set is copied into a list because it is written with writeTypedList. The order of
		// alarms in the parcel follows the set's iteration order.
		dest.writeTypedList(new ArrayList<>(enabledAlarms));
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<NotificationReceiver> CREATOR = new Parcelable.Creator<NotificationReceiver>() {
		@Override
		public NotificationReceiver createFromParcel (Parcel in) {
			return new NotificationReceiver(in);
		}

		@Override
		public NotificationReceiver[] newArray (int size) {
			return new NotificationReceiver[size];
		}
	};
}
