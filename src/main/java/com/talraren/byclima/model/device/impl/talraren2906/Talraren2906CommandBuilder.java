/*
 * Builds one text command string for a GSM-controlled thermostat by appending six-character
 * command codes, each followed by a parenthesised, comma-separated parameter list, through the
 * builder inherited from AbstractGSMCommandBuilder. The public append...Command methods read
 * settings from a Talraren2906Device or take values directly. They range-check each value and call
 * private per-command helpers, which request a command separator, write the code and encode
 * parameters with one of the numbered typeN helpers. A value that fails its check raises
 * UnsupportedParameterException before anything of that command is written, and the grouped
 * methods catch it so only that command is left out. getCommandString frames the finished body
 * with the PIN in braces in front and "#" at the end.
 */
package com.talraren.byclima.model.device.impl.talraren2906;

import com.talraren.byclima.model.device.AbstractGSMCommandBuilder;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.UnsupportedParameterException;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempAlarmsSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Every command goes through the inherited append methods, so commands appear in the final string
 * in the order the append...Command methods are called on one instance.
 */
public class Talraren2906CommandBuilder extends AbstractGSMCommandBuilder
{
    /**
     * The constructor accepts only the concrete Talraren2906Device type and passes it on to the
     * base builder unchanged.
     */
    public Talraren2906CommandBuilder(Talraren2906Device device)
    {
        super(device);
    }

    @Override
    protected void appendParameterSeparator()
    {
        // Separates parameters inside one command's parentheses, such as the "1,3" in
        // "LKATTL(1,3)".
        append(",");
    }

    @Override
    protected void appendCommandSeparator()
    {
        // Separates whole commands, so two commands read as "ENBUZZ(1)/SUUNIT(0)".
        append("/");
    }

    @Override
    protected void removeCommandSeparator(StringBuffer stringBuffer)
    {
        // Deletes the character at index 0, so a separator is expected at the very start of the
        // buffer; on an empty buffer StringBuffer.delete clamps the end index and nothing is
        // removed.
        stringBuffer.delete(0, 1);
    }

    private void appendStartParameters()
    {
        // The opening and closing parentheses wrap the parameters of every command that takes
        // them; parameterless queries such as "??STA0" write neither.
        append("(");
    }

    private void appendEndParameters()
    {
        append(")");
    }

    @Override
    protected String getCommandString(StringBuilder builder)
    {
        // Frames the body built by the base class: with PIN "1234" and body "ENBUZZ(1)" the result
        // is "{1234}ENBUZZ(1)#".
        return "{" + getPin() + "}" + super.getCommandString(builder) + "#";
    }

    @Override
    protected int getCommandDecoratorsLength()
    {
        // Has to match the framing in getCommandString: three fixed characters plus the PIN, so a
        // four-character PIN gives 7, and a change to one needs the same change in the other.
        return getPin().length() + 1 + 1 + 1; // "{" + PIN + "}" + "#"
    }

    // type1: command parameter as boolean value
    private void appendType1Parameter(boolean value)
    {
        // true is written as 1 and false as 0, giving for example "ENBUZZ(1)".
        append(value ? 1 : 0);
    }

    // type2: command parameter as integer value
    private void appendType2Parameter(int value)
    {
        append(value);
    }

    // type3: command parameter as float with 1 decimal
    private void appendType3Parameter(float value)
    {
        // Sends tenths as an integer, so 21.5 becomes 215; the int cast truncates toward zero
        // instead of rounding, which drops anything finer than one tenth.
        append((int)(10f * value));
    }

    // type4: command parameter as float with 1 decimal requiring correction by tMin
    private void appendType4Parameter(float value, float tMin) throws UnsupportedParameterException
    {
        // Callers pass their lower bound as tMin, so after the shift the smallest accepted value
        // is sent as 0.
        if(tMin >= 0)
        {
            // tMin must be negative
            throw new UnsupportedParameterException("tMin must be less than 0");
        }

        // Shifts by the lower bound and then scales to tenths: with tMin -3 an offset of 1.5
        // becomes 10 × 4.5 = 45, and -3 itself becomes 0.
        append((int)(10f * (value - tMin)));
    }

    // type5: command parameter as integer value for a duration
    private void appendType5Parameter(int value)
    {
        // Written exactly like type2; the separate helper only marks the parameter as a duration.
        append(value);
    }

    // type6: command parameter as alphanumeric string of Latin characters (ASCII). No special
    // characters.
    private void appendType6Parameter(String value)
    {
        // TODO: an exception can be thrown if value is not alphanumeric or is contains empty spaces
        append(value);
    }

    // type7: command parameter as string of numeric characters (ASCII).
    private void appendType7Parameter(String value)
    {
        // TODO: an exception can be thrown if value is not alphanumeric or is contains empty spaces
        append(value);
    }

    // type8: command parameter as string of alphanumeric characters (ASCII). No special characters.
    // Max 20 characters.
    private void appendType8Parameter(String value) throws UnsupportedParameterException
    {
        // The length is checked before writing, so a value over 20 characters throws and none of
        // it is appended.
        checkType8Parameter(value);

        // TODO: an exception can be thrown if value is not alphanumeric or is contains empty spaces
        // TODO: length should be set to alphanumeric characters only (excluding spaces)
        append(value);
    }

    private static void checkType8Parameter(String value) throws UnsupportedParameterException
    {
        // A null value passes this check, and so does one of exactly 20 characters; 21 or more
        // throws.
        if(value != null && value.length() > 20)
        {
            throw new UnsupportedParameterException("type8: max length 20");
        }
    }

