/*
 * Supplies the factory settings for a Talraren 1913 device through a lazily created singleton.
 * apply writes defaults into the settings objects the device exposes, and it forces heating mode
 * before it calls resetProgram, which reads that mode back to choose its setpoints.
 * setDeviceAlarmsGloballyEnabled computes device-level alarm switches as the union of what the
 * configured notification receivers are registered for.
 * isDeviceAlarmEnabledForNewNotificationReceiver chooses the alarms a new receiver starts with.
 */
package com.talraren.byclima.model.device.impl.talraren1913;

import com.talraren.byclima.model.GSMDefaults;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.settings.AuxInputSettings;
import com.talraren.byclima.model.settings.AuxOutputSettings;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.model.settings.PowerAlarmsSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempAlarmsSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.Talraren1913GSMSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DayOfWeekGroup;

import java.util.Locale;

public class Talraren1913Defaults implements GSMDefaults<Talraren1913Device>
{

    /**
     * Manual setpoints that resetProgram uses for heating and for cooling.
     */
    private final static float HEATING_MANUAL = 20.0f;
    private final static float COOLING_MANUAL = 22.0f;


    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static Talraren1913Defaults instance = null;


    /**
     * Returns a singleton instance of this class.
     */
    static Talraren1913Defaults getInstance()
    {
        if (instance == null)
            instance = new Talraren1913Defaults();

        return instance;
    }


    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private Talraren1913Defaults()
    {
    }


    @Override
    public void apply(Talraren1913Device device)
    {
        // Sets chronotherm-specific defaults
        device.setSmsLanguage(Language.ITALIAN);

        // Sets GSM device defaults
        Talraren1913GSMSettings gsmSettings = (Talraren1913GSMSettings) device.getGSMSettings();
        gsmSettings.setPin("1234");
        gsmSettings.setMobileOperator(GSMSettings.MobileOperator.CONTRACT);
        gsmSettings.setCreditQueryMethod(GSMSettings.CreditQueryMethod.CALL);

        // Sets auxiliary input defaults
        AuxInputSettings auxInputSettings = device.getAuxInputSettings();
        auxInputSettings.setAuxInAlarmEnabled(true);
        auxInputSettings.setMode(AuxInputSettings.AuxInMode.ACTIVATE_ON_CLOSE);
        auxInputSettings.setAlarmActivationDelay(1000);
        auxInputSettings.setAlarmDeactivationDelay(1000);

        // Sets auxiliary output defaults
        AuxOutputSettings auxOutputSettings = device.getAuxOutputSettings();
        auxOutputSettings.setEnabled(false);
        auxOutputSettings.setMode(AuxOutputSettings.AuxOutMode.BISTABLE);
        auxOutputSettings.setMonostableActivationDelay(2000);

        // Sets power alarms defaults
        PowerAlarmsSettings powerAlarmsSettings = device.getPowerAlarmsSettings();
        powerAlarmsSettings.setPowerIssueAlert(true);
        powerAlarmsSettings.setAlarmActivationDelay(5);
        powerAlarmsSettings.setAlarmDeactivationDelay(5);

        // Sets sound and aspect defaults
        SoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();
        // The country comes from the default locale at the moment apply runs. Only "US" and "BZ"
        // select Fahrenheit; every other country, including an empty one, selects Celsius.
        String country = Locale.getDefault().getCountry();
        if (country.equals("US") || country.equals("BZ"))
            soundAspectSettings.setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT);

