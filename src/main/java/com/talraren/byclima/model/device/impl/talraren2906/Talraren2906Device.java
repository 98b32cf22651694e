/*
 * Models the 2906 GSM thermostat on top of AbstractGSMDevice, adding SMS report language, ringtone
 * status-change and user thermic delta fields, and Parcelable support. The public constructor
 * installs a SimpleProgram and then applies the shared Talraren2906Defaults, which configures
 * every settings group. Each command getter builds its own Talraren2906CommandBuilder, appends one
 * or more groups in a fixed order and returns the builder's string array; no builder state carries
 * over between calls. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.talraren.byclima.model.device.impl.talraren2906;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.UnsupportedParameterException;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.TempAlarmsSettings;
import com.talraren.byclima.model.settings.Talraren2906GSMSettings;
import com.talraren.byclima.model.settings.program.SimpleProgram;

/**
 * GSM thermostat driven by text commands; every command getter builds a fresh
 * Talraren2906CommandBuilder and returns its command strings.
 */
public class Talraren2906Device extends AbstractGSMDevice {

	/**
	 * One static descriptor serves all instances; its text comes from string resources, resolved
	 * through the Context passed in.
	 */
	public static final AbstractGSMDevice.GSMDeviceDescriptor DESCRIPTOR = new AbstractGSMDevice.GSMDeviceDescriptor() {

		@Override
		public DeviceModel getModel() {
			return DeviceModel.TALRAREN_2906;
		}

		@Override
		public DeviceModelType getModelType() {
			return DeviceModelType.CLIMA_THERMO;
		}

		@Override
		public String getModelDescription(Context context) {
			return context.getString(R.string.device_modeldescription_2906);
		}

		@Override
		public boolean supportsMultipartMessages() {
			return true;
		}

		@Override
		public String getUserManualUrl(Context context) {
			return context.getString(R.string.device_manualurl_2906);
		}
	};

	/**
	 * Initialised with the class, so it exists before any constructor calls
	 * getDefaults().apply(this).
	 */
	public static final Talraren2906Defaults DEFAULTS = Talraren2906Defaults.getInstance();

	/**
	 * Parcel-based rebuilding goes through the private constructor below, not the public one, so
	 * defaults are not reapplied.
	 */
	public static final Parcelable.Creator<Talraren2906Device> CREATOR = new Parcelable.Creator<Talraren2906Device>() {
		@Override
		public Talraren2906Device createFromParcel(Parcel parcel) {
			return new Talraren2906Device(parcel);
		}

		@Override
		public Talraren2906Device[] newArray(int i) {
			return new Talraren2906Device[i];
		}
	};

	/**
	 * Must be non-null when writeToParcel runs, because getValue is called on it; apply sets it to
	 * ITALIAN.
	 */
	private Language smsReportLanguage;
	private boolean statusChangeAfterRingtone;
	private float userThermicDelta;

	@Override
	public GSMDeviceDescriptor getDeviceDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	public Talraren2906Defaults getDefaults() {
		return DEFAULTS;
	}

	/**
	 * The program has to be set first because apply ends with resetProgram(device.getProgram(),
	 * ...). apply also casts getGSMSettings() to Talraren2906GSMSettings, which relies on
	 * createGSMSettings below.
	 */
	public Talraren2906Device() {
		setProgram(new SimpleProgram());
		getDefaults().apply(this);
	}

	@Override
	protected GSMSettings createGSMSettings() {
		return new Talraren2906GSMSettings();
	}

	/**
	 * Adds three cases to the base result: either alarm-2 threshold enabled, or the external probe
	 * in LIMIT mode with its limit alarm on. Example: probe LIMIT and limit alarm true gives true
	 * even with all other alarms off; probe OFF with the same flag does not count.
	 */
	@Override
	public boolean isTempIssueAlert() {
		TempAlarmsSettings tempAlarmsSettings = getTempAlarmsSettings();
		ExternalProbeSettings externalProbeSettings = getExternalProbeSettings();

		boolean alert = super.isTempIssueAlert() ||
				tempAlarmsSettings.isLowerTempAlarm2Enabled() ||
				tempAlarmsSettings.isHigherTempAlarm2Enabled() ||
				((externalProbeSettings.getExternalProbe() == ExternalProbeSettings.ExternalProbe.LIMIT) && externalProbeSettings.isTemperatureProbeLimitAlarm());

		return alert;
	}

	public Language getSmsReportLanguage() {
		return smsReportLanguage;
	}

	public void setSmsReportLanguage(Language smsReportLanguage) {
		this.smsReportLanguage = smsReportLanguage;
	}

	public boolean isStatusChangeAfterRingtone() {
		return statusChangeAfterRingtone;
	}

	public void setStatusChangeAfterRingtone(boolean statusChangeAfterRingtone) {
		this.statusChangeAfterRingtone = statusChangeAfterRingtone;
	}

	public float getUserThermicDelta() {
		return userThermicDelta;
	}

	public void setUserThermicDelta(float userThermicDelta) {
		this.userThermicDelta = userThermicDelta;
	}