    // type9: command parameter as integer value that represents a position index
    private void appendType9Parameter(int value)
    {
        // Receiver positions written through this count from 1; callers also write 0, with a
        // per-command meaning: no receiver in LKANET, the argument of the RM reset commands, and
        // all eight receivers in the LK alarm commands.
        append(value);
    }

    // type10: command parameter as integer value
    private void appendType10Parameter(int value)
    {
        append(value);
    }

    /**
     * Appends display, sound, unit, PIN-code and user delta commands for every device, and the
     * regulation and probe commands only when isActiveDevice is true. Each range-checked value
     * sits in its own try block, so one invalid value drops only its own command. The limit alarm
     * flag is appended whenever the external probe is LIMIT, active or not.
     */
    public void appendAdvancedSettingsCommand(Talraren2906Device device, boolean isActiveDevice)
    {
        SoundAspectSettings prevAspectSettings = device.getSoundAspectSettings();

        try
        {
            // Brightness outside 0..7 throws before anything is written, so the catch leaves the
            // output exactly as it was.
            appendDisplayBrightnessCommand(prevAspectSettings.getDisplayBrightness());
        }
        catch(UnsupportedParameterException ignored)
        {
            // displayBrightness invalid
        }

        appendSoundAlertsEnabledCommand(prevAspectSettings.isSoundAlertsEnabled());
        appendTemperatureMeasurementUnitCommand(prevAspectSettings.getMeasurementUnit());

        try
        {
            // Only a non-null code of exactly three characters is sent; anything else skips
            // SGPINC.
            appendPinCodeChangeCommand(device.getAdvancedSettings().getPinCode());
        }
        catch(UnsupportedParameterException ignored)
        {
            // pinCode not specified
        }

        try
        {
            appendUserThermicDeltaCommand(device.getUserThermicDelta());
        }
        catch(UnsupportedParameterException ignored)
        {
            // userThermicDelta not specified or invalid
        }

        TempRegulationSettings regulationSettings = device.getTempRegulationSettings();
        ExternalProbeSettings probeSettings = device.getExternalProbeSettings();

        if(isActiveDevice)
        {
            // Mode and regulation type have no range checks; each enum's getValue() becomes the
            // integer parameter.
            appendThermoregulationModeCommand(regulationSettings.getThermoregulationMode());
            TempRegulationSettings.RegulationType regulationType = regulationSettings.getRegulationType();
            appendRegulationTypeCommand(regulationType);

            if(regulationType == TempRegulationSettings.RegulationType.PROPORTIONAL)
            {
                try
                {
                    // propBand and period share one try block: an invalid propBand skips the
                    // period too, while an invalid period leaves the already written STPRPB
                    // command in place.
                    appendPropBandCommand(regulationSettings.getPropBand());
                    appendPeriodCommand(regulationSettings.getPeriod());
                }
                catch(UnsupportedParameterException ignored)
                {
                    // propBand and/or period not specified or invalid
                }
            }
            else if(regulationType == TempRegulationSettings.RegulationType.ON_OFF)
            {
                try
                {
                    // ON_OFF regulation sends the thermic switch instead of band and period; any
                    // other regulation type sends neither.
                    appendThermicSwitchCommand(regulationSettings.getThermicSwitch());
                }
                catch(UnsupportedParameterException ignored)
                {
                    // thermic switch not specified or invalid
                }
            }

            try
            {
                // The offset is written for every regulation type, after the type-specific
                // parameters.
                appendTempOffsetCommand(regulationSettings.getTempOffset());
            }
            catch(UnsupportedParameterException ignored)
            {
                // tempOffset not specified or invalid
            }

            // An active device always gets the probe mode; the limitation value follows only in
            // LIMIT mode.
            appendExternalProbeCommand(probeSettings.getExternalProbe());

            if(probeSettings.getExternalProbe() == ExternalProbeSettings.ExternalProbe.LIMIT)
            {
                try
                {
                    appendLimitationCommand(probeSettings.getLimitation());
                }
                catch(UnsupportedParameterException ignored)
                {
                    // limitation not specified or invalid
                }
            }
        }

        // This check sits outside the isActiveDevice block, so a non-active device with a LIMIT
        // probe still gets the ENALIM flag.
        if(probeSettings.getExternalProbe() == ExternalProbeSettings.ExternalProbe.LIMIT)
        {
            appendTemperatureProbeLimitAlarmCommand(probeSettings.isTemperatureProbeLimitAlarm());
        }
    }

    public void appendGSMSettingsCommand(Talraren2906Device device)
    {
        // This settings object is modified below when a new PIN is pending.
        GSMSettings prevGSMSettings = device.getGSMSettings();
        String newPin = prevGSMSettings.getNewPin();

        // A pending new PIN is handed to scheduleAppendChangePinCommand, then moved into the pin
        // field and cleared, so a second call of this method does not schedule it again.
        if(newPin != null)
        {
            scheduleAppendChangePinCommand(newPin);
            prevGSMSettings.setNewPin(null);
            prevGSMSettings.setPin(newPin);
        }

        try
        {
            // A name over 20 characters throws before SGIDID is written; a null or empty name is
            // sent as "0".
            appendDeviceNameChangeCommand(device.getName());
        }
        catch(UnsupportedParameterException ignored)
        {
            // device name invalid
        }

        boolean powerIssueAlert = device.getPowerAlarmsSettings().isPowerIssueAlert();
        boolean smsForwardingEnabled = device.isSmsForwarding();
        List<NotificationReceiver> notificationReceivers = prevGSMSettings.getNotificationReceivers();

        // The empty form "SGPNUM(0,0)" is written on every call before the real list, which
        // follows only when at least one receiver exists.
        appendPhoneNumbersSetCommand(new ArrayList<NotificationReceiver>());

        if(notificationReceivers.size() > 0)
        {
            appendPhoneNumbersSetCommand(notificationReceivers);
        }

        appendPowerFaultEnableCommand(powerIssueAlert);
        // The assignment steps below take receiver positions from this same list, capped at eight
        // like SGPNUM, so the positions they send match the numbering SGPNUM wrote.
        appendPowerFaultPhoneSetCommand(notificationReceivers);
        appendSmsForwardingEnabledCommand(smsForwardingEnabled);
        appendSmsForwardingPhoneSetCommand(notificationReceivers);
        appendTempAlarmPhoneSetCommand(notificationReceivers);
        appendStatusChangeAfterRingtoneCommand(device.isStatusChangeAfterRingtone());

        try
        {
            // A null language, or any language besides Italian and English, throws and SULANG is
            // left out.
            appendSmsReportLanguageCommand(device.getSmsReportLanguage());
        }
        catch(UnsupportedParameterException ignored)
        {
            // smsReportLanguage null or invalid
        }
    }

