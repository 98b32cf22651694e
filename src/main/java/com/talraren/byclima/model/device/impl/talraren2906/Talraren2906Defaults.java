/*
 * Supplies the factory settings for a Talraren2906Device as a lazily created singleton. apply
 * writes a fixed value into each settings group of the device and finishes by resetting the
 * program set-points for the thermoregulation mode it has just chosen, so the device must already
 * hold a program when apply runs. setDeviceAlarmsGloballyEnabled derives device-level alarm
 * switches from the alarms its notification receivers registered for, and the remaining methods
 * return mode-dependent values or leave the program untouched.
 */
package com.talraren.byclima.model.device.impl.talraren2906;

import com.talraren.byclima.model.GSMDefaults;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempAlarmsSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.Talraren2906GSMSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DayOfWeekGroup;

import java.util.Locale;

public class Talraren2906Defaults implements GSMDefaults<Talraren2906Device> {

	private static final float HEATING_MANUAL = 18f;
	private static final float COOLING_MANUAL = 26f;

	/**
	 * Built on the first getInstance call and reused afterwards; Talraren2906Device.DEFAULTS keeps
	 * that one instance.
	 */
	private static Talraren2906Defaults instance;

	static Talraren2906Defaults getInstance() {
		if (instance == null) instance = new Talraren2906Defaults();
		return instance;
	}

	private Talraren2906Defaults() {
	}

