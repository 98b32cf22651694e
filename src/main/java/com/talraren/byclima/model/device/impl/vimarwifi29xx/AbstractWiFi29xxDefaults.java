/*
 * Applies first-use settings to a Wi-Fi 29xx device, based on the host's default time zone and
 * locale, and fills the program's setpoints for the current thermoregulation mode. apply writes,
 * in order, the time zone, the temperature unit (from the country code), the HEATING mode and the
 * notification language (from the language code). It then calls resetProgram with the mode it
 * reads back, so the mode must be set before that call.
 */
package com.talraren.byclima.model.device.impl.vimarwifi29xx;

import com.talraren.byclima.model.Defaults;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings.ThermoregulationType;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DayOfWeekGroup;

import java.util.Locale;
import java.util.TimeZone;

import static com.talraren.byclima.model.settings.SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS;
import static com.talraren.byclima.model.settings.SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT;
import static com.talraren.byclima.model.settings.TempRegulationSettings.ThermoregulationType.HEATING;

public abstract class AbstractWiFi29xxDefaults<T extends AbstractWiFi29xxDevice> implements Defaults<T> {
    @Override
    public void apply(T device) {
        device.getAdvancedSettings().setTimeZone(TimeZone.getDefault());

        SoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();
        // A locale with no country code, or any country other than the two tested here, falls to
        // Celsius.
        String country = Locale.getDefault().getCountry();
        // "BZ" is "Belize"
        if (country.equals("US") || country.equals("BZ")) {
            soundAspectSettings.setMeasurementUnit(FAHRENHEIT);
        } else {
            soundAspectSettings.setMeasurementUnit(CELSIUS);
        }

        device.getTempRegulationSettings().setThermoregulationMode(HEATING);

        NetworkSettings networkSettings = device.getNetworkSettings();
        // Only Italian maps to ITALIAN. Every other language, including none, maps to ENGLISH.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("it")) {
            networkSettings.setNotificationsLanguage(Language.ITALIAN);
        } else {
            networkSettings.setNotificationsLanguage(Language.ENGLISH);
        }

        // The mode read back here is always HEATING, because it was set a few lines above, so
        // apply always installs the heating setpoints.
        resetProgram(device.getProgram(), device.getTempRegulationSettings().getThermoregulationMode());
    }

    @Override
    public void resetProgram(AbstractProgram targetProgram, ThermoregulationType mode) {
        // Any mode other than HEATING, including null, takes the second branch. Heating gives 5 <
        // 15 < 18 < 20 (antifreeze, absence, economy, comfort). The other branch reverses the
        // order, 23 < 26 < 28, and sets antifreeze to Float.MAX_VALUE.
        if (mode == HEATING) {
            targetProgram.setAbsence(15);
            targetProgram.setEconomy(18);
            targetProgram.setComfort(20);
            targetProgram.setAntifreeze(5);
        } else {
            targetProgram.setAbsence(28);
            targetProgram.setEconomy(26);
            targetProgram.setComfort(23);
            targetProgram.setAntifreeze(Float.MAX_VALUE);
        }
    }

    @Override
    public float getLeafThreshold(ThermoregulationType mode) {
        // Returns 26 only for COOLING. Every other mode, including HEATING and null, gets 20.
        float leafThreshold = 20;
        if(mode == ThermoregulationType.COOLING) leafThreshold = 26;
        return leafThreshold;
    }

    @Override
    public void setProgramPreset(AbstractProgram program, DayOfWeekGroup groups,
                                 DayOfWeekGroup beforeGroups) {
        // not implemented
    }

}