    /**
     * Writes the antifreeze setpoint in heating mode only, then the absence setpoint and the night
     * reduction, each in its own try block so one invalid value does not stop the others.
     */
    public void appendProgramCommand(Talraren2906Device device)
    {
        TempRegulationSettings tempRegulationSettings = device.getTempRegulationSettings();
        TempRegulationSettings.ThermoregulationType mode = tempRegulationSettings.getThermoregulationMode();
        AbstractProgram program = device.getProgram();

        if(mode == TempRegulationSettings.ThermoregulationType.HEATING)
        {
            // Antifreeze setpoint is sent only in heating mode
            try
            {
                appendAntifreezeSetPointCommand(program);
            }
            catch(UnsupportedParameterException ignored)
            {
                // program.antifreeze not specified or invalid
            }
        }

        try
        {
            // The mode chooses between STHABS and STCABS and decides which sentinel absence value
            // is accepted.
            appendAbsenceSetPointCommand(program, mode);
        }
        catch(UnsupportedParameterException ignored)
        {
            // program.absence not specified or invalid
        }


        try
        {
            // The night reduction comes from the multifunctional input settings, not the program;
            // values outside 1..6 are skipped.
            appendNightReductionCommand(device.getMultifunctionalInputSettings().getNightReduction());
        }
        catch(UnsupportedParameterException ignored)
        {
            // multifunctinonalInputSettings.nightReduction not specified or invalid
        }
    }

    /**
     * Writes enable flags and thresholds for the first alarm pair, then STADTA only when at least
     * one of those two alarms is on, using the settings' shared dta as the hysteresis.
     */
    public void appendTempAlarmsSettingsCommand(TempAlarmsSettings tempAlarmSettings)
    {
        appendOnlyTempAlarmsSettingsCommand(tempAlarmSettings);

        if(tempAlarmSettings.isHigherTempAlarm1Enabled() || tempAlarmSettings.isLowerTempAlarm1Enabled())
        {
            try
            {
                appendAlarmResetHysteresisCommand(tempAlarmSettings.getDta());
            }
            catch(UnsupportedParameterException ignored)
            {
                // alarmResetHysteresis not specified or invalid
            }
        }
    }

    /**
     * Same pattern for the second alarm pair, which uses the external probe commands and their
     * -20..50 range.
     */
    public void appendAuxTempAlarmsSettingsCommand(TempAlarmsSettings tempAlarmSettings)
    {
        appendOnlyAuxTempAlarmsSettingsCommand(tempAlarmSettings);

        if(tempAlarmSettings.isHigherTempAlarm2Enabled() || tempAlarmSettings.isLowerTempAlarm2Enabled())
        {
            try
            {
                appendAlarmResetHysteresisCommand(tempAlarmSettings.getDta());
            }
            catch(UnsupportedParameterException ignored)
            {
                // alarmResetHysteresis not specified or invalid
            }
        }
    }

    /**
     * Each enable flag is written whether true or false, and its threshold follows only when true:
     * a lower alarm enabled at 5.0 gives "ENATTL(1)" then "THATTL(50)".
     */
    private void appendOnlyTempAlarmsSettingsCommand(TempAlarmsSettings tempAlarmSettings)
    {
        // Lower temperature probe
        boolean isLowerTempAlarmEnabled = tempAlarmSettings.isLowerTempAlarm1Enabled();
        appendLowerTempProbeEnableCommand(isLowerTempAlarmEnabled);

        if(isLowerTempAlarmEnabled)
        {
            try
            {
                appendLowerTempProbeThresholdCommand(tempAlarmSettings.getLowerTempAlarm1Threshold());
            }
            catch(UnsupportedParameterException ignored)
            {
                // tempAlarmSettings.lowerTempAlarmThreshold not specified or invalid
            }
        }

        // Higher temperature probe
        boolean isHigherTempAlarmEnabled = tempAlarmSettings.isHigherTempAlarm1Enabled();
        appendHigherTempProbeEnableCommand(isHigherTempAlarmEnabled);

        if(isHigherTempAlarmEnabled)
        {
            try
            {
                appendHigherTempProbeThresholdCommand(tempAlarmSettings.getHigherTempAlarm1Threshold());
            }
            catch(UnsupportedParameterException ignored)
            {
                // tempAlarmSettings.higherTempAlarmThreshold not specified or invalid
            }
        }
    }

