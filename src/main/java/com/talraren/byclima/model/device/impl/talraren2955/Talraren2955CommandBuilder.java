/*
 * Turns thermostat settings into a flat byte sequence, appended to a List<Byte> that the caller
 * owns. Each block is written as one identifier byte from Talraren2955Constants followed by its
 * value bytes; nothing here clears, frames or checksums the list, so the order of calls decides
 * the order of blocks. The public entry points take a settings group and add a dependent block
 * only when a mode makes it apply. Temperatures, thresholds and bands go out as tenths (value
 * times ten, truncated toward zero), and two-byte values are packed by
 * ByteUtils.storeIntIntoByteArray.
 */
package com.talraren.byclima.model.device.impl.talraren2955;

import android.graphics.Color;

import com.talraren.byclima.model.settings.AdvancedSettings;
import com.talraren.byclima.model.settings.EnergyProbeSettings;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.ExternalProbeSettings.ExternalProbe;
import com.talraren.byclima.model.settings.MultifunctionalInputSettings;
import com.talraren.byclima.model.settings.MultifunctionalInputSettings.MultifunctionalIn;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings.TemperatureMeasurementUnit;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings.RegulationType;
import com.talraren.byclima.model.settings.TempRegulationSettings.ThermoregulationType;
import com.talraren.byclima.model.settings.program.DailyProgram;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.ProgramEvent;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.sound.ByteUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

/**
 * {@link Talraren2955Device TALRAREN 2955} command builder
 */
public class Talraren2955CommandBuilder {

    private Talraren2955CommandBuilder() {}

    /**
     * Only the PIN block is sent for advanced settings.
     */
    public static void appendAdvancedSettingsCommand(AdvancedSettings advancedSettings, List<Byte> command) {
        appendPinCodeCommand(advancedSettings.getPinCode(), command);
    }

    /**
     * The enable mask and the per-probe calibration blocks are written only when
     * availableProbeInputs is true, and a calibration block only for an enabled probe. The
     * overload alarm flag block is always written, and its threshold block only follows when the
     * alarm is on.
     */
    public static void appendEnergyProbeSettingsCommand(EnergyProbeSettings energyProbeSettings, boolean availableProbeInputs, List<Byte> command) {
        if (availableProbeInputs){
            appendProbesEnabledCommand(energyProbeSettings, command);
            if (energyProbeSettings.isProbe1Enabled()) {
                appendProbeCalibrationCommand(Talraren2955Constants.BLK_ENG_IN1_CAL, energyProbeSettings.getProbe1Calibration(), command);
            }
            if (energyProbeSettings.isProbe2Enabled()) {
                appendProbeCalibrationCommand(Talraren2955Constants.BLK_ENG_IN2_CAL, energyProbeSettings.getProbe2Calibration(), command);
            }
            if (energyProbeSettings.isProbe3Enabled()) {
                appendProbeCalibrationCommand(Talraren2955Constants.BLK_ENG_IN3_CAL, energyProbeSettings.getProbe3Calibration(), command);
            }
        }
        boolean overloadAlarmEnabled = energyProbeSettings.isOverloadAlarmEnabled();
        appendOverloadAlarmCommand(overloadAlarmEnabled, command);
        if (overloadAlarmEnabled) {
            appendAlarmThresholdCommand(energyProbeSettings.getAlarmThreshold(), command);
        }
    }

    /**
     * The mode block is always sent; the limitation threshold block follows only in LIMIT mode.
     */
    public static void appendExternalProbeSettingsCommand(ExternalProbeSettings extProbeSettings, List<Byte> command) {
        ExternalProbe externalProbe = extProbeSettings.getExternalProbe();
        appendExternalProbeCommand(externalProbe, command);
        if (externalProbe == ExternalProbe.LIMIT) {
            appendLimitationCommand(extProbeSettings.getLimitation(), command);
        }
    }

    /**
     * The mode block is always sent; the night reduction block follows only in REDUCTION mode.
     */
    public static void appendMultifunctionalInputSettingsCommand(MultifunctionalInputSettings multifunctionalInputSettings, List<Byte> command) {
        MultifunctionalIn multifunctionalIn = multifunctionalInputSettings.getMultifunctionalIn();
        appendMultifunctionalInputCommand(multifunctionalIn, command);
        if (multifunctionalIn == MultifunctionalIn.REDUCTION) {
            appendNightReductionCommand(multifunctionalInputSettings.getNightReduction(), command);
        }
    }