        else
            soundAspectSettings.setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS);

        // Sets temperature alarms
        TempAlarmsSettings tempAlarmsSettings = device.getTempAlarmsSettings();
        // Both temperature alarms start disabled, but their thresholds (0.0 and 40.0) and the DTA
        // of 0.5 are still stored.
        tempAlarmsSettings.setLowerTempAlarm1Enabled(false);
        tempAlarmsSettings.setLowerTempAlarm1Threshold(0.0f);
        tempAlarmsSettings.setHigherTempAlarm1Enabled(false);
        tempAlarmsSettings.setHigherTempAlarm1Threshold(40.0f);
        tempAlarmsSettings.setDta(0.5f);

        // Resets the program
        device.getTempRegulationSettings().setThermoregulationMode(TempRegulationSettings.ThermoregulationType.HEATING);
        // The mode was set to HEATING on the line above, so resetProgram always receives HEATING
        // here and loads the heating setpoints.
        AbstractProgram program = device.getProgram();
        resetProgram(program, device.getTempRegulationSettings().getThermoregulationMode());
        // Timed off and timed manual both start enabled, each with a duration of 1.
        program.setTimedOff(true);
        program.setTimedOffDuration(1);
        program.setTimedManual(true);
        program.setTimedManualDuration(1);
    }


    /**
     * Only HEATING takes the first branch; any other value, null included, gets the cooling
     * setpoints.
     */
    @Override
    public void resetProgram(AbstractProgram program, TempRegulationSettings.ThermoregulationType thermoregulationMode)
    {
        // Resets the program temperatures
        if (thermoregulationMode == TempRegulationSettings.ThermoregulationType.HEATING)
        {
            // Heating setpoints: comfort 20, economy 18, absence 15, antifreeze 5.
            program.setComfort(20.0f);
            program.setEconomy(18.0f);
            program.setAbsence(15.0f);
            program.setAntifreeze(5.0f);
            // The manual setpoint comes from the shared constant, 20.0 for heating, while the
            // others are written inline.
            program.setManual(HEATING_MANUAL);
        }

        else // ThermoregulationType.COOLING
        {
            program.setComfort(22.0f);
            program.setEconomy(26.0f);
            program.setAbsence(30.0f);
            // In cooling the antifreeze setpoint is set to the largest float, not to a real
            // temperature.
            program.setAntifreeze(Float.MAX_VALUE);
            program.setManual(COOLING_MANUAL);
        }
    }


    /**
     * Does nothing, so the program is left unchanged whatever preset and group are passed.
     */
    @Override
    public void setProgramPreset(AbstractProgram program, DayOfWeekGroup preset, DayOfWeekGroup group)
    {
        // No presets
    }


    @Override
    public boolean isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm deviceAlarm)
    {
        // Only POWER_FAULT returns true, so a new receiver starts registered for the power alarm
        // alone. A null argument throws NullPointerException at the switch.
        switch (deviceAlarm)
        {
            // The power alarm is initially registered for the receiver numbers
            case POWER_FAULT:
                return true;

            default:
                return false;
        }
    }


    @Override
    public void setDeviceAlarmsGloballyEnabled(AbstractGSMDevice device)
    {
        // Searches the union of the SMS alarms required by the configured notification receivers
        boolean smsForwarding = false;
        boolean powerFailAlarm = false;
        boolean auxInAlarm = false;
        boolean temperatureAlarm = false;

        for (NotificationReceiver receiver : device.getGSMSettings().getNotificationReceivers())
        {
            // Adds the forwarding alarm to the list
            if (receiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING))
                smsForwarding = true;

            // Adds the temperature alarm to the list
            if (receiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE))
                temperatureAlarm = true;

            // Adds the fail alarm to the list
            if (receiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT))
                powerFailAlarm = true;

            // Adds the aux in alarm to the list
            if (receiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE))
                auxInAlarm = true;
        }

        device.setSmsForwarding(smsForwarding);
        // The cast on the next line means a device that is not a Talraren1913Device throws
        // ClassCastException, after SMS forwarding and the power alert have already been written.
        device.getPowerAlarmsSettings().setPowerIssueAlert(powerFailAlarm);
        ((Talraren1913Device) device).getAuxInputSettings().setAuxInAlarmEnabled(auxInAlarm);

        // Enables the temperature alarms if any receiver requires them
        TempAlarmsSettings tempAlarmsSettings = device.getTempAlarmsSettings();
        // A single flag drives both the low and the high alarm; their thresholds are left
        // unchanged.
        tempAlarmsSettings.setLowerTempAlarm1Enabled(temperatureAlarm);
        tempAlarmsSettings.setHigherTempAlarm1Enabled(temperatureAlarm);
    }


    @Override
    public float getLeafThreshold(TempRegulationSettings.ThermoregulationType thermoregulationMode)
    {
        // COOLING returns the largest float. Any other value, null included, returns
        // Float.MIN_VALUE, which is the smallest positive float and not the most negative one.
        if (thermoregulationMode == TempRegulationSettings.ThermoregulationType.COOLING)
            return Float.MAX_VALUE;

        else // ThermoregulationType.HEATING
            return Float.MIN_VALUE;

    }

}
