/*
 * Holds the GSM configuration of one device record: a phone number and PIN, a pending new PIN, the
 * mobile operator, how credit is queried, the last command type with its date, and the
 * notification receivers. Receivers removed through deleteNotificationReceiver can move to a
 * second list, so callers can still see which receivers were taken out. Both lists travel with the
 * object. The object passes between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the fields in exactly the same order, and the two enums convert to and
 * from the int or string codes used there.
 */
package com.talraren.byclima.model.settings;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.R;
import com.talraren.byclima.model.DatabaseObject;
import com.talraren.byclima.model.device.AbstractGSMDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GSMSettings extends DatabaseObject implements Parcelable {
	/**
	 * Set together with lastCommandType by setLastCommandType. It stays null until then and is
	 * parcelled as Long.MAX_VALUE while null.
	 */
	private Date lastCommandDate;
	private CommandType lastCommandType;
	private String phoneNumber;
	private String pin;
	/**
	 * Final and handed out live by getNotificationReceivers, so edits by callers change this
	 * object directly. The Parcel constructor fills this same instance.
	 */
	private final List<NotificationReceiver> notificationReceivers = new ArrayList<>();
	private MobileOperator mobileOperator;
	private CreditQueryMethod creditQueryMethod;
	private String creditPhoneNumber;
	private String creditSmsText;
	private String newPin;
	/**
	 * Receivers taken out by deleteNotificationReceiver whose id was not -1L. This list is
	 * parcelled too, so the recorded removals survive a round trip.
	 */
	private final List<NotificationReceiver> deletedNotificationReceivers = new ArrayList<>();

	public enum MobileOperator {
		CONTRACT (0),
		TIM (1),
		VODAFONE (2),
		WIND (3),
		UNO_MOBILE (4),
		CUSTOM (5);

		private int value;

		MobileOperator (int value) {
			this.value = value;
		}

		public int getValue () {
			return value;
		}

		/**
		 * Maps a parcelled code back to an operator. 0 and any code outside 1–5 give CONTRACT, so
		 * 9, for example, reads back as CONTRACT.
		 */
		public static MobileOperator getFromValue (int value) {
			switch (value) {
				case 1:
					return TIM;
				case 2:
					return VODAFONE;
				case 3:
					return WIND;
				case 4:
					return UNO_MOBILE;
				case 5:
					return CUSTOM;
				case 0:
				default:
					return CONTRACT;
			}
		}

		/**
		 * Looks up the operator's label in the string resources through the given Context.
		 */
		public String getDisplayName (Context context) {
			switch (this) {
				case TIM:
					return context.getString(R.string.mobileoperator_tim);
				case VODAFONE:
					return context.getString(R.string.mobileoperator_vodafone);
				case WIND:
					return context.getString(R.string.mobileoperator_wind);
				case UNO_MOBILE:
					return context.getString(R.string.mobileoperator_unomobile);
				case CUSTOM:
					return context.getString(R.string.mobileoperator_custom);
				case CONTRACT:
				default:
					return context.getString(R.string.mobileoperator_contract);
			}
		}
	}

	public enum CreditQueryMethod {
		CALL ("C"),
		SMS ("S");

		private String value;

		CreditQueryMethod (String value) {
			this.value = value;
		}

		public String getValue () {
			return value;
		}

		/**
		 * Unlike MobileOperator, an unknown or null code gives null rather than a default: "X"
		 * returns null. This keeps an unset method unset across a parcel round trip.
		 */
		public static CreditQueryMethod getFromValue (String value) {
			if (value == null) {
				return null;
			}
			switch (value) {
				case "C":
					return CALL;
				case "S":
					return SMS;
				default:
					return null;
			}
		}

		/**
		 * Every method other than SMS, which in practice means CALL, gets the call label.
		 */
		public String getDisplayName (Context context) {
			switch (this) {
				case SMS:
					return context.getString(R.string.creditquerymethod_sms);
				default:
					return context.getString(R.string.creditquerymethod_call);
			}
		}
	}

	public GSMSettings () {
	}

	public Date getLastCommandDate () {
		return lastCommandDate;
	}

	public CommandType getLastCommandType () {
		return lastCommandType;
	}

	/**
	 * Stamps the command with the current time; use the two-argument form to keep a known date.
	 */
	public void setLastCommandType (CommandType type) {
		setLastCommandType(type, new Date());
	}

	public void setLastCommandType (CommandType type, Date date) {
		lastCommandType = type;
		lastCommandDate = date;
	}

	public String getPhoneNumber () {
		return phoneNumber;
	}

	public void setPhoneNumber (String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPin () {
		return pin;
	}

	public void setPin (String pin) {
		this.pin = pin;
	}

	public List<NotificationReceiver> getNotificationReceivers () {
		return notificationReceivers;
	}

	/**
	 * Only changes the given receiver; it does not check that the receiver belongs to this
	 * object's list.
	 */
	public void setNotificationReceiverRegisteredForAlarm (NotificationReceiver notificationReceiver, AbstractGSMDevice.DeviceAlarm alarm, boolean register) {
		notificationReceiver.setRegisteredForAlarm(alarm, register);
	}

	public void addNotificationReceiver (NotificationReceiver notificationReceiver) {
		notificationReceivers.add(notificationReceiver);
	}

	/**
	 * Removal uses the list's equality check. A receiver with id -1L is simply dropped, while any
	 * other id is also recorded in deletedNotificationReceivers. Calling this twice with the same
	 * receiver whose id is not -1L adds it to the deleted list twice.
	 */
	public void deleteNotificationReceiver (NotificationReceiver notificationReceiver) {
		notificationReceivers.remove(notificationReceiver);
		if (notificationReceiver.getId() != -1L) {
			deletedNotificationReceivers.add(notificationReceiver);
		}
	}

	public MobileOperator getMobileOperator () {
		return mobileOperator;
	}

	public void setMobileOperator (MobileOperator mobileOperator) {
		this.mobileOperator = mobileOperator;
	}

	public CreditQueryMethod getCreditQueryMethod () {
		return creditQueryMethod;
	}

	public void setCreditQueryMethod (CreditQueryMethod creditQueryMethod) {
		this.creditQueryMethod = creditQueryMethod;
	}

	public String getCreditPhoneNumber () {
		return creditPhoneNumber;
	}

	public void setCreditPhoneNumber (String creditPhoneNumber) {
		this.creditPhoneNumber = creditPhoneNumber;
	}

	public String getCreditSmsText () {
		return creditSmsText;
	}

	public void setCreditSmsText (String creditSmsText) {
		this.creditSmsText = creditSmsText;
	}

	public String getNewPin () {
		return newPin;
	}

	public void setNewPin (String newPin) {
		this.newPin = newPin;
	}

	public List<NotificationReceiver> getDeletedNotificationReceivers () {
		return deletedNotificationReceivers;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them, so a field added to one must be
	 * added at the same position in the other.
	 */
	protected GSMSettings (Parcel in) {
		setId(in.readLong());
		long dateMillis = in.readLong();
		// Long.MAX_VALUE marks a missing date
		if (dateMillis < Long.MAX_VALUE) {
			lastCommandDate = new Date(dateMillis);
		}
		lastCommandType = CommandType.getFromValue(in.readString());
		phoneNumber = in.readString();
		pin = in.readString();
		// Fills the field's existing empty list, since the field is final and cannot be
		// reassigned.
		in.readTypedList(notificationReceivers, NotificationReceiver.CREATOR);
		mobileOperator = MobileOperator.getFromValue(in.readInt());
		creditQueryMethod = CreditQueryMethod.getFromValue(in.readString());
		creditPhoneNumber = in.readString();
		creditSmsText = in.readString();
		newPin = in.readString();
		in.readTypedList(deletedNotificationReceivers, NotificationReceiver.CREATOR);
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeLong(getId());
		// A real date of exactly Long.MAX_VALUE milliseconds would read back as null, because the
		// reader treats that value as absent.
		dest.writeLong((lastCommandDate == null) ? Long.MAX_VALUE : lastCommandDate.getTime());
		dest.writeString((lastCommandType == null) ? null : lastCommandType.getValue());
		dest.writeString(phoneNumber);
		dest.writeString(pin);
		dest.writeTypedList(notificationReceivers);
		// A null operator is written as CONTRACT, so it reads back as CONTRACT rather than null.
		dest.writeInt(((mobileOperator == null) ? MobileOperator.CONTRACT : mobileOperator).getValue());
		// Null is written as a null string, which CreditQueryMethod.getFromValue turns back into
		// null.
		dest.writeString((creditQueryMethod == null) ? null : creditQueryMethod.getValue());
		dest.writeString(creditPhoneNumber);
		dest.writeString(creditSmsText);
		dest.writeString(newPin);
		dest.writeTypedList(deletedNotificationReceivers);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<GSMSettings> CREATOR = new Parcelable.Creator<GSMSettings>() {
		@Override
		public GSMSettings createFromParcel (Parcel in) {
			return new GSMSettings(in);
		}

		@Override
		public GSMSettings[] newArray (int size) {
			return new GSMSettings[size];
		}
	};
}
