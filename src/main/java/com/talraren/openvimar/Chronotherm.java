package com.talraren.openvimar;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Class to manage a Talraren Wi-Fi chronothermostat device.
 **/
public class Chronotherm extends OpenTalrarenDevice implements ListenerItf {

	private static final int protocolVersion = 1;

	public static final String PAR_REBOOT = "wlanreboot";
	public static final String PAR_IS_CLOCK_EN = "IsClockEn";
	public static final String PAR_FW_VER = "fwver";
	public static final String PAR_VCLOUD_SYNCTIME = "synctime";
	public static final String PAR_LOCAL_PIN = "localpin";
	public static final String PAR_NETWORK_PIN = "networkpin";
	public static final String PAR_VCLOUD_SUBSTDEV = "oldid";
	public static final String PAR_VCLOUD = "vcloud";
	public static final String PRODUCTID_02907 = "30";
	public static final String PRODUCTID_02911 = "10";
	public static final String CHRONO_DEVICENAME_02907 = "thermowifi";
	public static final String DEFAULT_CHRONO_DEVICENAME = "cronowifi";
	public static final int DEFAULT_CHRONO_OBJECTID = 1;

	public static final String CONDITIONING_MONDAY = "cmon";
	public static final String CONDITIONING_TUESDAY = "ctue";
	public static final String CONDITIONING_WEDNESDAY = "cwed";
	public static final String CONDITIONING_THURSDAY = "cthu";
	public static final String CONDITIONING_FRIDAY = "cfri";
	public static final String CONDITIONING_SATURDAY = "csat";
	public static final String CONDITIONING_SUNDAY = "csun";
	public static final String HEATING_MONDAY = "hmon";
	public static final String HEATING_TUESDAY = "htue";
	public static final String HEATING_WEDNESDAY = "hwed";
	public static final String HEATING_THURSDAY = "hthu";
	public static final String HEATING_FRIDAY = "hfri";
	public static final String HEATING_SATURDAY = "hsat";
	public static final String HEATING_SUNDAY = "hsun";

	public static final String PAR_AUXPROBELOWTEMPALARMSTAT = "lowtempauxalarm";
	public static final String PAR_INFTEMPAUXPROBETHRESH = "lowtempauxprobethr";
	public static final String PAR_LOWTEMPALARMSTAT = "lowtempalarm";
	public static final String PAR_SUPTEMPPROBETHRESH = "hitempprobethr";
	public static final String PAR_HIGHTEMPALARMSTAT = "hitempalarm";
	public static final String PAR_INFTEMPPROBETHRESH = "lowtempprobethr";
	public static final String PAR_SUPTEMPAUXPROBETHRESH = "hitempauxprobethr";
	public static final String PAR_LIMITATIONALARMSTAT = "limitalarm";
	public static final String PAR_AUXPROBEHTEMPALARMSTAT = "hitempauxalarm";
	public static final String PAR_TEMPALARMTHERMDIFF = "tempalarmthermdiff";

	public static final String PAR_NOFREEZEMODE = "nofreezemode";
	public static final String PAR_ABSENCEMODE = "absmode";
	public static final String PAR_OFFMODE = "offmode";
	public static final String PAR_MANMODE = "manmode";
	public static final String PAR_AUTOMODE = "automode";

	public static final String PAR_OPERATIONMODE = "operationMode";
	private final String chronoDeviceName;

	public static final String PAR_ACTIVE_CONN = "activeConnNum";
	
	private ListenerItf listener = null;
	
	/**
	 * Null arguments are checked only after super runs, so the base constructor always receives
	 * them first.
	 */
	public Chronotherm(ServerInfo serverInfo, String productID, ListenerItf listeners) throws InvalidParametersException {
		super(serverInfo, productID, protocolVersion);

		if (serverInfo == null || listeners == null || productID == null)
			throw new InvalidParametersException("Parametro nullo non valido");
		
		// Only product id "30" uses the "thermowifi" name; every other id, "10" included, uses
		// "cronowifi".
		if (PRODUCTID_02907.equals(productID)) {
			chronoDeviceName = CHRONO_DEVICENAME_02907;
		} else {
			chronoDeviceName = DEFAULT_CHRONO_DEVICENAME;
		}
		
		// The fixed username "usercrono" is set on the server before this instance subscribes to
		// its own events.
		getOpenTalraren().getOpenTalrarenServer().setUserName(CHRONOWIFI_USERNAME);
		listener = listeners;
		// The device subscribes itself and forwards every callback to the listener, so the
		// listener must be set first.
		subscribe(this);
		// Every action built in this class targets this object id through getObjectID.
		setObjectID(DEFAULT_CHRONO_OBJECTID);
	}

	public void setRemote(boolean remote) {
		getOpenTalraren().getOpenTalrarenServer().setRemote(remote);
	}

	public void setCustomVCloud(VCloud cloud) {
		setVCloud(cloud);
	}

	public boolean isDeviceStarted() {
		return this.started;
	}

	@Override
	public void setPassword(String password) {
		super.setPassword(password);
	}

	/**
	 * Names of the values reported in event lists.
	 */
	public static final String VAL_EVENTLIST_OPERATIONMODE = "operationMode";
	public static final String VAL_EVENTLIST_CURRENTSETPOINT = "currentSetPoint";
	public static final String VAL_EVENTLIST_RELAYOUTPUTSTATUS = "relayOutputStatus";
	public static final String VAL_EVENTLIST_AMBIENTTEMP = "ambientTemp";
	public static final String VAL_EVENTLIST_INFTEMPPROBETHRALARM = "lowTempThrAlarm";
	public static final String VAL_EVENTLIST_SUPTEMPPROBETHRALARM = "hiTempThrAlarm";
	public static final String VAL_EVENTLIST_SUPTEMPUXPROBEALARMSTATUSALARM = "hiTempAuxThrAlarm";
	public static final String VAL_EVENTLIST_INFTEMPAUXPROBETHRALARM = "lowTempAuxThrAlarm";
	public static final String VAL_EVENTLIST_LIMITATIONALARMSTATUSALARM = "limitThrAlarm";
	public static final String VAL_EVENTLIST_AUXPROBETEMP = "auxProbTemp";

	public static final String PAR_THERMAMBTEMP = "ambientTemp";
	public static final String PAR_THERMEXTTEMP = "auxProbTemp";

	public static final String VAL_THERMODE_HEATING = "heat";
	public static final String VAL_THERMODE_CONDITIONING = "cond";
	
	/**
	 * Constant to manage PAR_WLAN_CURRSSID param
	 */
	public static final String PAR_WLAN_CURRSSID = "ssid";
	
	/**
	 * Constant to manage  PAR_WLAN_SSIDLIST param
	 */
	public static final String PAR_WLAN_SSIDLIST = "ssidlist";
	
	public static final String VAL_WLAN_SECMODE_OPEN = "0";
	public static final String VAL_WLAN_SECMODE_WPA = "1";
	public static final String VAL_WLAN_SECMODE_WPA2 = "2";
	public static final String VAL_WLAN_SECMODE_WEP = "3";
	public static final String VAL_WLAN_SECMODE_WPA_ENT = "4";
	public static final String VAL_WLAN_SECMODE_WPA2_ENT = "5";
	
	/**
	 * Constant to manage  PAR_WLAN_SECMODE param
	 */
	public static final String PAR_WLAN_SECMODE = "security";

	/**
	 * Constant to manage  PAR_WLAN_PASSWORD param.
	 * Pay attention!! the value is written in this format "password1","password2","password3","password4"
	 */
	public static final String PAR_WLAN_PASSWORD = "password";

	/**
	 * Constant to manage  PAR_WLAN_PASSWORDKEYINDEX param.
	 */
	public static final String PAR_WLAN_PASSWORDKEYINDEX = "pwdkeyindex";

	public static final String VAL_WLAN_IPASSIGNMODE_MAN = "0";
	public static final String VAL_WLAN_IPASSIGNMODE_DHCP = "1";

	/**
	 * Constant to manage  PAR_WLAN_IPASSIGNMODE param
	 */
	public static final String PAR_WLAN_IPASSIGNMODE = "dhcp";

	/**
	 * Constant to manage  PAR_WLAN_MAN_IPADDRESS param
	 */
	public static final String PAR_WLAN_MAN_IPADDRESS = "manipaddr";
	
	/**
	 * Constant to manage  PAR_WLAN_MAN_GATEWAY param
	 */
	public static final String PAR_WLAN_MAN_GATEWAY = "mangateway";
	
	/**
	 * Constant to manage  PAR_WLAN_MAN_NETMASK param
	 */
	public static final String PAR_WLAN_MAN_NETMASK = "mannetmask";
	
	public static final String CHRONOWIFI_USERNAME = "usercrono";

	public static final String VAL_VCLOUD_OFF = "0";
	public static final String VAL_VCLOUD_ON = "1";
	
	public static final String VAL_PROBEMODE_DISABLED = "off";
	public static final String VAL_PROBEMODE_VISUALIZATION = "vis";
	public static final String VAL_PROBEMODE_REGULATION = "ter";
	public static final String VAL_PROBEMODE_LIMITATION = "lim";
	

	public static final String VAL_SOUNDFEED_OFF = "0";
	public static final String VAL_SOUNDFEED_ON = "1";

	public static final String VAL_TEMPUNIT_CELSIUS = "c";
	public static final String VAL_TEMPUNIT_FAHRENHEIT = "f";

	public static final String VAL_REGALGO_ONOFF = "on_off";
	public static final String VAL_REGALGO_PID = "pid";

	public static final int VAL_REGPERIOD_MIN = 10;
	public static final int VAL_REGPERIOD_MAX = 30;
	public static final int VAL_REGPERIOD_STEP = 1;

	public static final double VAL_TEMPLIMIT_MIN = 30.0;
	public static final double VAL_TEMPLIMIT_MAX = 50.0;
	public static final double VAL_TEMPLIMIT_STEP = 0.1;

	public static final double VAL_REGOFFSET_MIN = -3.0;
	public static final double VAL_REGOFFSET_MAX = 3.0;
	public static final double VAL_REGOFFSET_STEP = 0.1;

    public static final double VAL_SETPOINT_MIN = 10.0;
    public static final double VAL_SETPOINT_MAX = 35.0;
    public static final double VAL_SETPOINT_STEP = 0.1;

	public static final double VAL_THERMDIFF_MIN = 0.1;
	public static final double VAL_THERMDIFF_MAX = 1.0;
	public static final double VAL_THERMDIFF_STEP = 0.1;

	/**
	 * Constant to manage clock and date
	 */
	public static final int VAL_HOURS_MIN = 0;
	public static final int VAL_HOURS_MAX = 23;
	public static final int VAL_HOURS_STEP	= 1;
	public static final int VAL_MINUTES_MIN = 0;
	public static final int VAL_MINUTES_MAX = 59;
	public static final int VAL_MINUTES_STEP = 1;
	public static final int VAL_DAYS_MIN = 1;
	public static final int VAL_DAYS_MAX = 31;
	public static final int VAL_DAYS_STEP = 1;
	public static final int VAL_MONTH_MIN = 1;
	public static final int VAL_MONTH_MAX = 12;
	public static final int VAL_MONTH_STEP = 1;
	public static final int VAL_YEAR_MIN = 1970;
	public static final int VAL_YEAR_MAX = 2106;
	public static final int VAL_YEAR_STEP = 1;
	
	public static final double VAL_PROPBAND_MIN = 0.5;
	public static final double VAL_PROPBAND_MAX = 5.0;
	public static final double VAL_PROPBAND_STEP = 0.1;
	
	public static final String VAL_SETPOINT_CONDITIONING_OFF = "Off";
	public static final String VAL_SETPOINT_HEATING_NOFREEZE = "Tg";
	
	
	public static final double VAL_TEMPALARMTHERMDIFF_STEP = 1.0;
	public static final int VAL_TEMPALARMTHERMDIFF_MIN = 0;
	public static final int VAL_TEMPALARMTHERMDIFF_MAX = 10;
	public static final int VAL_INFTEMPPROBETHRESH_STEP = 1;
	public static final int VAL_INFTEMPPROBETHRESH_MIN = 0;
	public static final int VAL_INFTEMPPROBETHRESH_MAX = 40;
	public static final int VAL_SUPTEMPPROBETHRESH_STEP = 1;
	public static final int VAL_SUPTEMPPROBETHRESH_MIN = 0;
	public static final int VAL_SUPTEMPPROBETHRESH_MAX = 40;
	public static final int VAL_INFTEMPAUXPROBETHRESH_STEP = 1;
	public static final int VAL_INFTEMPAUXPROBETHRESH_MIN = -20;
	public static final int VAL_INFTEMPAUXPROBETHRESH_MAX = 50;
	public static final int VAL_SUPTEMPAUXPROBETHRESH_STEP = 1;
	public static final int VAL_SUPTEMPAUXPROBETHRESH_MIN = -20;
	public static final int VAL_SUPTEMPAUXPROBETHRESH_MAX = 50;
	