	/**
	 * Order of groups: program, GSM settings, advanced settings, then all temperature alarms; the
	 * Context is not used here.
	 */
	@Override
	public String[] getAllSettingsCommand(Context context, boolean deviceHasPin) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);

		builder.appendProgramCommand(this);
		builder.appendGSMSettingsCommand(this);
		builder.appendAdvancedSettingsCommand(this, deviceHasPin);
		builder.appendAllTempAlarmsSettingsCommand(getTempAlarmsSettings());

		return builder.getCommandStringArray();
	}

	/**
	 * GSM settings come first, the mode command only when updateDeviceModel is true, then the
	 * program. Of the temperature alarms only the four enable commands are sent, not the
	 * thresholds.
	 */
	@Override
	public String[] getCreationSettingsCommand(Context context, boolean updateDeviceModel) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);

		builder.appendGSMSettingsCommand(this);

		if (updateDeviceModel) builder.appendThermoregulationModeCommand(getTempRegulationSettings().getThermoregulationMode());

		builder.appendProgramCommand(this);

		TempAlarmsSettings tempAlarmsSettings = getTempAlarmsSettings();
		builder.appendLowerTempProbeEnableCommand(tempAlarmsSettings.isLowerTempAlarm1Enabled());
		builder.appendHigherTempProbeEnableCommand(tempAlarmsSettings.isHigherTempAlarm1Enabled());
		builder.appendLowerTempExternalProbeEnableCommand(tempAlarmsSettings.isLowerTempAlarm2Enabled());
		builder.appendHigherTempExternalProbeEnableCommand(tempAlarmsSettings.isHigherTempAlarm2Enabled());

		return builder.getCommandStringArray();
	}

	@Override
	public String[] getProgramCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendProgramCommand(this);
		return builder.getCommandStringArray();
	}

	@Override
	public String[] getAdvancedSettingsCommand(Context context, boolean deviceHasPin) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendAdvancedSettingsCommand(this, deviceHasPin);
		return builder.getCommandStringArray();
	}

	@Override
	public String[] getGSMSettingsCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendGSMSettingsCommand(this);
		return builder.getCommandStringArray();
	}

	@Override
	public String[] getTempAlarmsSettingsCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendTempAlarmsSettingsCommand(getTempAlarmsSettings());
		return builder.getCommandStringArray();
	}

	/**
	 * Model-specific, not an override, so callers need a Talraren2906Device reference to reach it.
	 */
	public String[] getAuxTempAlarmsSettingsCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendAuxTempAlarmsSettingsCommand(getTempAlarmsSettings());
		return builder.getCommandStringArray();
	}

	@Override
	public String[] getOffCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendDeviceOffCommand();
		return builder.getCommandStringArray();
	}

	@Override
	public String[] getAntifreezeCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendDeviceAntifreezeCommand();
		return builder.getCommandStringArray();
	}

	/**
	 * If the builder rejects the set-point with UnsupportedParameterException, the exception is
	 * dropped and the builder's result is returned without the manual command.
	 */
	@Override
	public String[] getManualCommand(Context context, float temperatureSetPoint) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		try {
			builder.appendDeviceManualCommand(temperatureSetPoint);
		}
		catch (UnsupportedParameterException ex) { /* Eccezione ignorabile */ }

		return builder.getCommandStringArray();
	}

	public String[] getNightReductionCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendDeviceNightReductionCommand();
		return builder.getCommandStringArray();
	}

	public String[] getAbsenceCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendDeviceAbsenceCommand();
		return builder.getCommandStringArray();
	}

	public String[] getThermoregulationTemperaturesReportCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendThermoregulationTemperaturesReportCommand();
		return builder.getCommandStringArray();
	}

	/**
	 * Returns null in two cases: a CONTRACT operator, which apply sets by default, and an
	 * UnsupportedParameterException from the builder. Callers must handle null. Otherwise the
	 * command is built from the query method, credit phone number and SMS text.
	 */
	public String[] getCreditReportCommand(Context context) {
		GSMSettings gsmSettings = getGSMSettings();
		if (gsmSettings.getMobileOperator() == GSMSettings.MobileOperator.CONTRACT) return null;

		String []arr;

		try {
			Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
			builder.appendCreditCommand(gsmSettings.getCreditQueryMethod(), gsmSettings.getCreditPhoneNumber(),
					gsmSettings.getCreditSmsText());
			arr = builder.getCommandStringArray();
		}
		catch (UnsupportedParameterException ex) {
			arr = null;
		}

		return arr;
	}

	public String[] getGSMParamsReportCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendGSMParamsReportCommand();
		return builder.getCommandStringArray();
	}

	public String[] getPhoneAlarmsReportCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendPhoneAlarmsReportCommand();
		return builder.getCommandStringArray();
	}

	public String[] getAlarmThresholdsReportCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendAlarmThresholdsReportCommand();
		return builder.getCommandStringArray();
	}

	public String[] getThermoregulatorParamsReportCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendThermoregulatorParamsReportCommand();
		return builder.getCommandStringArray();
	}

	public String[] getDeviceParamsReportCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendDeviceParamsReportCommand();
		return builder.getCommandStringArray();
	}

	public String[] getOperatorCoverageReportCommand(Context context) {
		Talraren2906CommandBuilder builder = new Talraren2906CommandBuilder(this);
		builder.appendOperatorCoverageReportCommand();
		return builder.getCommandStringArray();
	}

	/**
	 * Reads in the same order writeToParcel writes: base fields, language value, ringtone flag as
	 * 1 or 0, then the delta float.
	 */
	private Talraren2906Device(Parcel parcel) {
		super(parcel);

		this.smsReportLanguage = Language.getFromValue(parcel.readInt());
		// Any value other than 1 reads back as false; writeToParcel writes only 1 or 0.
		this.statusChangeAfterRingtone = parcel.readInt() == 1;
		this.userThermicDelta = parcel.readFloat();
	}

	/**
	 * Appends the three model fields after the base fields; changing this order requires the same
	 * change in the parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);

		parcel.writeInt(smsReportLanguage.getValue());
		parcel.writeInt(statusChangeAfterRingtone ? 1 : 0);
		parcel.writeFloat(userThermicDelta);
	}
}
