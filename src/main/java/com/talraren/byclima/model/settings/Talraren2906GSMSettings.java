/*
 * Gives POWER_FAULT single-receiver semantics. Registering a receiver for that alarm clears it on
 * all other receivers in getNotificationReceivers and then sets it on the given one, inside a
 * block synchronized on lock. Any other alarm, and any call with isRegistered false, is delegated
 * to GSMSettings, as is Parcel restoration.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.device.AbstractGSMDevice;

public class Talraren2906GSMSettings extends GSMSettings {

	/**
	 * Each instance has its own lock, so it serializes only the exclusive POWER_FAULT
	 * registrations made on the same object.
	 */
	public final Object lock = new Object();

	public Talraren2906GSMSettings() {

	}

	@Override
	public void setNotificationReceiverRegisteredForAlarm(NotificationReceiver receiver,
			AbstractGSMDevice.DeviceAlarm alarm, boolean isRegistered) {
		if (alarm == AbstractGSMDevice.DeviceAlarm.POWER_FAULT && isRegistered) {
			synchronized (lock) {
				/*
				 * Have to remove registration for POWER_FAULT alarm from all
				 * the other NotificationReceivers.
				 */
				for (NotificationReceiver receiverToUnregister : getNotificationReceivers()) {
					// Compared by reference, so an equal but distinct receiver object would still
					// be unregistered here.
					if (receiverToUnregister != receiver)
						receiverToUnregister.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT, false);
				}
				receiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT, true);
			}
		} else {
			super.setNotificationReceiverRegisteredForAlarm(receiver, alarm, isRegistered);
		}
	}

	private Talraren2906GSMSettings(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<Talraren2906GSMSettings> CREATOR = new Parcelable.Creator<Talraren2906GSMSettings>() {
		@Override
		public Talraren2906GSMSettings createFromParcel(Parcel in) {
			return new Talraren2906GSMSettings(in);
		}

		@Override
		public Talraren2906GSMSettings[] newArray(int size) {
			return new Talraren2906GSMSettings[size];
		}
	};
}
