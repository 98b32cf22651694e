/*
 * Turns the settings and actions of a temperature-regulating GSM device into text commands for one
 * SMS, with "." between parameters, "/" between commands and the device PIN in front. Each append
 * method first calls appendCommandSeparatorIfNeeded and then writes its keyword and parameters
 * through the inherited append helpers. The high-level settings methods chain many small commands
 * in a fixed order and swallow UnsupportedParameterException, so an invalid value drops only its
 * own command. Several keywords depend on the SMS language read at construction. Values are
 * checked before anything is written, and decimals use a comma so they never clash with the "."
 * separator.
 */
package com.talraren.byclima.model.device.impl.talraren1913;

import com.talraren.byclima.model.device.AbstractGSMCommandBuilder;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.UnsupportedParameterException;
import com.talraren.byclima.model.settings.AuxInputSettings;
import com.talraren.byclima.model.settings.AuxOutputSettings;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.model.settings.PowerAlarmsSettings;
import com.talraren.byclima.model.settings.TempAlarmsSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.SimpleProgram;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Talraren 1913 SMS commands builder. Keywords are localized according to the
 * SMS language of the device.
 */
public class Talraren1913CommandBuilder extends AbstractGSMCommandBuilder {

    /**
     * Read once in the constructor, so every localized keyword this builder writes uses that
     * language. appendLanguageSetCommand instead takes the language from the device at the moment
     * it is called.
     */
    private final Language smsLanguage;

    /**
     * The device is handed to the superclass and is also the source of the SMS language used for
     * keyword localization.
     */
    public Talraren1913CommandBuilder(Talraren1913Device device) {
        super(device);
        this.smsLanguage = device.getSmsLanguage();
    }

    @Override
    protected void appendParameterSeparator() {
        // Sits between a keyword and its parameters, e.g. "C1" "." "MAN" "." "21,5". This is why
        // labels and addresses may not contain "." and why decimals are written with a comma.
        append(".");
    }

    @Override
    protected void appendCommandSeparator() {
        // Sits between two commands of the same SMS, e.g. "C1.OFF/?L". Labels and addresses are
        // rejected if they contain it.
        append("/");
    }

    @Override
    protected void removeCommandSeparator(StringBuffer commandString) {
        // Deletes only the first character of the buffer, which matches the one-character width of
        // the "/" separator.
        commandString.delete(0, 1);
    }

    /**
     * Example: with PIN "1234" and a body of "C1.OFF", the text sent is "1234.C1.OFF".
     * getCommandDecoratorsLength must count exactly the characters added here.
     */
    @Override
    protected String getCommandString(StringBuilder commandString) {
        // prefixes the PIN to the command string
        return getPin() + "." + super.getCommandString(commandString);
    }

    /**
     * Example: if the current length is 150, a 10-character command brings it to 160 and fits. An
     * 11-character command would reach 161 and is refused.
     */
    @Override
    protected boolean canAppendCommand(int commandLength) {
        // a single SMS holds at most 160 chars
        return getCurrentCommandLength() + commandLength <= 160;
    }

    /**
     * PIN "1234" gives 5, the four digits plus the "." that getCommandString puts after them.
     */
    @Override
    protected int getCommandDecoratorsLength() {
        return getPin().length() + 1;   // count separator "." too
    }

    /**
     * Writes the whole GSM configuration in a fixed order: PIN change, device name, credit query,
     * the eight phone slots, redirect, power fault on/off, alarm recipients for power, temperature
     * and aux input, aux input on/off, and language. Each invalid value is skipped on its own, and
     * the rest of the sequence is still written.
     */
    public void appendGSMSettingsCommand(Talraren1913Device gsmDevice) {
        GSMSettings gsmSettings = gsmDevice.getGSMSettings();

        String newPin = gsmSettings.getNewPin();
        // A pending PIN is used only once. It is scheduled through the superclass, cleared from
        // newPin so a later call does not schedule it again, and stored as the current PIN.
        if (newPin != null) {
            scheduleAppendChangePinCommand(newPin);
            gsmSettings.setNewPin(null);
            gsmSettings.setPin(newPin);
        }

        // append device name
        try {
            // A name that is too long or contains "." or "/" fails validation before anything is
            // written, so the SMS simply carries no label command.
            appendDeviceLabelSetCommand(gsmDevice.getName());
        } catch (UnsupportedParameterException e) {
            // do nothing! please the app
        }

        // Contract lines get "SIMCREDITSET.0". Any other operator gets a credit query, which is
        // skipped if the phone number is missing, or if the SMS text is empty for the SMS method.
        if (gsmSettings.getMobileOperator() == GSMSettings.MobileOperator.CONTRACT) {
            appendCreditUnsetCommand();
        } else {
            try {
                appendCreditSetCommand(gsmSettings.getCreditQueryMethod(),
                        gsmSettings.getCreditPhoneNumber(),
                        gsmSettings.getCreditSmsText());
            } catch (UnsupportedParameterException e) {
                // do nothing! Please the app
            }
        }

        // These flags are read before any command is written. Two of them are reused later: the
        // power fault on/off and the aux input on/off go at the end of the sequence.
        PowerAlarmsSettings powerAlarmsSettings = gsmDevice.getPowerAlarmsSettings();
        boolean isPowerAlertNeeded = powerAlarmsSettings.isPowerIssueAlert();
        boolean isSmsForwardingNeeded = gsmDevice.isSmsForwarding();
        boolean isAuxInAlarmEnabled = gsmDevice.getAuxInputSettings().isAuxInAlarmEnabled();

        List<NotificationReceiver> numbers = gsmSettings.getNotificationReceivers();

        // append phone numbers
        appendPhoneNumbersSetCommand(numbers);

        // append redirect to the first phone number that has subscribed to alarm
        int receiverIndex = 0;
        // The search for a forwarding recipient runs only when forwarding is on, and looks only at
        // the first eight receivers, matching the eight NUM slots. The index is 1-based: [null,
        // receiver registered for forwarding] gives 2, which becomes "RED.NUM2".
        if (isSmsForwardingNeeded) {
            for (int i = 0; i < Math.min(numbers.size(), 8); i++) {
                NotificationReceiver notificationReceiver = numbers.get(i);
                if (notificationReceiver != null &&
                        notificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING)) {
                    receiverIndex = i + 1;
                    break;
                }
            }
        }

