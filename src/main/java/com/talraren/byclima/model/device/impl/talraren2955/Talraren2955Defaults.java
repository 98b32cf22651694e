/*
 * Supplies the factory settings for one device model. apply fills the device's advanced, energy
 * probe, external probe, multifunctional input, sound/display and temperature regulation settings.
 * It then calls resetProgram with the thermoregulation mode it has just stored, so the program set
 * points match that mode. Two sorted event tables are built once in the shared instance, and
 * setProgramPreset hands them to each day of a weekly program, per workday or weekend group.
 * getLeafThreshold gives a fixed temperature per mode.
 */
package com.talraren.byclima.model.device.impl.talraren2955;

import com.talraren.byclima.model.Defaults;
import com.talraren.byclima.model.settings.AdvancedSettings;
import com.talraren.byclima.model.settings.EnergyProbeSettings;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.MultifunctionalInputSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.DayOfWeekGroup;
import com.talraren.byclima.model.settings.program.WeeklyProgram;

import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class Talraren2955Defaults implements Defaults<Talraren2955Device> {

    /**
     * Keys are sorted ascending by the TreeMap, so the day's events come out in time order: 0
     * economy, 360 comfort, 480 absence, 1050 comfort, 1320 economy. These maps are never changed
     * after construction.
     */
    private final SortedMap<Integer, AbstractProgram.SetPointType> workdayProgramEventsMap;
    private final SortedMap<Integer, AbstractProgram.SetPointType> weekendProgramEventsMap;

    /**
     * The instance is created lazily on the first getInstance call. Talraren2955Device keeps it in
     * a static field, so every device shares these same event maps.
     */
    private static Talraren2955Defaults INSTANCE = null;

    static Talraren2955Defaults getInstance() {
        if (INSTANCE == null)
            INSTANCE = new Talraren2955Defaults();

        return INSTANCE;
    }

    // Event times are minutes since midnight.
    private Talraren2955Defaults() {
        workdayProgramEventsMap = new TreeMap<>();
        workdayProgramEventsMap.put(0, AbstractProgram.SetPointType.ECONOMY);
        workdayProgramEventsMap.put(6 * 60, AbstractProgram.SetPointType.COMFORT);
        workdayProgramEventsMap.put(8 * 60, AbstractProgram.SetPointType.ABSENCE);

        // (12 + 5) * 60 + 30 = 1050 minutes, which is 17:30. The next line gives 22 * 60 = 1320,
        // which is 22:00.
        workdayProgramEventsMap.put((12 + 5) * 60 + 30, AbstractProgram.SetPointType.COMFORT);
        workdayProgramEventsMap.put((12 + 10) * 60, AbstractProgram.SetPointType.ECONOMY);

        // The weekend has no absence period: economy until 06:00, comfort until 22:00, then
        // economy again.
        weekendProgramEventsMap = new TreeMap<>();
        weekendProgramEventsMap.put(0, AbstractProgram.SetPointType.ECONOMY);
        weekendProgramEventsMap.put(6 * 60, AbstractProgram.SetPointType.COMFORT);
        weekendProgramEventsMap.put((12 + 10) * 60, AbstractProgram.SetPointType.ECONOMY);
    }

    @Override
    public void apply(final Talraren2955Device device) {
        final AdvancedSettings advancedSettings = device.getAdvancedSettings();
        advancedSettings.setPinCode("000");
        advancedSettings.setTimeSync(true);

        final EnergyProbeSettings energyProbeSettings = device.getEnergyProbeSettings();
        // Only probe 1 starts enabled. Device.getAllSettingsCommand checks these three flags to
        // decide whether to send probe settings when thermoregulation is excluded.
        energyProbeSettings.setProbe1Enabled(true);
        // Calibrations are three hex digits: the calibration selector and the sound command read three.
        energyProbeSettings.setProbe1Calibration(new char[]{'0', '0', '0'});
        energyProbeSettings.setProbe2Enabled(false);
        energyProbeSettings.setProbe2Calibration(new char[]{'0', '0', '0'});
        energyProbeSettings.setProbe3Enabled(false);
        energyProbeSettings.setProbe3Calibration(new char[]{'0', '0', '0'});
        energyProbeSettings.setOverloadAlarmEnabled(true);
        energyProbeSettings.setAlarmThreshold(4.2f);

        final ExternalProbeSettings externalProbeSettings = device.getExternalProbeSettings();
        externalProbeSettings.setExternalProbe(ExternalProbeSettings.ExternalProbe.OFF);
        externalProbeSettings.setLimitation(35f);

        final MultifunctionalInputSettings multifunctionalInputSettings = device.getMultifunctionalInputSettings();
        multifunctionalInputSettings.setMultifunctionalIn(MultifunctionalInputSettings.MultifunctionalIn.OFF);
        multifunctionalInputSettings.setNightReduction(4f);

        final SoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();
        soundAspectSettings.setDisplayColorMode(SoundAspectSettings.DisplayColorMode.WHITE);
        soundAspectSettings.setDisplayBrightness(7);
        soundAspectSettings.setSoundAlertsEnabled(true);
        soundAspectSettings.setCustomColorHue(0);

        final String countryCode = Locale.getDefault().getCountry();
        if (countryCode.equals("") || countryCode.equals(""))
            soundAspectSettings.setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT);
        else
            soundAspectSettings.setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS);

        final TempRegulationSettings tempRegulationSettings = device.getTempRegulationSettings();
        tempRegulationSettings.setThermoregulationMode(TempRegulationSettings.ThermoregulationType.HEATING);
        tempRegulationSettings.setRegulationType(TempRegulationSettings.RegulationType.ON_OFF);
        tempRegulationSettings.setPropBand(1f);
        tempRegulationSettings.setPeriod(20);
        tempRegulationSettings.setThermicSwitch(0.2f);
        tempRegulationSettings.setTempOffset(0f);

        // The mode is read back after it was set to HEATING above, so a fresh device always gets
        // the heating set points 16, 18, 20 and 5.
        resetProgram(device.getProgram(), device.getTempRegulationSettings().getThermoregulationMode());
    }

    @Override
    public void resetProgram(AbstractProgram program, TempRegulationSettings.ThermoregulationType thermoregulationType) {
        // Any mode other than HEATING takes the else branch, including COOLING.
        if (thermoregulationType == TempRegulationSettings.ThermoregulationType.HEATING) {
            program.setAbsence(16f);
            program.setEconomy(18f);
            program.setComfort(20f);
            program.setAntifreeze(5f);
        } else {
            // The set points here fall from absence to comfort (29, 27, 25), the reverse of the
            // heating order. Antifreeze gets Float.MAX_VALUE instead of a temperature.
            program.setAbsence(29f);
            program.setEconomy(27f);
            program.setComfort(25f);
            program.setAntifreeze(Float.MAX_VALUE);
        }
    }

    @Override
    public void setProgramPreset(AbstractProgram program, DayOfWeekGroup workdayGroup, DayOfWeekGroup weekendGroup) {
        // A program that is not a WeeklyProgram throws ClassCastException here.
        final WeeklyProgram weeklyProgram = (WeeklyProgram) program;

        // A null group is skipped, so passing one group changes only its days and leaves the other
        // days as they were.
        if (workdayGroup != null) {
            for (final DayOfWeek dayOfWeek : workdayGroup.daysOfWeek) {
                weeklyProgram.getProgram(dayOfWeek).assignProgramEventsFromMap(workdayProgramEventsMap);
            }
        }

        // The weekend loop runs after the workday loop, so a day listed in both groups ends up
        // with the weekend events.
        if (weekendGroup != null) {
            for (final DayOfWeek dayOfWeek : weekendGroup.daysOfWeek) {
                weeklyProgram.getProgram(dayOfWeek).assignProgramEventsFromMap(weekendProgramEventsMap);
            }
        }
    }

    @Override
    public float getLeafThreshold(TempRegulationSettings.ThermoregulationType thermoregulationType) {
        // COOLING gives 26. Every other mode, including HEATING, gives 20.
        return thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING ? 26 : 20;
    }
}