	public static final double VAL_FREEZE_MIN = 4;
	public static final double VAL_FREEZE_MAX = 10;
	public static final double VAL_FREEZE_STEP = 0.1;
	public static final int VAL_BACKLIGHT_MIN = 0;
	public static final int VAL_BACKLIGHT_MAX = 7;
	public static final int VAL_BACKLIGHT_STEP = 1;
	
	public static final String A_VOID_PARAMETER = "";
	public static final String VAL_LOWTEMPALARMSTAT_ON = "1";
	public static final String VAL_LOWTEMPALARMSTAT_OFF = "0";
	public static final String VAL_HIGHTEMPALARMSTAT_ON = "1";
	public static final String VAL_HIGHTEMPALARMSTAT_OFF = "0";
	public static final String VAL_AUXPROBELOWTEMPALARMSTAT_ON	= "1";
	public static final String VAL_AUXPROBELOWTEMPALARMSTAT_OFF	= "0";
	public static final String VAL_AUXPROBEHTEMPALARMSTAT_ON = "1";
	public static final String VAL_AUXPROBEHTEMPALARMSTAT_OFF = "0";
	public static final String VAL_LIMITATIONALARMSTAT_ON = "1";
	public static final String VAL_LIMITATIONALARMSTAT_OFF = "0";
	public static final String VAL_CONTROL_MODE = "1";
	public static final String A_CUSTOM_VALUE = "";

	/**
	 * Constants to manage Chronotherm timemanmode
	 */
	public static final String PAR_TIMEMANMODE = "timemanmode";
	public static final String VAL_TIMEMANMODE = "timeman";
	public static final int VAL_TIMEMANMODE_MIN = 1;
	public static final int VAL_TIMEMANMODE_MAX = 48;
	public static final int VAL_TIMEMANMODE_STEP = 1;
	
	/**
	 * Constants to manage Chronotherm manmode
	 */
	public static final String VAL_MANMODE = "man";

	/**
	 * Constants to manage Chronotherm absmode
	 */
	public static final String VAL_ABSENCEMODE = "abs";
	
	/**
	 * Constants to manage Chronotherm offmode
	 */
	public static final String VAL_OFFMODE = "off";

	/**
	 * Constants to manage Chronotherm automode
	 */
	public static final String VAL_AUTOMODE = "auto";
	
	/**
	 * Constants to manage Chronotherm nofreeze
	 */
	public static final String VAL_NOFREEZEMODE = "nofreeze";
	

	@SuppressWarnings("unused")
	private void createDefaultStructure() {
		
		
	}

	/**
	 * Connection state of this device.
	 * 
	 * @return Connection status
	 * @see Constants
	 */
	@Override
	public int getConnectionState() {
		return super.getConnectionState();
	}

	public static final String PAR_THERMODE = "thermmode";

	/**
	 * Set thermmode param.
	 * 
	 * @param a_val
	 *            Can be <b>heat</b> for heating, <b>cond</b> for conditioning
	 * @throws InvalidParametersException
	 *             - Wrong parameter value
	 * @return A string with write param response
	 */
	public String _setThermmode(String a_val) throws InvalidParametersException {
		
		// The check uses contains, so any string with "heat" or "cond" inside it passes and is
		// written unchanged, for example "preheat".
		if (!a_val.contains(VAL_THERMODE_HEATING) && !a_val.contains(VAL_THERMODE_CONDITIONING)) {
			throw new InvalidParametersException("Mode not admitted");
		}
		return super.writeParam(PAR_THERMODE, a_val);
	}
	
	/**
	 * @return Current thermmode param's value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public String _getThermmode() throws ItemNotAvailableException {
		// getParam reads only the local cache; with no earlier read or event for this name it
		// returns null and this throws.
		OpenTalrarenItem item = super.getParam(PAR_THERMODE);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}
	
	/**
	 * Reads thermmode param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readThermmode() {
		return super.readParam(PAR_THERMODE);
	}

	public static final String PAR_REGALGO = "regalgo";

	/**
	 * Set regalgo param.
	 * 
	 * @param a_val
	 *            Can be <b>on_off</b> for On/Off regulation, <b>pid</b> for PID regulation
	 * @throws InvalidParametersException
	 *             - Wrong parameter value
	 * @return A string with write param response
	 */
	public String _setRegalgo(String a_val) throws InvalidParametersException {
		
		// contains lets any string holding "on_off" or "pid" through, and the full string is
		// written as given.
		if (!a_val.contains(VAL_REGALGO_ONOFF) && !a_val.contains(VAL_REGALGO_PID)) {
			throw new InvalidParametersException("Value not admitted");
		}
		return super.writeParam(PAR_REGALGO, a_val);
	}
	
	/**
	 * @return Current regalgo param's value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public String _getRegalgo() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_REGALGO);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}
	
	/**
	 * Reads regalgo param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readRegalgo() {
		return super.readParam(PAR_REGALGO);
	}

	public static final String PAR_THERMDIFF = "thermdiff";
	
	/**
	 * Set param thermdiff 
	 * 
	 * @param a_val Thermal differential to start regulation. Values range from 
	 * {@value #VAL_THERMDIFF_MIN} to {@value #VAL_THERMDIFF_MAX} with a step of {@value #VAL_THERMDIFF_STEP}
	 * @throws InvalidParametersException Param out of range
	 * @return A string with write param response
	 */
	public String _setThermdiff(double a_val) throws InvalidParametersException {
		
		// The bounds are rebuilt from double constants and rounded to one decimal like the value,
		// so 0.1 compares equal to the rounded input 0.1 despite binary representation.
		BigDecimal b_min = new BigDecimal(VAL_THERMDIFF_MIN);
		BigDecimal b_max = new BigDecimal(VAL_THERMDIFF_MAX);
		// new BigDecimal(double) takes the exact binary value; rounding HALF_UP to one decimal
		// turns 0.15 into 0.1 or 0.2 depending on its binary form, so the written value can differ
		// from what the caller expected at a .x5 boundary.
		BigDecimal b_val = new BigDecimal(a_val);
		
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		
		// compareTo returns -1, 0 or 1 for BigDecimal, so this rejects only values above max or
		// below min after rounding; 1.04 rounds to 1.0 and is accepted.
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("Parameter out of range");
		}
		// With scale 1, toString already yields one decimal, such as "0.5"; the ".0" append keeps
		// the one-decimal form if the string ever lacks a point.
		String value = b_val.toString();
		if (!value.contains(".")) {
			value = value + ".0";
		}
		