    /**
     * The stored program must be a WeeklyProgram, or the cast throws ClassCastException. The
     * device's thermoregulation mode picks heating or cooling blocks for both the set points and
     * the seven day programs.
     */
    public static void appendProgramCommand(Talraren2955Device talraren2955Device, List<Byte> command) {
        WeeklyProgram program = (WeeklyProgram) talraren2955Device.getProgram();
        ThermoregulationType thermoregulationType = talraren2955Device.getTempRegulationSettings().getThermoregulationMode();
        // set points are sent together with the weekly program
        appendSetPointsCommand(program, thermoregulationType, command);
        appendWeeklyProgramCommand(program, thermoregulationType, command);
    }

    /**
     * Sends the set points alone, without the day programs, using the same heating or cooling
     * choice as appendProgramCommand.
     */
    public static void appendSetPointsCommand(Talraren2955Device talraren2955Device, List<Byte> command) {
        WeeklyProgram program = (WeeklyProgram) talraren2955Device.getProgram();
        ThermoregulationType thermoregulationType = talraren2955Device.getTempRegulationSettings().getThermoregulationMode();
        appendSetPointsCommand(program, thermoregulationType, command);
    }

    /**
     * Order on the wire is unit block, then buzzer block, then backlight block.
     */
    public static void appendSoundAspectSettingsCommand(SoundAspectSettings soundAspectSettings, List<Byte> command) {
        appendMeasurementUnitCommand(soundAspectSettings.getMeasurementUnit(), command);
        appendAspectSettingsCommand(soundAspectSettings, command);
    }

    /**
     * Writes mode and algorithm blocks, then the on/off hysteresis block for ON_OFF or the
     * band-and-period block for any other regulation type, and always ends with the offset block.
     */
    public static void appendTempRegulationSettingsCommand(TempRegulationSettings tempRegulationSettings, List<Byte> command) {
        appendThermoregulationCommand(tempRegulationSettings.getThermoregulationMode(), command);
        RegulationType regulationType = tempRegulationSettings.getRegulationType();
        appendRegulationTypeCommand(regulationType, command);
        if (regulationType == RegulationType.ON_OFF) {
            appendThermicSwitchCommand(tempRegulationSettings.getThermicSwitch(), command);
        } else {
            appendPropBandAndPeriodCommand(tempRegulationSettings, command);
        }
        appendTempOffsetCommand(tempRegulationSettings.getTempOffset(), command);
    }

    /**
     * Reads local time in the default time zone. The first value byte packs the day index into the
     * top three bits and the hour (0 to 23, fits five bits) into the low five; the second byte is
     * the minute. Example: Wednesday 14:30 gives 2 << 5 | 14 = 0x4E and then 30.
     */
    static void appendCurrentTimeCommand(List<Byte> command) {
        byte[] currentTimeArray = new byte[]{0, 0};
        GregorianCalendar now = new GregorianCalendar();
        int currentDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        int currentHourOfDay = now.get(Calendar.HOUR_OF_DAY);
        int currentMinute = now.get(Calendar.MINUTE);
        // device days are numbered from Monday (0) to Sunday (6)
        switch (currentDayOfWeek) {
            case Calendar.MONDAY:
                currentTimeArray[0] = 0;
                break;
            case Calendar.TUESDAY:
                currentTimeArray[0] = 1;
                break;
            case Calendar.WEDNESDAY:
                currentTimeArray[0] = 2;
                break;
            case Calendar.THURSDAY:
                currentTimeArray[0] = 3;
                break;
            case Calendar.FRIDAY:
                currentTimeArray[0] = 4;
                break;
            case Calendar.SATURDAY:
                currentTimeArray[0] = 5;
                break;
            case Calendar.SUNDAY:
                currentTimeArray[0] = 6;
                break;
            default:
                break;    
        }
        currentTimeArray[0] = (byte) (currentTimeArray[0] << 5 | currentHourOfDay);
        currentTimeArray[1] = (byte) currentMinute;
        appendByteArrayValue(Talraren2955Constants.BLK_TIME, currentTimeArray, command);
    }

