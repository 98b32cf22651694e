/*
 * Holds the fixed text tokens for the SMS commands sent to a Talraren 1913 device and for the
 * words found in its replies. They fall into four groups: command keywords, reply words for each
 * language, setting queries and language codes. Each setting query is a "?" placed before a
 * command keyword, so changing a keyword also changes its query. Fields of an interface are
 * implicitly public, static and final, and because the interface is package-private only classes
 * in this package can see them.
 */
package com.talraren.byclima.model.device.impl.talraren1913;

/**
 * The collection of constants used in commands and replies, to be shared between the classes that operate on Talraren 1913 devices.
 */
interface Talraren1913Constants
{

    /**
     * General separator to build a SMS message.
     */
    static final String COMMAND_SEPARATOR = "/";


    /**
     * String to enable a feature.
     */
    static final String ON = "ON";


    /**
     * String to disable a feature.
     */
    static final String OFF = "OFF";


    /**
     * String to set the device code.
     */
    static final String CODE_SET = "COD";


    /**
     * Default Talraren code.
     */
    static final String UNSET_CODE = "0";


    /**
     * Requests the device information.
     */
    static final String DEVICE_INFO = "INFO";


    /**
     * ID for the Talraren device managed by the app.
     */
    static final String DEVICE_ID = "C1";


    /**
     * Separator for the parameters in a command.
     */
    static final String PARAMETER_SEPARATOR = ".";


    /**
     * The temperature ID.
     */
    static final String TEMP_ID = "ATEMP";


    /**
     * Talraren 1913-specific parameters.
     */
    static final String ADDRESS_SET = "ADDR";
    /**
     * The two values for how the auxiliary input is activated, one for the opened state and one
     * for the closed state.
     */
    static final String INPUT_ACTIVATE_OPENED = "O";
    static final String INPUT_ACTIVATE_CLOSED = "C";
    /**
     * The two values for the auxiliary output mode, monostable and bistable.
     */
    static final String AUX_MODE_MONO = "MONO";
    static final String AUX_MODE_BI = "BI";
    /**
     * These IDs serve as command parameters, and with a "?" prefix they also form the queries
     * POWERFAULT_SETTINGSTATUS, INPUT_SETTINGSTATUS and AUX_SETTINGSTATUS.
     */
    static final String POWERFAULT_ID = "AR";
    static final String AUX_INPUT_ID = "I1";
    static final String AUX_OUTPUT_ID = "R1";
    static final String CREDIT_QUERY = "SIMCREDIT";
    static final String STRING_SET = "STR";
    static final String PHONENUMBER = "NUM";
    static final String PHONENUMBER_REDIRECT = "RED";
    static final String CREDIT_SET = "SIMCREDITSET";
    static final String ON_TIME = "TON";
    static final String OFF_TIME = "TOFF";
    static final String SMSALARM_POWERFAULT = "SMSAR";
    static final String SMSALARM_INPUT = "SMSAI";
    /**
     * The trailing 1 and 0 match HTEMP ("AT1") and LTEMP ("AT0"), so the high and low temperature
     * alarms follow the same numbering.
     */
    static final String SMSALARM_HTEMP = "SMSAT1";
    static final String SMSALARM_LTEMP = "SMSAT0";
    static final String MAN = "MAN";
    /**
     * All three setpoint IDs are read with the single query T_SETTINGSTATUS, "?T1T2T3".
     */
    static final String T_COMFORT = "T1";
    static final String T_ECONOMY = "T2";
    static final String T_ABSENCE = "T3";
    static final String LTEMP = "AT0";
    static final String HTEMP = "AT1";
    static final String DIFFTEMP = "DTA";

    /**
     * Language-specific messages.
     */
    static final String OFFTIMER_EN = "OFFTIMER";
    /**
     * Each of the five language blocks sets the same seven keys, marked by the suffix _EN, _IT,
     * _FR, _DE or _ES. Several values repeat across languages (AUTO appears in four of them,
     * OFFTEMP in three), so a value alone does not identify its language.
     */
    static final String STATUS_EN = "STATUS";
    static final String TIMEDMAN_EN = "TIMEDMAN";
    static final String AUTO_EN = "AUTO";
    static final String ANTIFREEZE_EN = "ANTIFREEZE";
    static final String DEVICE_MODE_HEATING_EN = "HEAT";
    static final String DEVICE_MODE_COOLING_EN = "COOL";

