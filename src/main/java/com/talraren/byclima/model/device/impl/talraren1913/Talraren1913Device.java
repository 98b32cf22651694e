/*
 * Models a TALRAREN_1913 climate controller as a source of SMS command texts. Each get...Command
 * method creates a new Talraren1913CommandBuilder bound to this device and appends one or more
 * command pieces taken from the device's current settings. It then returns the builder's string
 * array. Beyond what AbstractGSMDevice keeps, the device holds aux input and output settings, an
 * SMS language and an address label, and its constructor fills defaults from one shared defaults
 * object. Several methods swallow builder exceptions and return null instead of an array, and the
 * Parcelable pair must write and read fields in the same order.
 */
package com.talraren.byclima.model.device.impl.talraren1913;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.UnsupportedParameterException;
import com.talraren.byclima.model.settings.AuxInputSettings;
import com.talraren.byclima.model.settings.AuxOutputSettings;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.TempAlarmsSettings;
import com.talraren.byclima.model.settings.Talraren1913GSMSettings;
import com.talraren.byclima.model.settings.program.SimpleProgram;

public class Talraren1913Device extends AbstractGSMDevice {
	/**
	 * Static model metadata shared by every instance and handed out by getDeviceDescriptor; it
	 * reports no support for multipart messages.
	 */
	public static final GSMDeviceDescriptor DESCRIPTOR = new GSMDeviceDescriptor() {
	
		@Override
		public DeviceModel getModel() {
			return DeviceModel.TALRAREN_1913;
		}
	
		@Override
		public AbstractDevice.DeviceModelType getModelType() {
			return AbstractDevice.DeviceModelType.CLIMA_CHRONO;
		}
	
		@Override
		public String getModelDescription(Context context) {
			return context.getString(R.string.device_modeldescription_1913);
		}
	
		@Override
		public String getUserManualUrl(Context context) {
			return context.getString(R.string.device_manualurl_1913);
		}
	
		@Override
		public boolean supportsMultipartMessages() {
			return false;
		};
	};
	
	/**
	 * One shared defaults instance serves every Talraren1913Device. getDefaults() returns this
	 * instance, not a copy.
	 */
	public static final Talraren1913Defaults DEFAULTS = Talraren1913Defaults.getInstance();
	
	/**
	 * The final aux settings and the SimpleProgram are created before the defaults are applied, so
	 * apply(this) finds them in place. The command methods below cast getProgram() to
	 * SimpleProgram and rely on that type.
	 */
	public Talraren1913Device() {
		super();
		this.auxInputSettings = new AuxInputSettings();
		this.auxOutputSettings = new AuxOutputSettings();
		this.setProgram(new SimpleProgram());
		// getDefaults() returns the shared DEFAULTS object, so every new device starts from the
		// same values.
		this.getDefaults().apply(this);
	}

	@Override
	public GSMDeviceDescriptor getDeviceDescriptor() {
		return DESCRIPTOR;
	}
	
	@Override
	protected GSMSettings createGSMSettings() {
		return new Talraren1913GSMSettings();
	}
	
	@Override
	public Talraren1913Defaults getDefaults() {
		return DEFAULTS;
	}
	
	public AuxInputSettings getAuxInputSettings() {
		return auxInputSettings;
	}
	
	public AuxOutputSettings getAuxOutputSettings() {
		return auxOutputSettings;
	}
	
	public Language getSmsLanguage() {
		return smsLanguage;
	}
	
	public void setSmsLanguage(Language smsLanguage) {
		this.smsLanguage = smsLanguage;
	}
	
	public String getAddrLabel() {
		return addrLabel;
	}
	
	public void setAddrLabel(String addrLabel) {
		this.addrLabel = addrLabel;
	}
	
	
	@Override
	public String[] getAllSettingsCommand(Context context, boolean sendAdvancedParameters) {
		// Pieces are appended in a fixed order: program, GSM settings, advanced parameters (only
		// when requested), temperature alarms, then power alarms with aux I/O. The whole set comes
		// back as one array.
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		//program
		commandBuilder.appendProgramCommand((SimpleProgram)this.getProgram());
		
		//GSM settings
		commandBuilder.appendGSMSettingsCommand(this);
		
		//advanced parameters
		if (sendAdvancedParameters) {
			try {
				// If the advanced part throws, it is silently left out and the remaining pieces
				// are still built and returned.
				commandBuilder.appendAdvancedSettingsCommand(this, true);
			} catch (Exception e) {
				//empty
			}
		}
		
		//alarms settings
		commandBuilder.appendTempAlarmsSettingsCommand(this.getTempAlarmsSettings());
		
		// The same flag is passed on, so this last piece also depends on whether advanced
		// parameters were requested.
		commandBuilder.appendPowerAlarmsAndAuxIOSettingsCommand(this, sendAdvancedParameters);
		
		return commandBuilder.getCommandStringArray();
	}
	
