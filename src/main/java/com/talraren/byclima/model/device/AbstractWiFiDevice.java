/*
 * Models a WiFi thermostat. It keeps a local copy of the device state (name, control mode,
 * temperatures, relay, connection count, firmware and clock), which observers watch, and it wraps
 * a Chronotherm whose calls return a String for each read or command. Each setter in this class
 * stores the value and notifies observers with its own marker object only when the value differs.
 * Every Async method needs setOpenTalrarenChronotherm to have been called first and throws
 * AsyncWiFiOperationException otherwise; that call also hands the same Chronotherm to every
 * settings object and to the weekly program. The fields go into and come out of a Parcel in one
 * fixed order, after the superclass data.
 */
package com.talraren.byclima.model.device;

import android.os.Parcel;

import com.talraren.byclima.model.settings.AdvancedSettings;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiAdvancedSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiExternalProbeSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiNetworkSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiSoundAspectSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiTempAlarmsSettings;
import com.talraren.byclima.model.settings.observable.wifi.WiFiTempRegulationSettings;
import com.talraren.byclima.model.settings.program.WiFiWeeklyProgram;
import com.talraren.openvimar.Chronotherm;
import com.talraren.openvimar.InvalidParametersException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract base class for all WiFi devices.
 * 
 */
@SuppressWarnings("deprecation")
public abstract class AbstractWiFiDevice extends AbstractDevice<Void> implements TempAlarmsCapableDeviceInterface,
		OpenTalrarenDeviceInterface {

	/**
	 * Identity-only markers passed to notifyObservers so observers can tell which property
	 * changed; they carry no data and must be compared by reference.
	 */
	public static final Object OBSERVABLE_CONTROL_MODE = new Object();
	public static final Object OBSERVABLE_ENVIRONMENT_TEMPERATURE = new Object();
	public static final Object OBSERVABLE_REMOTE_NAME = new Object();
	public static final Object OBSERVABLE_TIME = new Object();
	public static final Object OBSERVABLE_CLOCK_SET = new Object();
	public static final Object OBSERVABLE_RELAY = new Object();
	public static final Object OBSERVABLE_CURRENT_SETPOINT = new Object();
	public static final Object OBSERVABLE_ACTIVE_CONNECTIONS = new Object();
	public static final Object OBSERVABLE_FW_VERSION = new Object();

	/**
	 * Sentinel for a temperature that is not yet known; both temperature fields start at it in the
	 * no-argument constructor, and the setters compare against it like any other float.
	 */
	public static final float TEMPERATURE_NOT_SET = 3e-45F;

	/**
	 * Thrown by the Async methods when no Chronotherm is attached or when the Chronotherm rejects
	 * the parameters with InvalidParametersException; it carries no message or cause.
	 */
	public static class AsyncWiFiOperationException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Encapsulation of the attributes in common among WiFi-technology devices.
	 */
	public static abstract class WiFiDeviceDescriptor extends DeviceDescriptor {

		/**
		 * Final and fixed to WIFI, so no subclass descriptor can report another technology.
		 */
		@Override
		public final TransmissionTechnology getTransmissionTechnology() {
			return TransmissionTechnology.WIFI;
		}

		public abstract String getVCloudIdentifier();

		public abstract String getProductTag();
	}

	/**
	 * Used by every Async method; it is null until setOpenTalrarenChronotherm is called, and the
	 * same instance is then shared with the settings objects and the program.
	 */
	private Chronotherm openTalrarenChronotherm;

	private String remoteName;
	private float environmentTemperature;
	private float currentSetPointTemperature;
	private CommandType controlMode;
	private boolean relayOn;
	private int activeConnections;
	private String firmwareVersion;
	/**
	 * deviceTime is the last clock value stored for the device, and deviceTimeSyncTime is the
	 * phone time at which it was stored; getDeviceTime uses their difference as an offset.
	 */
	private Date deviceTime, deviceTimeSyncTime;
	private boolean clockSet;

	private final WiFiTempAlarmsSettings tempAlarmsSettings;
	private final WiFiNetworkSettings networkSettings;

	/**
	 * Starts with both temperatures at TEMPERATURE_NOT_SET, the relay off, zero connections and
	 * both clock dates at the same moment, so getDeviceTime at first returns the phone's own time.
	 */
	protected AbstractWiFiDevice() {
		super();
		this.environmentTemperature = TEMPERATURE_NOT_SET;
		this.currentSetPointTemperature = TEMPERATURE_NOT_SET;
		this.relayOn = false;
		this.activeConnections = 0;
		this.deviceTime = new Date();
		this.deviceTimeSyncTime = new Date();
		this.clockSet = false;

		this.tempAlarmsSettings = new WiFiTempAlarmsSettings();
		this.networkSettings = new WiFiNetworkSettings();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so changing one side alone
	 * shifts every later value; the defaults assigned first are all overwritten by the values
	 * read.
	 */
	protected AbstractWiFiDevice(final Parcel source) {
		super(source);

		this.relayOn = false;
		this.activeConnections = 0;
		this.deviceTime = new Date();
		this.deviceTimeSyncTime = new Date();
		this.clockSet = false;

		this.remoteName = source.readString();
		String s = source.readString();
		// The control mode travels as its string value, the form that writeToParcel stores.
		this.controlMode = CommandType.getFromValue(s);
		this.tempAlarmsSettings = source.readParcelable(WiFiTempAlarmsSettings.class.getClassLoader());
		this.networkSettings = source.readParcelable(NetworkSettings.class.getClassLoader());
		this.environmentTemperature = source.readFloat();
		this.currentSetPointTemperature = source.readFloat();
		this.relayOn = source.readInt() == 1 ? true : false;
		this.activeConnections = source.readInt();
		this.firmwareVersion = source.readString();
		
		// Both clock dates are restored from epoch millis, so the offset between the device clock
		// and the phone survives the round trip.
		this.deviceTime = new Date(source.readLong());
		this.deviceTimeSyncTime = new Date(source.readLong());
		this.clockSet = source.readInt() == 1 ? true : false;
	}

	/**
	 * These factory overrides build WiFi variants, which the typed getters below cast back; each
	 * cast holds only while the object held is the one built here.
	 */
	@Override
	protected AdvancedSettings createAdvancedSettings() {
		return new WiFiAdvancedSettings();
	}

	@Override
	public WiFiAdvancedSettings getAdvancedSettings() {
		return (WiFiAdvancedSettings) super.getAdvancedSettings();
	}

	@Override
	protected TempRegulationSettings createTempRegulationSettings() {
		return new WiFiTempRegulationSettings();
	}

	@Override
	public WiFiTempRegulationSettings getTempRegulationSettings() {
		return (WiFiTempRegulationSettings) super.getTempRegulationSettings();
	}

	@Override
	protected ExternalProbeSettings createExternalProbeSettings() {
		return new WiFiExternalProbeSettings();
	}

	@Override
	public WiFiExternalProbeSettings getExternalProbeSettings() {
		return (WiFiExternalProbeSettings) super.getExternalProbeSettings();
	}

	@Override
	protected SoundAspectSettings createSoundAspectSettings() {
		return new WiFiSoundAspectSettings();
	}

	@Override
	public WiFiSoundAspectSettings getSoundAspectSettings() {
		return (WiFiSoundAspectSettings) super.getSoundAspectSettings();
	}

	/**
	 * The cast assumes the program kept by the superclass is a WiFiWeeklyProgram; any other type
	 * throws ClassCastException.
	 */
	@Override
	public WiFiWeeklyProgram getProgram() {
		return (WiFiWeeklyProgram) super.getProgram();
	}

	public WiFiNetworkSettings getNetworkSettings() {
		return networkSettings;
	}

	@Override
	public WiFiTempAlarmsSettings getTempAlarmsSettings() {
		return tempAlarmsSettings;
	}

	/**
	 * Exact float comparison: any different value, including the first change away from
	 * TEMPERATURE_NOT_SET, is stored and notified, while an equal value does nothing.
	 */
	public void setEnvironmentTemperature(final float environmentTemperature) {
		if (environmentTemperature != this.environmentTemperature) {
			this.environmentTemperature = environmentTemperature;
			setChanged();
			notifyObservers(OBSERVABLE_ENVIRONMENT_TEMPERATURE);
		}
	}

	public float getEnvironmentTemperature() {
		return environmentTemperature;
	}

	/**
	 * Compared by reference, so passing the current mode again sends no notification.
	 */
	public void setControlMode(final CommandType controlMode) {
		if (controlMode != this.controlMode) {
			this.controlMode = controlMode;
			setChanged();
			notifyObservers(OBSERVABLE_CONTROL_MODE);
		}
	}

	public CommandType getControlMode() {
		return this.controlMode;
	}

	public void setCurrentSetPointTemperature(final float currentSetPointTemperature) {
		if (currentSetPointTemperature != this.currentSetPointTemperature) {
			this.currentSetPointTemperature = currentSetPointTemperature;
			setChanged();
			notifyObservers(OBSERVABLE_CURRENT_SETPOINT);
		}
	}

	public float getCurrentSetPointTemperature() {
		return currentSetPointTemperature;
	}

	public void setRelayOn(final boolean relayOn) {
		if (relayOn != this.relayOn) {
			this.relayOn = relayOn;
			setChanged();
			notifyObservers(OBSERVABLE_RELAY);
		}
	}

	public boolean isRelayOn() {
		return relayOn;
	}

	public void setActiveConnections(final int activeConnections) {
		if (activeConnections != this.activeConnections) {
			this.activeConnections = activeConnections;
			setChanged();
			notifyObservers(OBSERVABLE_ACTIVE_CONNECTIONS);
		}
	}

	public int getActiveConnections() {
		return activeConnections;
	}

	/**
	 * Extrapolates the device clock by adding the offset recorded at the last setDeviceTime to the
	 * current phone time. Example: if the device reported 10:00:00 when the phone read 10:00:30,
	 * the offset is -30 s, and at phone time 10:05:30 this returns 10:05:00.
	 */
	public Date getDeviceTime() {
		Date currentTime = new Date();
		long time = currentTime.getTime() + 
				(deviceTime.getTime() - deviceTimeSyncTime.getTime());
		
		return new Date(time);
	}

	/**
	 * Records the phone time of this update so that getDeviceTime keeps counting from it; the
	 * check is by reference, so a different Date object holding the same time still notifies.
	 */
	public void setDeviceTime(final Date deviceTime) {
		if (deviceTime != this.deviceTime) {
			this.deviceTime = deviceTime;
			this.deviceTimeSyncTime = new Date();
			setChanged();
			notifyObservers(OBSERVABLE_TIME);
		}
	}
	
	/**
	 * The local clock is updated first, so observers see the new time even when no Chronotherm is
	 * attached and the method then throws.
	 */
	public String setDeviceTimeAsync(Date date) throws AsyncWiFiOperationException {
		setDeviceTime(date);
		if(this.openTalrarenChronotherm == null)
			throw new AsyncWiFiOperationException();
		
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		try {
			// Calendar.MONTH is zero-based, hence the +1, and the hour is in 24-hour form.
			// Example: 5 March at 14:07 passes 14, 7, 5, 3 and the year.
			return this.openTalrarenChronotherm._setClockAndDate(calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.YEAR));
		} catch (InvalidParametersException e) {
			throw new AsyncWiFiOperationException();
		}
	}

	public boolean isClockSet() {
		return clockSet;
	}

	public void setClockSet(final boolean clockSet) {
		if (clockSet != this.clockSet) {
			this.clockSet = clockSet;
			setChanged();
			notifyObservers(OBSERVABLE_CLOCK_SET);
		}
	}

	/**
	 * Gives the same Chronotherm to every settings object and to the weekly program so that their
	 * own calls use this connection; each getter must return a non-null object here.
	 */
	@Override
	public void setOpenTalrarenChronotherm(final Chronotherm openTalrarenChronotherm) {
		this.openTalrarenChronotherm = openTalrarenChronotherm;
		getAdvancedSettings().setOpenTalrarenChronotherm(openTalrarenChronotherm);
		getExternalProbeSettings().setOpenTalrarenChronotherm(openTalrarenChronotherm);
		getNetworkSettings().setOpenTalrarenChronotherm(openTalrarenChronotherm);
		getSoundAspectSettings().setOpenTalrarenChronotherm(openTalrarenChronotherm);
		getTempAlarmsSettings().setOpenTalrarenChronotherm(openTalrarenChronotherm);
		getTempRegulationSettings().setOpenTalrarenChronotherm(openTalrarenChronotherm);
		getProgram().setOpenTalrarenChronotherm(openTalrarenChronotherm);
	}

	@SuppressWarnings({ "boxing", "unchecked" })
	public String getRemoteNameAndThermoregulationModeAsync() throws AsyncWiFiOperationException {
		if (this.openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		// Asks for the host name and the thermoregulation mode in a single readParam call.
		final List<String> remoteNameAndThermoregulationMode = new ArrayList<>(2);
		remoteNameAndThermoregulationMode.add("hname");
		remoteNameAndThermoregulationMode.add("thermmode");

		return this.openTalrarenChronotherm.readParam(remoteNameAndThermoregulationMode);
	}

	/**
	 * The cached name changes and is notified before the null check, so it happens even when the
	 * request cannot be sent.
	 */
	public String setRemoteNameAsync(final String newName) throws AsyncWiFiOperationException {
		setRemoteName(newName);

		if (this.openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		return this.openTalrarenChronotherm._setHumanName(newName);
	}

	public String getRemoteName() {
		return remoteName;
	}

	/**
	 * equals is called on the argument, so a null name throws NullPointerException; a null stored
	 * name is replaced by any non-null one.
	 */
	public void setRemoteName(final String remoteName) {
		if (remoteName.equals(this.remoteName) == false) {
			this.remoteName = remoteName;
			setChanged();
			notifyObservers(OBSERVABLE_REMOTE_NAME);
		}
	}

	@SuppressWarnings("boxing")
	public String getHomeInfoAsync() throws AsyncWiFiOperationException {
		if (this.openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		// The list is built in a fixed order: 18 names, or 19 when the auxiliary probe entry is
		// added. The initial capacity of 16 is only a sizing hint.
		final List<String> params = new ArrayList<>(16);

		params.add("vcloud");
		params.add("tempunit");
		params.add("hname");
		params.add("IsClockEn");
		params.add("day");
		params.add("month");
		params.add("year");
		params.add("hours");
		params.add("minutes");
		params.add("thermmode");
		params.add("ambientTemp");
		params.add("operationMode");
		params.add("probemode");
		params.add("fwver");

		// The auxiliary probe temperature is requested only when the external probe is in
		// VISUALIZATION mode.
		if (getExternalProbeSettings().getExternalProbe() == ExternalProbeSettings.ExternalProbe.VISUALIZATION) {
			params.add("auxProbTemp");
		}

		// Uses equals on the current mode, so a null mode throws NullPointerException; COOLING
		// asks for cTm, and every other mode asks for hTm.
		if (getTempRegulationSettings().getThermoregulationMode()
				.equals(TempRegulationSettings.ThermoregulationType.COOLING)) {
			params.add("cTm");
		} else {
			params.add("hTm");
		}

		params.add("currentSetPoint");
		params.add("activeConnNum");
		params.add("relayOutputStatus");

		return this.openTalrarenChronotherm.readParam(params);
	}

	@SuppressWarnings("boxing")
	public String getWearableInfoAsync() throws AsyncWiFiOperationException {
		if (this.openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		// A smaller set than getHomeInfoAsync, with no date, probe, firmware, connection or relay
		// parameters: always 8 names.
		final List<String> params = new ArrayList<>(8);
		params.add("tempunit");
		params.add("hname");
		params.add("IsClockEn");
		params.add("thermmode");
		params.add("ambientTemp");
		params.add("operationMode");
		if (getTempRegulationSettings().getThermoregulationMode()
				.equals(TempRegulationSettings.ThermoregulationType.COOLING)) {
			params.add("cTm");
		} else {
			params.add("hTm");
		}
		params.add("currentSetPoint");

		return this.openTalrarenChronotherm.readParam(params);
	}

	/**
	 * Shared by the off, antifreeze, auto and absence methods, which differ only in the mode
	 * string; a rejection becomes AsyncWiFiOperationException, and the cached controlMode is never
	 * touched here.
	 */
	private String setControlModeAsync(String controlModeString) throws AsyncWiFiOperationException {
		String res = null;

		if (openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		try {
			res = this.openTalrarenChronotherm._setControlMode(controlModeString);
		} catch (final InvalidParametersException iex) {
			throw new AsyncWiFiOperationException();
		}
		return res;
	}

	public String setOffControlModeAsync() throws AsyncWiFiOperationException {
		return setControlModeAsync("offmode");
	}

	public String setAntifreezeControlModeAsync() throws AsyncWiFiOperationException {
		return setControlModeAsync("nofreezemode");
	}

	/**
	 * The manual and timed manual modes carry a temperature, so they use their own Chronotherm
	 * calls instead of setControlModeAsync.
	 */
	public String setManualControlModeAsync(final float newTemperature) throws AsyncWiFiOperationException {
		String res = null;

		if (openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		try {
			res = this.openTalrarenChronotherm._setManualMode(newTemperature);
		} catch (final InvalidParametersException iex) {
			throw new AsyncWiFiOperationException();
		}
		return res;
	}

	public String setTimedManualControlModeAsync(final float newTemperature, final int minutes)
			throws AsyncWiFiOperationException {
		String res = null;

		if (openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		try {
			// The Chronotherm takes the minutes first and then the temperature, the reverse of
			// this method's parameters.
			res = this.openTalrarenChronotherm._setTimeTempManualMode(minutes, newTemperature);
		} catch (final InvalidParametersException iex) {
			throw new AsyncWiFiOperationException();
		}
		return res;
	}

	public String setAutoControlModeAsync() throws AsyncWiFiOperationException {
		return setControlModeAsync("automode");
	}

	public String setAbsenceControlModeAsync() throws AsyncWiFiOperationException {
		return setControlModeAsync("absmode");
	}

	public boolean isConnectedViaVcloud() {
		if (openTalrarenChronotherm != null) {
			final int state = openTalrarenChronotherm.getConnectionState();

			// States 2 and 3 are the two cloud connection states
			return state == 3 || state == 2;
		}
		return false;
	}

	/**
	 * Any state other than 0 counts as connected, the cloud states included; with no Chronotherm
	 * the answer is false.
	 */
	public boolean isConnectedToNetwork() {
		if (openTalrarenChronotherm != null) {
			switch (openTalrarenChronotherm.getConnectionState()) {
			case 0:
				return false;
			default:
				return true;
			}
		}
		return false;
	}

	/**
	 * Only asks the device; the cached firmwareVersion is not changed here.
	 */
	public String getFirmwareVersionAsync() throws AsyncWiFiOperationException {
		if (openTalrarenChronotherm != null) {
			return openTalrarenChronotherm._readFwVer();
		}
		throw new AsyncWiFiOperationException();
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * Null or empty versions are ignored, so this setter can never clear a version already stored.
	 */
	public void setFirmwareVersion(final String firmwareVersion) {
		if (firmwareVersion != null && firmwareVersion.isEmpty() == false && firmwareVersion.equals(this.firmwareVersion) == false) {
			this.firmwareVersion = firmwareVersion;
			setChanged();
			notifyObservers(OBSERVABLE_FW_VERSION);
		}
	}

	@SuppressWarnings("boxing")
	public String getAllSoundAspectSettingsAsync() throws AsyncWiFiOperationException {
		if (this.openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		final List<String> allSoundAspectSettings = new ArrayList<>(6);
		allSoundAspectSettings.add("blightlevel");
		allSoundAspectSettings.add("hname");
		allSoundAspectSettings.add("localpin");
		allSoundAspectSettings.add("soundfeed");
		allSoundAspectSettings.add("tempunit");
		allSoundAspectSettings.add("vcloud");

		return this.openTalrarenChronotherm.readParam(allSoundAspectSettings);
	}

	@SuppressWarnings("boxing")
	public String getAllAdvancedSettingsAsync() throws AsyncWiFiOperationException {
		if (this.openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		// Tg is added only when the mode is HEATING, giving 17 names, and otherwise 16; the ==
		// check means a null mode simply omits Tg.
		final List<String> allAdvancedSettings = new ArrayList<>(16);

		if (getTempRegulationSettings().getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.HEATING) {
			allAdvancedSettings.add("Tg");
		}
		allAdvancedSettings.add("vcloud");
		allAdvancedSettings.add("synctime");
		allAdvancedSettings.add("day");
		allAdvancedSettings.add("month");
		allAdvancedSettings.add("year");
		allAdvancedSettings.add("hours");
		allAdvancedSettings.add("minutes");
		allAdvancedSettings.add("t_offset");
		allAdvancedSettings.add("thermmode");
		allAdvancedSettings.add("regalgo");
		allAdvancedSettings.add("thermdiff");
		allAdvancedSettings.add("propband");
		allAdvancedSettings.add("regperiod");
		allAdvancedSettings.add("probemode");
		allAdvancedSettings.add("t_lim");
		allAdvancedSettings.add("limitalarm");

		return this.openTalrarenChronotherm.readParam(allAdvancedSettings);
	}

	public String rebootAsync() throws AsyncWiFiOperationException {
		if (this.openTalrarenChronotherm == null) {
			throw new AsyncWiFiOperationException();
		}

		return openTalrarenChronotherm._setReboot();
	}

	/**
	 * Changes local state only; requestReplacementAsync then sends the id kept here, so this must
	 * run first.
	 */
	public void requestReplacement() {
		// Keep the current ID as the replaced one and clear the current ID
		networkSettings.setReplacedDeviceUniqueId(networkSettings.getUniqueId());
		networkSettings.setUniqueId(null);
	}

	public String requestReplacementAsync() throws AsyncWiFiOperationException {
		if (this.openTalrarenChronotherm != null) {
			try {
				// Sends whatever getReplacedDeviceUniqueId holds, which is the id saved by
				// requestReplacement if that was called.
				return openTalrarenChronotherm._setoldId(networkSettings.getReplacedDeviceUniqueId());
			} catch (final InvalidParametersException iex) {
				throw new AsyncWiFiOperationException();
			}
		}
		throw new AsyncWiFiOperationException();
	}

	/**
	 * The order must mirror the Parcel constructor; a null controlMode is written as a null
	 * string.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(remoteName);
		dest.writeString(controlMode == null ? null : controlMode.getValue());
		dest.writeParcelable(tempAlarmsSettings, flags);
		dest.writeParcelable(networkSettings, flags);
		dest.writeFloat(environmentTemperature);
		dest.writeFloat(currentSetPointTemperature);
		dest.writeInt(relayOn ? 1 : 0);
		dest.writeInt(activeConnections);
		dest.writeString(firmwareVersion);
		
		dest.writeLong(deviceTime.getTime());
		dest.writeLong(deviceTimeSyncTime.getTime());
		dest.writeInt(clockSet ? 1 : 0);
	}

	/**
	 * Narrows the return type so callers reach getVCloudIdentifier and getProductTag without a
	 * cast.
	 */
	@Override
	public abstract WiFiDeviceDescriptor getDeviceDescriptor();
}