	/**
	 * Steps are ordered so that resetProgram runs last, after the thermoregulation mode has been
	 * set to HEATING.
	 */
	@Override
	public void apply(Talraren2906Device device) {
		device.setStatusChangeAfterRingtone(false);
		device.setSmsReportLanguage(Language.ITALIAN);
		device.setUserThermicDelta(0);
		device.getAdvancedSettings().setPinCode("000");

		ExternalProbeSettings externalProbeSettings = device.getExternalProbeSettings();
		externalProbeSettings.setExternalProbe(ExternalProbeSettings.ExternalProbe.OFF);
		externalProbeSettings.setLimitation(35);
		externalProbeSettings.setTemperatureProbeLimitAlarm(false);
		
		// The cast holds because Talraren2906Device.createGSMSettings always returns a
		// Talraren2906GSMSettings.
		Talraren2906GSMSettings gsmSettings = (Talraren2906GSMSettings) device.getGSMSettings();
		gsmSettings.setPin("1234");
		gsmSettings.setMobileOperator(GSMSettings.MobileOperator.CONTRACT);
		gsmSettings.setCreditQueryMethod(GSMSettings.CreditQueryMethod.CALL);
		
		device.getMultifunctionalInputSettings().setNightReduction(4);
		
		SoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();
		soundAspectSettings.setDisplayBrightness(4);
		soundAspectSettings.setSoundAlertsEnabled(true);
		
		// Only the default locale's country code decides the unit: "US" or "BZ" gives Fahrenheit,
		// any other country gives Celsius.
		String country = Locale.getDefault().getCountry();
		if (country.equals("US") || country.equals("BZ")) {
			soundAspectSettings.setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT);
		}
		else soundAspectSettings.setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS);

		TempAlarmsSettings tempAlarmsSettings = device.getTempAlarmsSettings();
		tempAlarmsSettings.setLowerTempAlarm1Threshold(5);
		tempAlarmsSettings.setHigherTempAlarm1Threshold(35);
		// The second alarm pair gets -20 and 50, the same values as EPROBE_ALARM_TMIN and
		// EPROBE_ALARM_TMAX.
		tempAlarmsSettings.setLowerTempAlarm2Threshold(-20);
		tempAlarmsSettings.setHigherTempAlarm2Threshold(50);
		tempAlarmsSettings.setDta(1);

		TempRegulationSettings tempRegulationSettings = device.getTempRegulationSettings();
		tempRegulationSettings.setThermoregulationMode(TempRegulationSettings.ThermoregulationType.HEATING);
		tempRegulationSettings.setRegulationType(TempRegulationSettings.RegulationType.ON_OFF);
		tempRegulationSettings.setPropBand(1);
		tempRegulationSettings.setPeriod(20);
		tempRegulationSettings.setThermicSwitch(0.2f);
		tempRegulationSettings.setTempOffset(0);
		
		// Reads back the mode set above, so the heating branch applies: absence 15, antifreeze 5
		// and manual 18.
		resetProgram(device.getProgram(), device.getTempRegulationSettings().getThermoregulationMode());
	}
	
	/**
	 * Only HEATING takes the heating values; any other mode gets absence 28, antifreeze
	 * Float.MAX_VALUE and manual 26.
	 */
	@Override
	public void resetProgram(AbstractProgram program, TempRegulationSettings.ThermoregulationType thermoregulationType) {
		
		if (thermoregulationType == TempRegulationSettings.ThermoregulationType.HEATING) {
			program.setAbsence(15);
			program.setAntifreeze(5f);
			program.setManual(HEATING_MANUAL);
		}
		else {
			program.setAbsence(28);
			program.setAntifreeze(Float.MAX_VALUE);
			program.setManual(COOLING_MANUAL);
		}
	}
	
	/**
	 * Intentionally empty body: the program is not changed, whatever groups are passed.
	 */
	@Override
	public void setProgramPreset(AbstractProgram program, DayOfWeekGroup workdaysGroup, DayOfWeekGroup nonWorkDaysGroup) {	}
	
	/**
	 * Every case, the default included, yields false, so a newly added receiver starts with no
	 * device alarm enabled.
	 */
	@Override
	public boolean isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm alarm) {
		boolean enabled;
		
		switch (alarm) {
			case SMS_FORWARDING :
				enabled = false;
				break;
			case TEMP_ISSUE :
				enabled = false;
				break;
			case POWER_FAULT :
				enabled = false;
				break;
			default:
				enabled = false;
				break;
		}
		
		return enabled;
	}

	/**
	 * Each flag is true if at least one receiver is registered for that alarm; with no receivers
	 * all three stay false and every switch below is turned off. Example: receiver A registered
	 * for TEMP_ISSUE and receiver B for POWER_FAULT gives SMS forwarding off, the power alert on
	 * and all four temperature alarms on.
	 */
	@Override
	public void setDeviceAlarmsGloballyEnabled(AbstractGSMDevice device) {
		
		boolean smsForwardingEnabled = false;
		boolean tempIssueEnabled = false;
		boolean powerFaultEnabled = false;

		for (NotificationReceiver r: device.getGSMSettings().getNotificationReceivers()) {
			if (r.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING)) smsForwardingEnabled = true;
			if (r.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE)) tempIssueEnabled = true;
			if (r.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT)) powerFaultEnabled = true;
		}

		device.setSmsForwarding(smsForwardingEnabled);

		device.getPowerAlarmsSettings().setPowerIssueAlert(powerFaultEnabled);

		// One TEMP_ISSUE flag drives both threshold pairs, alarm 1 and alarm 2, together.
		device.getTempAlarmsSettings().setLowerTempAlarm1Enabled(tempIssueEnabled);
		device.getTempAlarmsSettings().setHigherTempAlarm1Enabled(tempIssueEnabled);
		device.getTempAlarmsSettings().setLowerTempAlarm2Enabled(tempIssueEnabled);
		device.getTempAlarmsSettings().setHigherTempAlarm2Enabled(tempIssueEnabled);
	}

	/**
	 * COOLING yields Float.MAX_VALUE; every other mode yields Float.MIN_VALUE, the smallest
	 * positive float.
	 */
	@Override
	public float getLeafThreshold(TempRegulationSettings.ThermoregulationType thermoregulationType) {
		return thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING ? Float.MAX_VALUE : Float.MIN_VALUE;
	}
}