	@Override
	public String[] getCreationSettingsCommand(Context context, boolean sendThermoregulationModeCommand) {
		// Unlike getAllSettingsCommand, GSM settings come first here, followed by the optional
		// thermoregulation mode and then the program. Of the alarms, only the two enable flags are
		// sent.
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		//GSM settings
		commandBuilder.appendGSMSettingsCommand(this);
		
		//thermoregulation mode
		if (sendThermoregulationModeCommand) {
			try {
				// Any failure in getting or appending the thermoregulation mode drops only that
				// piece.
				commandBuilder.appendThermoregulationModeCommand(this.getTempRegulationSettings().getThermoregulationMode());
			} catch (Exception e) {
				//Empty
			}
		}
		
		//program
		commandBuilder.appendProgramCommand((SimpleProgram)this.getProgram());
		
		TempAlarmsSettings tempAlarmsSettings = this.getTempAlarmsSettings();
		
		// The boolean selects the alarm: true for the lower one and false for the higher one,
		// matching the two status queries further down.
		commandBuilder.appendTempAlarmEnableCommand(tempAlarmsSettings.isLowerTempAlarm1Enabled(), true);
		commandBuilder.appendTempAlarmEnableCommand(tempAlarmsSettings.isHigherTempAlarm1Enabled(), false);
		
		return commandBuilder.getCommandStringArray();
	}
	
