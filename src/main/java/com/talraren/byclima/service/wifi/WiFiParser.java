/*
 * Parses status replies made of OpenTalrarenObject items into settings and state on a set of
 * registered WiFi devices. A caller registers devices, optionally sets an alarm handler, and then
 * passes each reply to parseResponse, which only forwards replies whose status is "0" to
 * parseObjects. Each item is matched by name and its current value is parsed. The result goes to
 * every registered device, because the parser never tells devices apart. Most values are applied
 * at once, while mode, setpoints, clock fields and weekly programs are gathered per object and
 * applied after all its items. Alarm items become callbacks through ParsedAlarmHandler.
 */
package com.talraren.byclima.service.wifi;

import android.util.Log;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.Alarm;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.service.MinuteFormatter;
import com.talraren.openvimar.OpenTalrarenItem;
import com.talraren.openvimar.OpenTalrarenObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Keeps no per-reply state between calls: every accumulator lives inside one pass of parseObjects,
 * so replies can be parsed in any order without leaking values from one to the next.
 */
class WiFiParser {
	/**
	 * Every parsed value is pushed to all devices in this set, so registering two devices means
	 * both receive the same settings from one reply.
	 */
	private final Set<AbstractWiFiDevice> devices = new HashSet<>();

	/**
	 * While this stays null, alarm items are still parsed and logged, but handleAlarm reports them
	 * to no one.
	 */
	private ParsedAlarmHandler parsedAlarmHandler = null;

	public void setParsedAlarmHandler(ParsedAlarmHandler parsedAlarmHandler) {
		this.parsedAlarmHandler = parsedAlarmHandler;
	}

	/**
	 * Register, unregister and clear lock on this parser; parseObjects iterates the set without
	 * taking that lock.
	 */
	public synchronized void registerDevice(AbstractWiFiDevice device) {
		this.devices.add(device);
	}

	public synchronized void unregisterDevice(AbstractWiFiDevice device) {
		this.devices.remove(device);
	}

	/**
	 * Returns the field itself rather than a copy, so changes made through the result alter the
	 * registered set directly.
	 */
	Set<AbstractWiFiDevice> getRegisteredDevices() {
		return devices;
	}

	public synchronized void unregisterAllDevices() {
		this.devices.clear();
	}

	/**
	 * Only a status equal to String.valueOf(0), that is "0", leads to parsing; any other status
	 * leaves every device untouched and is not logged.
	 */
	public void parseResponse(String status, HashMap<Integer, OpenTalrarenObject> objects) {
		if (status.equals(String.valueOf(0))) {
			Log.d("WiFi", "WiFiParser: parsing...");
			parseObjects(objects);
		}
	}