		return super.writeParam(PAR_THERMDIFF, value);
	}
	
	/**
	 * @return Current thermdiff param's value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public double _getThermdiff() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_THERMDIFF);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			// Double.parseDouble throws NumberFormatException if the cached text is not numeric,
			// and NullPointerException if it is null.
			return Double.parseDouble(item.getCurrent_value());
		}
	}

	/**
	 * Reads thermdiff param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readThermdiff() {
		 return super.readParam(PAR_THERMDIFF);
	}
	
	public static final String PAR_PROPBAND = "propband";
	
	/**
	 * Set param propband
	 * 
	 * @param a_val Proportional band. Values range from 
	 * {@value #VAL_PROPBAND_MIN} to {@value #VAL_PROPBAND_MAX} with a step of {@value #VAL_PROPBAND_STEP}
	 * @throws InvalidParametersException Param out of range
	 * @return A string with write param response
	 */
	public String _setPropband(double a_val) throws InvalidParametersException {
		
		BigDecimal b_min = new BigDecimal(VAL_PROPBAND_MIN);
		BigDecimal b_max = new BigDecimal(VAL_PROPBAND_MAX);
		BigDecimal b_val = new BigDecimal(a_val);
		
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("Parameter out of range");
		}
		String value = b_val.toString();
		if (!value.contains(".")) {
			value = value + ".0";
		}
		
		return super.writeParam(PAR_PROPBAND, value);
	}
	
	/**
	 * @return Current proportional band value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public double _getPropband() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_PROPBAND);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return Double.parseDouble(item.getCurrent_value());
		}
	}
	
	/**
	 * Reads propband param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readPropband() {
		 return super.readParam(PAR_PROPBAND);
	}

	public static final String PAR_REGPERIOD = "regperiod";
	
	/**
	 * Set regperiod param
	 * 
	 * @param a_val Regulation Period. Values range from {@value #VAL_REGPERIOD_MIN} to {@value #VAL_REGPERIOD_MAX} with a step of {@value #VAL_REGPERIOD_STEP}
	 * @throws InvalidParametersException Wrong parameter value
	 * @return A string with write param response
	 */
	public String _setRegperiod(int a_val) throws InvalidParametersException {
		
		// The range test runs first; the step loop below then only confirms the value lies on the
		// 10..30 grid, which with a step of 1 is every integer in range.
		if (a_val > VAL_REGPERIOD_MAX || a_val < VAL_REGPERIOD_MIN) {
			throw new InvalidParametersException("Parameter out of range");
		}
		boolean flag = false;
		// Changing VAL_REGPERIOD_STEP to 2 would make this loop reject odd periods such as 11 with
		// "Invalid step".
		for (int i = VAL_REGPERIOD_MIN; i <= VAL_REGPERIOD_MAX; i += VAL_REGPERIOD_STEP) {
			if (i == a_val) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			throw new InvalidParametersException("Invalid step");
		}
		return super.writeParam(PAR_REGPERIOD, a_val+"");
	}
	
	/**
	 * @return Current regulation period value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public int _getRegperiod() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_REGPERIOD);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			// Integer.parseInt throws NumberFormatException on a value with decimals or other
			// text.
			return Integer.parseInt(item.getCurrent_value());
		}
	}
	
	/**
	 * Reads regperiod param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readRegperiod() {
		 return super.readParam(PAR_REGPERIOD);
	}
	
	/**
	 * @return Current active conn. value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public int _getActiveConn() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_ACTIVE_CONN);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return Integer.parseInt(item.getCurrent_value());
		}
	}
	
	/**
	 * Reads active conn. param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readActiveConn() {
		 return super.readParam(PAR_ACTIVE_CONN);
	}
	
	/**
	 * Write propband and regperiod param.
	 * <b>PROPBAND</b>: Proportional band. Values range from {@value #VAL_PROPBAND_MIN} to {@value #VAL_PROPBAND_MAX} with a step of {@value #VAL_PROPBAND_STEP}<br>
	 * <b>REGPERIOD</b>: Regulation Period. Values range from {@value #VAL_REGPERIOD_MIN} to {@value #VAL_REGPERIOD_MAX} with a step of {@value #VAL_REGPERIOD_STEP}
	 * 
	 * @throws InvalidParametersException Wrong parameter value
	 * @return A string with write param response
	 */
	public String _setPropbandRegPeriod(double a_Propband, int a_Regperiod) throws InvalidParametersException {
		
		String value_propband = "";
		String value_regperiod = "";
		BigDecimal b_min = new BigDecimal(VAL_PROPBAND_MIN);
		BigDecimal b_max = new BigDecimal(VAL_PROPBAND_MAX);
		BigDecimal b_val = new BigDecimal(a_Propband);
		
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("Parameter out of range");
		}
		value_propband = b_val.toString();
		if (!value_propband.contains(".")) {
			value_propband = value_propband + ".0";
		}
		
		// Propband is fully checked and formatted before regperiod is checked, so an invalid
		// regperiod throws only after that work and nothing is sent.
		if (a_Regperiod > VAL_REGPERIOD_MAX || a_Regperiod < VAL_REGPERIOD_MIN) {
			throw new InvalidParametersException("Parameter out of range");
		}
		boolean b_flag = false;
		for (int i = VAL_REGPERIOD_MIN; i <= VAL_REGPERIOD_MAX; i += VAL_REGPERIOD_STEP) {
			if (i == a_Regperiod) {
				b_flag = true;
				break;
			}
		}
		if (!b_flag) {
			throw new InvalidParametersException("Invalid step");
		}
		value_regperiod = a_Regperiod+"";
		
		// Both values go in one action for the same object id, so the device receives propband and
		// regperiod together rather than as two writes.
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_PROPBAND);
		item.setAction("SETVALUE");
		item.setAction_value(value_propband);
		object.getItems().put(PAR_PROPBAND, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_REGPERIOD);
		item.setAction("SETVALUE");
		item.setAction_value(value_regperiod);
		object.getItems().put(PAR_REGPERIOD, item);
		
		hashMap.put(getObjectID(), object);
		
		return doAction(hashMap);
	}
	
	/**
	 * Reads propband and regperiod param.
	 * <b>PROPBAND</b>: Proportional band. Values range from {@value #VAL_PROPBAND_MIN} to {@value #VAL_PROPBAND_MAX} with a step of {@value #VAL_PROPBAND_STEP}<br>
	 * <b>REGPERIOD</b>: Regulation Period. Values range from {@value #VAL_REGPERIOD_MIN} to {@value #VAL_REGPERIOD_MAX} with a step of {@value #VAL_REGPERIOD_STEP}
	 * 
	 * @return A string with read param values
	 */
	public String _readPropbandRegPeriod() {
		List<String> paramList = new ArrayList<String>();
		paramList.add(PAR_PROPBAND);
		paramList.add(PAR_REGPERIOD);
		return super.readParam(paramList);
	}

	public static final String PAR_PROBEMODE = "probemode";
	
	/**
	 * Set param probemode
	 * 
	 * @param a_val VAL_PROBEMODE_DISABLED = Probe disabled<br>
	 * VAL_PROBEMODE_VISUALIZATION = Probe enabled in visualization<br>
	 * VAL_PROBEMODE_REGULATION = Probe enabled in regulation<br>
	 * VAL_PROBEMODE_LIMITATION = Probe enabled in limitation<br>
	 * @throws InvalidParametersException Probe mode not admitted
	 * @return A string with write param response
	 */
	public String _setProbemode(String a_val) throws InvalidParametersException {
		
		// contains makes this very loose: "off", "vis", "ter" or "lim" anywhere in the string
		// passes, so "filter" is accepted because it contains "ter".
		if (!a_val.contains(VAL_PROBEMODE_DISABLED) && !a_val.contains(VAL_PROBEMODE_VISUALIZATION) && !a_val.contains(VAL_PROBEMODE_REGULATION) && !a_val.contains(VAL_PROBEMODE_LIMITATION)) {
			
			throw new InvalidParametersException("Probe mode not admitted");
		}
		return super.writeParam(PAR_PROBEMODE, a_val);
	}
	
	/**
	 * @return Current probemode param's value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public String _getProbemode() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_PROBEMODE);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}
	
	/**
	 * Reads probemode param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readProbemode() {
		return super.readParam(PAR_PROBEMODE);
	}

	public static final String PAR_TEMPLIMIT = "t_lim";
	
	/**
	 * Set param templimit 
	 * 
	 * @param a_val Limitation temperature Values range from 
	 * {@value #VAL_TEMPLIMIT_MIN} to {@value #VAL_TEMPLIMIT_MAX} with a step of {@value #VAL_TEMPLIMIT_STEP}
	 * @throws InvalidParametersException Param out of range
	 * @return A string with write param response
	 */
	public String _setTemplimit(double a_val) throws InvalidParametersException {
		
		BigDecimal b_min = new BigDecimal(VAL_TEMPLIMIT_MIN);
		BigDecimal b_max = new BigDecimal(VAL_TEMPLIMIT_MAX);
		BigDecimal b_val = new BigDecimal(a_val);
		
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("Parameter out of range");
		}
		String value = b_val.toString();
		if (!value.contains(".")) {
			value = value + ".0";
		}
		
		return super.writeParam(PAR_TEMPLIMIT, value);
	}

	/**
	 * @return Current limitation temperature value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public double _getTemplimit() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_TEMPLIMIT);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return Double.parseDouble(item.getCurrent_value());
		}
	}
	
	/**
	 * Reads templimit param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readTemplimit() {
		 return super.readParam(PAR_TEMPLIMIT);
	}
	
	public static final String PAR_TEMPUNIT = "tempunit";
	
	/**
	 * Set tempunit param.
	 * 
	 * @param a_val
	 *            Can be <b>c</b> for celcius, <b>f</b> for fahrenheit.
	 * @throws InvalidParametersException
	 *             - Wrong parameter value
	 * @return A string with write param response
	 */
	public String _setTempunit(String a_val) throws InvalidParametersException {
		
		// The unit values are single letters, so contains accepts any string with a "c" or "f" in
		// it, for example "fahrenheit" or "celsius" as given.
		if (!a_val.contains(VAL_TEMPUNIT_CELSIUS) && !a_val.contains(VAL_TEMPUNIT_FAHRENHEIT)) {
			throw new InvalidParametersException("Value not admitted");
		}
		return super.writeParam(PAR_TEMPUNIT, a_val);
	}
	
	/**
	 * @return Current tempunit param's value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public String _getTempunit() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_TEMPUNIT);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}
	
	/**
	 * Reads tempunit param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readTempunit() {
		return super.readParam(PAR_TEMPUNIT);
	}

	public static final String PAR_REGOFFSET = "t_offset";
	
	/**
	 * Set param regoffset 
	 * 
	 * @param a_val Regulation offset. Values range from 
	 * {@value #VAL_REGOFFSET_MIN} to {@value #VAL_REGOFFSET_MAX} with a step of {@value #VAL_REGOFFSET_STEP}
	 * @throws InvalidParametersException Param out of range
	 * @return A string with write param response
	 */
	public String _setRegoffset(double a_val) throws InvalidParametersException {
		
		BigDecimal b_min = new BigDecimal(VAL_REGOFFSET_MIN);
		BigDecimal b_max = new BigDecimal(VAL_REGOFFSET_MAX);
		BigDecimal b_val = new BigDecimal(a_val);
		
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("Parameter out of range");
		}
		String value = b_val.toString();
		if (!value.contains(".")) {
			value = value + ".0";
		}
		
		return super.writeParam(PAR_REGOFFSET, value);
	}

	/**
	 * @return Current regoffset value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public double _getRegoffset() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_REGOFFSET);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return Double.parseDouble(item.getCurrent_value());
		}
	}
	
	/**
	 * Reads regoffset param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readRegoffset() {
		 return super.readParam(PAR_REGOFFSET);
	}

	public static final String PAR_HOURS = "hours";
	public static final String PAR_MINUTES = "minutes";
	
	/**
	 * Set current time
	 * 
	 * @param hours value from {@value VAL_HOURS_MIN} to {@value VAL_HOURS_MAX} with a step of {@value VAL_HOURS_STEP}
	 * @param minutes value from {@value VAL_MINUTES_MIN} to {@value VAL_MINUTES_MAX} with a step of {@value VAL_MINUTES_STEP}
	 * @throws InvalidParametersException when a parameter is out of range
	 * @return A string with result action message
	 */
	public String _setClock(int hours, int minutes) throws InvalidParametersException {
		
		// Only the range is checked; any hour 0..23 and minute 0..59 is sent as plain decimal text
		// without zero padding, so 9:05 goes out as "9" and "5".
		if (hours > VAL_HOURS_MAX || hours < VAL_HOURS_MIN) {
			throw new InvalidParametersException("Hours out of range");
		}
		if (minutes > VAL_MINUTES_MAX || minutes < VAL_MINUTES_MIN) {
			throw new InvalidParametersException("Minutes out of range");
		}
		
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_HOURS);
		item.setAction("SETVALUE");
		item.setAction_value(hours+"");
		object.getItems().put(PAR_HOURS, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_MINUTES);
		item.setAction("SETVALUE");
		item.setAction_value(minutes+"");
		object.getItems().put(PAR_MINUTES, item);
		
		hashMap.put(getObjectID(), object);
		
		return doAction(hashMap);
	}
	
	/**
	 * @return Current clock value in "hours:minutes" format
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public String _getClock() throws ItemNotAvailableException {
		// The result is built from cached items only; if hours was read but minutes was not, this
		// throws on minutes after building part of the string.
		String retValue = "";
		OpenTalrarenItem item = super.getParam(PAR_HOURS);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			retValue += item.getCurrent_value() + ":";
		}
		item = super.getParam(PAR_MINUTES);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			retValue += item.getCurrent_value();
		}
		return retValue;
	}
	
	/**
	 * Reads hours and minutes param from device.
	 * 
	 * @return A string with read param values
	 */
	public String _readClock() {
		List<String> paramList = new ArrayList<String>();
		paramList.add(PAR_HOURS);
		paramList.add(PAR_MINUTES);
		return super.readParam(paramList);
	}

	public static final String PAR_DAYS = "day";
	
	public static final String PAR_MONTH = "month";

	public static final String PAR_YEAR = "year";
	
	/**
	 * Set current date
	 * 
	 * @param days value from {@value VAL_DAYS_MIN} to {@value VAL_DAYS_MAX} with a step of {@value VAL_DAYS_STEP}
	 * @param month value from {@value VAL_MONTH_MIN} to {@value VAL_MONTH_MAX} with a step of {@value VAL_MONTH_STEP}
	 * @param year value from {@value VAL_YEAR_MIN} to {@value VAL_YEAR_MAX} with a step of {@value VAL_YEAR_STEP}
	 * @throws InvalidParametersException when a parameter is out of range
	 * @return A string with result action message
	 */
	public String _setDate(int days, int month, int year) throws InvalidParametersException {
		
		// Days are checked against 1..31 regardless of month, so 31 February passes here and is
		// sent to the device.
		if (days > VAL_DAYS_MAX || days < VAL_DAYS_MIN) {
			throw new InvalidParametersException("Days out of range");
		}
		if (month > VAL_MONTH_MAX || month < VAL_MONTH_MIN) {
			throw new InvalidParametersException("Month out of range");
		}
		if (year > VAL_YEAR_MAX || year < VAL_YEAR_MIN) {
			throw new InvalidParametersException("Year out of range");
		}
		
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_DAYS);
		item.setAction("SETVALUE");
		item.setAction_value(days+"");
		object.getItems().put(PAR_DAYS, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_MONTH);
		item.setAction("SETVALUE");
		item.setAction_value(month+"");
		object.getItems().put(PAR_MONTH, item);

		item = new OpenTalrarenItem(object);
		item.setName(PAR_YEAR);
		item.setAction("SETVALUE");
		item.setAction_value(year+"");
		object.getItems().put(PAR_YEAR, item);
		
		hashMap.put(getObjectID(), object);
		
		return doAction(hashMap);
	}
	
	/**
	 * @return Current date in "days/month/year" format
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public String _getData() throws ItemNotAvailableException {
		String retValue = "";
		OpenTalrarenItem item = super.getParam(PAR_DAYS);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			retValue += item.getCurrent_value() + "/";
		}
		item = super.getParam(PAR_MONTH);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			retValue += item.getCurrent_value() + "/";
		}
		item = super.getParam(PAR_YEAR);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			retValue += item.getCurrent_value();
		}
		return retValue;
	}
	
	/**
	 * Reads date params from device.
	 * 
	 * @return A string with read param values
	 */
	public String _readData() {
		List<String> paramList = new ArrayList<String>();
		paramList.add(PAR_DAYS);
		paramList.add(PAR_MONTH);
		paramList.add(PAR_YEAR);
		return super.readParam(paramList);
	}

	
	/**
	 * Checks all five fields before building anything, then sends hours, minutes, day, month and
	 * year as one action for the current object id.
	 */
	public String _setClockAndDate(int hours, int minutes, int days, int month, int year) throws InvalidParametersException {
				
		if (hours > VAL_HOURS_MAX || hours < VAL_HOURS_MIN) {
			throw new InvalidParametersException("Hours out of range");
		}
		if (minutes > VAL_MINUTES_MAX || minutes < VAL_MINUTES_MIN) {
			throw new InvalidParametersException("Minutes out of range");
		}
		if (days > VAL_DAYS_MAX || days < VAL_DAYS_MIN) {
			throw new InvalidParametersException("Days out of range");
		}
		if (month > VAL_MONTH_MAX || month < VAL_MONTH_MIN) {
			throw new InvalidParametersException("Month out of range");
		}
		if (year > VAL_YEAR_MAX || year < VAL_YEAR_MIN) {
			throw new InvalidParametersException("Year out of range");
		}
		
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_HOURS);
		item.setAction("SETVALUE");
		item.setAction_value(hours+"");
		object.getItems().put(PAR_HOURS, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_MINUTES);
		item.setAction("SETVALUE");
		item.setAction_value(minutes+"");
		object.getItems().put(PAR_MINUTES, item);

		item = new OpenTalrarenItem(object);
		item.setName(PAR_DAYS);
		item.setAction("SETVALUE");
		item.setAction_value(days+"");
		object.getItems().put(PAR_DAYS, item);

		item = new OpenTalrarenItem(object);
		item.setName(PAR_MONTH);
		item.setAction("SETVALUE");
		item.setAction_value(month+"");
		object.getItems().put(PAR_MONTH, item);

		item = new OpenTalrarenItem(object);
		item.setName(PAR_YEAR);
		item.setAction("SETVALUE");
		item.setAction_value(year+"");
		object.getItems().put(PAR_YEAR, item);

		hashMap.put(getObjectID(), object);
		
		return doAction(hashMap);
	}
	
	public static final String PAR_SOUNDFEED = "soundfeed";

	/**
	 * Set feedback sound state in local commands.
	 * 
	 * @param soundfeed Feedback sound state.<br>Can be :<ul><li><b>1</b> to set feedback sound enabled</li><li><b>0</b> to set feedback sound disabled</li></ul>
	 * @throws InvalidParametersException
	 *             - Wrong parameter value
	 * @return A string with write param response
	 */
	public String _setSoundfeed(String soundfeed) throws InvalidParametersException {
		
		// Values are "0" and "1", so contains accepts any string with either digit, such as "10",
		// and writes it unchanged.
		if (!soundfeed.contains(VAL_SOUNDFEED_ON) && !soundfeed.contains(VAL_SOUNDFEED_OFF)) {
			throw new InvalidParametersException("Value not admitted");
		}
		return super.writeParam(PAR_SOUNDFEED, soundfeed);
	}

	/**
	 * Get feedback sound state in local commands
	 * 
	 * @return A string with sound value
	 * @throws ItemNotAvailableException
	 */
	public String _getSoundfeed() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_SOUNDFEED);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}

	/**
	 * Reads sound feedback param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readSoundfeed() {
		return super.readParam(PAR_SOUNDFEED);
	}	
	
	public static final String PAR_HUMAN_NAME = "hname";
	
	/**
	 * Set Human param.
	 * 
	 * @param a_val Sensor human name
	 * @return A string with write param response
	 */
	public String _setHumanName(String a_val) {
		return super.writeParam(PAR_HUMAN_NAME, a_val);
	}

	/**
	 * Get Human name param.
	 * 
	 * @return Sensor humanName
	 */
	public String _getHumanName() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_HUMAN_NAME);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}
	
	/**
	 * Reads Human name param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readHumanName() {
		return super.readParam(PAR_HUMAN_NAME);
	}	
	
	
	/**
	 * Set VCloud service.
	 * 
	 * @param val Can be<ul><li><b>0</b> to disable vCloud service</li><li><b>1</b> to enable vCloud service</li></ul>
	 * @return A string with write param response
	 * @throws InvalidParametersException val not admitted
	 */
	public String _setVCloud(String val) throws InvalidParametersException {
			
		// As with sound feedback, any string containing "0" or "1" passes this check and is
		// written as given.
		if (!val.contains(VAL_VCLOUD_ON) && !val.contains(VAL_VCLOUD_OFF)) {
			throw new InvalidParametersException("Value not admitted");
		}
		return super.writeParam(PAR_VCLOUD, val);
	}
	
	/**
	 * Get VCloud service enabled setting.
	 * 
	 * @return A string with vCloud service value
	 */
	public String _getVCloud() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_VCLOUD);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}
	
	/**
	 * Reads VCloud param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readVCloud() {
		return super.readParam(PAR_VCLOUD);
	}	

	/**
	 * Set setpoint.
	 * 
	 * @param setPoint setpoint name<br>
	 * Can be:<ul>
	 * <li>In conditioning algorithm:</li>
	 * <li><b>cTm</b> for limit setpoint</li>
	 * <li><b>cT0</b> for anti-freeze setpoint</li>
	 * <li><b>cT1</b> for eco setpoint</li>
	 * <li><b>cT2</b> for comfort setpoint</li>
	 * <li>In heating algorithm:</li>
	 * <li><b>hTm</b> for limit setpoint</li>
	 * <li><b>hT0</b> for anti-freeze setpoint</li>
	 * <li><b>hT1</b> for eco setpoint</li>
	 * <li><b>hT2</b> for comfort setpoint</li>
	 * </ul>
	 * @param setPointValue setpoint value, from {@value #VAL_SETPOINT_MIN} to {@value #VAL_SETPOINT_MAX} with a step of {@value #VAL_SETPOINT_STEP}
	 * @return A string with write param response
	 * @throws InvalidParametersException  if limit setpoint passed to this method is not admitted or setpoint value is out of range
	 */
	public String _setSetpoint(String setPoint, double setPointValue) throws InvalidParametersException {
			
		// The name check uses contains, not equals, so any string holding one of the eight
		// setpoint names passes and is written as given; "hT2x" is accepted.
		if (!setPoint.contains(PAR_SETPOINT_HEATING_LIMIT) && 
			!setPoint.contains(PAR_SETPOINT_HEATING_ABSENCE) && 
			!setPoint.contains(PAR_SETPOINT_HEATING_ECONOMY) && 
			!setPoint.contains(PAR_SETPOINT_HEATING_COMFORT) && 
			!setPoint.contains(PAR_SETPOINT_CONDITIONING_LIMIT) && 
			!setPoint.contains(PAR_SETPOINT_CONDITIONING_ABSENCE) && 
			!setPoint.contains(PAR_SETPOINT_CONDITIONING_ECONOMY) && 
			!setPoint.contains(PAR_SETPOINT_CONDITIONING_COMFORT)) {
			throw new InvalidParametersException("Setpoint not admitted");
		}
		
		BigDecimal b_min = new BigDecimal(VAL_SETPOINT_MIN);
		BigDecimal b_max = new BigDecimal(VAL_SETPOINT_MAX);
		BigDecimal b_val = new BigDecimal(setPointValue);
		
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("Parameter out of range");
		}
		
		String val = b_val.toString();
		if (!val.contains(".")) {
			val = val + ".0";
		}
		
		// The setpoint name itself is the parameter written, so the check above is the only thing
		// limiting what gets written.
		return super.writeParam(setPoint, val);
	}
	
	/**
	 * @param setPoint setpoint name<br>
	 * Can be:<ul>
	 * <li>In conditioning algorithm:</li>
	 * <li><b>cTm</b> for limit setpoint</li>
	 * <li><b>cT0</b> for anti-freeze setpoint</li>
	 * <li><b>cT1</b> for eco setpoint</li>
	 * <li><b>cT2</b> for comfort setpoint</li>
	 * <li>In heating algorithm:</li>
	 * <li><b>hTm</b> for limit setpoint</li>
	 * <li><b>hT0</b> for anti-freeze setpoint</li>
	 * <li><b>hT1</b> for eco setpoint</li>
	 * <li><b>hT2</b> for comfort setpoint</li>
	 * </ul>
	 * @return Current setpoint value read from device internal cache. Could not be realtime value.
	 * @throws InvalidParametersException  if limit setpoint passed to this method is not admitted
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public String _getSetpoint(String setPoint) throws InvalidParametersException, ItemNotAvailableException {
		
		if (!setPoint.contains(PAR_SETPOINT_HEATING_LIMIT) && 
				!setPoint.contains(PAR_SETPOINT_HEATING_ABSENCE) && 
				!setPoint.contains(PAR_SETPOINT_HEATING_ECONOMY) && 
				!setPoint.contains(PAR_SETPOINT_HEATING_COMFORT) && 
				!setPoint.contains(PAR_SETPOINT_CONDITIONING_LIMIT) && 
				!setPoint.contains(PAR_SETPOINT_CONDITIONING_ABSENCE) && 
				!setPoint.contains(PAR_SETPOINT_CONDITIONING_ECONOMY) && 
				!setPoint.contains(PAR_SETPOINT_CONDITIONING_COMFORT)) {
				throw new InvalidParametersException("Setpoint not admitted");
			}
		
		// Returns the cached text as is, which for the absence setpoints can be "Tg" or "Off"
		// instead of a number.
		OpenTalrarenItem item = super.getParam(setPoint);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}
	
	/**
	 * Reads setpoint param from device.
	 * 
	 * @param setPoint setpoint name<br>
	 * Can be:<ul>
	 * <li>In conditioning algorithm:</li>
	 * <li><b>cTm</b> for limit setpoint</li>
	 * <li><b>cT0</b> for anti-freeze setpoint</li>
	 * <li><b>cT1</b> for eco setpoint</li>
	 * <li><b>cT2</b> for comfort setpoint</li>
	 * <li>In heating algorithm:</li>
	 * <li><b>hTm</b> for limit setpoint</li>
	 * <li><b>hT0</b> for anti-freeze setpoint</li>
	 * <li><b>hT1</b> for eco setpoint</li>
	 * <li><b>hT2</b> for comfort setpoint</li>
	 * </ul>
	 * @return A string with read param value
	 * @throws InvalidParametersException  if limit setpoint passed to this method is not admitted
	 */
	public String _readSetpoint(String setPoint) throws InvalidParametersException  {
		if (!setPoint.contains(PAR_SETPOINT_HEATING_LIMIT) && 
				!setPoint.contains(PAR_SETPOINT_HEATING_ABSENCE) && 
				!setPoint.contains(PAR_SETPOINT_HEATING_ECONOMY) && 
				!setPoint.contains(PAR_SETPOINT_HEATING_COMFORT) && 
				!setPoint.contains(PAR_SETPOINT_CONDITIONING_LIMIT) && 
				!setPoint.contains(PAR_SETPOINT_CONDITIONING_ABSENCE) && 
				!setPoint.contains(PAR_SETPOINT_CONDITIONING_ECONOMY) && 
				!setPoint.contains(PAR_SETPOINT_CONDITIONING_COMFORT)) {
				throw new InvalidParametersException("Setpoint not admitted");
			}
		
		return super.readParam(setPoint);
	}
	
	/**
	 * Set absence setpoint to freeze mode (Tg)
	 * 
	 * @return A string with response action message
	 */
	public String _setHeatingAbsenceToFreezeMode() {
		// Writes the literal "Tg" as the value of the heating absence setpoint rather than a
		// temperature.
		return super.writeParam(PAR_SETPOINT_HEATING_ABSENCE, PAR_SETPOINT_HEATING_NOFREEZE);
	}

	/**
	 * Set heating setpoint
	 * 
	 * @param absence Absence setpoint value, from {@value #VAL_SETPOINT_MIN} to {@value #VAL_SETPOINT_MAX} with a step of {@value #VAL_SETPOINT_STEP}. Passing a value not greater than zero get the same result of {@link #_setHeatingAbsenceToFreezeMode() _setHeatingAbsenceToFreezeMode()}
	 * @param economy Economy setpoint value, from {@value #VAL_SETPOINT_MIN} to {@value #VAL_SETPOINT_MAX} with a step of {@value #VAL_SETPOINT_STEP}
	 * @param comfort Comfort setpoint value, from {@value #VAL_SETPOINT_MIN} to {@value #VAL_SETPOINT_MAX} with a step of {@value #VAL_SETPOINT_STEP}
	 * @param nofreeze Anti-freeze setpoint value, from {@value #VAL_FREEZE_MIN} to {@value #VAL_FREEZE_MAX} with a step of {@value #VAL_FREEZE_STEP}.
	 * @return A string with response action message
	 * @throws InvalidParametersException
	 */
	public String _setHeatingSetpoints(double absence, double economy, double comfort, double nofreeze) throws InvalidParametersException {
		
		String val_ab = "";
		String val_eco = "";
		String val_comfort = "";
		String val_nofreeze = ""; 
		BigDecimal b_min = new BigDecimal(VAL_SETPOINT_MIN);
		BigDecimal b_max = new BigDecimal(VAL_SETPOINT_MAX);
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		BigDecimal b_val;
		
		//Control absence setpoint
		if (absence >0.0) {
			b_val = new BigDecimal(absence);
			b_val = b_val.setScale(1, RoundingMode.HALF_UP);
			if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
				throw new InvalidParametersException("hT0 parameter out of range");
			}
			val_ab = b_val.toString();
		} else {
			val_ab = PAR_SETPOINT_HEATING_NOFREEZE;
		}
		// The endsWith test keeps "Tg" from becoming "Tg.0"; numeric values get ".0" only if they
		// lack a point.
		if (!val_ab.contains(".") && !val_ab.endsWith(PAR_SETPOINT_HEATING_NOFREEZE)) {
			val_ab = val_ab + ".0";
		}
		
		//Control economy setpoint
		b_val = new BigDecimal(economy);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("hT1 parameter out of range");
		}
		val_eco = b_val.toString();
		if (!val_eco.contains(".")) {
			val_eco = val_eco + ".0";
		}
		
		//Control comfort setpoint
		b_val = new BigDecimal(comfort);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("hT2 parameter out of range");
		}
		val_comfort = b_val.toString();
		if (!val_comfort.contains(".")) {
			val_comfort = val_comfort + ".0";
		}
		
		//Control Anti-freeze setpoint
		b_min = new BigDecimal(VAL_FREEZE_MIN);
		b_max = new BigDecimal(VAL_FREEZE_MAX);
		b_val = new BigDecimal(nofreeze);
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("Tg parameter out of range");
		}
		val_nofreeze = b_val.toString();
		if (!val_nofreeze.contains(".")) {
			val_nofreeze = val_nofreeze + ".0";
		}
		
		//Add param and send action message
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_SETPOINT_HEATING_ABSENCE);
		item.setAction("SETVALUE");
		item.setAction_value(val_ab);
		object.getItems().put(PAR_SETPOINT_HEATING_ABSENCE, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_SETPOINT_HEATING_ECONOMY);
		item.setAction("SETVALUE");
		item.setAction_value(val_eco);
		object.getItems().put(PAR_SETPOINT_HEATING_ECONOMY, item);

		item = new OpenTalrarenItem(object);
		item.setName(PAR_SETPOINT_HEATING_COMFORT);
		item.setAction("SETVALUE");
		item.setAction_value(val_comfort);
		object.getItems().put(PAR_SETPOINT_HEATING_COMFORT, item);

		item = new OpenTalrarenItem(object);
		// The anti-freeze value is written under the parameter named "Tg", the same text used
		// above as the absence value meaning anti-freeze.
		item.setName(PAR_SETPOINT_HEATING_NOFREEZE);
		item.setAction("SETVALUE");
		item.setAction_value(val_nofreeze);
		object.getItems().put(PAR_SETPOINT_HEATING_NOFREEZE, item);
		
		hashMap.put(getObjectID(), object);
		
		return doAction(hashMap);
	}
	
	/**
	 * Reads heating setpoints from device
	 * 
	 * @return A string with read param values
	 */
	public String _readHeatingSetpoint() {
		List<String> list = new ArrayList<String>();
		list.add(PAR_SETPOINT_HEATING_ABSENCE);
		list.add(PAR_SETPOINT_HEATING_ECONOMY);
		list.add(PAR_SETPOINT_HEATING_COMFORT);
		list.add(PAR_SETPOINT_HEATING_NOFREEZE);
		return super.readParam(list);
	}
	
	/**
	 * Set conditioning setpoint
	 * 
	 * @param absence Absence setpoint value, from {@value #VAL_SETPOINT_MIN} to {@value #VAL_SETPOINT_MAX} with a step of {@value #VAL_SETPOINT_STEP}. Passing a value not greater than zero sets it to {@value #VAL_SETPOINT_CONDITIONING_OFF}
	 * @param economy Economy setpoint value, from {@value #VAL_SETPOINT_MIN} to {@value #VAL_SETPOINT_MAX} with a step of {@value #VAL_SETPOINT_STEP}
	 * @param comfort Comfort setpoint value, from {@value #VAL_SETPOINT_MIN} to {@value #VAL_SETPOINT_MAX} with a step of {@value #VAL_SETPOINT_STEP}
	 * @return A string with response action message
	 * @throws InvalidParametersException If a setpoint is out of range
	 */
	public String _setConditioningSetpoints(double absence, double economy, double comfort) throws InvalidParametersException {
		
		String val_ab = "";
		String val_eco = "";
		String val_comfort = "";
		
		//Control absence
		BigDecimal b_min = new BigDecimal(VAL_SETPOINT_MIN);
		BigDecimal b_max = new BigDecimal(VAL_SETPOINT_MAX);
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		BigDecimal b_val;
		// Zero or negative absence sends "Off" instead of a temperature, the conditioning
		// counterpart of "Tg" for heating.
		if (absence > 0.0) {
			b_val = new BigDecimal(absence);
			b_val = b_val.setScale(1, RoundingMode.HALF_UP);
			if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
				throw new InvalidParametersException("cT0 parameter out of range");
			}
			val_ab = b_val.toString();
		} else {
			val_ab = VAL_SETPOINT_CONDITIONING_OFF;
		}
		// endsWith keeps "Off" unchanged; only numeric strings without a point get ".0".
		if (!val_ab.contains(".") && !val_ab.endsWith(VAL_SETPOINT_CONDITIONING_OFF)) {
			val_ab = val_ab + ".0";
		}
		
		//Control economy
		b_val = new BigDecimal(economy);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("cT1 parameter out of range");
		}
		val_eco = b_val.toString();
		if (!val_eco.contains(".")) {
			val_eco = val_eco + ".0";
		}
		
		//Control comfort
		b_val = new BigDecimal(comfort);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("cT2 parameter out of range");
		}
		val_comfort = b_val.toString();
		if (!val_comfort.contains(".")) {
			val_comfort = val_comfort + ".0";
		}
		
		//Add param and send action message
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_SETPOINT_CONDITIONING_ABSENCE);
		item.setAction("SETVALUE");
		item.setAction_value(val_ab);
		object.getItems().put(PAR_SETPOINT_CONDITIONING_ABSENCE, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_SETPOINT_CONDITIONING_ECONOMY);
		item.setAction("SETVALUE");
		item.setAction_value(val_eco);
		object.getItems().put(PAR_SETPOINT_CONDITIONING_ECONOMY, item);

		item = new OpenTalrarenItem(object);
		item.setName(PAR_SETPOINT_CONDITIONING_COMFORT);
		item.setAction("SETVALUE");
		item.setAction_value(val_comfort);
		object.getItems().put(PAR_SETPOINT_CONDITIONING_COMFORT, item);
		
		hashMap.put(getObjectID(), object);
		// This item is created after the map is filled and never added, so it has no effect on
		// what is sent.
		item = new OpenTalrarenItem(object);
		return doAction(hashMap);
	}
	
	/**
	 * Reads conditioning setpoints from device
	 * 
	 * @return A string with read param values
	 */
	public String _readConditioningSetpoint() {
		List<String> list = new ArrayList<String>();
		list.add(PAR_SETPOINT_CONDITIONING_ABSENCE);
		list.add(PAR_SETPOINT_CONDITIONING_ECONOMY);
		list.add(PAR_SETPOINT_CONDITIONING_COMFORT);
		return super.readParam(list);
	}
	
	/**
	 * Set conditioning program replacing the complete list.<br>
	 * Only "cmon", "ctue", "cwed", "cthu", "cfri", "csat" and "csun" are accepted parameters<br>
	 * Up to 10 steps per day are accepted, each with parameters like: key "cmon" value OpenTalrarenProgramStatus object with all informations
	 * 
	 * @param programList The entire list is sent, so all previous steps or schedule will be removed.
	 * @return A string with response action message
	 * @throws InvalidParametersException 
	 * @see OpenTalrarenProgramStep
	 */
	public String _setConditioningProgram(HashMap<String, ArrayList<OpenTalrarenProgramStep>> programList) throws InvalidParametersException {
				
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item;
		Set<Entry<String, ArrayList<OpenTalrarenProgramStep>>> param = programList.entrySet();
		Iterator<Entry<String, ArrayList<OpenTalrarenProgramStep>>> ite = param.iterator();
		Entry<String, ArrayList<OpenTalrarenProgramStep>> elem;
		String paramName;
        while(ite.hasNext()) {
            elem = ite.next();
            paramName = elem.getKey();
            // Day keys are matched with contains, so a key holding one of the seven day names,
            // like "xcmon", passes and is sent under that key.
            if (!paramName.contains(CONDITIONING_MONDAY) &&
                !paramName.contains(CONDITIONING_TUESDAY) &&
                !paramName.contains(CONDITIONING_WEDNESDAY) &&
                !paramName.contains(CONDITIONING_THURSDAY) &&
                !paramName.contains(CONDITIONING_FRIDAY) &&
                !paramName.contains(CONDITIONING_SATURDAY) &&
                !paramName.contains(CONDITIONING_SUNDAY)) {
            	throw new InvalidParametersException("Step not admitted");
            }
            	
 			item = new OpenTalrarenItem(object);
 			item.setName(paramName);
 			item.setAction("SETVALUE");
 			ArrayList<OpenTalrarenProgramStep> programStatusList = elem.getValue();
 			// More than 10 steps for a day throws; since items are built as the map is iterated,
 			// one bad day aborts the call before anything is sent.
 			if (programStatusList.size() > 10) {
 				throw new InvalidParametersException("Too much steps");
 			}
 			// Each step becomes "start,setpoint" in double quotes, joined by commas; two steps
 			// give "\"06:00,20.0\",\"22:00,16.0\"".
 			String action_value = "";
 			Iterator<OpenTalrarenProgramStep> iteratorOpeVimProgList = programStatusList.iterator();
 			while (iteratorOpeVimProgList.hasNext()) {
 				OpenTalrarenProgramStep step = iteratorOpeVimProgList.next();
 				action_value += "\""+step.getStartTime()+","+step.getSetpoint()+"\",";
 			}
 			// The substring drops the trailing comma; an empty step list leaves action_value empty
 			// and substring(0, -1) throws StringIndexOutOfBoundsException.
 			item.setAction_value(action_value.substring(0, action_value.length()-1));
 			object.getItems().put(paramName, item);
            
        }
		
        hashMap.put(getObjectID(),object);
		
		// An empty programList sends an action for the object with no items.
		return doAction(hashMap);
	}
	
	/**
	 * Reads conditioning program from device
	 * 
	 * @return A string with read param values
	 */
	public String _readConditioningProgram() {
		List<String> list = new ArrayList<String>();
		list.add(CONDITIONING_MONDAY);
		list.add(CONDITIONING_TUESDAY);
		list.add(CONDITIONING_WEDNESDAY);
		list.add(CONDITIONING_THURSDAY);
		list.add(CONDITIONING_FRIDAY);
		list.add(CONDITIONING_SATURDAY);
		list.add(CONDITIONING_SUNDAY);
		return super.readParam(list);
	}
	
	/**
	 * Set heating program replacing the complete list.<br>
	 * Only "hmon", "htue", "hwed", "hthu", "hfri", "hsat" and "hsun" are accepted parameters<br>
	 * Up to 10 steps per day are accepted, each with parameters like: key "hmon" value OpenTalrarenProgramStatus object with all informations
	 * 
	 * @param programList The entire list is sent, so all previous steps or schedule will be removed.
	 * @return A string with response action message
	 * @throws InvalidParametersException 
	 * @see OpenTalrarenProgramStep
	 */
	public String _setHeatingProgram(HashMap<String, ArrayList<OpenTalrarenProgramStep>> programList) throws InvalidParametersException {
				
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item;
		Set<Entry<String, ArrayList<OpenTalrarenProgramStep>>> param = programList.entrySet();
		Iterator<Entry<String, ArrayList<OpenTalrarenProgramStep>>> ite = param.iterator();
		Entry<String, ArrayList<OpenTalrarenProgramStep>> elem;
		String paramName;
        while(ite.hasNext()) {
            elem = ite.next();
            paramName = elem.getKey();
            // Heating day keys are matched with contains like the conditioning ones, so any key
            // holding "hmon" through "hsun" passes.
            if (!paramName.contains(HEATING_MONDAY) &&
                !paramName.contains(HEATING_TUESDAY) &&
                !paramName.contains(HEATING_WEDNESDAY) &&
                !paramName.contains(HEATING_THURSDAY) &&
                !paramName.contains(HEATING_FRIDAY) &&
                !paramName.contains(HEATING_SATURDAY) &&
                !paramName.contains(HEATING_SUNDAY)) {
                throw new InvalidParametersException("Step not admitted");
            }
            	
 			item = new OpenTalrarenItem(object);
 			item.setName(paramName);
 			item.setAction("SETVALUE");
 			ArrayList<OpenTalrarenProgramStep> programStatusList = elem.getValue();
 			if (programStatusList.size() > 10) {
 				throw new InvalidParametersException("Too much steps");
 			}
 			String action_value = "";
 			Iterator<OpenTalrarenProgramStep> iteratorOpeVimProgList = programStatusList.iterator();
 			while (iteratorOpeVimProgList.hasNext()) {
 				OpenTalrarenProgramStep step = iteratorOpeVimProgList.next();
 				action_value += "\""+step.getStartTime()+","+step.getSetpoint()+"\",";
 			}
 			// Same as conditioning: an empty step list makes substring(0, -1) throw.
 			item.setAction_value(action_value.substring(0, action_value.length()-1));
 			object.getItems().put(paramName, item);
            
        }
		
        hashMap.put(getObjectID(),object);
		
		return doAction(hashMap);
	}
	
	/**
	 * Reads heating program from device
	 * 
	 * @return A string with read param values
	 */
	public String _readHeatingProgram() {
		List<String> list = new ArrayList<String>();
		list.add(HEATING_MONDAY);
		list.add(HEATING_TUESDAY);
		list.add(HEATING_WEDNESDAY);
		list.add(HEATING_THURSDAY);
		list.add(HEATING_FRIDAY);
		list.add(HEATING_SATURDAY);
		list.add(HEATING_SUNDAY);
		return super.readParam(list);
	}
	
	public static final String PAR_BACKLIGHT = "blightlevel";

	/**
	 * Set backlight level.
	 * 
	 * @param a_val Backlight level, from {@value #VAL_BACKLIGHT_MIN} to {@value #VAL_BACKLIGHT_MAX} with a step of {@value #VAL_BACKLIGHT_STEP}
	 * @return A string with write param response
	 * @throws InvalidParametersException If param value is out of range 
	 */
	public String _setBacklightLevel(int a_val) throws InvalidParametersException {
		if (a_val > VAL_BACKLIGHT_MAX || a_val < VAL_BACKLIGHT_MIN) {
			throw new InvalidParametersException("Parameter out of range");
		}
		boolean flag = false;
		// With a step of 1 every level 0..7 passes; the loop only matters if the step constant
		// changes.
		for (int i = VAL_BACKLIGHT_MIN; i <= VAL_BACKLIGHT_MAX; i += VAL_BACKLIGHT_STEP) {
			if (i == a_val) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			throw new InvalidParametersException("Invalid step");
		}
		return super.writeParam(PAR_BACKLIGHT, a_val+"");
	}

	/**
	 * @return Current backlight level value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public int _getBacklightLevel() throws ItemNotAvailableException {
		OpenTalrarenItem item = super.getParam(PAR_BACKLIGHT);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return Integer.parseInt(item.getCurrent_value());
		}
	}
	
	/**
	 * Reads backlight level param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readBacklightLevel() {
		 return super.readParam(PAR_BACKLIGHT);
	}
	
	/**
	 * Set control mode.
	 * 
	 * @param a_val Can be: <br>
	 * <ul>
	 * <li><b>{@value #PAR_OFFMODE}</b> switch off</li>
	 * <li><b>{@value #PAR_ABSENCEMODE}</b> absence mode</li>
	 * <li><b>{@value #PAR_NOFREEZEMODE}</b> anti-freeze mode</li>
	 * <li><b>{@value #PAR_AUTOMODE}</b> auto mode</li>
	 * </ul>
	 * @return A string with write param response
	 * @throws InvalidParametersException if a val param not admitted
	 */
	public String _setControlMode(String a_val) throws InvalidParametersException {
		
		// The mode name chosen by the caller is the parameter written, always with value "1";
		// contains lets any string holding "offmode", "absmode", "nofreezemode" or "automode"
		// through and writes it as the parameter name.
		if (!a_val.contains(PAR_OFFMODE) && !a_val.contains(PAR_ABSENCEMODE) && !a_val.contains(PAR_NOFREEZEMODE) && !a_val.contains(PAR_AUTOMODE)) {
			throw new InvalidParametersException("Mode not admitted");
		}
		// The write uses the mode name as the key and "1" as the value, not PAR_OPERATIONMODE.
		return super.writeParam(a_val, VAL_CONTROL_MODE);
	}

	/**
	 * @return Current operation mode value read from device internal cache. Could not be realtime value.
	 * @throws ItemNotAvailableException - Current value not present
	 */
	public String _getControlMode() throws ItemNotAvailableException {
		// The mode is read back from "operationMode", not from the per-mode parameters that
		// _setControlMode writes.
		OpenTalrarenItem item = super.getParam(PAR_OPERATIONMODE);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}
	
	/**
	 * Reads operation mode param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readControlMode() {
		 return super.readParam(PAR_OPERATIONMODE);
	}
	

	/**
	 * Get current ambient temp
	 * 
	 * @return Actual ambient temperature
	 * @throws ItemNotAvailableException - if internal chache not have the value
	 */
	public String _getAmbTemp() throws ItemNotAvailableException {
		OpenTalrarenItem item;
		item = super.getParam(VAL_EVENTLIST_AMBIENTTEMP);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}	
	
	/**
	 * Reads amb temp param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readAmbTemp() {
		 // Ambient temperature is read under the event list name "ambientTemp", the same text as
		 // PAR_THERMAMBTEMP.
		 return super.readParam(VAL_EVENTLIST_AMBIENTTEMP);
	}	
	
	/**
	 * Get current ext. probe temp
	 * 
	 * @return Actual ext. probe temperature
	 * @throws ItemNotAvailableException - if internal chache not have the value
	 */
	public String _getExtTemp() throws ItemNotAvailableException {
		OpenTalrarenItem item;
		item = super.getParam(VAL_EVENTLIST_AUXPROBETEMP);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return item.getCurrent_value();
		}
	}
	
	/**
	 * Reads ext probe temp param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readExtTemp() {
		 // The auxiliary probe temperature uses the event list name "auxProbTemp", the same text
		 // as PAR_THERMEXTTEMP.
		 return super.readParam(VAL_EVENTLIST_AUXPROBETEMP);
	}	

	/**
	 * Set timer slot manual mode.
	 * 
	 * @param slot Value from {@value #VAL_TIMEMANMODE_MIN} to {@value #VAL_TIMEMANMODE_MAX} with a step of {@value #VAL_TIMEMANMODE_STEP}
	 * @return A string with write param response
	 * @throws InvalidParametersException
	 */
	public String _setTimeManualMode(int slot) throws InvalidParametersException {
		
		if (slot > VAL_TIMEMANMODE_MAX || slot < VAL_TIMEMANMODE_MIN) {
			throw new InvalidParametersException("Parameter out of range");
		}
		boolean flag = false;
		// With a step of 1 every slot 1..48 passes; the loop only matters if the step constant
		// changes.
		for (int i = VAL_TIMEMANMODE_MIN; i <= VAL_TIMEMANMODE_MAX; i += VAL_TIMEMANMODE_STEP) {
			if (i == slot) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			throw new InvalidParametersException("Invalid step");
		}
		String slotString = slot+"";
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_TIMEMANMODE);
		item.setAction("SETVALUE");
		item.setAction_value(slotString);
		object.getItems().put(PAR_TIMEMANMODE, item);
		hashMap.put(getObjectID(), object);
		return doAction(hashMap);
	}
	
	public static final String PAR_SETPOINT_MANUAL = "Tm";
	public static final String PAR_SETPOINT_ECONOMY = "T1";
	public static final String PAR_SETPOINT_COMFORT = "T2";
	public static final String PAR_SETPOINT_ABSENCE = "T0";
	public static final String PAR_SETPOINT_HEATING_COMFORT = "hT2";
	public static final String PAR_SETPOINT_HEATING_ECONOMY = "hT1";
	public static final String PAR_SETPOINT_HEATING_ABSENCE = "hT0";
	public static final String PAR_SETPOINT_HEATING_NOFREEZE = "Tg";
	public static final String PAR_SETPOINT_HEATING_LIMIT = "hTm";
	public static final String PAR_SETPOINT_CONDITIONING_COMFORT = "cT2";
	public static final String PAR_SETPOINT_CONDITIONING_ECONOMY = "cT1";
	public static final String PAR_SETPOINT_CONDITIONING_ABSENCE = "cT0";
	public static final String PAR_SETPOINT_CONDITIONING_LIMIT = "cTm";
	
	/**
	 * Set temperature and timer slot manual mode of current device.
	 * 
	 * @param slot Value from {@value #VAL_TIMEMANMODE_MIN} to {@value #VAL_TIMEMANMODE_MAX} with a step of {@value #VAL_TIMEMANMODE_STEP}
	 * @param temp Temperature setpoint from {@value #VAL_SETPOINT_MIN} to {@value #VAL_SETPOINT_MAX} with a step of {@value #VAL_SETPOINT_STEP}
	 * @return A string with write param response
	 * @throws InvalidParametersException
	 */
	public String _setTimeTempManualMode(int slot, double temp) throws InvalidParametersException {

		// The temperature is checked before the slot, so a bad slot is reported only after a valid
		// temperature; nothing is sent on either failure.
		String val = "";
		BigDecimal b_min = new BigDecimal(VAL_SETPOINT_MIN);
		BigDecimal b_max = new BigDecimal(VAL_SETPOINT_MAX);
		BigDecimal b_val = new BigDecimal(temp);
		
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("parameter out of range");
		}
		val = b_val.toString();
		if (!val.contains(".")) {
			val = val + ".0";
		}
		
		if (slot > VAL_TIMEMANMODE_MAX || slot < VAL_TIMEMANMODE_MIN) {
			throw new InvalidParametersException("Parameter out of range");
		}
		boolean flag = false;
		for (int i = VAL_TIMEMANMODE_MIN; i <= VAL_TIMEMANMODE_MAX; i += VAL_TIMEMANMODE_STEP) {
			if (i == slot) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			throw new InvalidParametersException("Invalid step");
		}
		
		String slotString = slot+"";
		
		// Slot and manual setpoint "Tm" go out together in one action.
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_TIMEMANMODE);
		item.setAction("SETVALUE");
		item.setAction_value(slotString);
		object.getItems().put(PAR_TIMEMANMODE, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_SETPOINT_MANUAL);
		item.setAction("SETVALUE");
		item.setAction_value(val);
		object.getItems().put(PAR_SETPOINT_MANUAL, item);
		
		hashMap.put(getObjectID(), object);
		
		return doAction(hashMap);
	}
	
	/**
	 * Get current timer slot manual mode.
	 * 
	 * @return Current value, from {@value #VAL_TIMEMANMODE_MIN} to {@value #VAL_TIMEMANMODE_MAX}
	 * @throws ItemNotAvailableException - if internal chache not have the value
	 */
	public int _getTimeManualMode() throws ItemNotAvailableException  {
		OpenTalrarenItem item;
		item = super.getParam(PAR_TIMEMANMODE);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return Integer.parseInt(item.getCurrent_value());
		}
	}
	
	/**
	 * Reads current timer slot manual mode param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readTimeManualMode() {
		return super.readParam(PAR_TIMEMANMODE);
	}	

	/**
	 * Activate manual mode with setpoint temp
	 * 
	 * @param temp Temperature setpoint from {@value #VAL_SETPOINT_MIN} to {@value #VAL_SETPOINT_MAX} with a step of {@value #VAL_SETPOINT_STEP}
	 * @throws InvalidParametersException when a parameter is out of range
	 * @return A string with result action message
	 */
	public String _setManualMode(double temp) throws InvalidParametersException {
		
		String val = "";
		BigDecimal b_min = new BigDecimal(VAL_SETPOINT_MIN);
		BigDecimal b_max = new BigDecimal(VAL_SETPOINT_MAX);
		BigDecimal b_val = new BigDecimal(temp);
		
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("parameter out of range");
		}
		val = b_val.toString();
		if (!val.contains(".")) {
			val = val + ".0";
		}
		
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_MANMODE);
		item.setAction("SETVALUE");
		// Manual mode is switched on by writing "1" to "manmode" in the same action as the "Tm"
		// setpoint.
		item.setAction_value("1");
		object.getItems().put(PAR_MANMODE, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_SETPOINT_MANUAL);
		item.setAction("SETVALUE");
		item.setAction_value(val);
		object.getItems().put(PAR_SETPOINT_MANUAL, item);
		
		hashMap.put(getObjectID(), object);
		
		return doAction(hashMap);
	}
	
	/**
	 * Get current manual temp setpoint
	 * 
	 * @return Actual manual temperature
	 * @throws ItemNotAvailableException - if internal chache not have the value
	 */
	public double _getManualTemp() throws ItemNotAvailableException {
		OpenTalrarenItem item;
		item = super.getParam(PAR_SETPOINT_MANUAL);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return Double.parseDouble(item.getCurrent_value());
		}
	}	
	
	/**
	 * Reads manual temp param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readManualTemp() {
		 return super.readParam(PAR_SETPOINT_MANUAL);
	}	
	
	/**
	 * Connect Chronotherm to a other wlan network
	 * 
	 * @param SSID Target network wlan SSID
	 * @return A string with action write response
	 */
	public String _setWlanSSID(String SSID) {
		return super.writeParam(PAR_WLAN_CURRSSID, SSID);
	}
	
	/**
	 * Reads wlan SSID list param from device
	 * 
	 * @return A string with read param value
	 */
	public String _readSSIDList() {
		return super.readParam(PAR_WLAN_SSIDLIST);
	}
	
	/**
	 * Reads current wlan SSID param from device
	 * 
	 * @return A string with read param value
	 */
	public String _readWlanSSID() {
		return super.readParam(PAR_WLAN_CURRSSID);
	}
	
	/**
	 * Set wlan security mode
	 * 
	 * @param a_val Value can be:<ul>
	 * <li>{@value #VAL_WLAN_SECMODE_OPEN} : Open network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_WPA} : WPA network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_WPA2} : WPA2 network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_WEP} : WEP network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_WPA_ENT} : WPA enterprise network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_WPA2_ENT} : WPA2 enterprise network</li>
	 * </ul>
	 * @return A string with write param response
	 * @throws InvalidParametersException when passed value not admitted
	 */
	public String _setWlanSecmode(String a_val) throws InvalidParametersException {
		
		// Security codes are single digits, so contains accepts any string holding "0" to "5",
		// such as "12", and writes it unchanged.
		if (!a_val.contains(VAL_WLAN_SECMODE_WEP) && 
			!a_val.contains(VAL_WLAN_SECMODE_WPA) && 
			!a_val.contains(VAL_WLAN_SECMODE_OPEN) && 
			!a_val.contains(VAL_WLAN_SECMODE_WPA_ENT) && 
			!a_val.contains(VAL_WLAN_SECMODE_WPA2_ENT) && 
			!a_val.contains(VAL_WLAN_SECMODE_WPA2)) {
			
			throw new InvalidParametersException("Mode not admitted");
		}
		return super.writeParam(PAR_WLAN_SECMODE, a_val);
	}
	
	/**
	 * Reads current wlan security mode
	 * 
	 * @return A string with read param value
	 */
	public String _readWlanSecmode() {
		return super.readParam(PAR_WLAN_SECMODE);
	}
	
	/**
	 * Set wlan passwords
	 * 
	 * @param passwd1 1st WEP key
	 * @param passwd2 2nd WEP key
	 * @param passwd3 3rd WEP key
	 * @param passwd4 4th WEP key
	 * @return A string with write response message
	 */
	public String _setWlanPassword(String passwd1, String passwd2, String passwd3, String passwd4) {
		// The four keys are sent as one value, each quoted and comma separated, for example
		// "\"a\",\"b\",\"c\",\"d\""; a null key becomes the text null inside quotes.
		return super.writeParam(PAR_WLAN_PASSWORD, "\""+passwd1+"\",\""+passwd2+"\",\""+passwd3+"\",\""+passwd4+"\"");
	}
	
	/**
	 * Set wlan WEP key index
	 * 
	 * @param index key index
	 * @return A string with write param response
	 */
	public String _setWlanPasswordKeyIndex(int index) {
		return super.writeParam(PAR_WLAN_PASSWORDKEYINDEX, index+"");
	}
	
	/**
	 * Set wlan ip assign mode
	 * 
	 * @param a_val Can be:<ul><li>{@value #VAL_WLAN_IPASSIGNMODE_MAN} to set a manual assigned ip addreess</li><li>{@value #VAL_WLAN_IPASSIGNMODE_DHCP} to set a dhcp assigned ip address</li></ul>
	 * @return A string with write param response
	 * @throws InvalidParametersException when passed value not admitted
	 */
	public String _setWlanIPAssignmode(String a_val) throws InvalidParametersException {
		
		// contains on "0" or "1" accepts any string holding either digit.
		if (!a_val.contains(VAL_WLAN_IPASSIGNMODE_MAN) && !a_val.contains(VAL_WLAN_IPASSIGNMODE_DHCP)) {
			throw new InvalidParametersException("Mode not admitted");
		}
		return super.writeParam(PAR_WLAN_IPASSIGNMODE, a_val);
	}
	
	/**
	 * Reads wlan ip assign mode current setting
	 * 
	 * @return A string with read param value
	 */
	public String _readWlanIPAssignmode() {
		return super.readParam(PAR_WLAN_IPASSIGNMODE);
	}
	
	/**
	 * Set wlan network parameters, use only if you set IP Assign Mode to MANUAL {@value #VAL_WLAN_IPASSIGNMODE_MAN} 
	 * 
	 * @param ipAddress target ip address
	 * @param netmask network mask
	 * @param gateway default gateway
	 * @return A string with write response message
	 */
	public String _setWlanNetParam(String ipAddress, String netmask, String gateway) throws InvalidParametersException {
		
		// Addresses are sent as given with no format check, even though the method declares
		// InvalidParametersException.
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		item.setName(PAR_WLAN_MAN_IPADDRESS);
		item.setAction("SETVALUE");
		item.setAction_value(ipAddress);
		object.getItems().put(PAR_WLAN_MAN_IPADDRESS, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_WLAN_MAN_NETMASK);
		item.setAction("SETVALUE");
		item.setAction_value(netmask);
		object.getItems().put(PAR_WLAN_MAN_NETMASK, item);

		item = new OpenTalrarenItem(object);
		item.setName(PAR_WLAN_MAN_GATEWAY);
		item.setAction("SETVALUE");
		item.setAction_value(gateway);
		object.getItems().put(PAR_WLAN_MAN_GATEWAY, item);
		
		hashMap.put(getObjectID(), object);
		
		return doAction(hashMap);
	}
	
	/**
	 * Get current wlan net parameters when are manually set
	 * 
	 * @return A string with read param values
	 */
	public String _readWlanNetParam() {
		List<String> paramList = new ArrayList<String>();
		paramList.add(PAR_WLAN_MAN_IPADDRESS);
		paramList.add(PAR_WLAN_MAN_NETMASK);
		paramList.add(PAR_WLAN_MAN_GATEWAY);
		return super.readParam(paramList);
	}
	
	/**
	 * Set various wlan parameters
	 * 
	 * @param SSID Target network SSID
	 * @param securityMode Can be:<ul><li>{@value #VAL_WLAN_SECMODE_WEP} : WEP network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_WPA} : WPA network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_WPA2} : WPA2 network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_OPEN} : Open network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_WPA_ENT} : WPA enterprise network</li>
	 * <li>{@value #VAL_WLAN_SECMODE_WPA2_ENT} : WPA2 enterprise network</li></ul>
	 * @param password1
	 * @param password2
	 * @param password3
	 * @param password4
	 * @param keyIndex
	 * @param ipAssignMode
	 * @param ipAddress
	 * @param netmask
	 * @param gateway
	 * @return A string with write response message
	 * @throws InvalidParametersException when passed value not admitted
	 */
	public String _setWlan(	String SSID, 
							String securityMode, 
							String password1, 
							String password2,
							String password3,
							String password4,
							int keyIndex, 
							String ipAssignMode, 
							String ipAddress, 
							String netmask, 
							String gateway) throws InvalidParametersException {
		
		// The security and IP mode strings must pass these checks before any item is built.
		if (!securityMode.contains(VAL_WLAN_SECMODE_WEP) && 
			!securityMode.contains(VAL_WLAN_SECMODE_WPA) && 
			!securityMode.contains(VAL_WLAN_SECMODE_OPEN) && 
			!securityMode.contains(VAL_WLAN_SECMODE_WPA_ENT) && 
			!securityMode.contains(VAL_WLAN_SECMODE_WPA2_ENT) && 
			!securityMode.contains(VAL_WLAN_SECMODE_WPA2)) {
			
			throw new InvalidParametersException("security not admitted");
		}
		if (!ipAssignMode.contains(VAL_WLAN_IPASSIGNMODE_MAN) && !ipAssignMode.contains(VAL_WLAN_IPASSIGNMODE_DHCP)) {
			throw new InvalidParametersException("ipmode not admitted");
		}
		
		HashMap<Integer, OpenTalrarenObject> hashMap = new HashMap<Integer, OpenTalrarenObject>();
		OpenTalrarenObject object = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item = new OpenTalrarenItem(object);
		
		item.setName(PAR_WLAN_CURRSSID);
		item.setAction("SETVALUE");
		item.setAction_value(SSID);
		object.getItems().put(PAR_WLAN_CURRSSID, item);
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_WLAN_SECMODE);
		item.setAction("SETVALUE");
		item.setAction_value(securityMode);
		object.getItems().put(PAR_WLAN_SECMODE, item);
		
		// Open is "0", so any security string containing "0" skips the password and key index
		// items.
		if (! securityMode.contains(VAL_WLAN_SECMODE_OPEN)) {
			item = new OpenTalrarenItem(object);
			item.setName(PAR_WLAN_PASSWORD);
			item.setAction("SETVALUE");
			item.setAction_value("\""+password1+"\",\""+password2+"\",\""+password3+"\",\""+password4+"\"");
			object.getItems().put(PAR_WLAN_PASSWORD, item);
			
			item = new OpenTalrarenItem(object);
			item.setName(PAR_WLAN_PASSWORDKEYINDEX);
			item.setAction("SETVALUE");
			item.setAction_value(keyIndex+"");
			object.getItems().put(PAR_WLAN_PASSWORDKEYINDEX, item);
		}
		
		item = new OpenTalrarenItem(object);
		item.setName(PAR_WLAN_IPASSIGNMODE);
		item.setAction("SETVALUE");
		item.setAction_value(ipAssignMode);
		object.getItems().put(PAR_WLAN_IPASSIGNMODE, item);
		
		// Manual is "0", so the manual address items are added only when the IP mode string
		// contains "0"; with DHCP ("1") they are left out.
		if (ipAssignMode.contains(VAL_WLAN_IPASSIGNMODE_MAN)) {
			item = new OpenTalrarenItem(object);
			item.setName(PAR_WLAN_MAN_IPADDRESS);
			item.setAction("SETVALUE");
			item.setAction_value(ipAddress);
			object.getItems().put(PAR_WLAN_MAN_IPADDRESS, item);
			
			item = new OpenTalrarenItem(object);
			item.setName(PAR_WLAN_MAN_NETMASK);
			item.setAction("SETVALUE");
			item.setAction_value(netmask);
			object.getItems().put(PAR_WLAN_MAN_NETMASK, item);
	
			item = new OpenTalrarenItem(object);
			item.setName(PAR_WLAN_MAN_GATEWAY);
			item.setAction("SETVALUE");
			item.setAction_value(gateway);
			object.getItems().put(PAR_WLAN_MAN_GATEWAY, item);
		}
		
		hashMap.put(getObjectID(), object);
		
		return doAction(hashMap);
	}
	
	/**
	 * Reads wlan generic params from device
	 * 
	 * @return A string with read param values
	 */
	public String _readWlanParam() {
		List<String> paramList = new ArrayList<String>();
		paramList.add(PAR_WLAN_CURRSSID);
		paramList.add(PAR_WLAN_SECMODE);
		paramList.add(PAR_WLAN_PASSWORD);
		paramList.add(PAR_WLAN_PASSWORDKEYINDEX);
		paramList.add(PAR_WLAN_IPASSIGNMODE);
		paramList.add(PAR_WLAN_MAN_IPADDRESS);
		paramList.add(PAR_WLAN_MAN_NETMASK);
		paramList.add(PAR_WLAN_MAN_GATEWAY);
		
		return super.readParam(paramList);
	}
	
	/**
	 * Set a specific alarm threshold.
	 * @param alarm param string to control:<ul>
	 * <li>{@value #PAR_INFTEMPAUXPROBETHRESH}</li>
	 * <li>{@value #PAR_INFTEMPPROBETHRESH}</li>
	 * <li>{@value #PAR_SUPTEMPAUXPROBETHRESH}</li>
	 * <li>{@value #PAR_SUPTEMPPROBETHRESH}</li>
	 * <li>{@value #PAR_TEMPALARMTHERMDIFF}</li>
	 * </ul>
	 * @param value Param value
	 * @throws InvalidParametersException If alarm not admitted or value out of range
	 * @return A string with write response message
	 */
	public String _setAlarmThreshold(String alarm, double value) throws InvalidParametersException {
		BigDecimal b_val = new BigDecimal(value);
		BigDecimal b_min;
		BigDecimal b_max;
		// The order matters: later names must not be tested first if one contains another; the
		// first name found by contains sets the range and the rest are ignored.
		if (alarm.contains(PAR_TEMPALARMTHERMDIFF)) {
			b_min = new BigDecimal(VAL_TEMPALARMTHERMDIFF_MIN);
			b_max = new BigDecimal(VAL_TEMPALARMTHERMDIFF_MAX);
		} else if (alarm.contains(PAR_SUPTEMPAUXPROBETHRESH)) {
			b_min = new BigDecimal(VAL_SUPTEMPAUXPROBETHRESH_MIN);
			b_max = new BigDecimal(VAL_SUPTEMPAUXPROBETHRESH_MAX);
		} else if (alarm.contains(PAR_INFTEMPAUXPROBETHRESH)) {
			b_min = new BigDecimal(VAL_INFTEMPAUXPROBETHRESH_MIN);
			b_max = new BigDecimal(VAL_INFTEMPAUXPROBETHRESH_MAX);
		} else if (alarm.contains(PAR_SUPTEMPPROBETHRESH)) {
			b_min = new BigDecimal(VAL_SUPTEMPPROBETHRESH_MIN);
			b_max = new BigDecimal(VAL_SUPTEMPPROBETHRESH_MAX);
		} else if (alarm.contains(PAR_INFTEMPPROBETHRESH)) {
			b_min = new BigDecimal(VAL_INFTEMPPROBETHRESH_MIN);
			b_max = new BigDecimal(VAL_INFTEMPPROBETHRESH_MAX);
		} else {
			throw new InvalidParametersException("Alarm not admitted");
		}
		// The integer bounds get scale 1 so they compare with the rounded value; for
		// "lowtempauxprobethr" the range is -20.0..50.0.
		b_min = b_min.setScale(1, RoundingMode.HALF_UP);
		b_max = b_max.setScale(1, RoundingMode.HALF_UP);
		b_val = b_val.setScale(1, RoundingMode.HALF_UP);
			
		if ((b_val.compareTo(b_max) == 1) || (b_val.compareTo(b_min) == -1)) {
			throw new InvalidParametersException("Parameter out of range");
		}
		String val = b_val.toString();
		if (!val.contains(".")) {
			val = val + ".0";
		}
		return super.writeParam(alarm, val);
	}
	
	/**
	 * Get a specific alarm threshold. Current value returned is from internal cache.
	 * @param alarm param string to control:<ul>
	 * <li>{@value #PAR_INFTEMPAUXPROBETHRESH}</li>
	 * <li>{@value #PAR_INFTEMPPROBETHRESH}</li>
	 * <li>{@value #PAR_SUPTEMPAUXPROBETHRESH}</li>
	 * <li>{@value #PAR_SUPTEMPPROBETHRESH}</li>
	 * <li>{@value #PAR_TEMPALARMTHERMDIFF}</li>
	 * </ul>
	 * @return Alarm threshold value
	 * @throws InvalidParametersException If alarm not admitted
	 * @throws ItemNotAvailableException If current value not present
	 */
	public double _getAlarmThreshold(String alarm) throws InvalidParametersException, ItemNotAvailableException {
		// The first two names are compared with equals and the other three with contains, so the
		// last three accept longer strings holding the name while the first two need an exact
		// match.
		if (!alarm.equals(PAR_TEMPALARMTHERMDIFF) &&
			!alarm.equals(PAR_SUPTEMPAUXPROBETHRESH) &&
			!alarm.contains(PAR_INFTEMPAUXPROBETHRESH) &&
			!alarm.contains(PAR_SUPTEMPPROBETHRESH) &&
			!alarm.contains(PAR_INFTEMPPROBETHRESH)) {
			throw new InvalidParametersException("Alarm not admitted");
		}
		// The alarm name is used directly as the cache key, so only exact names return a value.
		OpenTalrarenItem item = super.getParam(alarm);
		if (item == null) {
			throw new ItemNotAvailableException("Value not available, make a read param first");
		} else {
			return Double.parseDouble(item.getCurrent_value());
		}
	}
	
	/**
	 * Read a specific alarm threshold. 
	 * @param alarm param string to control:<ul>
	 * <li>{@value #PAR_INFTEMPAUXPROBETHRESH}</li>
	 * <li>{@value #PAR_INFTEMPPROBETHRESH}</li>
	 * <li>{@value #PAR_SUPTEMPAUXPROBETHRESH}</li>
	 * <li>{@value #PAR_SUPTEMPPROBETHRESH}</li>
	 * <li>{@value #PAR_TEMPALARMTHERMDIFF}</li>
	 * </ul>
	 * @return A string with read param value
	 * @throws InvalidParametersException If alarm not admitted
	 */
	public String _readAlarmThreshold(String alarm) throws InvalidParametersException {
		if (!alarm.equals(PAR_TEMPALARMTHERMDIFF) &&
			!alarm.equals(PAR_SUPTEMPAUXPROBETHRESH) &&
			!alarm.contains(PAR_INFTEMPAUXPROBETHRESH) &&
			!alarm.contains(PAR_SUPTEMPPROBETHRESH) && 
			!alarm.contains(PAR_INFTEMPPROBETHRESH)) {
			throw new InvalidParametersException("Alarm not admitted");
		}
		return super.readParam(alarm);
	}	
	
	/**
	 * Enable/Disable a specific alarm.
	 * An alarm not in the list below is written with an empty value.
	 * @param alarm param string to control:<ul>
	 * <li>{@value #PAR_LIMITATIONALARMSTAT}</li>
	 * <li>{@value #PAR_AUXPROBEHTEMPALARMSTAT}</li>
	 * <li>{@value #PAR_AUXPROBELOWTEMPALARMSTAT}</li>
	 * <li>{@value #PAR_HIGHTEMPALARMSTAT}</li>
	 * <li>{@value #PAR_LOWTEMPALARMSTAT}</li>
	 * </ul>
	 * @param enable If true enable alarm, disable alarm otherwise
	 * @return A string with write response message
	 */
	public String _setEnableAlarm(String alarm, boolean enable) throws InvalidParametersException {
		
		// An alarm name that matches none of the five leaves both values empty, so the alarm
		// string is written with an empty value and no exception.
		String enableValue = "";
		String disableValue = ""; 
		
		if (alarm.contains(PAR_LIMITATIONALARMSTAT)) {
			enableValue = VAL_LIMITATIONALARMSTAT_ON;
			disableValue = VAL_LIMITATIONALARMSTAT_OFF;
		} else if (alarm.contains(PAR_AUXPROBEHTEMPALARMSTAT)) {
			enableValue = VAL_AUXPROBEHTEMPALARMSTAT_ON;
			disableValue = VAL_AUXPROBEHTEMPALARMSTAT_OFF;
		} else if (alarm.contains(PAR_AUXPROBELOWTEMPALARMSTAT)) {
			enableValue = VAL_AUXPROBELOWTEMPALARMSTAT_ON;
			disableValue = VAL_AUXPROBELOWTEMPALARMSTAT_OFF;
		} else if (alarm.contains(PAR_HIGHTEMPALARMSTAT)) {
			enableValue = VAL_HIGHTEMPALARMSTAT_ON;
			disableValue = VAL_HIGHTEMPALARMSTAT_OFF;
		} else if (alarm.contains(PAR_LOWTEMPALARMSTAT)) {
			enableValue = VAL_LOWTEMPALARMSTAT_ON;
			disableValue = VAL_LOWTEMPALARMSTAT_OFF;
		}
		
		if (enable) {
			return super.writeParam(alarm, enableValue);
		} else {
			return super.writeParam(alarm, disableValue);
		}
	}
	
	/**
	 * Reads the enable state of a specific alarm.
	 * @param param param string to control:<ul>
	 * <li>{@value #PAR_LIMITATIONALARMSTAT}</li>
	 * <li>{@value #PAR_AUXPROBEHTEMPALARMSTAT}</li>
	 * <li>{@value #PAR_AUXPROBELOWTEMPALARMSTAT}</li>
	 * <li>{@value #PAR_HIGHTEMPALARMSTAT}</li>
	 * <li>{@value #PAR_LOWTEMPALARMSTAT}</li>
	 * </ul>
	 * @return A string with read param value
	 * @throws InvalidParametersException If alarm not admitted
	 */
	public String _readEnableAlarm(String param) throws InvalidParametersException {
		if (!param.contains(PAR_LIMITATIONALARMSTAT) &&
			!param.contains(PAR_AUXPROBEHTEMPALARMSTAT) &&
			!param.contains(PAR_AUXPROBELOWTEMPALARMSTAT) &&
			!param.contains(PAR_HIGHTEMPALARMSTAT) && 
			!param.contains(PAR_LOWTEMPALARMSTAT)) {
			throw new InvalidParametersException("Param not admitted");
		}
		return super.readParam(param);
	}	
	
	/**
	 * Set the id of the device substituted in the vCloud service.
	 * 
	 * @param oldId Old device id
	 * @return A string with write param response
	 * @throws InvalidParametersException If oldId is null or empty
	 */
	public String _setoldId(String oldId) throws InvalidParametersException {
		// Null and empty are rejected; any other string is written unchanged.
		if (oldId == null || oldId.isEmpty()) {
			throw new InvalidParametersException("Invalid old Id");
		}
		return super.writeParam(PAR_VCLOUD_SUBSTDEV, oldId);
	}
	
	/**
	 * Reads old id param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readOldId() {
		return super.readParam(PAR_VCLOUD_SUBSTDEV);
	}
	
	/**
	 * Set local pin.
	 * 
	 * @param pin Local pin
	 * @return A string with write param response
	 * @throws InvalidParametersException If pin is null or empty
	 */
	public String _setLocalPin(String pin) throws InvalidParametersException {
		if (pin == null || pin.isEmpty()) {
			throw new InvalidParametersException("Invalid pin");
		}
		return super.writeParam(PAR_LOCAL_PIN, pin);
	}
	
	/**
	 * Reads local pin param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readLocalPin() {
		return super.readParam(PAR_LOCAL_PIN);
	}
	
	/**
	 * Reads firmware version param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readFwVer() {
		return super.readParam(PAR_FW_VER);
	}
	
	/**
	 * Reads IsClockEn param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readIsClockEn() {
		return super.readParam(PAR_IS_CLOCK_EN);
	}
	
	/**
	 * Set network pin.
	 * 
	 * @param pin Network pin
	 * @return A string with write param response
	 * @throws InvalidParametersException If pin is null or empty
	 */
	public String _setNetworkPin(String pin) throws InvalidParametersException {
		if (pin == null || pin.isEmpty()) {
			throw new InvalidParametersException("Invalid pin");
		}
		return super.writeParam(PAR_NETWORK_PIN, pin);
	}
	
	/**
	 * Reboot device wlan.
	 * 
	 * @return A string with write param response
	 */
	public String _setReboot() {
		return super.writeParam(PAR_REBOOT, "1");
	}
	
	/**
	 * Set time synchronization.
	 * 
	 * @param enable If true enable synchronization, disable it otherwise
	 * @param timezone Timezone to use
	 * @return A string with write param response
	 * @throws InvalidParametersException If timezone is null or empty
	 */
	public String _setSynctime(boolean enable, String timezone) throws InvalidParametersException {
		// The value is written as two quoted fields, flag then timezone, for example
		// "\"1\",\"Europe/Rome\"".
		if (timezone == null || timezone.isEmpty()) {
			throw new InvalidParametersException("Invalid timezone");
		}
		if (enable) {
			return super.writeParam(PAR_VCLOUD_SYNCTIME, "\"1\",\"" + timezone + "\"");
		} else {
			return super.writeParam(PAR_VCLOUD_SYNCTIME, "\"0\",\"" + timezone + "\"");
		}
	}
	
	/**
	 * Reads time synchronization param from device.
	 * 
	 * @return A string with read param value
	 */
	public String _readSyncTime() {
		return super.readParam(PAR_VCLOUD_SYNCTIME);
	}
	
	/**
	 * Facility method to execute a doAction send with specific script action
	 * 
	 * @param user Username to send
	 * @param pass Password to send
	 * @param ossie OSSIE code to send
	 * @return A string with ACT_WHO result action
	 */
	@Override
	public String doAction(String user, String pass, String ossie) {
		return super.doAction(user, pass, ossie);
	}
	
	/**
	 * Write a param to current device instance
	 * 
	 * @param param Param name
	 * @param value Param value
	 * @return A string with ACT_WRITE result action
	 */
	@Override
	public String writeParam(String param, String value) {
		return super.writeParam(param, value);
	}
	
	/**
	 * Read all current device instance params.
	 * 
	 * @return A string with ACT_READ result action
	 */
	@Override
	public String readAllParam() {
		return super.readAllParam();
	}
	
	/**
	 * Read a specific param of current device instance
	 * 
	 * @param param Param name to read
	 * @return A string with ACT_READ result action
	 */
	@Override
	public String readParam(String param) {
		return super.readParam(param);
	}
	
	/**
	 * Read specific params of current device instance
	 * 
	 * @param paramList List of param name to be read
	 * @return A string with ACT_READ result action
	 */
	@Override
	public String readParam(List<String> paramList) {
		return super.readParam(paramList);
	}
	
	/**
	 * Get a param from internal cache
	 * 
	 * @param param Param name to read
	 * @return OpenTalrarenItem read. Null if param not exists. Could not be the realtime value
	 */
	@Override
	public OpenTalrarenItem getParam(String param) {
		return super.getParam(param);
	}
	
	/**
	 * @return Current object ID
	 */
	@Override
	public int getObjectID() {
		return super.getObjectID();
	}
	
	/**
	 * Set object ID
	 * 
	 * @param objectID
	 */
	@Override
	public void setObjectID(int objectID) {
		super.setObjectID(objectID);
	}
	
	/**
	 * @return uniqueID of the current server
	 */
	public String getUniqueid() {
		// The unique id comes from the server held by the OpenTalraren instance, not from this
		// device.
		return this.getOpenTalraren().getOpenTalrarenServer().getUniqueID();
	}
	
	/**************************************************
	 * 
	 * @return The server info of the current connection
	 */
	@SuppressWarnings("static-access")
	public ServerInfo getServerInfo() {
		return getOpenTalraren().getOpenTalrarenServer();
	}
	
	@Override
	public void setDebugCallback(DebugItf callback) {
		super.setDebugCallback(callback);
	}
	
	@Override
	public void attach() {
		super.attach();
	}
	
	@Override
	public void detach() {
		super.detach();
	}
	
	@Override
	public synchronized void startCommunication()
			throws InvalidManagerException {
		super.startCommunication();
	}
	
	@Override
	public synchronized void stopCommunication() {
		super.stopCommunication();
	}
	
	@Override
	public void connect() throws InvalidManagerException {
		// The catch only rethrows, so failures from connect reach the caller unchanged.
		try {
			super.connect();
		} catch (InvalidManagerException e) {
			throw e;
		}
	}
	
	@Override
	public void disconnect() {
		super.disconnect();
	}
	
	@Override
	public synchronized void onCommandResponse(String who, String what,
			String deviceID, HashMap<Integer, OpenTalrarenObject> objects) {
		// Exceptions thrown by the listener are logged and swallowed here, unlike the other
		// callbacks below, which let them propagate.
		try {
			if (listener != null)
				listener.onCommandResponse(who, what, deviceID, objects);
		} catch (Exception e) {
			// getLocalizedMessage can be null, so this Log call can receive a null message.
			Log.e("OPEN_TALRAREN_LIB", e.getLocalizedMessage());
		}
	}
	
	@Override
	public void onError(String who, String what, String deviceID) {
		if (listener != null)
			listener.onError(who, what, deviceID);
	}
	
	@Override
	public void onChangeStatus(String deviceID, HashMap<Integer, OpenTalrarenObject> objects) {
		if (listener != null)
			listener.onChangeStatus(deviceID, objects);
	}
	
	@Override
	public void onChangeConnection(String username, String deviceid, int status) {
		if (listener != null) {
			// The device id passed to the listener is always chronoDeviceName, not the deviceid
			// given by the caller.
			listener.onChangeConnection(username, chronoDeviceName, status);
		}
	}
	
	@Override
	public void onExpire(String username, String deviceid) {
		if (listener != null)
			listener.onExpire(username, deviceid);
	}
	
	@Override
	public void onDeviceStatusChange(String deviceID, Constants.openTalrarenStates status) {
		if (listener != null)
			listener.onDeviceStatusChange(deviceID, status);
	}
	
	@Override
	public void onDeviceFound(String deviceID, String host) {
		if (listener != null)
			listener.onDeviceFound(deviceID, host);
	}

	/**
	 * Returns the fixed protocol version 1 that the constructor passes to the base class.
	 */
	public static int getProtocolversion() {
		return protocolVersion;
	}
}