    /**
     * A lower aux alarm enabled at -5 gives "ENATEL(1)" then "THATEL(150)", because type4 shifts
     * by 20 before scaling.
     */
    private void appendOnlyAuxTempAlarmsSettingsCommand(TempAlarmsSettings tempAlarmSettings)
    {
        // Lower aux temperature probe
        boolean isLowerTempAlarmEnabled = tempAlarmSettings.isLowerTempAlarm2Enabled();
        appendLowerTempExternalProbeEnableCommand(isLowerTempAlarmEnabled);

        if(isLowerTempAlarmEnabled)
        {
            try
            {
                appendLowerTempExternalProbeThresholdCommand(tempAlarmSettings.getLowerTempAlarm2Threshold());
            }
            catch(UnsupportedParameterException ignored)
            {
                // tempAlarmSettings.lowerTempAlarmThreshold not specified or invalid
            }
        }

        // Higher aux temperature probe
        boolean isHigherTempAlarmEnabled = tempAlarmSettings.isHigherTempAlarm2Enabled();
        appendHigherTempExternalProbeEnableCommand(isHigherTempAlarmEnabled);

        if(isHigherTempAlarmEnabled)
        {
            try
            {
                appendHigherTempExternalProbeThresholdCommand(tempAlarmSettings.getHigherTempAlarm2Threshold());
            }
            catch(UnsupportedParameterException ignored)
            {
                // tempAlarmSettings.higherTempAlarmThreshold not specified or invalid
            }
        }
    }

    /**
     * Writes both alarm pairs and STADTA once if any of the four alarms is on; calling the two
     * pair methods in turn would write STADTA twice when both pairs have an enabled alarm.
     */
    public void appendAllTempAlarmsSettingsCommand(TempAlarmsSettings tempAlarmSettings)
    {
        appendOnlyTempAlarmsSettingsCommand(tempAlarmSettings);
        appendOnlyAuxTempAlarmsSettingsCommand(tempAlarmSettings);

        if(tempAlarmSettings.isHigherTempAlarm2Enabled() || tempAlarmSettings.isLowerTempAlarm2Enabled() ||
                tempAlarmSettings.isHigherTempAlarm1Enabled() || tempAlarmSettings.isLowerTempAlarm1Enabled())
        {
            try
            {
                appendAlarmResetHysteresisCommand(tempAlarmSettings.getDta());
            }
            catch(UnsupportedParameterException ignored)
            {
                // alarmResetHysteresis not specified or invalid
            }
        }
    }

    /**
     * SUEPRB has no range check; the probe enum's getValue() is the parameter.
     */
    private void appendExternalProbeCommand(ExternalProbeSettings.ExternalProbe externalProbe)
    {
        appendCommandSeparatorIfNeeded();
        append("SUEPRB");
        appendStartParameters();
        appendType2Parameter(externalProbe.getValue());
        appendEndParameters();
    }

    private void appendNightReductionCommand(float nightReduction) throws UnsupportedParameterException
    {
        // The range 1..6 is sent in tenths, so 2.5 becomes "STNRID(25)".
        if(nightReduction < 1 || nightReduction > 6)
        {
            throw new UnsupportedParameterException("nightReduction: 1..6");
        }

        appendCommandSeparatorIfNeeded();
        append("STNRID");
        appendStartParameters();
        appendType3Parameter(nightReduction);
        appendEndParameters();
    }

    private void appendLimitationCommand(float limitation) throws UnsupportedParameterException
    {
        // 30..50 in tenths, so 45 becomes "STTLIM(450)".
        if(limitation < 30 || limitation > 50)
        {
            throw new UnsupportedParameterException("limitation: 30..50");
        }

        appendCommandSeparatorIfNeeded();
        append("STTLIM");
        appendStartParameters();
        appendType3Parameter(limitation);
        appendEndParameters();
    }

    /**
     * Public, so the mode can also be sent alone, outside appendAdvancedSettingsCommand.
     */
    public void appendThermoregulationModeCommand(TempRegulationSettings.ThermoregulationType thermoregulationType)
    {
        appendCommandSeparatorIfNeeded();
        append("SUMODE");
        appendStartParameters();
        appendType2Parameter(thermoregulationType.getValue());
        appendEndParameters();
    }

    private void appendRegulationTypeCommand(TempRegulationSettings.RegulationType regulationType)
    {
        appendCommandSeparatorIfNeeded();
        append("SUREGA");
        appendStartParameters();
        appendType2Parameter(regulationType.getValue());
        appendEndParameters();
    }

    private void appendThermicSwitchCommand(float thermicSwitch) throws UnsupportedParameterException
    {
        // 0.1..1 in tenths gives parameters 1 to 10; 0.5 becomes "STDTRM(5)".
        if(thermicSwitch < 0.1 || thermicSwitch > 1)
        {
            throw new UnsupportedParameterException("thermicSwitch: 0.1..1");
        }

        appendCommandSeparatorIfNeeded();
        append("STDTRM");
        appendStartParameters();
        appendType3Parameter(thermicSwitch);
        appendEndParameters();
    }

    private void appendPropBandCommand(float propBand) throws UnsupportedParameterException
    {
        // 0.5..5 in tenths gives 5 to 50; 2 becomes "STPRPB(20)".
        if(propBand < 0.5 || propBand > 5)
        {
            throw new UnsupportedParameterException("propBand: 0.5..5");
        }

        appendCommandSeparatorIfNeeded();
        append("STPRPB");
        appendStartParameters();
        appendType3Parameter(propBand);
        appendEndParameters();
    }

    /**
     * Whole units sent unscaled through type5, so 15 becomes "SGTPRD(15)".
     */
    private void appendPeriodCommand(int period) throws UnsupportedParameterException
    {
        if(period < 10 || period > 30)
        {
            throw new UnsupportedParameterException("period: 10..30");
        }

        appendCommandSeparatorIfNeeded();
        append("SGTPRD");
        appendStartParameters();
        appendType5Parameter(period);
        appendEndParameters();
    }

