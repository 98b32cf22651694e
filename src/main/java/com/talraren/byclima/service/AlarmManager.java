/*
 * Creates and stores device alarms, skipping an alarm whose event id the database already holds
 * for the device, and turns an alarm into notification text. createAlarm checks DaoService first
 * and then persists through updateAlarm. getNotificationMessage sends each alarm type to one of
 * four builders, according to how the alarm's eventData fills the string resource's format
 * arguments. Each builder asks getNotificationMessageResourceId for an Italian or English
 * resource, which is chosen by the alarm type and, for the temperature and limit types, by the
 * on/off status. When asked, the builder prefixes the alarm's date. The single shared instance
 * holds only the application context.
 */
package com.talraren.byclima.service;

import android.content.Context;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.Alarm;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.ui.DateUtilities;

import java.util.Date;
import java.util.Locale;

public class AlarmManager {
	// singleton instance
	private static AlarmManager instance;

	/**
	 * Lazily creates the single instance on the first call; later calls ignore the context
	 * argument and return the existing instance.
	 */
	public static AlarmManager getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmManager(context);
		}

		return instance;
	}

	// constants and variables
	private final Context context;

	private AlarmManager(Context context) {
		// Keeps the application context rather than the one passed in, so the long-lived singleton
		// does not hold on to an activity or other short-lived context.
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns null without storing anything when eventId is non-null and DaoService reports an
	 * alarm with that event id for the same device, so a repeated event is stored once. Alarms
	 * with a null eventId are never checked and are always stored.
	 */
	public Alarm createAlarm(String deviceUniqueId, long timestamp, Alarm.AlarmType type, boolean alarmStatus, String message, String eventId, String eventData) {
		if (eventId != null) {
			// if it's an alarm with ID, check if it already exists in the database
			boolean alarmExists = DaoService.getInstance(context).isAlarmExisting(eventId, deviceUniqueId);
			if (alarmExists) {
				// if the alarm exists, avoid to create it twice
				return null;
			}
		}

		Alarm alarm = new Alarm();
		alarm.setAlarmType(type);
		alarm.setAlarmStatus(alarmStatus);
		alarm.setTimestamp(timestamp);
		alarm.setDeviceUniqueId(deviceUniqueId);
		alarm.setMessage(message);
		alarm.setEventId(eventId);
		alarm.setEventData(eventData);

		// The id set on the alarm is whatever updateAlarm returns, so the returned object carries
		// the id it was stored under.
		alarm.setId(DaoService.getInstance(context).updateAlarm(alarm));

		return alarm;
	}

	/**
	 * Types are grouped by what eventData holds: a temperature number, nothing, comma-separated
	 * strings, or a pair of timestamps in seconds. A type with no case here returns the alarm's
	 * stored message unchanged.
	 */
	public String getNotificationMessage(Alarm alarm, Language language, SoundAspectSettings.TemperatureMeasurementUnit temperatureUnit, boolean showDate) {
		switch (alarm.getAlarmType()) {
			case LOWTEMP:
			case HIGHTEMP:
			case AUXLOWTEMP:
			case AUXHIGHTEMP:
			case LIMIT:
				return getTemperatureNotificationMessage(alarm, language, temperatureUnit, showDate);

			case SERVICE_NEEDED:
			case VCLOUD_MAINTENANCE_END:
				return getPlainNotificationMessage(alarm, language, showDate);

			case FIRMWARE_AVAILABLE:
			case FIRMWARE_UPDATE_OK:
			case FIRMWARE_UPDATE_FAIL:
			case DEVICE_UNUSED:
			case DEVICE_DEREGISTERED:
			case DEVICE_REPLACED:
			case APP_RECONFIGURED:
				return getStringParamsNotificationMessage(alarm, language, showDate);

			case VCLOUD_MAINTENANCE_START:
				return getTimeIntervalNotificationMessage(alarm, language, showDate);

			default:
				return alarm.getMessage();
		}
	}

	private String getTemperatureNotificationMessage(Alarm alarm, Language language, SoundAspectSettings.TemperatureMeasurementUnit temperatureUnit, boolean showDate) {
		// Stays "-" when eventData is not a number. Otherwise the Celsius value is formatted in
		// the requested unit, for example "21.5" in Celsius becomes "21.5" followed by the unit
		// symbol.
		String temperature = "-";

		try {
			float temperatureValue = Float.parseFloat(alarm.getEventData());
			temperature = TemperatureUtilities.getFormattedTemperature(context, temperatureValue, temperatureUnit);
		}
		catch (NumberFormatException e) {
		}

		int resourceId = getNotificationMessageResourceId(language, alarm);

		// A zero id means there is no resource for this alarm type; each builder then returns an
		// empty string instead of calling getString.
		if (resourceId != 0) {
			String message = context.getString(resourceId, temperature);

			if (showDate) {
				String date = DateUtilities.getString(context, alarm.getAdjustedTimestamp(), DateUtilities.DateStyle.LONG_DATETIME);
				if (date != null) {
					// With showDate the text becomes "<long date-time> - <message>". If
					// DateUtilities returns null, the date is left off and the bare message is
					// returned.
					message = String.format("%1$s - %2$s", date, message);
				}
			}

			return message;
		}
		else {
			return "";
		}
	}

	private String getPlainNotificationMessage(Alarm alarm, Language language, boolean showDate) {
		int resourceId = getNotificationMessageResourceId(language, alarm);

		if (resourceId != 0) {
			String message = context.getString(resourceId);

			if (showDate) {
				String date = DateUtilities.getString(context, alarm.getAdjustedTimestamp(), DateUtilities.DateStyle.LONG_DATETIME);
				if (date != null) {
					message = String.format("%1$s - %2$s", date, message);
				}
			}

			return message;
		}
		else {
			return "";
		}
	}

	private String getStringParamsNotificationMessage(Alarm alarm, Language language, boolean showDate) {
		int resourceId = getNotificationMessageResourceId(language, alarm);

		if (resourceId != 0) {
			// Each comma-separated piece of eventData becomes one format argument, in order; for
			// example "a,b" passes "a" as the first argument and "b" as the second.
			String params[] = alarm.getEventData().split(",");

			String message = context.getString(resourceId, (Object[])params);

			if (showDate) {
				String date = DateUtilities.getString(context, alarm.getAdjustedTimestamp(), DateUtilities.DateStyle.LONG_DATETIME);
				if (date != null) {
					message = String.format("%1$s - %2$s", date, message);
				}
			}

			return message;
		}
		else {
			return "";
		}
	}

	private String getTimeIntervalNotificationMessage(Alarm alarm, Language language, boolean showDate) {
		int resourceId = getNotificationMessageResourceId(language, alarm);

		if (resourceId != 0) {
			// Both dates stay 0 when eventData has fewer than two fields. If the first field fails
			// to parse, both stay 0; if only the second fails, date1 keeps its parsed value and
			// date2 stays 0.
			long date1 = 0;
			long date2 = 0;

			String paramsSplit[] = alarm.getEventData().split(",");
			if (paramsSplit.length > 1) {
				try {
					date1 = Long.parseLong(paramsSplit[0]);
					date2 = Long.parseLong(paramsSplit[1]);
				}
				catch (NumberFormatException e) {
				}
			}

			// The fields are seconds, and they are multiplied by 1000 because Date takes
			// milliseconds; for example 1000 becomes new Date(1000000).
			String date1String = DateUtilities.getString(context, new Date(date1 * 1000), DateUtilities.DateStyle.DATETIME);
			String date2String = DateUtilities.getString(context, new Date(date2 * 1000), DateUtilities.DateStyle.DATETIME);

			String message = context.getString(resourceId, date1String, date2String);

			if (showDate) {
				String date = DateUtilities.getString(context, alarm.getAdjustedTimestamp(), DateUtilities.DateStyle.LONG_DATETIME);
				if (date != null) {
					message = String.format("%1$s - %2$s", date, message);
				}
			}

			return message;
		}
		else {
			return "";
		}
	}

	/**
	 * A null language falls back to the device's default locale: Italian when its language code is
	 * "it", English for anything else. Any language other than ITALIAN uses the English table.
	 */
	private int getNotificationMessageResourceId(Language language, Alarm alarm) {
		Alarm.AlarmType alarmType = alarm.getAlarmType();
		boolean alarmStatus = alarm.isAlarmStatus();

		if (language == null) {
			String currentLanguage = Locale.getDefault().getLanguage();
			if (currentLanguage.equals("it")) {
				language = Language.ITALIAN;
			}
			else {
				language = Language.ENGLISH;
			}
		}

		if (language == Language.ITALIAN) {
			// For the five temperature and limit types, the status flag picks the "on" or "off"
			// string; every other listed type has a single string. Unlisted types return 0.
			switch (alarmType) {
				case LOWTEMP:
					return alarmStatus ? R.string.alarm_lowtempprobe_on_it : R.string.alarm_lowtempprobe_off_it;
				case HIGHTEMP:
					return alarmStatus ? R.string.alarm_hightempprobe_on_it : R.string.alarm_hightempprobe_off_it;
				case AUXLOWTEMP:
					return alarmStatus ? R.string.alarm_lowtempauxprobe_on_it : R.string.alarm_lowtempauxprobe_off_it;
				case AUXHIGHTEMP:
					return alarmStatus ? R.string.alarm_hightempauxprobe_on_it : R.string.alarm_hightempauxprobe_off_it;
				case LIMIT:
					return alarmStatus ? R.string.alarm_limit_on_it : R.string.alarm_limit_off_it;
				case SERVICE_NEEDED:
					return R.string.alarm_serviceneeded_it;
				case VCLOUD_MAINTENANCE_END:
					return R.string.alarm_vcloud_maintenance_end_it;
				case FIRMWARE_AVAILABLE:
					return R.string.alarm_firmware_available_it;
				case FIRMWARE_UPDATE_OK:
					return R.string.alarm_firmware_update_ok_it;
				case FIRMWARE_UPDATE_FAIL:
					return R.string.alarm_firmware_update_fail_it;
				case DEVICE_UNUSED:
					return R.string.alarm_device_unused_it;
				case DEVICE_DEREGISTERED:
					return R.string.alarm_device_deregistered_it;
				case DEVICE_REPLACED:
					return R.string.alarm_device_replaced_it;
				case APP_RECONFIGURED:
					return R.string.alarm_app_reconfigured_it;
				case VCLOUD_MAINTENANCE_START:
					return R.string.alarm_vcloud_maintenance_start_it;

				default:
					return 0;
			}
		}
		else {
			switch (alarmType) {
				case LOWTEMP:
					return alarmStatus ? R.string.alarm_lowtempprobe_on_en : R.string.alarm_lowtempprobe_off_en;
				case HIGHTEMP:
					return alarmStatus ? R.string.alarm_hightempprobe_on_en : R.string.alarm_hightempprobe_off_en;
				case AUXLOWTEMP:
					return alarmStatus ? R.string.alarm_lowtempauxprobe_on_en : R.string.alarm_lowtempauxprobe_off_en;
				case AUXHIGHTEMP:
					return alarmStatus ? R.string.alarm_hightempauxprobe_on_en : R.string.alarm_hightempauxprobe_off_en;
				case LIMIT:
					return alarmStatus ? R.string.alarm_limit_on_en : R.string.alarm_limit_off_en;
				case SERVICE_NEEDED:
					return R.string.alarm_serviceneeded_en;
				case VCLOUD_MAINTENANCE_END:
					return R.string.alarm_vcloud_maintenance_end_en;
				case FIRMWARE_AVAILABLE:
					return R.string.alarm_firmware_available_en;
				case FIRMWARE_UPDATE_OK:
					return R.string.alarm_firmware_update_ok_en;
				case FIRMWARE_UPDATE_FAIL:
					return R.string.alarm_firmware_update_fail_en;
				case DEVICE_UNUSED:
					return R.string.alarm_device_unused_en;
				case DEVICE_DEREGISTERED:
					return R.string.alarm_device_deregistered_en;
				case DEVICE_REPLACED:
					return R.string.alarm_device_replaced_en;
				case APP_RECONFIGURED:
					return R.string.alarm_app_reconfigured_en;
				case VCLOUD_MAINTENANCE_START:
					return R.string.alarm_vcloud_maintenance_start_en;

				default:
					return 0;
			}
		}
	}
}