    /**
     * Package-private variant without the measurement unit block: buzzer then backlight.
     */
    static void appendAspectSettingsCommand(SoundAspectSettings soundAspectSettings, List<Byte> command) {
        appendSoundAlertsCommand(soundAspectSettings.isSoundAlertsEnabled(), command);
        appendDisplayModeCommand(soundAspectSettings, command);
    }

    /**
     * Writes the block identifier followed by exactly one value byte.
     */
    private static void appendByteValue(byte block, byte value, List<Byte> command) {
        command.add(block);
        command.add(value);
    }

    /**
     * Writes the block identifier followed by every byte of value in order; an empty array leaves
     * only the identifier.
     */
    private static void appendByteArrayValue(byte block, byte[] value, List<Byte> command) {
        command.add(block);
        for (byte b : value) {
            command.add(b);
        }
    }

    /**
     * COOLING maps to 1 and every other type to 0; a null type makes the enum switch throw
     * NullPointerException.
     */
    public static void appendThermoregulationCommand(ThermoregulationType thermoregulationType, List<Byte> command) {
        int blockValue = 0;
        switch (thermoregulationType) {
            case COOLING:
                blockValue = 1;
                break;
        }
        appendByteValue(Talraren2955Constants.BLK_TERM_MODE, (byte) blockValue, command);
    }

    /**
     * PROPORTIONAL maps to 1 and every other type to 0.
     */
    private static void appendRegulationTypeCommand(RegulationType regulationType, List<Byte> command) {
        int blockValue = 0;
        switch (regulationType) {
            case PROPORTIONAL:
                blockValue = 1;
                break;
        }
        appendByteValue(Talraren2955Constants.BLK_TERM_ALG, (byte) blockValue, command);
    }

    /**
     * Sent as tenths kept to the low eight bits, so 0.5 becomes 5 while 25.6 wraps to 0.
     */
    private static void appendThermicSwitchCommand(float thermicSwitch, List<Byte> command) {
        int blockValue = (int) (thermicSwitch * 10);
        blockValue &= 0xFF;
        appendByteValue(Talraren2955Constants.BLK_DT, (byte) blockValue, command);
    }

    /**
     * First byte is the band in tenths masked to eight bits (1.5 becomes 15); second byte is the
     * period narrowed to a byte.
     */
    private static void appendPropBandAndPeriodCommand(TempRegulationSettings tempRegulationSettings, List<Byte> command) {
        byte[] pidValue = new byte[2];
        pidValue[0] = (byte) ((int) (tempRegulationSettings.getPropBand() * 10) & 0xFF);
        pidValue[1] = (byte) tempRegulationSettings.getPeriod();
        appendByteArrayValue(Talraren2955Constants.BLK_PID, pidValue, command);
    }

    /**
     * The offset in tenths is shifted up by 30 so that a range of -3.0 to +3.0 fits an unsigned
     * byte: -3.0 becomes 0, 0.0 becomes 30 and 2.5 becomes 55. The result is not masked before the
     * byte cast.
     */
    private static void appendTempOffsetCommand(float tempOffset, List<Byte> command) {
        int blockValue = (int) (tempOffset * 10);
        blockValue += 3 * 10;
        appendByteValue(Talraren2955Constants.BLK_DE, (byte) blockValue, command);
    }

    /**
     * A PIN that Integer.parseInt rejects, including null or non-digit text, is sent as 0 instead
     * of failing the whole command.
     */
    private static void appendPinCodeCommand(String pinCode, List<Byte> command) {
        int pinCodeNumeric = 0;
        try {
            pinCodeNumeric = Integer.parseInt(pinCode);
        } catch (NumberFormatException ex) {}   
        byte[] pinCodeNumericArray = new byte[]{0, 0};
        ByteUtils.storeIntIntoByteArray(pinCodeNumericArray, pinCodeNumeric);
        appendByteArrayValue(Talraren2955Constants.BLK_PIN, pinCodeNumericArray, command);
    }