    /**
     * No check here: the unit enum's getValue() is written as is.
     */
    private void appendTemperatureMeasurementUnitCommand(SoundAspectSettings.TemperatureMeasurementUnit temperatureMeasurementUnit)
    {
        appendCommandSeparatorIfNeeded();
        append("SUUNIT");
        appendStartParameters();
        appendType2Parameter(temperatureMeasurementUnit.getValue());
        appendEndParameters();
    }

    /**
     * The parameter named tMin is the offset to send; the lower bound -3 is passed to type4
     * separately as its shift.
     */
    private void appendTempOffsetCommand(float tMin) throws UnsupportedParameterException
    {
        if(tMin < -3 || tMin > 3)
        {
            throw new UnsupportedParameterException("tempOffset: -3..3");
        }

        appendCommandSeparatorIfNeeded();
        append("STDTMP");
        appendStartParameters();
        // -3 is negative, so type4 cannot throw here once the code is already written; an offset
        // of -1 is sent as 10 × 2 = 20.
        appendType4Parameter(tMin, -3);
        appendEndParameters();
    }

    /**
     * Only the length is checked here, which must be exactly three.
     */
    private void appendPinCodeChangeCommand(String pinCode) throws UnsupportedParameterException
    {
        if(pinCode == null || pinCode.length() != 3)
        {
            throw new UnsupportedParameterException("pinCode: length 3");
        }

        appendCommandSeparatorIfNeeded();
        append("SGPINC");
        appendStartParameters();
        appendType6Parameter(pinCode);
        appendEndParameters();
    }

    /**
     * Accepts 10..35, or a sentinel: Float.MIN_VALUE, the smallest positive float and not a
     * negative number, in heating, and Float.MAX_VALUE in cooling.
     */
    private void appendAbsenceSetPointCommand(AbstractProgram program, TempRegulationSettings.ThermoregulationType mode) throws UnsupportedParameterException
    {
        float tabs = program.getAbsence();

        // 10..35, or Float.MIN_VALUE for absence = antifreeze in HEATING mode,
        // or Float.MAX_VALUE for absence = OFF in COOLING mode
        if(!(tabs >= 10 && tabs <= 35) &&
                !(mode == TempRegulationSettings.ThermoregulationType.HEATING && tabs == Float.MIN_VALUE) &&
                !(mode == TempRegulationSettings.ThermoregulationType.COOLING && tabs == Float.MAX_VALUE))
        {
            String invalidParamMessage = "absence: antifreeze,10..35 in heating; " +
                    "10..35,off in cooling";
            throw new UnsupportedParameterException(invalidParamMessage);
        }

        appendCommandSeparatorIfNeeded();

        // Heating writes STHABS and cooling writes STCABS; the check above already limits which
        // sentinel can reach each branch.
        if(mode == TempRegulationSettings.ThermoregulationType.HEATING)
        {
            append("STHABS");

            // We take the antifreeze temp if tabs is absence = antifreeze
            if(tabs == Float.MIN_VALUE)
            {
                // The antifreeze value replaces the sentinel, so with antifreeze 7 the command
                // becomes "STHABS(70)".
                tabs = program.getAntifreeze();
            }
        }
        else if(mode == TempRegulationSettings.ThermoregulationType.COOLING)
        {
            append("STCABS");

            // absence = OFF in COOLING mode is sent as an out-of-range value
            if(tabs == Float.MAX_VALUE)
            {
                // 99.9 scales to "STCABS(999)", above anything the 10..35 range can produce.
                tabs = 99.9f;
            }
        }

        appendStartParameters();
        appendType3Parameter(tabs);
        appendEndParameters();
    }

    private void appendAntifreezeSetPointCommand(AbstractProgram program) throws UnsupportedParameterException
    {
        float tfrz = program.getAntifreeze();

        // 4..10 in tenths, so 6 becomes "STTFRZ(60)".
        if(tfrz < 4 || tfrz > 10)
        {
            throw new UnsupportedParameterException("antifreeze: 4..10");
        }

        appendCommandSeparatorIfNeeded();
        append("STTFRZ");
        appendStartParameters();
        appendType3Parameter(tfrz);
        appendEndParameters();
    }

    /**
     * Plain flag with no check: "ENBUZZ(0)" or "ENBUZZ(1)".
     */
    private void appendSoundAlertsEnabledCommand(boolean isSoundAlertsEnabled)
    {
        appendCommandSeparatorIfNeeded();
        append("ENBUZZ");
        appendStartParameters();
        appendType1Parameter(isSoundAlertsEnabled);
        appendEndParameters();
    }

    /**
     * 0..2 in tenths, so 0.5 becomes "STDTUT(5)".
     */
    private void appendUserThermicDeltaCommand(float userThermicDelta) throws UnsupportedParameterException
    {
        if(userThermicDelta < 0 || userThermicDelta > 2)
        {
            throw new UnsupportedParameterException("userThermicDelta: 0..2");
        }

        appendCommandSeparatorIfNeeded();
        append("STDTUT");
        appendStartParameters();
        appendType3Parameter(userThermicDelta);
        appendEndParameters();
    }

    /**
     * 0..7 sent unscaled through type10, so 7 becomes "SGBCKL(7)".
     */
    private void appendDisplayBrightnessCommand(int displayBrightness) throws UnsupportedParameterException
    {
        if(displayBrightness < 0 || displayBrightness > 7)
        {
            throw new UnsupportedParameterException("displayBrightness: 0..7");
        }

        appendCommandSeparatorIfNeeded();
        append("SGBCKL");
        appendStartParameters();
        appendType10Parameter(displayBrightness);
        appendEndParameters();
    }