        // 0 means that no forwarding recipient was found or forwarding is off, and this is written
        // as "RED.NUM0". Any other value is within 1..8, so the set command does not fail its
        // range check.
        if (receiverIndex == 0) {
            appendRedirectUnsetCommand();
        } else {
            try {
                appendRedirectSetCommand(receiverIndex);
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }
        }

        // append power fault
        appendPowerFaultEnableCommand(isPowerAlertNeeded);

        // append to whom to send power fault warning
        appendSmsAlarmPowerFaultSetCommand(numbers);

        // to whom to send temperatures warnings
        appendSmsAlarmTempSetCommand(numbers);

        // append aux input alarm
        appendAuxInputAlarmEnableCommand(isAuxInAlarmEnabled);

        // to whom send aux input alarm warning
        appendSmsAlarmInputSetCommand(numbers);

        // append language
        try {
            // An SMS language with no code leaves out the "L" command. The exception can be raised
            // after "L." has been written.
            appendLanguageSetCommand(gsmDevice.getSmsLanguage());
        } catch (UnsupportedSmsLanguageException e) {
            // do nothing! please the app
        }

    }

    /**
     * All three set points share one try block. If the absence value is above 100, neither the
     * economy nor the comfort command is written. Example: comfort 21.5 is written as
     * "C1.T1.21,5".
     */
    public void appendProgramCommand(SimpleProgram simpleProgram) {
        try {
            appendSetPointCommand(AbstractProgram.SetPointType.ABSENCE, simpleProgram.getAbsence());
            appendSetPointCommand(AbstractProgram.SetPointType.ECONOMY, simpleProgram.getEconomy());
            appendSetPointCommand(AbstractProgram.SetPointType.COMFORT, simpleProgram.getComfort());
        } catch (UnsupportedParameterException e) {
            // do nothing! please the app
        }
    }

    /**
     * Writes only the heating/cooling mode command. Unlike most methods here, it passes both
     * exceptions to the caller.
     */
    public void appendAdvancedSettingsCommand(Talraren1913Device gsmDevice, boolean isCommanderIt)
            throws UnsupportedParameterException, UnsupportedSmsLanguageException {

        TempRegulationSettings tempRegulationSettings = gsmDevice.getTempRegulationSettings();

        // heating or cooling ...
        appendThermoregulationModeCommand(tempRegulationSettings.getThermoregulationMode());
    }

    /**
     * The ON/OFF command for each of the two alarms is always written. A threshold follows only
     * for an enabled alarm, and the shared DTA is written only if at least one alarm is enabled.
     * Example: lower alarm on at 5, higher alarm off, DTA 0.5 gives
     * "ATEMP.AT0.ON/ATEMP.AT0.5/ATEMP.AT1.OFF/ATEMP.DTA.0,5".
     */
    public void appendTempAlarmsSettingsCommand(TempAlarmsSettings tempAlarmsSettings) {

        // lower alarm
        boolean isLowerAlarmNeeded = tempAlarmsSettings.isLowerTempAlarm1Enabled();

        // append ON/OFF lower alarm
        appendTempAlarmEnableCommand(isLowerAlarmNeeded, true);

        if (isLowerAlarmNeeded) {

            // append lower alarm level command
            try {
                // Values outside 0..40 are rejected before anything is written. The lower alarm
                // then keeps its ON command but has no threshold.
                appendTempAlarmThresholdCommand(tempAlarmsSettings.getLowerTempAlarm1Threshold(), true);
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }
        }

        // higher alarm
        boolean isHigherAlertNeeded = tempAlarmsSettings.isHigherTempAlarm1Enabled();

        // append command for on/off higher alarm
        appendTempAlarmEnableCommand(isHigherAlertNeeded, false);
        if (isHigherAlertNeeded) {
            // append higher alarm level command
            try {
                appendTempAlarmThresholdCommand(tempAlarmsSettings.getHigherTempAlarm1Threshold(), false);
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }
        }

        // DTA is a delta shared by both alarms, so it is sent when either alarm is active. Values
        // outside 0.1..2 are dropped.
        if (isLowerAlarmNeeded || isHigherAlertNeeded) {
            // append DTA
            try {
                appendDtaCommand(tempAlarmsSettings.getDta());
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }
        }
    }

    /**
     * Writes the power alarm block followed by an address command. The address is null-tolerant
     * and limited to 80 characters.
     */
    public void appendPowerAlarmsSettingsCommand(Talraren1913Device gsmDevice) {

        appendCorePowerAlarmsSettingsCommand(gsmDevice.getPowerAlarmsSettings());

        // append address
        try {
            appendAddressSetCommand(gsmDevice.getAddrLabel());
        } catch (UnsupportedParameterException e) {
            // do nothing! please the app
        }
    }

    /**
     * Shared by appendPowerAlarmsSettingsCommand and appendPowerAlarmsAndAuxIOSettingsCommand, so
     * both write the same power block.
     */
    private void appendCorePowerAlarmsSettingsCommand(PowerAlarmsSettings powerAlarmsSettings) {

        boolean isPowerAlertNeeded = powerAlarmsSettings.isPowerIssueAlert();

        // append power alarm on/off; the timings are sent only when it is on
        appendPowerFaultEnableCommand(isPowerAlertNeeded);

        // When the alarm is on, the two delays are checked against 1..3600 seconds, each on its
        // own. An out-of-range activation delay still lets the deactivation delay through.
        if (isPowerAlertNeeded) {
            // power fault activation time parameter
            try {
                appendPowerFaultActivationTimeCommand(powerAlarmsSettings.getAlarmActivationDelay());
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }

            // power fault deactivation time parameter
            try {
                appendPowerFaultDeactivationTimeCommand(powerAlarmsSettings.getAlarmDeactivationDelay());
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }
        }
    }

    /**
     * isCommanderIt controls two things: whether the mono/bistable mode is sent, and whether an
     * address command follows.
     */
    public void appendAuxOutputSettingsCommand(Talraren1913Device gsmDevice, boolean isCommanderIt) {

        appendCoreAuxOutputSettingsCommand(gsmDevice.getAuxOutputSettings(), isCommanderIt);

        // append address
        if (isCommanderIt) {
            try {
                appendAddressSetCommand(gsmDevice.getAddrLabel());
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }
        }
    }

    /**
     * Order: label, then the mode (only when the output is enabled and isCommanderIt is true),
     * then ON/OFF last. A disabled output therefore gets only "R1.STR.<label>" and "R1.OFF".
     */
    private void appendCoreAuxOutputSettingsCommand(AuxOutputSettings auxOutputSettings, boolean isCommanderIt) {

        // append output label
        try {
            appendAuxOutputLabelSetCommand(auxOutputSettings.getLabel());
        } catch (UnsupportedParameterException e) {
            // do nothing! please the app
        }

        boolean isOutputEnabled = auxOutputSettings.isEnabled();

        // switch bi/monostable mode
        if (isOutputEnabled && isCommanderIt) {
            // Monostable mode sends its delay, which is skipped if outside 100..3600000 ms. Any
            // other mode sends "R1.BI".
            if (auxOutputSettings.getMode() == AuxOutputSettings.AuxOutMode.MONOSTABLE) {
                try {
                    appendAuxOutputMonostableModeCommand(auxOutputSettings.getMonostableActivationDelay());
                } catch (UnsupportedParameterException e) {
                    // do nothing! please the app
                }
            } else {
                appendAuxOutputBistableModeCommand();
            }
        }
        // Always written, whatever happened to the label or mode commands before it.
        appendAuxOutputEnableCommand(isOutputEnabled);
    }

    /**
     * Writes the aux input block followed by an address command, with the same validation as the
     * other address writers.
     */
    public void appendAuxInputSettingsCommand(Talraren1913Device gsmDevice) {

        appendCoreAuxInputSettingsCommand(gsmDevice.getAuxInputSettings());

        // append address
        try {
            appendAddressSetCommand(gsmDevice.getAddrLabel());
        } catch (UnsupportedParameterException e) {
            // do nothing! please the app
        }
    }

    /**
     * Order: label, ON/OFF, then the mode and the two delays only when the alarm is enabled. A
     * disabled input gets just the label and "I1.OFF".
     */
    private void appendCoreAuxInputSettingsCommand(AuxInputSettings auxInputSettings) {

        // aux input label
        try {
            appendAuxInputLabelSetCommand(auxInputSettings.getLabel());
        } catch (UnsupportedParameterException e) {
            // do nothing! please the app
        }

        boolean isAuxInAlarmEnabled = auxInputSettings.isAuxInAlarmEnabled();

        // append aux input alarm enabling
        appendAuxInputAlarmEnableCommand(isAuxInAlarmEnabled);

        // Each delay is checked on its own against 100..600000 ms. One bad delay drops only its
        // own command, not the mode or the other delay.
        if (isAuxInAlarmEnabled) {
            // append activation-deactivation mode
            appendAuxInputActivationModeCommand(auxInputSettings.getMode());

            // append activation time
            try {
                appendAuxInputAlarmActivationTimeCommand(auxInputSettings.getAlarmActivationDelay());
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }

            // append deactivation time
            try {
                appendAuxInputAlarmDeactivationTimeCommand(auxInputSettings.getAlarmDeactivationDelay());
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }
        }
    }

    /**
     * Joins the power, aux output and aux input blocks behind a single address command.
     * isFullUpdate takes the place of isCommanderIt, so it decides whether the output mode is
     * sent.
     */
    public void appendPowerAlarmsAndAuxIOSettingsCommand(Talraren1913Device gsmDevice, boolean isFullUpdate) {

        appendCorePowerAlarmsSettingsCommand(gsmDevice.getPowerAlarmsSettings());

        appendCoreAuxOutputSettingsCommand(gsmDevice.getAuxOutputSettings(), isFullUpdate);

        appendCoreAuxInputSettingsCommand(gsmDevice.getAuxInputSettings());

        // append address
        try {
            appendAddressSetCommand(gsmDevice.getAddrLabel());
        } catch (UnsupportedParameterException e) {
            // do nothing! please the app
        }
    }

    /**
     * Writes the "C1." prefix shared by the mode, set point, label, status and thermoregulation
     * commands. It writes no command separator, so callers must write that first.
     */
    private void appendDeviceCommand() {
        append("C1");
        appendParameterSeparator();
    }

    /**
     * Writes "C1.OFF". This keyword is the same in every language, so no language check is made.
     */
    public void appendOffCommand() {
        appendCommandSeparatorIfNeeded();
        appendDeviceCommand();
        append("OFF");
    }

    /**
     * Hours outside 1..99 are rejected before any text is written. Example in English, 3 hours:
     * "C1.OFFTIMER.3".
     */
    public void appendTimedOffCommand(int hours) throws UnsupportedParameterException,
            UnsupportedSmsLanguageException {

        if (hours < 1 || hours > 99) {
            throw new UnsupportedParameterException("hours: 1..99");
        }

        appendCommandSeparatorIfNeeded();
        appendDeviceCommand();

        // Italian, Spanish and German share "OFFTEMP". French uses "OFF TEMPS", with a space.
        switch (smsLanguage) {
            case ITALIAN:
                append("OFFTEMP");
                break;
            case ENGLISH:
                append("OFFTIMER");
                break;
            case SPANISH:
            case GERMAN:
                append("OFFTEMP");
                break;
            case FRENCH:
                append("OFF TEMPS");
                break;
            default:
                throw new UnsupportedSmsLanguageException("OFFTIMER");
        }

        appendParameterSeparator();
        append(hours);
    }

    /**
     * Only values above 100 are rejected; 100 itself passes. Example: 21.5 becomes "C1.MAN.21,5"
     * and 20 becomes "C1.MAN.20".
     */
    public void appendManualCommand(float temperature) throws UnsupportedParameterException {

        if (temperature > 100) {
            throw new UnsupportedParameterException("temperature: 2 integer digits max");
        }

        appendCommandSeparatorIfNeeded();
        appendDeviceCommand();

        append("MAN");

        appendParameterSeparator();

        append(formatTemperature(temperature));
    }

    /**
     * Hours are checked before temperature, and both checks run before anything is written.
     * Example in English, 21.5 for 2 hours: "C1.TIMEDMAN.21,5.2".
     */
    public void appendTimedManualCommand(float temperature, int hours)
            throws UnsupportedSmsLanguageException, UnsupportedParameterException {

        if (hours < 1 || hours > 99) {
            throw new UnsupportedParameterException("hours: 1..99");
        }

        if (temperature > 100) {
            throw new UnsupportedParameterException("temperature: 2 integer digits max");
        }

        appendCommandSeparatorIfNeeded();

        appendDeviceCommand();

        // Italian, Spanish and French share "MANTEMP". German uses a two-word keyword containing a
        // non-ASCII letter.
        switch (smsLanguage) {
            case ITALIAN:
                append("MANTEMP");
                break;
            case ENGLISH:
                append("TIMEDMAN");
                break;
            case SPANISH:
            case FRENCH:
                append("MANTEMP");
                break;
            case GERMAN:
                append("VORÜB MAN");
                break;
            default:
                throw new UnsupportedSmsLanguageException("TIMEDMAN");
        }

        appendParameterSeparator();
        append(formatTemperature(temperature));
        appendParameterSeparator();
        append(hours);
    }

    /**
     * The keyword is "AUTO" for every mapped language except Spanish, which uses "AUT".
     */
    public void appendAutoCommand() throws UnsupportedSmsLanguageException {
        appendCommandSeparatorIfNeeded();
        appendDeviceCommand();

        switch (smsLanguage) {
            case ITALIAN:
                append("AUTO");
                break;
            case ENGLISH:
                append("AUTO");
                break;
            case SPANISH:
                append("AUT");
                break;
            case GERMAN:
                append("AUTO");
                break;
            case FRENCH:
                append("AUTO");
                break;
            default:
                throw new UnsupportedSmsLanguageException("AUTO");
        }
    }

    /**
     * Only the keyword is localized, e.g. "C1.ANTIFREEZE.7" in English or "C1.ANTIGELO.7" in
     * Italian for 7 degrees.
     */
    public void appendAntifreezeCommand(float temperature) throws UnsupportedSmsLanguageException,
            UnsupportedParameterException {

        if (temperature > 100) {
            throw new UnsupportedParameterException("temperature: 2 integer digits max");
        }

        appendCommandSeparatorIfNeeded();
        appendDeviceCommand();

        switch (smsLanguage) {
            case ITALIAN:
                append("ANTIGELO");
                break;
            case ENGLISH:
                append("ANTIFREEZE");
                break;
            case SPANISH:
                append("ANTIHIELO");
                break;
            case GERMAN:
                append("FROSTSCHUTZ");
                break;
            case FRENCH:
                append("ANTIGEL");
                break;
            default:
                throw new UnsupportedSmsLanguageException("ANTIFREEZE");
        }

        appendParameterSeparator();
        append(formatTemperature(temperature));
    }

    /**
     * Temperature is checked before any text is written. The type check inside the switch happens
     * only after "C1." has been written.
     */
    private void appendSetPointCommand(AbstractProgram.SetPointType setPointType, float temperature)
            throws UnsupportedParameterException {

        if (temperature > 100) {
            throw new UnsupportedParameterException("temperature: 2 integer digits max");
        }

        appendCommandSeparatorIfNeeded();

        appendDeviceCommand();

        // ABSENCE, ECONOMY and COMFORT map to T3, T2 and T1. The "?T1T2T3" query reads all three
        // back.
        switch (setPointType) {
            case ABSENCE:
                append("T3");
                break;
            case ECONOMY:
                append("T2");
                break;
            case COMFORT:
                append("T1");
                break;
            default:
                throw new UnsupportedParameterException("setPointType: not available");
        }

        appendParameterSeparator();
        append(formatTemperature(temperature));
    }

    /**
     * The query commands written by the "Status" and "StatusCommand" methods are a "?" followed by
     * a keyword. They take no parameters and have no language variants.
     */
    public void appendSetPointSettingStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?T1T2T3");
    }

    /**
     * Writes "C1." followed by the localized status keyword, e.g. "C1.STATO" in Italian.
     */
    public void appendDeviceStatusCommand() throws UnsupportedSmsLanguageException {
        appendCommandSeparatorIfNeeded();
        appendDeviceCommand();
        appendStatusKeyword();
    }

    /**
     * Shared by the device and aux output status commands, so both follow the same language
     * mapping. It writes no separator of its own.
     */
    private void appendStatusKeyword() throws UnsupportedSmsLanguageException {
        switch (smsLanguage) {
            case ITALIAN:
                append("STATO");
                break;
            case ENGLISH:
                append("STATUS");
                break;
            case SPANISH:
                append("ESTADO");
                break;
            case GERMAN:
                append("STATUS");
                break;
            case FRENCH:
                append("ÉTAT");
                break;
            default:
                throw new UnsupportedSmsLanguageException("STATUS");
        }
    }

    /**
     * The language is passed in rather than taken from smsLanguage. The code is always written in
     * a language-neutral form, e.g. "L.EN".
     */
    private void appendLanguageSetCommand(Language language) throws UnsupportedSmsLanguageException {

        appendCommandSeparatorIfNeeded();

        append("L");
        appendParameterSeparator();
        switch (language) {
            case ITALIAN:
                append("IT");
                break;
            case ENGLISH:
                append("EN");
                break;
            case SPANISH:
                append("ES");
                break;
            case GERMAN:
                append("DE");
                break;
            case FRENCH:
                append("FR");
                break;
            default:
                throw new UnsupportedSmsLanguageException("L");
        }
    }

    public void appendLanguageSettingStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?L");
    }

    /**
     * Writes "COD." followed by the new PIN. It is reached through scheduleAppendChangePinCommand
     * in the superclass.
     */
    @Override
    protected void appendChangePinCommand(String newPin) {
        appendCommandSeparatorIfNeeded();
        append("COD");
        appendParameterSeparator();
        append(newPin);
    }

    public void appendPhoneNumberSettingsStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?NUM");
    }

    /**
     * Valid slots are 1..8. With appendSeparator it writes "NUM3." for a number to follow; without
     * it, it writes "NUM3" as the redirect target.
     */
    private void appendPhoneNumberIndexCommand(int index, boolean appendSeparator) throws UnsupportedParameterException {

        if (index < 1 || index > 8) {
            throw new UnsupportedParameterException("position: 1..8");
        }

        append("NUM");
        append(String.valueOf(index));
        if (appendSeparator) {
            appendParameterSeparator();
        }
    }

    /**
     * Always writes all eight slots. A slot beyond the list size or holding null is cleared with
     * "0". Example: a list of three receivers sets NUM1..NUM3 and clears NUM4..NUM8. List entries
     * past the eighth are ignored.
     */
    private void appendPhoneNumbersSetCommand(List<NotificationReceiver> notificationReceivers) {
        for (int i = 0; i < 8; i++) {
            NotificationReceiver notificationReceiver;
            if (i < notificationReceivers.size()) {
                notificationReceiver = notificationReceivers.get(i);
            } else {
                notificationReceiver = null;
            }

            try {
                if (notificationReceiver == null) {
                    appendPhoneNumberUnsetCommand(i + 1);
                } else {
                    // The index is always within 1..8 here, so the catch never fires for a range
                    // error.
                    appendPhoneNumberSetCommand(i + 1, notificationReceiver.getPhoneNumber());
                }
            } catch (UnsupportedParameterException e) {
                // do nothing! please the app
            }
        }
    }

    /**
     * Example for slot 2: "NUM2.<number>". The number is written as given, without separator
     * checks.
     */
    private void appendPhoneNumberSetCommand(int index, String number) throws UnsupportedParameterException {
        appendCommandSeparatorIfNeeded();
        appendPhoneNumberIndexCommand(index, true);
        append(number);
    }

    /**
     * Clearing a slot is written as the number "0", e.g. "NUM5.0".
     */
    private void appendPhoneNumberUnsetCommand(int index) throws UnsupportedParameterException {
        appendCommandSeparatorIfNeeded();
        appendPhoneNumberIndexCommand(index, true);
        append("0");
    }

    private void appendRedirectCommandPrefix() {
        append("RED");
        appendParameterSeparator();
    }

    /**
     * Writes "RED.NUMn" with no "." between NUM and the index. This form matches the "NUM" "0"
     * pair written by appendRedirectUnsetCommand.
     */
    private void appendRedirectSetCommand(int index) throws UnsupportedParameterException {
        appendCommandSeparatorIfNeeded();
        appendRedirectCommandPrefix();
        appendPhoneNumberIndexCommand(index, false);
    }

    /**
     * Writes "RED.NUM0", the same shape as a set command with slot 0.
     */
    private void appendRedirectUnsetCommand() {
        appendCommandSeparatorIfNeeded();
        appendRedirectCommandPrefix();
        append("NUM");
        append("0");
    }

    public void appendRedirectSettingStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?RED");
    }

    private void appendCreditSetCommandPrefix() {
        append("SIMCREDITSET");
        appendParameterSeparator();
    }

    /**
     * The phone number is always required, and the text is required only for the SMS method. Both
     * checks happen before any text is written. Output: "SIMCREDITSET.<method value>.<number>",
     * plus ".<text>" for the SMS method.
     */
    private void appendCreditSetCommand(GSMSettings.CreditQueryMethod creditQueryMethod, String number,
                                        String message) throws UnsupportedParameterException {
        if (number == null || number.isEmpty()) {
            throw new UnsupportedParameterException("phoneNumber: not specified");
        }

        if (creditQueryMethod == GSMSettings.CreditQueryMethod.SMS && (message == null || message.isEmpty())) {
            throw new UnsupportedParameterException("smsMessage: cannot be empty for CreditQueryMethod SMS");
        }

        appendCommandSeparatorIfNeeded();
        appendCreditSetCommandPrefix();
        append(creditQueryMethod.getValue());
        appendParameterSeparator();
        append(number);
        // The other query methods end after the number.
        if (creditQueryMethod == GSMSettings.CreditQueryMethod.SMS) {
            appendParameterSeparator();
            append(message);
        }
    }

    /**
     * "SIMCREDITSET.0" turns off the credit query setting.
     */
    private void appendCreditUnsetCommand() {
        appendCommandSeparatorIfNeeded();
        appendCreditSetCommandPrefix();
        append("0");
    }

    public void appendCreditSettingStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?SIMCREDITSET");
    }

    /**
     * Writes "SIMCREDIT", which is not the "?SIMCREDITSET" query of the stored setting.
     */
    public void appendCreditCommand() {
        appendCommandSeparatorIfNeeded();
        append("SIMCREDIT");
    }

    private void appendAuxInputCommand() {
        append("I1");
        appendParameterSeparator();
    }

    /**
     * Writes "I1.ON" or "I1.OFF". It is used both in the GSM block and in the aux input block.
     */
    private void appendAuxInputAlarmEnableCommand(boolean isToBeEnabled) {
        appendCommandSeparatorIfNeeded();
        appendAuxInputCommand();
        append(isToBeEnabled ? "ON" : "OFF");
    }

    /**
     * ACTIVATE_ON_CLOSE gives "I1.C". Every other mode gives "I1.O".
     */
    private void appendAuxInputActivationModeCommand(AuxInputSettings.AuxInMode auxInMode) {
        appendCommandSeparatorIfNeeded();
        appendAuxInputCommand();
        append(auxInMode == AuxInputSettings.AuxInMode.ACTIVATE_ON_CLOSE ? "C" : "O");
    }

    /**
     * Delays are sent in milliseconds without conversion. Example: 500 becomes "I1.TON.500", while
     * 50 or 700000 are rejected.
     */
    private void appendAuxInputAlarmActivationTimeCommand(int milliseconds) throws UnsupportedParameterException {
        if (milliseconds < 100 || milliseconds > 600000) {
            throw new UnsupportedParameterException("milliseconds: 100..600000");
        }

        appendCommandSeparatorIfNeeded();
        appendAuxInputCommand();
        append("TON");
        appendParameterSeparator();
        append(milliseconds);
    }

    private void appendAuxInputAlarmDeactivationTimeCommand(int milliseconds) throws UnsupportedParameterException {
        if (milliseconds < 100 || milliseconds > 600000) {
            throw new UnsupportedParameterException("milliseconds: 100..600000");
        }

        appendCommandSeparatorIfNeeded();
        appendAuxInputCommand();
        append("TOFF");
        appendParameterSeparator();
        append(milliseconds);
    }

    /**
     * A null label passes validation and, like an empty one, is written as "0", giving "I1.STR.0".
     */
    private void appendAuxInputLabelSetCommand(String label) throws UnsupportedParameterException {

        if (!validateLabel(label)) {
            throw new UnsupportedParameterException("label: too long or containing invalid chars");
        }

        appendCommandSeparatorIfNeeded();
        appendAuxInputCommand();
        append("STR");
        appendParameterSeparator();
        if (label == null || label.isEmpty()) {
            append("0");
        } else {
            append(label);
        }
    }

    public void appendInputAlarmSettingStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?I1");
    }

    /**
     * Same pattern as the label writers, but the limit is 80 characters. Null or empty is written
     * as "ADDR.0".
     */
    private void appendAddressSetCommand(String addr) throws UnsupportedParameterException {

        if (!validateAddress(addr)) {
            throw new UnsupportedParameterException("address: too long or containing invalid chars");
        }

        appendCommandSeparatorIfNeeded();
        append("ADDR");
        appendParameterSeparator();
        if (addr == null || addr.isEmpty()) {
            append("0");
        } else {
            append(addr);
        }
    }

    public void appendAddressSettingStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?ADDR");
    }

    /**
     * Every temperature alarm command starts with "ATEMP.". Threshold and ON/OFF commands add
     * "AT0." or "AT1." after it; DTA adds "DTA.".
     */
    private void appendTempAlarmPrefix() {
        append("ATEMP");
        appendParameterSeparator();
    }

    /**
     * AT0 is the lower alarm and AT1 the higher one, matching the ?AT0/?AT1 queries and the
     * SMSAT0/SMSAT1 recipient lists.
     */
    private void appendTempAlarmCommand(boolean isLowerAlarm) {
        appendTempAlarmPrefix();
        append(isLowerAlarm ? "AT0" : "AT1");
        appendParameterSeparator();
    }

    public void appendTempAlarmEnableCommand(boolean enable, boolean isLower) {
        appendCommandSeparatorIfNeeded();
        appendTempAlarmCommand(isLower);
        append(enable ? "ON" : "OFF");
    }

    /**
     * The range is 0..40 inclusive. Example: a lower alarm at 5.5 becomes "ATEMP.AT0.5,5".
     */
    private void appendTempAlarmThresholdCommand(float temperature, boolean isLower) throws UnsupportedParameterException {

        if (temperature < 0 || temperature > 40) {
            throw new UnsupportedParameterException("temperature: 0..40");
        }

        appendCommandSeparatorIfNeeded();
        appendTempAlarmCommand(isLower);
        append(formatTemperature(temperature));
    }

    /**
     * Example: 0.5 becomes "ATEMP.DTA.0,5". Values below 0.1 or above 2 are rejected before
     * writing.
     */
    private void appendDtaCommand(float temperatureDelta) throws UnsupportedParameterException {

        if (temperatureDelta < 0.1 || temperatureDelta > 2) {
            throw new UnsupportedParameterException("dta: 0,1..2");
        }

        appendCommandSeparatorIfNeeded();
        appendTempAlarmPrefix();
        append("DTA");
        appendParameterSeparator();
        append(formatTemperature(temperatureDelta));
    }

    public void appendTempAlarmSettingStatusCommand(boolean isLower) {
        appendCommandSeparatorIfNeeded();
        if (isLower) {
            append("?AT0");
        } else {
            append("?AT1");
        }
    }

    /**
     * Power fault commands start with "AR.", e.g. "AR.ON" or "AR.TOFF.30".
     */
    private void appendPowerFaultCommand() {
        append("AR");
        appendParameterSeparator();
    }

    private void appendPowerFaultEnableCommand(boolean enable) {
        appendCommandSeparatorIfNeeded();
        appendPowerFaultCommand();
        append(enable ? "ON" : "OFF");
    }

    /**
     * Example: a 30-second activation delay becomes "AR.TOFF.30". The range is 1..3600 seconds.
     */
    private void appendPowerFaultActivationTimeCommand(int seconds) throws UnsupportedParameterException {
        if (seconds < 1 || seconds > 3600) {
            throw new UnsupportedParameterException("seconds: 1..3600");
        }

        appendCommandSeparatorIfNeeded();
        appendPowerFaultCommand();
        append("TOFF");     // swapped, TOFF means activation under the hood
        appendParameterSeparator();
        append(seconds);
    }

    private void appendPowerFaultDeactivationTimeCommand(int seconds) throws UnsupportedParameterException {
        if (seconds < 1 || seconds > 3600) {
            throw new UnsupportedParameterException("seconds: 1..3600");
        }

        appendCommandSeparatorIfNeeded();
        appendPowerFaultCommand();
        append("TON");      // swapped, TON means deactivation under the hood
        appendParameterSeparator();
        append(seconds);
    }

    public void appendPowerFaultSettingStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?AR");
    }

    /**
     * Aux output commands start with "R1.". The "?R1" query is written by
     * appendAuxInputSettingStatusCommand.
     */
    private void appendAuxOutputCommand() {
        append("R1");
        appendParameterSeparator();
    }

    private void appendAuxOutputEnableCommand(boolean enable) {
        appendCommandSeparatorIfNeeded();
        appendAuxOutputCommand();
        append(enable ? "ON" : "OFF");
    }

    /**
     * Bistable mode takes no parameter.
     */
    private void appendAuxOutputBistableModeCommand() {
        appendCommandSeparatorIfNeeded();
        appendAuxOutputCommand();
        append("BI");
    }

    /**
     * The accepted range is 100 ms to one hour, checked before any conversion or writing.
     */
    private void appendAuxOutputMonostableModeCommand(int msDelay) throws UnsupportedParameterException {

        if (msDelay < 100 || msDelay > 3600000) {
            throw new UnsupportedParameterException("milliseconds: 100..3600000");
        }

        String timeStr;
        // below one second the delay is sent in tenths of a second, prefixed by "0";
        // otherwise it is sent in whole seconds
        if (msDelay < 1000) {
            // Tenths are truncated by integer division: 500 becomes "05", 150 becomes "01", 999
            // becomes "09".
            timeStr = String.format(Locale.getDefault(), "0%d", msDelay / 100);
        } else {
            // Whole seconds are truncated as well: 1500 becomes "1", and 3600000 becomes "3600".
            timeStr = String.valueOf(msDelay / 1000);
        }

        appendCommandSeparatorIfNeeded();
        appendAuxOutputCommand();
        append("MONO");
        appendParameterSeparator();
        append(timeStr);
    }

    /**
     * Writes "R1." followed by the localized status keyword, e.g. "R1.ESTADO" in Spanish.
     */
    public void appendAuxOutputStatusCommand() throws UnsupportedSmsLanguageException {
        appendCommandSeparatorIfNeeded();
        appendAuxOutputCommand();
        appendStatusKeyword();
    }

    /**
     * Output label: limited to 20 characters, without "." or "/". Null or empty is written as
     * "R1.STR.0".
     */
    private void appendAuxOutputLabelSetCommand(String label) throws UnsupportedParameterException {

        if (!validateLabel(label)) {
            throw new UnsupportedParameterException("label: too long or containing invalid chars");
        }

        appendCommandSeparatorIfNeeded();
        appendAuxOutputCommand();
        append("STR");
        appendParameterSeparator();
        if (label == null || label.isEmpty()) {
            append("0");
        } else {
            append(label);
        }
    }

    public void appendAuxInputSettingStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?R1");
    }

    /**
     * Device name: written as "C1.STR.<name>", or "C1.STR.0" when null or empty. The validation is
     * the same as for the aux labels.
     */
    private void appendDeviceLabelSetCommand(String label) throws UnsupportedParameterException {

        if (!validateLabel(label)) {
            throw new UnsupportedParameterException("label: too long or containing invalid chars");
        }

        appendCommandSeparatorIfNeeded();
        appendDeviceCommand();
        append("STR");
        appendParameterSeparator();
        if (label == null || label.isEmpty()) {
            append("0");
        } else {
            append(label);
        }
    }

    /**
     * The outer switch picks heating or cooling, and the inner one picks the localized keyword.
     * Example: cooling in English becomes "C1.COOL". Spanish and French cooling keywords contain a
     * space or run to eight letters.
     */
    public void appendThermoregulationModeCommand(TempRegulationSettings.ThermoregulationType thermoregulationType)
            throws UnsupportedParameterException, UnsupportedSmsLanguageException {
        appendCommandSeparatorIfNeeded();
        appendDeviceCommand();

        switch (thermoregulationType) {
            case HEATING:
                switch (smsLanguage) {
                    case ITALIAN:
                        append("RISC");
                        break;
                    case ENGLISH:
                        append("HEAT");
                        break;
                    case SPANISH:
                        append("CALEF");
                        break;
                    case GERMAN:
                        append("HEIZ");
                        break;
                    case FRENCH:
                        append("CHAUFF");
                        break;
                    default:
                        throw new UnsupportedSmsLanguageException("RISC");
                }
                break;

            case COOLING:
                switch (smsLanguage) {
                    case ITALIAN:
                        append("COND");
                        break;
                    case ENGLISH:
                        append("COOL");
                        break;
                    case SPANISH:
                        append("A CON");
                        break;
                    case GERMAN:
                        append("KLIM");
                        break;
                    case FRENCH:
                        append("CLIMATIS");
                        break;
                    default:
                        throw new UnsupportedSmsLanguageException("COND");
                }
                break;

            default:
                throw new UnsupportedParameterException("programType");
        }
    }

    /**
     * Collects the 1-based positions of receivers subscribed to the aux input alarm. Unlike the
     * redirect search, the whole list is scanned, not just the first eight.
     */
    private void appendSmsAlarmInputSetCommand(List<NotificationReceiver> notificationReceivers) {
        Set<Integer> numbers = new HashSet<>();
        int index = 1;
        // Receivers are numbered from 1 by list position, so the indices match the NUMn slots
        // written by appendPhoneNumbersSetCommand. Null entries are skipped but keep their slot number.
        for (NotificationReceiver notificationReceiver : notificationReceivers) {
            if (notificationReceiver != null &&
                    notificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE)) {
                numbers.add(index);
            }
            index++;
        }
        // clears all numbers subscribed to that alarm, then sets the collected ones
        appendSmsAlarmInputSetCommand(numbers);
    }

    /**
     * Always clears the list with "SMSAI.NUM.0" first. The collected positions are sent only if
     * there are any, so an empty set leaves the list cleared.
     */
    private void appendSmsAlarmInputSetCommand(Set<Integer> numbers) {
        appendSmsAlarmSet("SMSAI", new HashSet<Integer>());
        if (numbers.size() > 0) {
            appendSmsAlarmSet("SMSAI", numbers);
        }
    }

    /**
     * Same scan as the aux input variant, but for the power fault alarm. Null entries keep their
     * position number.
     */
    private void appendSmsAlarmPowerFaultSetCommand(List<NotificationReceiver> notificationReceivers) {
        Set<Integer> numbers = new HashSet<>();
        int index = 1;
        for (NotificationReceiver notificationReceiver : notificationReceivers) {
            if (notificationReceiver != null &&
                    notificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT)) {
                numbers.add(index);
            }
            index++;
        }
        // clears all numbers subscribed to that alarm, then sets the collected ones
        appendSmsAlarmPowerFaultSetCommand(numbers);
    }

    /**
     * Example: receivers 1 and 3 subscribed gives "SMSAR.NUM.0" followed by a command listing 1
     * and 3.
     */
    private void appendSmsAlarmPowerFaultSetCommand(Set<Integer> numbers) {
        appendSmsAlarmSet("SMSAR", new HashSet<Integer>());
        if (numbers.size() > 0) {
            appendSmsAlarmSet("SMSAR", numbers);
        }
    }

    /**
     * One temperature subscription covers both alarms, so the same set feeds the higher (SMSAT1)
     * and lower (SMSAT0) lists.
     */
    private void appendSmsAlarmTempSetCommand(List<NotificationReceiver> notificationReceivers) {
        Set<Integer> numbers = new HashSet<>();
        int index = 1;
        for (NotificationReceiver notificationReceiver : notificationReceivers) {
            if (notificationReceiver != null &&
                    notificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE)) {
                numbers.add(index);
            }
            index++;
        }
        // clears all numbers subscribed to that alarm, then sets the collected ones
        appendSmsAlarmHigherTempSetCommand(numbers);
        // Runs after the higher list, so the SMS carries SMSAT1 commands before SMSAT0 ones.
        appendSmsAlarmLowerTempSetCommand(numbers);
    }

    private void appendSmsAlarmHigherTempSetCommand(Set<Integer> numbers) {
        appendSmsAlarmSet("SMSAT1", new HashSet<Integer>());
        if (numbers.size() > 0) {
            appendSmsAlarmSet("SMSAT1", numbers);
        }
    }

    private void appendSmsAlarmLowerTempSetCommand(Set<Integer> numbers) {
        appendSmsAlarmSet("SMSAT0", new HashSet<Integer>());
        if (numbers.size() > 0) {
            appendSmsAlarmSet("SMSAT0", numbers);
        }
    }

    /**
     * Writes "<keyword>.NUM." followed by "0" for a null or empty set. Otherwise the positions are
     * written with no character between them, e.g. "SMSAR.NUM.13" for positions 1 and 3.
     */
    private void appendSmsAlarmSet(String commandKeyword, Set<Integer> numbers) {
        appendCommandSeparatorIfNeeded();
        append(commandKeyword);
        appendParameterSeparator();
        append("NUM");
        appendParameterSeparator();
        if (numbers == null || numbers.size() == 0) {
            append("0");
        } else {
            for (Integer number : numbers) {
                // Positions 1..8 are one digit each, which keeps the run of digits readable as
                // separate slots.
                append(number.intValue());
            }
        }
    }

    /**
     * Reads back all SMS alarm recipient lists with one query.
     */
    public void appendSmsAlarmsSettingStatusCommand() {
        appendCommandSeparatorIfNeeded();
        append("?SMS");
    }

    /**
     * Writes "INFO" with no prefix or parameters.
     */
    public void appendDeviceInfoCommand() {
        appendCommandSeparatorIfNeeded();
        append("INFO");
    }

    //////////////////////////////////////
    //
    // Helper methods
    //
    //////////////////////////////////////

    private static String formatTemperature(float temperature) {
        // Temperatures and the DTA delta share this formatting, so they always use a comma and at
        // most one decimal.
        return formatFloat(temperature);
    }

    private static String formatFloat(float value) {
        // Italian locale gives a comma decimal separator, so the value cannot be confused with the
        // "." parameter separator. Example: 20.0 is integral and becomes "20", while 21.5 becomes
        // "21,5".
        if (value == (int) value) {
            // value is integral
            return String.format(Locale.ITALY, "%.0f", value);
        } else {
            return String.format(Locale.ITALY, "%.1f", value);
        }
    }

    /**
     * Validates an address: at most 80 chars, without the "." and "/" separators.
     */
    private static boolean validateAddress(String address) {
        // Used only for ADDR commands, which allow up to 80 characters.
        return validateString(address, 80);
    }


    /**
     * Validates a label: at most 20 chars, without the "." and "/" separators.
     */
    private static boolean validateLabel(String label) {
        // Used for the device name and the aux input and output labels.
        return validateString(label, 20);
    }

    private static boolean validateString(String str, int maxLength) {
        // && binds tighter than ||, so null is always valid. Otherwise the string must fit the
        // length and contain neither separator. Examples: "Kitchen" passes, "Hall/1" and "A.B"
        // fail, and a 21-character label fails at the 20 limit.
        return str == null || str.length() <= maxLength && !(str.contains(".") || str.contains("/"));
    }


    //////////////////////////////////////
    //
    // Unsupported language exception
    //
    //////////////////////////////////////

    public static class UnsupportedSmsLanguageException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * Checked exception raised by keyword switches when smsLanguage (or the requested
         * language) has no mapping. The message names the command whose keyword is missing.
         */
        public UnsupportedSmsLanguageException(String message) {
            super(message);
        }
    }

}