    /**
     * In heating the antifreeze block carries its own two bytes first; in any other mode only the
     * cooling identifier is written. In both cases absence, economy and comfort follow as three
     * two-byte tenths values under that same identifier, without identifiers of their own.
     */
    private static void appendSetPointsCommand(WeeklyProgram program, ThermoregulationType thermoregulationType, List<Byte> command) {
        byte[] holidayValue = new byte[]{(byte) 0xFF, (byte) 0xFF};
        byte[] economyValue = new byte[]{(byte) 0xFF, (byte) 0xFF};
        byte[] comfortValue = new byte[]{(byte) 0xFF, (byte) 0xFF};
        if (thermoregulationType == ThermoregulationType.HEATING) {
            appendAntifreezeSetPointCommand(program.getAntifreeze(), command);
        } else {
            // cooling has no antifreeze value: only the block id is sent
            command.add(Talraren2955Constants.BLK_T_C);
        }
        // Absence equal to Float.MAX_VALUE is sent as COOLING_OFF_VALUE, absence equal to
        // Float.MIN_VALUE falls back to the antifreeze value, and anything else is sent as tenths,
        // so 16.5 becomes 165.
        float currentVal = program.getAbsence();
        int absenceSetpoint = (currentVal == Float.MAX_VALUE ?
                Talraren2955Constants.COOLING_OFF_VALUE :
                (int) ((currentVal == Float.MIN_VALUE ? program.getAntifreeze() : program.getAbsence()) * 10));
        ByteUtils.storeIntIntoByteArray(holidayValue, absenceSetpoint);
        command.add(holidayValue[0]);
        command.add(holidayValue[1]);
        ByteUtils.storeIntIntoByteArray(economyValue, (int) (program.getEconomy() * 10));
        command.add(economyValue[0]);
        command.add(economyValue[1]);
        ByteUtils.storeIntIntoByteArray(comfortValue, (int) (program.getComfort() * 10));
        command.add(comfortValue[0]);
        command.add(comfortValue[1]);
    }

    /**
     * Days are sent in DayOfWeek declaration order, each as its program identifier followed by its
     * events. Heating uses the heating identifiers; every other mode uses the cooling ones.
     */
    private static void appendWeeklyProgramCommand(WeeklyProgram program, ThermoregulationType thermoregulationType, List<Byte> command) {
        int addressByte = 0x21;
        DayOfWeek[] daysOfWeek = DayOfWeek.values();
        for (DayOfWeek dayOfWeek : daysOfWeek) {
            if (thermoregulationType == ThermoregulationType.HEATING) {
                switch (dayOfWeek) {
                    case MONDAY:
                        addressByte = Talraren2955Constants.BLK_H_PROG1;
                        break;
                    case TUESDAY:
                        addressByte = Talraren2955Constants.BLK_H_PROG2;
                        break;
                    case WEDNESDAY:
                        addressByte = Talraren2955Constants.BLK_H_PROG3;
                        break;
                    case THURSDAY:
                        addressByte = Talraren2955Constants.BLK_H_PROG4;
                        break;
                    case FRIDAY:
                        addressByte = Talraren2955Constants.BLK_H_PROG5;
                        break;
                    case SATURDAY:
                        addressByte = Talraren2955Constants.BLK_H_PROG6;
                        break;
                    case SUNDAY:
                        addressByte = Talraren2955Constants.BLK_H_PROG7;
                        break;
                }
            } else {
                switch (dayOfWeek) {
                    case MONDAY:
                        addressByte = Talraren2955Constants.BLK_C_PROG1;
                        break;
                    case TUESDAY:
                        addressByte = Talraren2955Constants.BLK_C_PROG2;
                        break;
                    case WEDNESDAY:
                        addressByte = Talraren2955Constants.BLK_C_PROG3;
                        break;
                    case THURSDAY:
                        addressByte = Talraren2955Constants.BLK_C_PROG4;
                        break;
                    case FRIDAY:
                        addressByte = Talraren2955Constants.BLK_C_PROG5;
                        break;
                    case SATURDAY:
                        addressByte = Talraren2955Constants.BLK_C_PROG6;
                        break;
                    case SUNDAY:
                        addressByte = Talraren2955Constants.BLK_C_PROG7;
                        break;
                }
            }
            command.add((byte) addressByte);
            appendDailyProgramEventsCommand(program.getProgram(dayOfWeek), command);
        }
    }