	@Override
	public String[] getProgramCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		//program
		commandBuilder.appendProgramCommand((SimpleProgram)this.getProgram());
		
		
		return commandBuilder.getCommandStringArray();
	}
	
	@Override
	public String[] getAdvancedSettingsCommand(Context context, boolean sendAdvancedParameters) {
		// Stays null both when advanced parameters are not requested and when the builder throws,
		// so callers must handle a null result.
		String[] smsMessages = null;
		
		if (sendAdvancedParameters) {
			Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
			
			try {
				commandBuilder.appendAdvancedSettingsCommand(this, true);
				smsMessages = commandBuilder.getCommandStringArray();
			} catch (Exception e) {
				//empty
			}
		}
		
		return smsMessages;
	}
	
	@Override
	public String[] getGSMSettingsCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		
		//GSM settings
		commandBuilder.appendGSMSettingsCommand(this);
		
		return commandBuilder.getCommandStringArray();
	}
	
	@Override
	public String[] getTempAlarmsSettingsCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		//alarms settings
		commandBuilder.appendTempAlarmsSettingsCommand(this.getTempAlarmsSettings());
		
		return commandBuilder.getCommandStringArray();
	}
	
	@Override
	public String[] getOffCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendOffCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	/**
	 * An overload, not an override. Any exception from the timed off command gives null.
	 */
	public String[] getOffCommand(Context context, int runSeconds) {
		String[] smsMessages = null;
		
		try {
			Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
			commandBuilder.appendTimedOffCommand(runSeconds);
			smsMessages = commandBuilder.getCommandStringArray();
		} catch (Exception e) {
			//empty
		}
		
		return smsMessages;
	}
	
	@Override
	public String[] getAntifreezeCommand(Context context) {
		String[] smsMessages = null;
		
		// Any exception, including one from reading the antifreeze value, makes the method return
		// null.
		try {
			Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
			
			commandBuilder.appendAntifreezeCommand(this.getProgram().getAntifreeze());
			
			smsMessages = commandBuilder.getCommandStringArray();
		} catch (Exception e) {
			//empty
		}
		
		return smsMessages;
	}
	
	@Override
	public String[] getManualCommand(Context context, float thermostatTref) {
		String[] smsMessages = null;
		
		// Only UnsupportedParameterException is caught here; other exceptions from the builder
		// reach the caller.
		try {
			Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
			
			commandBuilder.appendManualCommand(thermostatTref);
			
			smsMessages = commandBuilder.getCommandStringArray();
		} catch (UnsupportedParameterException e) {
			//empty
		}
		
		return smsMessages;
	}
	
	public String[] getManualCommand(Context context, float thermostatTref, int runSeconds) {
		String[] smsMessages = null;
		
		// Unlike the untimed overload, this catches every exception and returns null.
		try {
			Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
			
			commandBuilder.appendTimedManualCommand(thermostatTref, runSeconds);
			
			smsMessages = commandBuilder.getCommandStringArray();
		} catch (Exception e) {
			//empty
		}
		
		return smsMessages;
	}
	
	public String[] getAutoCommand(Context context) {
		String[] smsMessages = null;
		
		// Only UnsupportedSmsLanguageException is caught and turned into a null result; the status
		// and aux output queries below use the same pattern.
		try {
			Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
			
			commandBuilder.appendAutoCommand();
			
			smsMessages = commandBuilder.getCommandStringArray();
		} catch (Talraren1913CommandBuilder.UnsupportedSmsLanguageException e) {
			//empty
		}
		
		return smsMessages;
	}
	
	public String[] getDeviceStatusReportCommand(Context context) {
		String[] smsMessages = null;
		
		try {
			Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
			
			commandBuilder.appendDeviceStatusCommand();
			
			smsMessages = commandBuilder.getCommandStringArray();
		} catch (Talraren1913CommandBuilder.UnsupportedSmsLanguageException e) {
			//empty
		}
		
		return smsMessages;
	}
	
	/**
	 * This and the other plain query methods catch nothing, so any builder exception propagates to
	 * the caller.
	 */
	public String[] getCreditReportCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendCreditCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getGSMParamsReportCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		// Two queries go into one result, with the phone-number query first and the SMS-alarm
		// query second.
		commandBuilder.appendPhoneNumberSettingsStatusCommand();
		commandBuilder.appendSmsAlarmsSettingStatusCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getSetPointSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendSetPointSettingStatusCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getAuxOutputStatusCommand(Context context) {
		String[] smsMessages = null;
		
		try {
			Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
			
			commandBuilder.appendAuxOutputStatusCommand();
			
			smsMessages = commandBuilder.getCommandStringArray();
		} catch (Talraren1913CommandBuilder.UnsupportedSmsLanguageException e) {
			//empty
		}
		
		return smsMessages;
	}
	
	public String[] getPowerFaultSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendPowerFaultSettingStatusCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getLanguageSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendLanguageSettingStatusCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getRedirectSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendRedirectSettingStatusCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getAddressSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendAddressSettingStatusCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getInputAlarmSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendInputAlarmSettingStatusCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getHigherTempAlarmSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		// false selects the higher temperature alarm.
		commandBuilder.appendTempAlarmSettingStatusCommand(false);
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getLowerTempAlarmSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		// true selects the lower temperature alarm.
		commandBuilder.appendTempAlarmSettingStatusCommand(true);
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getAuxInputSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendAuxInputSettingStatusCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getDeviceInfoCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendDeviceInfoCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getCreditSettingStatusCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendCreditSettingStatusCommand();
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getPowerAlarmsSettingsCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendPowerAlarmsSettingsCommand(this);
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getAuxOutputSettingsCommand(Context context, boolean excludeSettings) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		// excludeSettings is passed to the builder unchanged; this method adds no logic of its
		// own.
		commandBuilder.appendAuxOutputSettingsCommand(this, excludeSettings);
		
		return commandBuilder.getCommandStringArray();
	}
	
	public String[] getAuxInputSettingsCommand(Context context) {
		Talraren1913CommandBuilder commandBuilder = new Talraren1913CommandBuilder(this);
		
		commandBuilder.appendAuxInputSettingsCommand(this);
		
		return commandBuilder.getCommandStringArray();
	}
	
	
	
	/**
	 * Has no initial value here; writeToParcel calls getValue on it, so it must be set, for
	 * example by the defaults, before the device is parcelled.
	 */
	private Language smsLanguage;
	private String addrLabel;
	/**
	 * Assigned once, in either constructor; the getters return these same objects, so callers
	 * change the settings in place.
	 */
	private final AuxInputSettings auxInputSettings;
	private final AuxOutputSettings auxOutputSettings;
	
	
	
	
	//Parcelable
	
	private Talraren1913Device(Parcel source) {
		// The superclass reads its own fields first, mirroring super.writeToParcel being called
		// first in writeToParcel.
		super(source);
		
		//nota: leggo i dati nell'ordine in cui li ho scritti!
		this.smsLanguage = Language.getFromValue(source.readInt());
		this.addrLabel = source.readString();
		// Each settings object is read with its own class's loader so Android can find its
		// Parcelable creator.
		this.auxInputSettings = (AuxInputSettings)source.readParcelable(AuxInputSettings.class.getClassLoader());
		this.auxOutputSettings = (AuxOutputSettings)source.readParcelable(AuxOutputSettings.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Subclass fields follow the superclass data in the order language, label, aux input, aux
		// output; the private constructor must read them in exactly this order.
		super.writeToParcel(dest, flags);
		
		//nota: scrivo i dati in un ordine stabilito, che poi andro' a leggere
		dest.writeInt(this.smsLanguage.getValue());
		dest.writeString(this.addrLabel);
		dest.writeParcelable(this.auxInputSettings, flags);
		dest.writeParcelable(this.auxOutputSettings, flags);
	}
	
	//questo e' il campo statico, che istanzia il Parcelable (serve per il deserializzatore di Android)
	public static final Parcelable.Creator<Talraren1913Device> CREATOR = new Parcelable.Creator<Talraren1913Device>() {
	
		@Override
		public Talraren1913Device createFromParcel(Parcel source) {
			// Delegates to the private constructor, which restores fields in the written order.
			return new Talraren1913Device(source);
		}
	
		@Override
		public Talraren1913Device[] newArray(int size) {
			// Returns an array of null slots for the framework to fill.
			return new Talraren1913Device[size];
		}
	
	};
}