    static final String OFFTIMER_IT = "OFFTEMP";
    static final String STATUS_IT = "STATO";
    static final String TIMEDMAN_IT = "MANTEMP";
    static final String AUTO_IT = "AUTO";
    static final String ANTIFREEZE_IT = "ANTIGELO";
    static final String DEVICE_MODE_HEATING_IT = "RISC";
    static final String DEVICE_MODE_COOLING_IT = "COND";

    /**
     * This value contains a space, as do TIMEDMAN_DE and DEVICE_MODE_COOLING_ES, so these tokens
     * do not survive splitting on whitespace.
     */
    static final String OFFTIMER_FR = "OFF TEMPS";
    static final String STATUS_FR = "\u00c9TAT";
    static final String TIMEDMAN_FR = "MANTEMP";
    static final String AUTO_FR = "AUTO";
    static final String ANTIFREEZE_FR = "ANTIGEL";
    static final String DEVICE_MODE_HEATING_FR = "CHAUFF";
    static final String DEVICE_MODE_COOLING_FR = "CLIMATIS";

    static final String OFFTIMER_DE = "OFFTEMP";
    static final String STATUS_DE = "STATUS";
    static final String TIMEDMAN_DE = "VOR\u00dcB MAN";
    static final String AUTO_DE = "AUTO";
    static final String ANTIFREEZE_DE = "FROSTSCHUTZ";
    static final String DEVICE_MODE_HEATING_DE = "HEIZ";
    static final String DEVICE_MODE_COOLING_DE = "KLIM";

    static final String OFFTIMER_ES = "OFFTEMP";
    static final String STATUS_ES = "ESTADO";
    static final String TIMEDMAN_ES = "MANTEMP";
    /**
     * The Spanish automatic-mode word is "AUT", unlike the "AUTO" used by the other languages.
     */
    static final String AUTO_ES = "AUT"; 
    static final String ANTIFREEZE_ES = "ANTIHIELO";
    static final String DEVICE_MODE_HEATING_ES = "CALEF";
    static final String DEVICE_MODE_COOLING_ES = "A CON";


    /**
     * Talraren 1913-specific configuration getters.
     */
    static final String PHONENUMBERS_SETTINGSTATUS = "?" + PHONENUMBER;
    /**
     * These are compile-time constants because they join constants only. For example,
     * PHONENUMBERS_SETTINGSTATUS is "?NUM" and CREDIT_SET_SETTINGSTATUS is "?SIMCREDITSET".
     */
    static final String AUX_SETTINGSTATUS = "?" + AUX_OUTPUT_ID;
    static final String POWERFAULT_SETTINGSTATUS = "?" + POWERFAULT_ID;
    static final String INPUT_SETTINGSTATUS = "?" + AUX_INPUT_ID;
    static final String CREDIT_SET_SETTINGSTATUS = "?" + CREDIT_SET;
    static final String PHONENUMBER_REDIRECT_SETTINGSTATUS = "?" + PHONENUMBER_REDIRECT;
    /**
     * A literal written out in full, not built from one keyword; it is the prefix shared by the
     * four SMSALARM keywords.
     */
    static final String SMSALARM_SETTINGSTATUS = "?SMS";
    static final String ADDRESS_SETTINGSTATUS = "?" + ADDRESS_SET;
    static final String T_SETTINGSTATUS = "?T1T2T3";
    static final String LTEMP_SETTINGSTATUS = "?" + LTEMP;
    static final String HTEMP_SETTINGSTATUS = "?" + HTEMP;

    /**
     * Talraren 1913-specific values.
     */
    static final String LANG = "L";
    /**
     * Language codes for the device; LANG_SETTINGSTATUS evaluates to "?L".
     */
    static final String LANG_IT = "IT";
    static final String LANG_EN = "EN";
    static final String LANG_FR = "FR";
    static final String LANG_DE = "DE";
    static final String LANG_ES = "ES";
    static final String LANG_SETTINGSTATUS = "?" + LANG;

}