    /**
     * Each event takes two bytes: the minute of the day stored by storeIntIntoByteArray, with
     * flags OR'd into the first byte. Events go out in the sorted order of the set, and a day with
     * no events adds nothing after its identifier.
     */
    private static void appendDailyProgramEventsCommand(DailyProgram dailyProgram, List<Byte> command) {
        SortedSet<ProgramEvent> events = dailyProgram.getProgramEvents();
        byte[] sequence = new byte[]{0, 0};
        Iterator<ProgramEvent> iterator = events.iterator();
        boolean last;
        while (iterator.hasNext()) {
            ProgramEvent programEvent = iterator.next();
            last = !iterator.hasNext();
            sequence[0] = 0;
            sequence[1] = 0;
            ByteUtils.storeIntIntoByteArray(sequence, programEvent.getMinute());
            // flag marking the last event of the day
            if (last) {
                // Only the final element of the iteration gets 0x08, so a day's single event is
                // both first and last.
                sequence[0] |= 0x08;
            }
            // ECONOMY adds 0x40 and COMFORT adds 0x80; any other set-point type adds no type bit.
            // A last comfort event thus carries 0x88 on top of the minute bits.
            switch (programEvent.getSetPointType()) {
                case ECONOMY:
                    sequence[0] |= 0x40;
                    break;
                case COMFORT:
                    sequence[0] |= 0x80;
                    break;
            }
            command.add(sequence[0]);
            command.add(sequence[1]);
        }
    }

    /**
     * The antifreeze value goes out as tenths in two bytes under the heating set-point identifier.
     */
    private static void appendAntifreezeSetPointCommand(float setpointValue, List<Byte> command) {
        byte[] numericValue = new byte[]{0, 0};
        ByteUtils.storeIntIntoByteArray(numericValue, (int) (setpointValue * 10));
        appendByteArrayValue(Talraren2955Constants.BLK_T_H, numericValue, command);
    }

    /**
     * FAHRENHEIT maps to 1 and every other unit to 0.
     */
    private static void appendMeasurementUnitCommand(TemperatureMeasurementUnit unit, List<Byte> command) {
        int measurementUnit = 0;
        switch (unit) {
            case FAHRENHEIT:
                measurementUnit = 1;
                break;
        }
        appendByteValue(Talraren2955Constants.BLK_TEMP_UNIT, (byte) measurementUnit, command);
    }

    private static void appendSoundAlertsCommand(boolean soundAlertsEnabled, List<Byte> command) {
        appendByteValue(Talraren2955Constants.BLK_BUZZ_EN, soundAlertsEnabled ? (byte) 1 : (byte) 0, command);
    }