	/**
	 * Each object is handled on its own: its items are dispatched by name, and the values that
	 * must be combined or must win over per-item mode changes are collected first and then applied
	 * in a fixed order after the item loop.
	 */
	public void parseObjects(HashMap<Integer, OpenTalrarenObject> objects) {
		for (OpenTalrarenObject object : objects.values()) {
			// Set only by "operationMode" and applied after the loop, so it overrides any
			// automode, manmode or similar item seen earlier in the same object.
			CommandType commandType = null;
			Calendar calendar = null;
			// 3e-45F marks a value that was not received or could not be parsed
			float manualModeTemp = 3e-45F, confSetpoint = 3e-45F, ecoSetpoint = 3e-45F, preSetpoint = 3e-45F, absSetpoint = 3e-45F;
			Map<DayOfWeek, SortedMap<Integer, AbstractProgram.SetPointType>> dailyPrograms = null;

			for (OpenTalrarenItem item : object.getItems().values()) {
				String command = item.getName();
				Log.d("WiFi", "WiFiParser: * " + command);
				String data = null;
				switch (command) {
					case "currentSetPoint":
						data = item.getCurrent_value();
						// Reset before parsing so that a later unparsable value in the same object
						// clears an earlier good one instead of keeping it.
						manualModeTemp = 3e-45F;
						try {
							manualModeTemp = Float.parseFloat(data);
						} catch (NumberFormatException e) { }
						break;
					case "timemanmode":
						data = item.getCurrent_value();
						// Stays -1 when the value is not a number, and then the device keeps its
						// previous timed-manual duration while still switching to timed manual
						// mode.
						int duration = -1;
						try {
							duration = Integer.parseInt(data);
						} catch (NumberFormatException e) { }
						for (AbstractWiFiDevice device : devices) {
							device.getProgram().setTimedManual(true);
							if (duration > -1) {
								device.getProgram().setTimedManualDuration(duration);
							}
							device.setControlMode(CommandType.DEVICE_MANUAL);
						}
						break;
					case "manmode":
						for (AbstractWiFiDevice device : devices) {
							device.getProgram().setTimedManual(false);
							device.setControlMode(CommandType.DEVICE_MANUAL);
						}
						break;
					case "automode":
						for (AbstractWiFiDevice device : devices) {
							device.setControlMode(CommandType.DEVICE_AUTO);
						}
						break;
					case "offmode":
						for (AbstractWiFiDevice device : devices) {
							device.setControlMode(CommandType.DEVICE_OFF);
						}
						break;
					case "absmode":
						for (AbstractWiFiDevice device : devices) {
							device.setControlMode(CommandType.DEVICE_ABSENCE);
						}
						break;
					case "nofreezemode":
						for (AbstractWiFiDevice device : devices) {
							device.setControlMode(CommandType.DEVICE_ANTIFREEZE);
						}
						break;
					// Clearing commandType first means an unknown word such as "xyz" cancels a
					// mode chosen by an earlier "operationMode" item in this object, so nothing is
					// applied after the loop.
					case "operationMode":
						commandType = null;
						data = item.getCurrent_value();
						// The two manual words differ only in the timed-manual flag, which is set
						// at once, while the mode itself waits until after the loop.
						switch (data) {
							case "auto":
								commandType = CommandType.DEVICE_AUTO;
								break;
							case "off":
								commandType = CommandType.DEVICE_OFF;
								break;
							case "abs":
								commandType = CommandType.DEVICE_ABSENCE;
								break;
							case "nofreeze":
								commandType = CommandType.DEVICE_ANTIFREEZE;
								break;
							case "man":
								commandType = CommandType.DEVICE_MANUAL;
								for (AbstractWiFiDevice device : devices) {
									device.getProgram().setTimedManual(false);
								}
								break;
							case "timeman":
								commandType = CommandType.DEVICE_MANUAL;
								for (AbstractWiFiDevice device : devices) {
									device.getProgram().setTimedManual(true);
								}
								break;
						}
						break;
					// Unlike "currentSetPoint", this manual temperature goes to each device's
					// program immediately; a value that is not a number changes nothing.
					case "Tm":
					case "cTm":
					case "hTm":
						data = item.getCurrent_value();
						try {
							float temperature = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getProgram().setManual(temperature);
							}
						} catch (NumberFormatException e) { }
						break;
					// The cooling and heating keys share one handler, so if both arrive in one
					// object the one processed later decides the value.
					case "cT0":
					case "hT0":
						confSetpoint = 3e-45F;
						data = item.getCurrent_value();
						try {
							// The words "Off" and "Tg" are stored as Float.MAX_VALUE and
							// Float.MIN_VALUE instead of temperatures, and any other text is
							// parsed as a number, falling back to the marker on failure.
							switch (data) {
								case "Off":
									confSetpoint = Float.MAX_VALUE;
									break;
								case "Tg":
									confSetpoint = Float.MIN_VALUE;
									break;
								default:
									confSetpoint = Float.parseFloat(data);
									break;
							}
						} catch (NumberFormatException e) { }
						break;
					case "cT1":
					case "hT1":
						data = item.getCurrent_value();
						ecoSetpoint = 3e-45F;
						try {
							ecoSetpoint = Float.parseFloat(data);
						} catch (NumberFormatException e) { }
						break;
					case "cT2":
					case "hT2":
						data = item.getCurrent_value();
						preSetpoint = 3e-45F;
						try {
							preSetpoint = Float.parseFloat(data);
						} catch (NumberFormatException e) { }
						break;
					case "Tg":
						data = item.getCurrent_value();
						absSetpoint = 3e-45F;
						try {
							absSetpoint = Float.parseFloat(data);
						} catch (NumberFormatException e) { }
						break;
					case "t_lim":
						data = item.getCurrent_value();
						try {
							float limitation = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getExternalProbeSettings().setLimitation(limitation);
							}
						} catch (NumberFormatException e) { }
						break;
					case "auxProbTemp":
						data = item.getCurrent_value();
						try {
							float externalTemperature = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getExternalProbeSettings().setExternalTemperature(externalTemperature);
							}
						} catch (NumberFormatException e) {
							for (AbstractWiFiDevice device : devices) {
								device.getExternalProbeSettings().setExternalTemperature(3e-45F);
							}
						}
						break;
					case "ambientTemp":
						data = item.getCurrent_value();
						try {
							float temperature = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.setEnvironmentTemperature(temperature);
							}
						} catch (NumberFormatException e) {
							for (AbstractWiFiDevice device : devices) {
								device.setEnvironmentTemperature(3e-45F);
							}
						}
						break;
					case "thermmode":
						data = item.getCurrent_value();
						// Only the exact word "cond" selects cooling; any other value, including
						// an empty string, selects heating.
						TempRegulationSettings.ThermoregulationType thermoregulationType = data
								.equals("cond")
								? TempRegulationSettings.ThermoregulationType.COOLING
								: TempRegulationSettings.ThermoregulationType.HEATING;
						for (AbstractWiFiDevice device : devices) {
							// The program is reset only on a real change of mode, so repeating the
							// current mode keeps user programs. Setpoints and daily programs from
							// the same object are applied after the loop, on top of this reset.
							if (device.getTempRegulationSettings().getThermoregulationMode() != thermoregulationType) {
								device.getTempRegulationSettings().setThermoregulationMode(thermoregulationType);
								device.getDefaults().resetProgram(device.getProgram(), thermoregulationType);
							}
						}
						break;
					case "t_offset":
						data = item.getCurrent_value();
						try {
							float temperatureOffset = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getTempRegulationSettings().setTempOffset(temperatureOffset);
							}
						} catch (NumberFormatException e) { }
						break;
					case "thermdiff":
						data = item.getCurrent_value();
						try {
							float thermicSwitch = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getTempRegulationSettings().setThermicSwitch(thermicSwitch);
							}
						} catch (NumberFormatException e) {
						}
						break;
					case "propband":
						data = item.getCurrent_value();
						try {
							float propBand = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getTempRegulationSettings().setPropBand(propBand);
							}
						} catch (NumberFormatException e) {
						}
						break;
					case "regperiod":
						data = item.getCurrent_value();
						try {
							int regulationPeriod = Integer.parseInt(data);
							for (AbstractWiFiDevice device : devices) {
								device.getTempRegulationSettings().setPeriod(regulationPeriod);
							}
						} catch (NumberFormatException e) {
						}
						break;
					case "regalgo":
						data = item.getCurrent_value();
						TempRegulationSettings.RegulationType regulationType = data
								.equals("pid") ? TempRegulationSettings.RegulationType.PROPORTIONAL
								: TempRegulationSettings.RegulationType.ON_OFF;
						for (AbstractWiFiDevice device : devices) {
							device.getTempRegulationSettings().setRegulationType(regulationType);
						}
						break;
					case "localpin":
						data = item.getCurrent_value();
						for (AbstractWiFiDevice device : devices) {
							device.getAdvancedSettings().setPinCode(data);
						}
						break;
					case "tempunit":
						data = item.getCurrent_value();
						SoundAspectSettings.TemperatureMeasurementUnit measurementUnit = data
								.equals("f")
								? SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT
								: SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS;
						for (AbstractWiFiDevice device : devices) {
							device.getSoundAspectSettings().setMeasurementUnit(measurementUnit);
						}
						break;
					case "soundfeed":
						data = item.getCurrent_value();
						// As in the other flag items, only the exact string "1" means true, so
						// "true" or "01" turn the option off.
						boolean soundFeedback = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.getSoundAspectSettings().setSoundAlertsEnabled(soundFeedback);
						}
						break;
					case "blightlevel":
						data = item.getCurrent_value();
						try {
							int brightnessValue = Integer.parseInt(data);
							for (AbstractWiFiDevice device : devices) {
								device.getSoundAspectSettings().setDisplayBrightness(brightnessValue);
							}
						} catch (NumberFormatException e) { }
						break;
					// Expects a bracketed list of quoted "ssid,security" pairs. For
					// ["Home,3","Guest,0"], stripping the brackets and splitting on "," between
					// quotes gives "Home,3 and Guest,0" with one quote at each outer end.
					case "ssidlist":
						data = item.getCurrent_value();
						if (data.startsWith("[")) {
							data = data.substring(1);
						}
						if (data.endsWith("]")) {
							data = data.substring(0, data.length() - 1);
						}
						// An empty body after the brackets are removed yields no tokens, since
						// splitting an empty string would give one empty token.
						String[] networkTokens = data.isEmpty() ? new String[0] : data.split("\",\"");
						// An empty list "[]" gives no tokens, so there is nothing to trim.
						if (networkTokens.length > 0) {
							// Removes the leading quote from the first token and the trailing
							// quote from the last; with a single token like "Home,3" both trims
							// hit the same element, giving Home,3.
							networkTokens[0] = networkTokens[0].substring(1);
							networkTokens[networkTokens.length - 1] = networkTokens[networkTokens.length - 1].substring(0, networkTokens[networkTokens.length - 1].length() - 1);
						}
						List<NetworkSettings.WiFiNetwork> wiFiNetworkList = new ArrayList<>();
						for (String networkToken : networkTokens) {
							// The SSID is the text before the first comma and the security code is
							// the next field, so "Home,3" gives ssid Home and code 3.
							String[] networkArgs = networkToken.split(",");
							String ssid = networkArgs[0];
							// A missing or non-numeric security field is treated as code 0 before
							// the lookup in WiFiSecurity.
							int wiFiSecurityValue = 0;
							if (networkArgs.length > 1) {
								try {
									wiFiSecurityValue = Integer.parseInt(networkArgs[1]);
								} catch (NumberFormatException ignored) { }
							}
							NetworkSettings.WiFiSecurity wiFiSecurity = NetworkSettings.WiFiSecurity.getFromValue(wiFiSecurityValue);

							wiFiNetworkList.add(new NetworkSettings.WiFiNetwork(ssid, wiFiSecurity));
						}
						// The one list built here is handed to every device, so all devices hold
						// the same list instance.
						for (AbstractWiFiDevice device : devices) {
							device.getNetworkSettings().setWiFiNetworksList(wiFiNetworkList);
						}
						break;
					case "dhcp":
						data = item.getCurrent_value();
						boolean dhcp = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.getNetworkSettings().setDhcpEnabled(dhcp);
						}
						break;
					// Expects a bracketed list of four quoted keys such as ["k1","k2","k3","k4"];
					// after trimming the outer quotes the four values fill the four key slots in
					// order.
					case "password":
						data = item.getCurrent_value();
						if (data.startsWith("[")) {
							data = data.substring(1);
						}
						if (data.endsWith("]")) {
							data = data.substring(0, data.length() - 1);
						}
						String[] passwordTokens = data.split("\",\"");
						// With four or more tokens only the first four are used; trimming the
						// fourth assumes it is the last one and ends with a quote.
						if (passwordTokens.length > 3) {
							passwordTokens[0] = passwordTokens[0].substring(1);
							passwordTokens[3] = passwordTokens[3].substring(0, passwordTokens[3].length() - 1);
							for (AbstractWiFiDevice device : devices) {
								device.getNetworkSettings().setCurrentWiFiKeys(passwordTokens[0], passwordTokens[1], passwordTokens[2], passwordTokens[3]);
							}
						} else {
							for (AbstractWiFiDevice device : devices) {
								device.getNetworkSettings().setCurrentWiFiKeys(data, "", "", "");
							}
						}
						break;
					case "pwdkeyindex":
						data = item.getCurrent_value();
						try {
							int wifiKeyIndex = Integer.parseInt(data);
							for (AbstractWiFiDevice device : devices) {
								device.getNetworkSettings().setCurrentWiFiKeyIndex(wifiKeyIndex);
							}
						} catch (NumberFormatException e) {
							for (AbstractWiFiDevice device : devices) {
								device.getNetworkSettings().setCurrentWiFiKeyIndex(1);
							}
						}
						break;
					case "security":
						data = item.getCurrent_value();
						// Starts as OPEN so that a non-numeric value still sets a security type,
						// while a number is mapped through getFromValue.
						NetworkSettings.WiFiSecurity security = NetworkSettings.WiFiSecurity.OPEN;
						try {
							security = NetworkSettings.WiFiSecurity.getFromValue(Integer.parseInt(data));
						} catch (NumberFormatException ignored) { }
						for (AbstractWiFiDevice device : devices) {
							device.getNetworkSettings().setCurrentWiFiSecurity(security);
						}
						break;
					case "ssid":
						data = item.getCurrent_value();
						for (AbstractWiFiDevice device : devices) {
							device.getNetworkSettings().setCurrentWiFiNetwork(data);
						}
						break;
					case "manipaddr":
						data = item.getCurrent_value();
						for (AbstractWiFiDevice device : devices) {
							// Each of the three static-address items rewrites the whole triple
							// using the device's other two stored values, so they may arrive
							// separately and in any order.
							device.getNetworkSettings().setStaticIpConfiguration(data, device.getNetworkSettings().getStaticNetmask(), device.getNetworkSettings().getStaticGateway());
						}
						break;
					case "mannetmask":
						data = item.getCurrent_value();
						for (AbstractWiFiDevice device : devices) {
							device.getNetworkSettings().setStaticIpConfiguration(device.getNetworkSettings().getStaticIp(), data, device.getNetworkSettings().getStaticGateway());
						}
						break;
					case "mangateway":
						data = item.getCurrent_value();
						for (AbstractWiFiDevice device : devices) {
							device.getNetworkSettings().setStaticIpConfiguration(device.getNetworkSettings().getStaticIp(), device.getNetworkSettings().getStaticNetmask(), data);
						}
						break;
					case "vcloud":
						data = item.getCurrent_value();
						boolean vcloudEnabled = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.getNetworkSettings().setVcloudEnabled(vcloudEnabled);
						}
						break;
					case "hname":
						data = item.getCurrent_value();
						for (AbstractWiFiDevice device : devices) {
							device.setRemoteName(data);
						}
						break;
					case "fwver":
						data = item.getCurrent_value();
						for (AbstractWiFiDevice device : devices) {
							device.setFirmwareVersion(data);
						}
						break;
					case "activeConnNum":
						data = item.getCurrent_value();
						Log.i("WiFi", "Active connections: " + data);
						try {
							int activeConnections = Integer.parseInt(data);
							for (AbstractWiFiDevice device : devices) {
								device.setActiveConnections(activeConnections);
							}
						} catch (NumberFormatException e) { }
						break;
					case "IsClockEn":
						data = item.getCurrent_value();
						boolean clockSet = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.setClockSet(clockSet);
						}
						break;
					// The four alarm enable flags each map "1" to enabled and any other value to
					// disabled on every device.
					case "lowtempalarm":
						data = item.getCurrent_value();
						boolean lowerTempAlarm1Enabled = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.getTempAlarmsSettings().setLowerTempAlarm1Enabled(lowerTempAlarm1Enabled);
						}
						break;
					case "hitempalarm":
						data = item.getCurrent_value();
						boolean higherTempAlarm1Enabled = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.getTempAlarmsSettings().setHigherTempAlarm1Enabled(higherTempAlarm1Enabled);
						}
						break;
					case "lowtempauxalarm":
						data = item.getCurrent_value();
						boolean lowerTempAlarm2Enabled = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.getTempAlarmsSettings().setLowerTempAlarm2Enabled(lowerTempAlarm2Enabled);
						}
						break;
					case "hitempauxalarm":
						data = item.getCurrent_value();
						boolean higherTempAlarm2Enabled = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.getTempAlarmsSettings().setHigherTempAlarm2Enabled(higherTempAlarm2Enabled);
						}
						break;
					case "lowtempprobethr":
						data = item.getCurrent_value();
						try {
							float lowerTempAlarm1Threshold = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getTempAlarmsSettings().setLowerTempAlarm1Threshold(lowerTempAlarm1Threshold);
							}
						} catch (NumberFormatException e) { }
						break;
					case "hitempprobethr":
						data = item.getCurrent_value();
						try {
							float higherTempAlarm1Threshold = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getTempAlarmsSettings().setHigherTempAlarm1Threshold(higherTempAlarm1Threshold);
							}
						} catch (NumberFormatException e) { }
						break;
					case "lowtempauxprobethr":
						data = item.getCurrent_value();
						try {
							float lowerTempAlarm2Threshold = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getTempAlarmsSettings().setLowerTempAlarm2Threshold(lowerTempAlarm2Threshold);
							}
						} catch (NumberFormatException e) { }
						break;
					case "hitempauxprobethr":
						data = item.getCurrent_value();
						try {
							float higherTempAlarm2Threshold = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getTempAlarmsSettings().setHigherTempAlarm2Threshold(higherTempAlarm2Threshold);
							}
						} catch (NumberFormatException e) { }
						break;
					case "tempalarmthermdiff":
						data = item.getCurrent_value();
						try {
							float dta = Float.parseFloat(data);
							for (AbstractWiFiDevice device : devices) {
								device.getTempAlarmsSettings().setDta(dta);
							}
						} catch (NumberFormatException e) { }
						break;
					case "limitalarm":
						data = item.getCurrent_value();
						boolean temperatureProbeLimitAlarm = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.getExternalProbeSettings().setTemperatureProbeLimitAlarm(temperatureProbeLimitAlarm);
						}
						break;
					// Recognised words are "ter", "lim" and "vis"; anything else, including an
					// empty value, turns the external probe OFF.
					case "probemode":
						data = item.getCurrent_value();
						ExternalProbeSettings.ExternalProbe externalProbe = ExternalProbeSettings.ExternalProbe.OFF;
						switch (data) {
							case "ter":
								externalProbe = ExternalProbeSettings.ExternalProbe.REGULATION;
								break;
							case "lim":
								externalProbe = ExternalProbeSettings.ExternalProbe.LIMIT;
								break;
							case "vis":
								externalProbe = ExternalProbeSettings.ExternalProbe.VISUALIZATION;
								break;
						}
						for (AbstractWiFiDevice device : devices) {
							device.getExternalProbeSettings().setExternalProbe(externalProbe);
						}
						break;
					// Expects ["flag","zone"], for example ["1","Europe\/Rome"]: the flag says
					// whether time sync is on and the zone ID follows with its escaping
					// backslashes removed.
					case "synctime":
						data = item.getCurrent_value();
						if (data.startsWith("[")) {
							data = data.substring(1);
						}
						if (data.endsWith("]")) {
							data = data.substring(0, data.length() - 1);
						}
						String[] tzTokens = data.split("\",\"");
						// Drops the leading quote and compares the rest with "0", so a flag of "0"
						// disables sync and any other flag enables it.
						boolean sync = !tzTokens[0].substring(1).equals("0");
						String tz = null;
						if (tzTokens.length > 1) {
							// Removes the trailing quote and every backslash, turning Europe\/Rome
							// into Europe/Rome for TimeZone.getTimeZone.
							tz = tzTokens[1].substring(0, tzTokens[1].length() - 1).replace("\\", "");
						}
						TimeZone timeZone;
						if (tz == null) {
							timeZone = TimeZone.getDefault();
						} else {
							// TimeZone.getTimeZone returns GMT for an ID it does not know, so a
							// wrong zone name gives GMT rather than an error; a reply with no zone
							// token uses the phone's default zone.
							timeZone = TimeZone.getTimeZone(tz);
						}
						for (AbstractWiFiDevice device : devices) {
							device.getAdvancedSettings().setTimeSync(sync);
							device.getAdvancedSettings().setTimeZone(timeZone);
						}
						break;
					case "relayOutputStatus":
						data = item.getCurrent_value();
						boolean relayOn = data.equals("1");
						for (AbstractWiFiDevice device : devices) {
							device.setRelayOn(relayOn);
						}
						break;
					// The five alarm items share handleAlarm, and the item name itself is passed
					// on so the handler can map it to an alarm type.
					case "limitThrAlarm":
						data = item.getCurrent_value();
						handleAlarm(command, data);
						break;
					case "hiTempThrAlarm":
						data = item.getCurrent_value();
						handleAlarm(command, data);
						break;
					case "lowTempThrAlarm":
						data = item.getCurrent_value();
						handleAlarm(command, data);
						break;
					case "hiTempAuxThrAlarm":
						data = item.getCurrent_value();
						handleAlarm(command, data);
						break;
					case "lowTempAuxThrAlarm":
						data = item.getCurrent_value();
						handleAlarm(command, data);
						break;

					// The first clock field in an object creates the calendar, seeded from the
					// device time of whichever device the set iterator yields first, or from the
					// phone's clock when no device is registered. Later fields adjust that same
					// calendar, and the result is applied after the loop.
					case "year":
						if (calendar == null) {
							calendar = Calendar.getInstance();
							if (!devices.isEmpty()) {
								calendar.setTime(devices.iterator().next().getDeviceTime());
							}
						}
						data = item.getCurrent_value();
						try {
							calendar.set(Calendar.YEAR, Integer.parseInt(data));
						} catch (NumberFormatException ignored) { }
						break;
					case "month":
						if (calendar == null) {
							calendar = Calendar.getInstance();
							if (!devices.isEmpty()) {
								calendar.setTime(devices.iterator().next().getDeviceTime());
							}
						}
						data = item.getCurrent_value();
						try {
							// Calendar months count from zero, so a value of "3" is stored as 2,
							// which is Calendar.MARCH.
							calendar.set(Calendar.MONTH, (Integer.parseInt(data) - 1));
						} catch (NumberFormatException ignored) { }
						break;
					case "day":
						if (calendar == null) {
							calendar = Calendar.getInstance();
							if (!devices.isEmpty()) {
								calendar.setTime(devices.iterator().next().getDeviceTime());
							}
						}
						data = item.getCurrent_value();
						try {
							calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data));
						} catch (NumberFormatException ignored) { }
						break;
					case "hours":
						if (calendar == null) {
							calendar = Calendar.getInstance();
							if (!devices.isEmpty()) {
								calendar.setTime(devices.iterator().next().getDeviceTime());
							}
						}
						data = item.getCurrent_value();
						try {
							calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(data));
						} catch (NumberFormatException ignored) { }
						break;
					case "minutes":
						if (calendar == null) {
							calendar = Calendar.getInstance();
							if (!devices.isEmpty()) {
								calendar.setTime(devices.iterator().next().getDeviceTime());
							}
						}
						data = item.getCurrent_value();
						try {
							calendar.set(Calendar.MINUTE, Integer.parseInt(data));
						} catch (NumberFormatException ignored) { }
						break;
					// Cooling and heating programs for a day share one map slot, so the later of
					// "cmon" and "hmon" in the same object replaces the earlier one.
					case "cmon":
					case "hmon":
						if (dailyPrograms == null) {
							dailyPrograms = new HashMap<>();
						}
						SortedMap<Integer, AbstractProgram.SetPointType> monProgram = parseDailyProgram(item.getCurrent_value());
						dailyPrograms.put(DayOfWeek.MONDAY, monProgram);
						break;
					case "ctue":
					case "htue":
						if (dailyPrograms == null) {
							dailyPrograms = new HashMap<>();
						}
						SortedMap<Integer, AbstractProgram.SetPointType> tueProgram = parseDailyProgram(item.getCurrent_value());
						dailyPrograms.put(DayOfWeek.TUESDAY, tueProgram);
						break;
					case "cwed":
					case "hwed":
						if (dailyPrograms == null) {
							dailyPrograms = new HashMap<>();
						}
						SortedMap<Integer, AbstractProgram.SetPointType> wedProgram = parseDailyProgram(item.getCurrent_value());
						dailyPrograms.put(DayOfWeek.WEDNESDAY, wedProgram);
						break;
					case "cthu":
					case "hthu":
						if (dailyPrograms == null) {
							dailyPrograms = new HashMap<>();
						}
						SortedMap<Integer, AbstractProgram.SetPointType> thuProgram = parseDailyProgram(item.getCurrent_value());
						dailyPrograms.put(DayOfWeek.THURSDAY, thuProgram);
						break;
					case "cfri":
					case "hfri":
						if (dailyPrograms == null) {
							dailyPrograms = new HashMap<>();
						}
						SortedMap<Integer, AbstractProgram.SetPointType> friProgram = parseDailyProgram(item.getCurrent_value());
						dailyPrograms.put(DayOfWeek.FRIDAY, friProgram);
						break;
					case "csat":
					case "hsat":
						if (dailyPrograms == null) {
							dailyPrograms = new HashMap<>();
						}
						SortedMap<Integer, AbstractProgram.SetPointType> satProgram = parseDailyProgram(item.getCurrent_value());
						dailyPrograms.put(DayOfWeek.SATURDAY, satProgram);
						break;
					case "csun":
					case "hsun":
						if (dailyPrograms == null) {
							dailyPrograms = new HashMap<>();
						}
						SortedMap<Integer, AbstractProgram.SetPointType> sunProgram = parseDailyProgram(item.getCurrent_value());
						dailyPrograms.put(DayOfWeek.SUNDAY, sunProgram);
						break;
					// Unknown items are only logged, so new names from the device never stop the
					// rest of the object from being parsed.
					default:
						Log.w("WiFi", "WiFiParser: * no parser for item " + command);
						break;
				}
			}
			// Applied after all items so that operationMode takes precedence over per-item mode
			// switches in the same object.
			if (commandType != null) {
				for (AbstractWiFiDevice device : devices) {
					device.setControlMode(commandType);
				}
			}
			// The marker check skips the update when "currentSetPoint" was missing or not a
			// number.
			if (manualModeTemp != 3e-45F) {
				for (AbstractWiFiDevice device : devices) {
					device.setCurrentSetPointTemperature(manualModeTemp);
				}
			}
			// All clock fields of the object are combined into one Date first, so devices get a
			// single time instead of one update per field.
			if (calendar != null) {
				Date date = calendar.getTime();
				for (AbstractWiFiDevice device : devices) {
					device.setDeviceTime(date);
				}
			}
			// Any single received setpoint causes all four to be passed; the ones not received in
			// this object are passed as the marker value. The mode used is read after the loop, so
			// a "thermmode" item in the same object is already in effect.
			if (confSetpoint != 3e-45F || ecoSetpoint != 3e-45F || preSetpoint != 3e-45F || absSetpoint != 3e-45F) {
				for (AbstractWiFiDevice device : devices) {
					device.getProgram().setAllSetpoints(device.getTempRegulationSettings().getThermoregulationMode(), confSetpoint, ecoSetpoint, preSetpoint, absSetpoint);
				}
			}
			// The same map goes to every device and holds only the days received in this object.
			if (dailyPrograms != null) {
				for (AbstractWiFiDevice device : devices) {
					device.getProgram().setDailyPrograms(dailyPrograms);
				}
			}
		}
	}

	/**
	 * Turns a day string into a map from time value to setpoint type, ordered by time because it
	 * is a TreeMap. For "0600","T2","0800","T1" it gives the time parsed from 0600 mapped to
	 * COMFORT and the one parsed from 0800 mapped to ECONOMY.
	 */
	private SortedMap<Integer, AbstractProgram.SetPointType> parseDailyProgram(String dailyProgramString) {
		SortedMap<Integer, AbstractProgram.SetPointType> setPointsMap = new TreeMap<>();
		// Both the quote and the comma act as delimiters, so quoted entries come out bare and
		// empty entries are skipped.
		StringTokenizer tokenizer = new StringTokenizer(dailyProgramString, "\",");
		int currentTime = -1;
		while (tokenizer.hasMoreElements()) {
			String element = (String) tokenizer.nextElement();
			// Four-character tokens are read as times by MinuteFormatter; a token it rejects
			// clears the pending time, so the setpoint after it is dropped.
			if (element.length() == 4) {
				try {
					currentTime = MinuteFormatter.parseFormattedMinute(element);
				} catch (MinuteFormatter.MinuteFormatException ignored) {
					currentTime = -1;
				}
			} else if (element.length() == 2 && element.startsWith("T")) {
				if (currentTime != -1) {
					// Only T1 and T2 are named; any other two-character T token, such as T0 or T3,
					// is stored as ABSENCE. A repeated time overwrites the earlier entry.
					AbstractProgram.SetPointType type = AbstractProgram.SetPointType.ABSENCE;
					if (element.equals("T1")) {
						type = AbstractProgram.SetPointType.ECONOMY;
					} else if (element.equals("T2")) {
						type = AbstractProgram.SetPointType.COMFORT;
					}
					setPointsMap.put(currentTime, type);
					// each time only takes the first setpoint that follows it
					currentTime = -1;
				}
			}
		}
		// A day with no usable pairs still gets one entry, ABSENCE from time 0, so the program is
		// never empty.
		if (setPointsMap.size() == 0) {
			setPointsMap.put(0, AbstractProgram.SetPointType.ABSENCE);
		}
		return setPointsMap;
	}

	/**
	 * Reads an alarm value of the form ["status","value","timestamp","event"], for example
	 * ["1","25.0","123","x"], and passes its fields to the handler.
	 */
	private void handleAlarm(String cmd, String data) {
		Log.d("WiFiParser", data);
		String[] eventTokens = data.split("\",\"");
		// Fewer than four fields, or end tokens too short to hold their two wrapper characters,
		// make the alarm be dropped with a warning.
		if (eventTokens.length < 4 || eventTokens[0].length() < 2 || eventTokens[eventTokens.length - 1].length() < 2) {
			Log.w("WiFiParser", "Malformed alarm data for " + cmd);
			return;
		}
		// Strips the two leading characters [" from the first field and the two trailing
		// characters "] from the last, so ["1 becomes 1 and x"] becomes x.
		eventTokens[0] = eventTokens[0].substring(2);
		eventTokens[eventTokens.length - 1] = eventTokens[eventTokens.length - 1].substring(0, eventTokens[eventTokens.length - 1].length() - 2);
		// Only a status of exactly "1" means the alarm is active; "0" or any other text reports it
		// as inactive.
		boolean status = eventTokens[0].equals("1");
		String value = eventTokens[1];
		long timestamp;
		try {
			// A timestamp that is not a whole number drops the alarm, so the handler never
			// receives a made-up time.
			timestamp = Long.valueOf(eventTokens[2]);
		} catch (NumberFormatException e) {
			Log.w("WiFiParser", "Malformed alarm timestamp for " + cmd);
			return;
		}
		String eventData = eventTokens[3];
		Log.d("WiFiParser", "Alarm eventData: " + eventData);

		// Only the first four fields are read, and the item name is mapped to an alarm type
		// through Alarm.AlarmType.getFromValue.
		if (parsedAlarmHandler != null) {
			parsedAlarmHandler.onAlarmReceived(Alarm.AlarmType.getFromValue(cmd), status, timestamp, value, eventData);
		}
	}

	/**
	 * Receives each parsed alarm with its type, on/off status, numeric timestamp and the raw value
	 * and event text as they appeared in the reply.
	 */
	public interface ParsedAlarmHandler {
		void onAlarmReceived(Alarm.AlarmType type, boolean status, long timestamp, String value, String eventData);
	}

}