    @Override
    protected void appendChangePinCommand(String newPin) throws UnsupportedParameterException
    {
        // A null PIN, or a length outside 4..10, throws before SGCODE or any separator is written.
        if(newPin == null || newPin.length() < 4 || newPin.length() > 10)
        {
            throw new UnsupportedParameterException("newPin length: 4..10");
        }

        appendCommandSeparatorIfNeeded();
        append("SGCODE");
        appendStartParameters();
        appendType6Parameter(newPin);
        appendEndParameters();
    }

    /**
     * Plain flag written as "ENRING(0)" or "ENRING(1)".
     */
    private void appendStatusChangeAfterRingtoneCommand(boolean isStatusChangeAfterRingtone)
    {
        appendCommandSeparatorIfNeeded();
        append("ENRING");
        appendStartParameters();
        appendType1Parameter(isStatusChangeAfterRingtone);
        appendEndParameters();
    }

    /**
     * An empty list gives "SGPNUM(0,0)". Otherwise at most the first eight receivers are written
     * as position,number pairs counted from 1, so two receivers give "SGPNUM(1,n1,2,n2)" with
     * their numbers in place of n1 and n2; receivers past the eighth are left out.
     */
    private void appendPhoneNumbersSetCommand(List<NotificationReceiver> notificationReceivers)
    {
        appendCommandSeparatorIfNeeded();
        append("SGPNUM");
        appendStartParameters();

        if(notificationReceivers.size() == 0)
        {
            appendType9Parameter(0);
            appendParameterSeparator();
            appendType7Parameter("0");
        }
        else
        {
            int nbAppended = 0;
            int maxReceivers = Math.min(notificationReceivers.size(), 8);

            for(int i = 0; i < maxReceivers; i++)
            {
                NotificationReceiver receiver = notificationReceivers.get(i);

                // nbAppended always equals i + 1 here, so positions match the list indexes that
                // the alarm phone commands use.
                appendType9Parameter(++nbAppended);
                appendParameterSeparator();
                appendType7Parameter(receiver.getPhoneNumber());

                // Keeps a comma from following the last pair.
                if(i != maxReceivers - 1)
                {
                    appendParameterSeparator();
                }
            }
        }

        appendEndParameters();
    }

