/*
 * Holds the fixed text pieces and limits used to compose this device's command strings: delimiters
 * for commands, parameter lists and the PIN, six-character command codes grouped by function, and
 * numeric bounds. Being a package-private interface, its fields are implicit public static final
 * constants shared by the classes of this package. Codes that begin with "??" are the ones named
 * as reports, setting-status or credit queries.
 */
package com.talraren.byclima.model.device.impl.talraren2906;

interface Talraren2906Constants {

	float COOLING_OFF_TEMPERATURE = 99.9f;
	/**
	 * Two bound pairs: -3..3 for the temperature offset and -20..50 for the external probe alarm;
	 * the latter equal the second alarm pair's thresholds that Talraren2906Defaults.apply writes.
	 */
	int TEMP_OFFSET_TMIN = -3;
	int TEMP_OFFSET_TMAX = 3;
	int EPROBE_ALARM_TMIN = -20;
	int EPROBE_ALARM_TMAX = 50;

	/**
	 * Delimiter set: "/" between commands, "#" as terminator, "(" ")" around parameters with ","
	 * between them, and "{" "}" around the PIN.
	 */
	String COMMAND_SEPARATOR = "/";
	String COMMAND_TERMINATOR = "#";
	String PARAMETER_STARTER = "(";
	String PARAMETER_TERMINATOR = ")";
	String PARAMETER_SEPARATOR = ",";
	String PIN_STARTER = "{";
	String PIN_TERMINATOR = "}";
	String UNSET_CODE = "0";

	String SP_ABSENCE_HEATING = "STHABS";
	String SP_ABSENCE_COOLING = "STCABS";
	String PERIOD = "SGTPRD";
	String PROP_BAND = "STPRPB";
	String THERMIC_SWITCH = "STDTRM";
	String TEMP_OFFSET = "STDTMP";
	String SP_ANTIFREEZE = "STTFRZ";
	String THERMOREGULATION_MODE = "SUMODE";
	String REGULATION_TYPE = "SUREGA";
	String SMS_REPORT_LANGUAGE = "SULANG";
	String NIGHT_REDUCTION = "STNRID";
	/**
	 * Unlike these mode codes, which already carry a fixed "(0)" parameter, DEVICE_MANUAL has no
	 * parameter list, so any value for it has to be added when the command is composed.
	 */
	String DEVICE_OFF = "MDMOFF(0)";
	String DEVICE_ANTIFREEZE = "MDMFRZ(0)";
	String DEVICE_MANUAL = "MDMMAN";
	String DEVICE_NIGHTREDUCTION = "MDMNGT(0)";
	String DEVICE_ABSENCE = "MDMABS(0)";
	String DISPLAY_BRIGHTNESS = "SGBCKL";
	String SOUND_ALERTS = "ENBUZZ";
	String RINGTONE_STATUS_CHANGE = "ENRING";
	String MEASUREMENT_UNIT = "SUUNIT";
	String GSM_PIN = "SGCODE";
	String PHONENUMBERS_SET = "SGPNUM";
	/**
	 * Settings written with an SG code have a matching "??" code with the same last four letters,
	 * such as SGPNUM and ??PNUM.
	 */
	String PHONENUMBERS_SETTINGSTATUS = "??PNUM";
	String DEVICENAME_SET = "SGIDID";
	String DEVICENAME_SETTINGSTATUS = "??IDID";
	String ALARM_RESET_HYSTERESIS = "STADTA";
	String USER_THERMIC_DELTA = "STDTUT";
	String LIMITATION = "STTLIM";
	String EXTERNAL_PROBE = "SUEPRB";
	String CREDIT_QUERY = "??CHAS";
	String PIN_CODE = "SGPINC";
	String REPORT_GSM_PARAMS = "??STA4";
	String REPORT_THRESHOLDS = "??STA2";
	String REPORT_THERMOREG_TEMP = "??STA0";
	String REPORT_THERMO_PARAMS = "??STA3";
	String REPORT_PHONES_ALARMS = "??STA1";
	String REPORT_DEVICE_PARAMS = "??STA5";
	String REPORT_OPERATOR_COVERAGE = "??OPNT";

	/**
	 * Alarm codes come in groups sharing a four-letter suffix: LK adds a phone, RM removes it, TH
	 * sets a threshold, EN enables and ?? asks for the status. The power-fault group has no RM or
	 * TH code, and the limit group has no TH code.
	 */
	String ALARM_POWERFAULT_PHONE = "LKANET";
	String ALARM_POWERFAULT_SET = "ENANET";
	String ALARM_POWERFAULT_SETTINGSTATUS = "??ANET";

	String ALARM_HTEMP_PHONE_SET = "LKATTH";
	String ALARM_HTEMP_PHONE_UNSET = "RMATTH";
	String ALARM_HTEMP_THRESHOLD = "THATTH";
	String ALARM_HTEMP_ENABLE = "ENATTH";
	String ALARM_HTEMP_SETTINGSTATUS = "??ATTH";

	String ALARM_LTEMP_PHONE_SET = "LKATTL";
	String ALARM_LTEMP_PHONE_UNSET = "RMATTL";
	String ALARM_LTEMP_THRESHOLD = "THATTL";
	String ALARM_LTEMP_ENABLE = "ENATTL";
	String ALARM_LTEMP_SETTINGSTATUS = "??ATTL";

	String ALARM_EHTEMP_PHONE_SET = "LKATEH";
	String ALARM_EHTEMP_PHONE_UNSET = "RMATEH";
	String ALARM_EHTEMP_THRESHOLD = "THATEH";
	String ALARM_EHTEMP_ENABLE = "ENATEH";
	String ALARM_EHTEMP_SETTINGSTATUS = "??ATEH";

	String ALARM_ELTEMP_PHONE_SET = "LKATEL";
	String ALARM_ELTEMP_PHONE_UNSET = "RMATEL";
	String ALARM_ELTEMP_THRESHOLD = "THATEL";
	String ALARM_ELTEMP_ENABLE = "ENATEL";
	String ALARM_ELTEMP_SETTINGSTATUS = "??ATEL";

	String ALARM_LIMIT_PHONE_SET = "LKALIM";
	String ALARM_LIMIT_PHONE_UNSET = "RMALIM";
	String ALARM_LIMIT_ENABLE = "ENALIM";
	String ALARM_LIMIT_SETTINGSTATUS = "??ALIM";

	/**
	 * The SMS forwarding group has enable, phone add, phone remove and status codes, but no
	 * threshold.
	 */
	String SMSFORWARDING_ENABLE = "ENMGFW";
	String SMSFORWARDING_PHONE_SET = "LKMGFW";
	String SMSFORWARDING_PHONE_UNSET = "RMMGFW";
	String SMSFORWARDING_SETTINGSTATUS = "??MGFW";
}
