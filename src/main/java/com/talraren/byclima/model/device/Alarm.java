/*
 * Holds one alarm or notification received from a device: its type, active flag, start time in
 * epoch seconds, device and event ids, event data, message and read state. AlarmType maps the
 * string sent with an alarm to a constant, and any string it does not recognise falls back to
 * GENERIC_MESSAGE. getAdjustedTimestamp turns the stored seconds into a Date shifted by the local
 * time-zone offset, or null when no timestamp was set.
 */
package com.talraren.byclima.model.device;

import com.talraren.byclima.model.DatabaseObject;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Entity class for identifying an alarm received from the device.
 *
 */
public class Alarm extends DatabaseObject {

	/**
	 * Long.MIN_VALUE marks a missing timestamp; new alarms start with it, and both hasTimestamp
	 * and getAdjustedTimestamp test for it.
	 */
	public static final long TIMESTAMP_NOT_SET = Long.MIN_VALUE;

	/**
	 * Possible types of alarm. 
	 */
	public static enum AlarmType {
		LOWTEMP("lowTempThrAlarm"),
		HIGHTEMP("hiTempThrAlarm"),
		AUXLOWTEMP("lowTempAuxThrAlarm"),
		AUXHIGHTEMP("hiTempAuxThrAlarm"),
		LIMIT("limitThrAlarm"),
		FIRMWARE_AVAILABLE("1"),
		FIRMWARE_UPDATE_OK("2"),
		FIRMWARE_UPDATE_FAIL("3"),
		SERVICE_NEEDED("4"),
		DEVICE_UNUSED("5"),
		DEVICE_DEREGISTERED("6"),
		DEVICE_REPLACED("7"),
		APP_RECONFIGURED("8"),
		VCLOUD_MAINTENANCE_START("9"),
		VCLOUD_MAINTENANCE_END("10"),
		GENERIC_MESSAGE("generic_message");

		private final String value;

		private AlarmType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Compares the argument with each value in turn, so a null argument throws
		 * NullPointerException. Any string that matches none of them, "generic_message" included,
		 * returns GENERIC_MESSAGE. Example: "7" returns DEVICE_REPLACED.
		 */
		public static AlarmType getFromValue(final String value) {
			if(value.equals(LOWTEMP.getValue()))
				return LOWTEMP;
			else if(value.equals(HIGHTEMP.getValue()))
				return HIGHTEMP;
			else if(value.equals(AUXHIGHTEMP.getValue()))
				return AUXHIGHTEMP;
			else if(value.equals(AUXLOWTEMP.getValue()))
				return AUXLOWTEMP;
			else if(value.equals(LIMIT.getValue()))
				return LIMIT;
			else if(value.equals(FIRMWARE_AVAILABLE.getValue()))
				return FIRMWARE_AVAILABLE;
			else if(value.equals(FIRMWARE_UPDATE_OK.getValue()))
				return FIRMWARE_UPDATE_OK;
			else if(value.equals(FIRMWARE_UPDATE_FAIL.getValue()))
				return FIRMWARE_UPDATE_FAIL;
			else if(value.equals(SERVICE_NEEDED.getValue()))
				return SERVICE_NEEDED;
			else if(value.equals(DEVICE_UNUSED.getValue()))
				return DEVICE_UNUSED;
			else if(value.equals(DEVICE_DEREGISTERED.getValue()))
				return DEVICE_DEREGISTERED;
			else if(value.equals(DEVICE_REPLACED.getValue()))
				return DEVICE_REPLACED;
			else if(value.equals(APP_RECONFIGURED.getValue()))
				return APP_RECONFIGURED;
			else if(value.equals(VCLOUD_MAINTENANCE_START.getValue()))
				return VCLOUD_MAINTENANCE_START;
			else if(value.equals(VCLOUD_MAINTENANCE_END.getValue()))
				return VCLOUD_MAINTENANCE_END;
			else
				return GENERIC_MESSAGE;
		}
	}

	private AlarmType alarmType;
	// Whether the alarm is active
	private boolean alarmStatus;
	// The epoch instant (in seconds) at which the alarm was started
	private long timestamp = TIMESTAMP_NOT_SET;
	// Internal device identifier
	private String deviceUniqueId;
	// The id of the event that originated the alarm
	private String eventId;
	// arbitrary data associated with the event
	private String eventData;
	// The message to display to the user
	private String message;
	// Whether the alarm has not been read yet
	private boolean unread = true;

	public AlarmType getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(final AlarmType alarmType) {
		this.alarmType = alarmType;
	}

	public boolean isAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(final boolean alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns null when no timestamp has been set.
	 */
	public Date getAdjustedTimestamp() {
		return getAdjustedTimestamp(this.timestamp);
	}

	public boolean hasTimestamp() {
		return this.timestamp != TIMESTAMP_NOT_SET;
	}

	public String getDeviceUniqueId() {
		return deviceUniqueId;
	}

	public void setDeviceUniqueId(final String deviceUniqueId) {
		this.deviceUniqueId = deviceUniqueId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(final String eventId) {
		this.eventId = eventId;
	}

	public String getEventData() {
		return eventData;
	}

	public void setEventData(final String eventData) {
		this.eventData = eventData;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(final boolean unread) {
		this.unread = unread;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(final String message) {
		this.message = message;
	}

	/**
	 * The sentinel is checked first, since multiplying it by 1000 would overflow. The seconds are
	 * then turned into millis, and the zone offset at that instant, including daylight saving, is
	 * subtracted. Example: epoch 3600 gives 3,600,000 ms, and in a zone one hour ahead of UTC the
	 * offset is 3,600,000, so the result is Date(0).
	 */
	public static Date getAdjustedTimestamp(final long epoch) {
		if(epoch == TIMESTAMP_NOT_SET)
			return null;
		
		// Adjusting for local timezone
		final long epochMillis = epoch * 1000;
		final Calendar calendar = Calendar.getInstance();
		final TimeZone timeZone = calendar.getTimeZone();
		final int offset = timeZone.getOffset(epochMillis);
		final long adjustedEpoch = epochMillis - offset;

		return new Date(adjustedEpoch);
	}
}
