/*
 * Package-private string constants grouped by setting kind: app mode, heating or cooling mode,
 * temperature unit, language, command names, external probe use, multifunction input use, set
 * point kind, display color and regulation type. Each nested interface lists the exact text values
 * stored for that setting.
 */
package com.talraren.byclima.service.database.migration.fromoldapp;

interface OldDbValues {

    interface AppMode {
        String USER = "USER";
        /**
         * The installer mode is stored as the shortened text INST.
         */
        String INSTALLER = "INST";
    }

    interface ThermoregulationMode {
        String HEATING = "HEATING";
        /**
         * Cooling is stored under the text CONDITIONING.
         */
        String COOLING = "CONDITIONING";
    }

    interface TemperatureMeasurementUnit {
        String FAHRENHEIT = "FAHRENHEIT";
        String CELSIUS = "CELSIUS";
    }

    interface Language {
        String ITALIAN = "IT";
        String ENGLISH = "EN";
    }

    /**
     * Each command appears as an Italian and English pair, so matching a stored command name has
     * to accept either language's text.
     */
    interface CommandType {
        String DEVICE_OFF_IT = "Spento";
        String DEVICE_OFF_EN = "Off";
        String DEVICE_MANUAL_IT = "Modalità manuale";
        String DEVICE_MANUAL_EN = "Manual mode";
        String DEVICE_NIGHTREDUCTION_IT = "Notte";
        String DEVICE_NIGHTREDUCTION_EN = "Night";
        String DEVICE_ANTIFREEZE_IT = "Antigelo";
        String DEVICE_ANTIFREEZE_EN = "Antifreeze";
        String DEVICE_ABSENCE_IT = "Assenza";
        String DEVICE_ABSENCE_EN = "Absence";
    }

    interface ExternalProbe {
        String OFF = "OFF";
        String VISUALIZATION = "VISUALIZATION";
        String LIMIT = "LIMITATION";
        String REGULATION = "THERMOREGULATION";
    }

    interface MultifunctionalIn {
        String OFF = "OFF";
        String COM_TEL = "COM_TEL";
        String REDUCTION = "NIGHT_REDUCTION";
        String HEATING_COOLING = "HEAT_COND";
    }

    interface SetPointType {
        String COMFORT = "COMFORT";
        String ECONOMY = "ECONOMY";
        String ABSENCE = "ABSENCE";
    }

    interface DisplayColorMode {
        String ECOMETER = "ECOMETER";
        String WHITE = "WHITE";
        String ORANGE = "ORANGE";
        String BLUE = "BLUE";
        String GREEN = "GREEN";
        String CUSTOM = "CUSTOM";
    }

    interface RegulationType {
        /**
         * Proportional regulation is stored as PID.
         */
        String PROPORTIONAL = "PID";
        String ON_OFF = "ONOFF";
    }

}