    /**
     * Status queries such as this take no parameters and are written as the bare code.
     */
    private void appendPhoneNumbersSettingStatusCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??PNUM");
    }

    private void appendDeviceNameChangeCommand(String deviceName) throws UnsupportedParameterException
    {
        // Checked before anything is appended, so a name that is too long leaves no partial command.
        checkType8Parameter(deviceName);

        appendCommandSeparatorIfNeeded();
        append("SGIDID");
        appendStartParameters();

        // Null or empty is sent as "0", so the parentheses always hold a value.
        if(deviceName == null || deviceName.isEmpty())
        {
            appendType8Parameter("0");
        }
        else
        {
            appendType8Parameter(deviceName);
        }

        appendEndParameters();
    }

    private void appendDeviceNameSettingStatusCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??IDID");
    }

    /**
     * Null fails both comparisons as well, so a missing language throws just like an unsupported
     * one.
     */
    private void appendSmsReportLanguageCommand(Language smsReportLanguage) throws UnsupportedParameterException
    {
        // For Talraren 2906, only ITALIAN and ENGLISH are supported
        if(smsReportLanguage != Language.ITALIAN && smsReportLanguage != Language.ENGLISH)
        {
            throw new UnsupportedParameterException("smsReportLanguage: only ITALIAN and ENGLISH are supported");
        }

        appendCommandSeparatorIfNeeded();
        append("SULANG");
        appendStartParameters();
        appendType2Parameter(smsReportLanguage.getValue());
        appendEndParameters();
    }

    /**
     * Report queries take no parameters; STA0 to STA5 each write only their bare code.
     */
    public void appendThermoregulationTemperaturesReportCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??STA0");
    }

    public void appendPhoneAlarmsReportCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??STA1");
    }

    public void appendAlarmThresholdsReportCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??STA2");
    }

    public void appendThermoregulatorParamsReportCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??STA3");
    }

    public void appendGSMParamsReportCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??STA4");
    }

    public void appendDeviceParamsReportCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??STA5");
    }

    /**
     * Mode commands for off, absence, night reduction and antifreeze carry a fixed "(0)" written
     * as part of the code string, not through the parameter helpers.
     */
    public void appendDeviceOffCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("MDMOFF(0)");
    }

    /**
     * The manual setpoint 10..35 is sent in tenths, so 21.5 becomes "MDMMAN(215)".
     */
    public void appendDeviceManualCommand(float temp) throws UnsupportedParameterException
    {
        if(temp < 10 || temp > 35)
        {
            throw new UnsupportedParameterException("temperature: 10..35");
        }

        appendCommandSeparatorIfNeeded();
        append("MDMMAN");
        appendStartParameters();
        appendType3Parameter(temp);
        appendEndParameters();
    }

    public void appendDeviceAbsenceCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("MDMABS(0)");
    }

    public void appendDeviceNightReductionCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("MDMNGT(0)");
    }

    public void appendDeviceAntifreezeCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("MDMFRZ(0)");
    }

    /**
     * Plain flag written as "ENANET(0)" or "ENANET(1)".
     */
    private void appendPowerFaultEnableCommand(boolean enablePowerFault)
    {
        appendCommandSeparatorIfNeeded();
        append("ENANET");
        appendStartParameters();
        appendType1Parameter(enablePowerFault);
        appendEndParameters();
    }

    /**
     * Sends a single position: the first of the first eight receivers registered for POWER_FAULT.
     * With receivers 2 and 5 registered it writes "LKANET(2)"; with none, or an empty list,
     * "LKANET(0)".
     */
    private void appendPowerFaultPhoneSetCommand(List<NotificationReceiver> notificationReceivers)
    {
        int i;
        int receiverPos = 0;
        int maxAppendableReceivers = Math.min(notificationReceivers.size(), 8);

        for(i = 0; i < maxAppendableReceivers; i++)
        {
            NotificationReceiver receiver = notificationReceivers.get(i);

            // Null entries are passed over instead of being queried.
            if(receiver != null && receiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT))
            {
                receiverPos = i + 1;
                break;
            }
        }

        appendCommandSeparatorIfNeeded();
        append("LKANET"); // Power fault phone set command
        appendStartParameters();
        appendType9Parameter(receiverPos);
        appendEndParameters();
    }

    private void appendPowerFaultSettingStatusCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??ANET");
    }

    /**
     * THATTL is the lower and THATTH the higher threshold of the first probe; both use the 0..40
     * check in the shared helper.
     */
    private void appendLowerTempProbeThresholdCommand(float temp) throws UnsupportedParameterException
    {
        appendTempProbeThresholdCommand("THATTL", temp);
    }

    private void appendHigherTempProbeThresholdCommand(float temp) throws UnsupportedParameterException
    {
        appendTempProbeThresholdCommand("THATTH", temp);
    }

    /**
     * 0..40 in tenths with no shift, so 18.5 becomes "THATTL(185)".
     */
    private void appendTempProbeThresholdCommand(String cmdString, float temp) throws UnsupportedParameterException
    {
        if(temp < 0 || temp > 40)
        {
            throw new UnsupportedParameterException("temperature: 0..40");
        }

        appendCommandSeparatorIfNeeded();
        append(cmdString);
        appendStartParameters();
        appendType3Parameter(temp);
        appendEndParameters();
    }

    private void appendLowerTempExternalProbeThresholdCommand(float temp) throws UnsupportedParameterException
    {
        appendTempExternalProbeThresholdCommand("THATEL", temp);
    }

    private void appendHigherTempExternalProbeThresholdCommand(float temp) throws UnsupportedParameterException
    {
        appendTempExternalProbeThresholdCommand("THATEH", temp);
    }

    /**
     * -20..50 shifted by 20 before scaling: -20 becomes 0 and 50 becomes 700.
     */
    private void appendTempExternalProbeThresholdCommand(String cmdString, float temp) throws UnsupportedParameterException
    {
        if(temp < -20 || temp > 50)
        {
            throw new UnsupportedParameterException("temperature: -20..50");
        }

        appendCommandSeparatorIfNeeded();
        append(cmdString);
        appendStartParameters();
        // -20 is negative, so type4 cannot throw after the code is already written.
        appendType4Parameter(temp, -20);
        appendEndParameters();
    }

    /**
     * The four public enable methods differ only in the code: ENATTL and ENATTH for the first
     * probe, ENATEL and ENATEH for the external one.
     */
    public void appendLowerTempProbeEnableCommand(boolean enableLowerTempProbe)
    {
        appendTempProbeEnableCommand("ENATTL", enableLowerTempProbe);
    }

    public void appendHigherTempProbeEnableCommand(boolean enableHigherTempProbe)
    {
        appendTempProbeEnableCommand("ENATTH", enableHigherTempProbe);
    }

    public void appendLowerTempExternalProbeEnableCommand(boolean enableLowerTempProbe)
    {
        appendTempProbeEnableCommand("ENATEL", enableLowerTempProbe);
    }

    public void appendHigherTempExternalProbeEnableCommand(boolean enableHigherTempProbe)
    {
        appendTempProbeEnableCommand("ENATEH", enableHigherTempProbe);
    }

    /**
     * Reuses the enable helper, so the limit alarm goes out as "ENALIM(0)" or "ENALIM(1)".
     */
    private void appendTemperatureProbeLimitAlarmCommand(boolean limitAlarm)
    {
        appendTempProbeEnableCommand("ENALIM", limitAlarm);
    }

    /**
     * No check is needed, since the flag always maps to 0 or 1.
     */
    private void appendTempProbeEnableCommand(String commandString, boolean enableTempProbe)
    {
        appendCommandSeparatorIfNeeded();
        append(commandString);
        appendStartParameters();
        appendType1Parameter(enableTempProbe);
        appendEndParameters();
    }

    /**
     * The ??AT status queries take no parameters and write only the bare code.
     */
    private void appendLowerTempProbeSettingStatusCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??ATTL");
    }

    private void appendHigherTempProbeSettingStatusCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??ATTH");
    }

    private void appendLowerTempExternalProbeSettingStatusCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??ATEL");
    }

    private void appendHigherTempExternalProbeSettingStatusCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??ATEH");
    }

    private void appendTemperatureProbeLimitAlarmSettingStatusCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??ALIM");
    }

    /**
     * Collects the 1-based positions of the first eight receivers registered for TEMP_ISSUE and
     * uses that one list for all five temperature alarm kinds, so each kind gets the same
     * receivers.
     */
    private void appendTempAlarmPhoneSetCommand(List<NotificationReceiver> notificationReceivers)
    {
        int i;
        List<Integer> registeredReceivers = new ArrayList<Integer>();
        int maxAppendableReceivers = Math.min(notificationReceivers.size(), 8);

        for(i = 0; i < maxAppendableReceivers; i++)
        {
            NotificationReceiver receiver = notificationReceivers.get(i);

            if(receiver != null && receiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE))
            {
                // i + 1 matches the positions SGPNUM writes for the same receivers.
                registeredReceivers.add(i + 1);
            }
        }

        // Each call writes its reset command first, so these five calls give ten commands when at
        // least one receiver is registered and five when none is.
        appendAlarmPhoneSetCommand("LKATTL", registeredReceivers, "RMATTL");
        appendAlarmPhoneSetCommand("LKATTH", registeredReceivers, "RMATTH");
        appendAlarmPhoneSetCommand("LKATEL", registeredReceivers, "RMATEL");
        appendAlarmPhoneSetCommand("LKATEH", registeredReceivers, "RMATEH");
        appendAlarmPhoneSetCommand("LKALIM", registeredReceivers, "RMALIM");
    }

    /**
     * Always writes the reset command with 0, then the set command only when the list is not
     * empty. Positions 1 and 3 give "RMATTL(0)" then "LKATTL(1,3)"; an empty list gives only
     * "RMATTL(0)".
     */
    private void appendAlarmPhoneSetCommand(String cmdString, List<Integer> registeredReceivers, String resetCmdString)
    {
        appendCommandSeparatorIfNeeded();
        append(resetCmdString); // Alarm phone reset command
        appendStartParameters();
        appendType9Parameter(0);
        appendEndParameters();

        if(registeredReceivers.size() > 0)
        {
            appendCommandSeparatorIfNeeded();
            append(cmdString); // Alarm phone numbers set command
            appendStartParameters();

            // If all 8 phone numbers are registered, 0 is appended instead of the positions,
            // otherwise the parameters are the positions of the phones in the list
            if(registeredReceivers.size() == 8)
            {
                // The list holds distinct positions from at most eight receivers, so a size of 8
                // means all of 1 to 8 are present; they are then sent as a single 0, as in
                // "LKATTL(0)".
                appendType9Parameter(0);
            }
            else
            {
                // The flag puts a comma before every position except the first.
                boolean isFirstReceiver = true;

                for(Integer receiverId : registeredReceivers)
                {
                    if(!isFirstReceiver)
                    {
                        appendParameterSeparator();
                    }
                    else
                    {
                        isFirstReceiver = false;
                    }

                    appendType9Parameter(receiverId);
                }
            }

            appendEndParameters();
        }
    }

    /**
     * 0..10 in tenths, so 1.5 becomes "STADTA(15)".
     */
    private void appendAlarmResetHysteresisCommand(float alarmResetHysteresis) throws UnsupportedParameterException
    {
        if(alarmResetHysteresis < 0 || alarmResetHysteresis > 10)
        {
            throw new UnsupportedParameterException("alarmResetHysteresis: 0..10");
        }

        appendCommandSeparatorIfNeeded();
        append("STADTA");
        appendStartParameters();
        appendType3Parameter(alarmResetHysteresis);
        appendEndParameters();
    }

    /**
     * Plain flag written as "ENMGFW(0)" or "ENMGFW(1)".
     */
    private void appendSmsForwardingEnabledCommand(boolean smsForwarding)
    {
        appendCommandSeparatorIfNeeded();
        append("ENMGFW");
        appendStartParameters();
        appendType1Parameter(smsForwarding);
        appendEndParameters();
    }

    /**
     * Same collection rule as the temperature alarms but for SMS_FORWARDING, with null entries
     * skipped and only the first eight receivers looked at.
     */
    private void appendSmsForwardingPhoneSetCommand(List<NotificationReceiver> notificationReceivers)
    {
        List<Integer> registeredReceivers = new ArrayList<Integer>();
        int maxAppendableReceivers = Math.min(notificationReceivers.size(), 8);

        for(int i = 0; i < maxAppendableReceivers; i++)
        {
            NotificationReceiver receiver = notificationReceivers.get(i);

            if(receiver != null && receiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING))
            {
                registeredReceivers.add(i + 1);
            }
        }

        // Writes "RMMGFW(0)" every time and LKMGFW only when some receiver is registered.
        appendAlarmPhoneSetCommand("LKMGFW", registeredReceivers, "RMMGFW");
    }

    private void appendSmsForwardingSettingStatusCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??MGFW");
    }

    /**
     * Coverage query with no parameters, written as the bare code.
     */
    public void appendOperatorCoverageReportCommand()
    {
        appendCommandSeparatorIfNeeded();
        append("??OPNT");
    }

    /**
     * Writes "??CHAS(method,phone)" and, for the SMS method only, a third parameter holding the
     * message. A non-empty phone number is required for every method, a non-empty message only for
     * SMS, and both checks run before anything is written.
     */
    public void appendCreditCommand(GSMSettings.CreditQueryMethod queryMethod, String phoneNumber, String message)
        throws UnsupportedParameterException
    {
        if(phoneNumber == null || phoneNumber.isEmpty())
        {
            throw new UnsupportedParameterException("phoneNumber: not specified");
        }

        if(queryMethod == GSMSettings.CreditQueryMethod.SMS && (message == null || message.isEmpty()))
        {
            throw new UnsupportedParameterException("smsMessage: cannot be empty for CreditQueryMethod SMS");
        }

        appendCommandSeparatorIfNeeded();
        append("??CHAS");
        appendStartParameters();
        // The method's getValue() goes straight to append rather than through a typeN helper.
        append(queryMethod.getValue());
        appendParameterSeparator();
        appendType7Parameter(phoneNumber);

        if(queryMethod == GSMSettings.CreditQueryMethod.SMS)
        {
            appendParameterSeparator();
            // The message passes through the type8 check, so one longer than 20 characters throws.
            appendType8Parameter(message);
        }

        appendEndParameters();
    }

    /**
     * The length argument is not consulted; the answer is true whatever value is passed.
     */
    @Override
    protected boolean canAppendCommand(int length)
    {
        return true;
    }
}
