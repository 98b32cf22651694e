/*
 * Makes SMS_FORWARDING exclusive among this object's notification receivers. Registering one
 * receiver for it first clears that alarm on every other receiver from getNotificationReceivers,
 * then sets it on the given one, all while holding lock. Other alarms, all unregistrations and
 * Parcel reading go to GSMSettings unchanged.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.device.AbstractGSMDevice;

public class Talraren1913GSMSettings extends GSMSettings {

	/**
	 * Per-instance monitor, so two exclusive registrations on the same object cannot interleave
	 * their unregister loops.
	 */
	public final Object lock = new Object();

	public Talraren1913GSMSettings() {

	}

	@Override
	public void setNotificationReceiverRegisteredForAlarm(NotificationReceiver receiver,
			AbstractGSMDevice.DeviceAlarm alarm, boolean isRegistered) {
		if (alarm == AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING && isRegistered) {
			synchronized (lock) {
				/*
				 * Have to remove registration for SMS_FORWARDING alarm from all
				 * the other NotificationReceivers.
				 */
				for (NotificationReceiver receiverToUnregister : getNotificationReceivers()) {
					// Skips the chosen receiver by identity; it is still set to true afterwards,
					// even when it is missing from the list.
					if (receiverToUnregister != receiver)
						receiverToUnregister.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING,
								false);
				}
				receiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING, true);
			}
		} else {
			super.setNotificationReceiverRegisteredForAlarm(receiver, alarm, isRegistered);
		}
	}

	private Talraren1913GSMSettings(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<Talraren1913GSMSettings> CREATOR = new Parcelable.Creator<Talraren1913GSMSettings>() {
		@Override
		public Talraren1913GSMSettings createFromParcel(Parcel in) {
			return new Talraren1913GSMSettings(in);
		}

		@Override
		public Talraren1913GSMSettings[] newArray(int size) {
			return new Talraren1913GSMSettings[size];
		}
	};
}