    /**
     * Icon colour codes run from 1 (white) to 5 (custom); any other mode leaves 0. The hue of the
     * custom colour is converted by Color.colorToHSV and truncated to whole degrees before
     * storing; the icon code shifted left by one and the brightness shifted left by five are then
     * OR'd into the first byte over the stored hue bits.
     */
    private static void appendDisplayModeCommand(SoundAspectSettings soundAspectSettings, List<Byte> command) {
        int iconColor = 0;
        byte[] blBlock = new byte[]{0, 0};
        byte brightness = (byte) soundAspectSettings.getDisplayBrightness();
        switch (soundAspectSettings.getDisplayColorMode()) {
            case GREEN:
                iconColor = 0x02;
                break;
            case WHITE:
                iconColor = 0x01;
                break;
            case ORANGE:
                iconColor = 0x03;
                break;
            case BLUE:
                iconColor = 0x04;
                break;
            case CUSTOM:
                iconColor = 0x05;
                break;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(soundAspectSettings.getCustomColorHue(), hsv);
        ByteUtils.storeIntIntoByteArray(blBlock, (int) hsv[0]);
        blBlock[0] = (byte) (iconColor << 1 | blBlock[0]);
        // The compound assignment narrows back to a byte, so brightness bits shifted beyond bit 7
        // are dropped.
        blBlock[0] |= brightness << 5;
        appendByteArrayValue(Talraren2955Constants.BLK_BL, blBlock, command);
    }

    /**
     * Probe 1, 2 and 3 set bits 0, 1 and 2, so probes 1 and 3 enabled give 0x05.
     */
    private static void appendProbesEnabledCommand(EnergyProbeSettings energyProbeSettings, List<Byte> command) {
        byte probesMask = 0;
        if (energyProbeSettings.isProbe1Enabled()) {
            probesMask |= 0x01;
        }
        if (energyProbeSettings.isProbe2Enabled()) {
            probesMask |= 0x02;
        }
        if (energyProbeSettings.isProbe3Enabled()) {
            probesMask |= 0x04;
        }
        appendByteValue(Talraren2955Constants.BLK_ENG_IN_EN, probesMask, command);
    }

    /**
     * calibrationValue must hold at least three chars, or indexing throws. Each char goes through
     * ByteUtils.hexCharToByte; the first result becomes the first byte, and the second byte holds
     * the second result in its high nibble and the third in its low nibble. Results 1, 2 and 3
     * give bytes 1 and 0x23.
     */
    private static void appendProbeCalibrationCommand(byte calibrationBlock, char[] calibrationValue, List<Byte> command) {
        byte decimalValue = ByteUtils.hexCharToByte(calibrationValue[0]);
        byte unitValue = ByteUtils.hexCharToByte(calibrationValue[1]);
        byte decimalMultiplicator = ByteUtils.hexCharToByte(calibrationValue[2]);
        byte[] value = new byte[]{
                decimalValue,
                (byte) (decimalMultiplicator | unitValue << 4)
        };
        appendByteArrayValue(calibrationBlock, value, command);
    }

    private static void appendOverloadAlarmCommand(boolean overloadAlarmEnabled, List<Byte> command) {
        appendByteValue(Talraren2955Constants.BLK_POW_AL_EN, overloadAlarmEnabled ? (byte) 1 : (byte) 0, command);
    }

    /**
     * The threshold goes out as tenths in two bytes, so 3.5 becomes 35.
     */
    private static void appendAlarmThresholdCommand(float alarmThreshold, List<Byte> command) {
        byte[] value = new byte[]{0, 0};
        ByteUtils.storeIntIntoByteArray(value, (int) (alarmThreshold * 10));
        appendByteArrayValue(Talraren2955Constants.BLK_POW_AL_TH, value, command);
    }

    /**
     * REDUCTION, COM_TEL and HEATING_COOLING map to 1, 2 and 3; any other input mode is sent as 0.
     */
    private static void appendMultifunctionalInputCommand(MultifunctionalIn multifunctionalIn, List<Byte> command) {
        int multifunctionalMode = 0;
        switch (multifunctionalIn) {
            case REDUCTION:
                multifunctionalMode = 1;
                break;
            case COM_TEL:
                multifunctionalMode = 2;
                break;
            case HEATING_COOLING:
                multifunctionalMode = 3;
                break;
        }
        appendByteValue(Talraren2955Constants.BLK_MF_IN_MODE, (byte) multifunctionalMode, command);
    }

    /**
     * Sent as tenths masked to eight bits, so 2.0 becomes 20.
     */
    private static void appendNightReductionCommand(float nightReductionValue, List<Byte> command) {
        int blockValue = (int) (nightReductionValue * 10);
        blockValue &= 0xFF;
        appendByteValue(Talraren2955Constants.BLK_DR, (byte) blockValue, command);
    }

    /**
     * VISUALIZATION, REGULATION and LIMIT map to 1, 2 and 3; any other probe mode is sent as 0.
     */
    private static void appendExternalProbeCommand(ExternalProbe externalProbe, List<Byte> command) {
        int probeMode = 0;
        switch(externalProbe) {
            case VISUALIZATION:
                probeMode = 1;
                break;
            case REGULATION:
                probeMode = 2;
                break;
            case LIMIT:
                probeMode = 3;
                break;
        }
        appendByteValue(Talraren2955Constants.BLK_EXT_NTC_MODE, (byte) probeMode, command);
    }

    /**
     * The threshold goes out as tenths in two bytes, so 28.0 becomes 280.
     */
    private static void appendLimitationCommand(float limitationThreshold, List<Byte> command) {
        byte[] arrayValue = new byte[]{0, 0};
        ByteUtils.storeIntIntoByteArray(arrayValue, (int) (limitationThreshold * 10));
        appendByteArrayValue(Talraren2955Constants.BLK_TL, arrayValue, command);
    }
}
