/*
 * Enumerates the kinds of command or report the app tracks for a device, each tied to a fixed text
 * code that getValue returns and getFromValue turns back into a constant, so a command kind can be
 * kept or passed as a string and restored. For display, getName picks a localized label from
 * string resources and getIcon loads a drawable; both need an Android Context and both return null
 * for constants they do not cover. shouldSave returns true for the same six constants that getIcon
 * gives icons to: DEVICE_OFF, DEVICE_AUTO, DEVICE_MANUAL, DEVICE_ABSENCE, DEVICE_NIGHTREDUCTION
 * and DEVICE_ANTIFREEZE. Every constant's code equals its name except AUX_ALARMS_SETTINGS, whose
 * code is AUX_ALARMS.
 */
package com.talraren.byclima.model.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.talraren.byclima.R;

public enum CommandType {
    CREATION("CREATION"),
    ADVANCED_SETTINGS("ADVANCED_SETTINGS"),
    GSM_SETTINGS("GSM_SETTINGS"),
    PROGRAM("PROGRAM"),
    ALARMS_SETTINGS("ALARMS_SETTINGS"),
    /**
     * Its code is AUX_ALARMS rather than the constant name, so getFromValue("AUX_ALARMS") returns
     * this constant while getFromValue("AUX_ALARMS_SETTINGS") matches nothing and returns null;
     * code that used name() or valueOf() instead of getValue() and getFromValue() would produce
     * and expect a different string for this one constant.
     */
    AUX_ALARMS_SETTINGS("AUX_ALARMS"),
    REPORT_THERMOREG_TEMP("REPORT_THERMOREG_TEMP"),
    REPORT_PHONES_ALARMS("REPORT_PHONES_ALARMS"),
    REPORT_THRESHOLDS("REPORT_THRESHOLDS"),
    REPORT_THERMO_PARAMS("REPORT_THERMO_PARAMS"),
    REPORT_GSM_PARAMS("REPORT_GSM_PARAMS"),
    REPORT_DEVICE_PARAMS("REPORT_DEVICE_PARAMS"),
    DEVICE_OFF("DEVICE_OFF"),
    DEVICE_MANUAL("DEVICE_MANUAL"),
    DEVICE_ABSENCE("DEVICE_ABSENCE"),
    DEVICE_NIGHTREDUCTION("DEVICE_NIGHTREDUCTION"),
    DEVICE_ANTIFREEZE("DEVICE_ANTIFREEZE"),
    SMSFORWARDING_SETTINGSTATUS("SMSFORWARDING_SETTINGSTATUS"),
    REPORT_OPERATOR_COVERAGE("REPORT_OPERATOR_COVERAGE"),
    REPORT_CREDIT("REPORT_CREDIT"),
    ALL("ALL"),
    DEVICE_DATETIME("DEVICE_DATETIME"),
    SETPOINTS("SETPOINTS"),
    SOUND_ASPECT_SETTINGS("SOUND_ASPECT_SETTINGS"),
    EPROBE_MFIN_SETTINGS("EPROBE_MFIN_SETTINGS"),
    ENERGY_PROBE_SETTINGS("ENERGY_PROBE_SETTINGS"),
    DEVICE_AUTO("DEVICE_AUTO"),
    REPORT_STATUS("REPORT_STATUS"),
    SETPOINTS_SETTINGSTATUS("SETPOINTS_SETTINGSTATUS"),
    REPORT_AUXOUT_STATUS("REPORT_AUXOUT_STATUS"),
    POWERFAULT_SETTINGSTATUS("POWERFAULT_SETTINGSTATUS"),
    CMDLANGUAGE_SETTINGSTATUS("CMDLANGUAGE_SETTINGSTATUS"),
    ADDR_SETTINGSTATUS("ADDR_SETTINGSTATUS"),
    AUXIN_SETTINGSTATUS("AUXIN_SETTINGSTATUS"),
    HTEMP_ALARM_SETTINGSTATUS("HTEMP_ALARM_SETTINGSTATUS"),
    LTEMP_ALARM_SETTINGSTATUS("LTEMP_ALARM_SETTINGSTATUS"),
    AUXOUT_SETTINGSTATUS("AUXOUT_SETTINGSTATUS"),
    REPORT_DEVICE_INFO("REPORT_DEVICE_INFO"),
    CREDIT_SETTINGSTATUS("CREDIT_SETTINGSTATUS"),
    POWER_ALARMS_SETTINGS("POWER_ALARMS_SETTINGS"),
    AUX_OUTPUT_SETTINGS("AUX_OUTPUT_SETTINGS"),
    AUX_INPUT_SETTINGS("AUX_INPUT_SETTINGS");

    /**
     * Text code for the constant, set by the constructor; getFromValue compares input against this
     * code rather than name(), so changing it changes which stored strings resolve to this
     * constant.
     */
    private String value;

    CommandType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns a label from the Context's string resources for 32 of the 42 constants.
     * ADVANCED_SETTINGS, GSM_SETTINGS, ALARMS_SETTINGS, AUX_ALARMS_SETTINGS,
     * SOUND_ASPECT_SETTINGS, EPROBE_MFIN_SETTINGS, ENERGY_PROBE_SETTINGS, POWER_ALARMS_SETTINGS,
     * AUX_OUTPUT_SETTINGS and AUX_INPUT_SETTINGS have no case and yield null, so a caller that
     * shows the text has to handle null.
     */
    public String getName(Context context) {
        switch (this) {
            case CREATION:
                return context.getString(R.string.device_lastcommand_creation);
            case PROGRAM:
                return context.getString(R.string.device_lastcommand_program);
            case REPORT_THERMOREG_TEMP:
                return context.getString(R.string.device_lastcommand_report_thermoreg_temp);
            case REPORT_PHONES_ALARMS:
                return context.getString(R.string.device_lastcommand_report_phones_alarms);
            case REPORT_THRESHOLDS:
                return context.getString(R.string.device_lastcommand_report_thresholds);
            case REPORT_THERMO_PARAMS:
                return context.getString(R.string.device_lastcommand_report_thermo_params);
            case REPORT_GSM_PARAMS:
                return context.getString(R.string.device_lastcommand_report_gsm_params);
            case REPORT_DEVICE_PARAMS:
                return context.getString(R.string.device_lastcommand_report_device_params);
            case DEVICE_OFF:
                return context.getString(R.string.device_lastcommand_device_off);
            case DEVICE_MANUAL:
                return context.getString(R.string.device_lastcommand_device_manual);
            case DEVICE_ABSENCE:
                return context.getString(R.string.device_lastcommand_device_absence);
            case DEVICE_NIGHTREDUCTION:
                return context.getString(R.string.device_lastcommand_device_nightreduction);
            case DEVICE_ANTIFREEZE:
                return context.getString(R.string.device_lastcommand_device_antifreeze);
            case SMSFORWARDING_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_smsforwarding_settingstatus);
            case REPORT_OPERATOR_COVERAGE:
                return context.getString(R.string.device_lastcommand_report_operator_coverage);
            case REPORT_CREDIT:
                return context.getString(R.string.device_lastcommand_report_credit);
            case ALL:
                return context.getString(R.string.device_lastcommand_all);
            case DEVICE_DATETIME:
                return context.getString(R.string.device_lastcommand_device_datetime);
            case SETPOINTS:
                return context.getString(R.string.device_lastcommand_setpoints);
            case DEVICE_AUTO:
                return context.getString(R.string.device_lastcommand_device_auto);
            case REPORT_STATUS:
                return context.getString(R.string.device_lastcommand_report_status);
            case SETPOINTS_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_setpoints_settingstatus);
            case REPORT_AUXOUT_STATUS:
                return context.getString(R.string.device_lastcommand_report_auxout_status);
            case POWERFAULT_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_powerfault_settingstatus);
            case CMDLANGUAGE_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_cmdlanguage_settingstatus);
            case ADDR_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_addr_settingstatus);
            case AUXIN_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_auxin_settingstatus);
            case HTEMP_ALARM_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_htemp_alarm_settingstatus);
            case LTEMP_ALARM_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_ltemp_alarm_settingstatus);
            case AUXOUT_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_auxout_settingstatus);
            case REPORT_DEVICE_INFO:
                return context.getString(R.string.device_lastcommand_report_device_info);
            case CREDIT_SETTINGSTATUS:
                return context.getString(R.string.device_lastcommand_credit_settingstatus);
            // Constants without a case fall through to the null return below; a constant added to
            // the enum gets a label only once it has its own case here.
            default:
                break;
        }
        return null;
    }

    /**
     * Loads an icon only for the six DEVICE_ constants other than DEVICE_DATETIME; every other
     * constant gets null without any resource lookup.
     */
    public Drawable getIcon(Context context) {
        // 0 marks "no icon", since Android never assigns 0 as a resource ID; any constant not
        // matched below keeps it.
        int drawableId = 0;
        switch (this) {
            case DEVICE_OFF:
                drawableId = R.drawable.icon_status_off;
                break;
            case DEVICE_AUTO:
                drawableId = R.drawable.icon_status_auto;
                break;
            case DEVICE_MANUAL:
                drawableId = R.drawable.icon_status_manual;
                break;
            case DEVICE_ABSENCE:
                drawableId = R.drawable.icon_status_absence;
                break;
            case DEVICE_NIGHTREDUCTION:
                drawableId = R.drawable.icon_status_night_reduction;
                break;
            case DEVICE_ANTIFREEZE:
                drawableId = R.drawable.icon_status_antifreeze;
                break;
            default:
                break;
        }

        // Only a matched constant reaches ContextCompat.getDrawable; for example DEVICE_AUTO loads
        // icon_status_auto, while REPORT_STATUS keeps 0 and returns null.
        if (drawableId != 0) {
            return ContextCompat.getDrawable(context, drawableId);
        }
        return null;
    }

    /**
     * True for exactly the six constants getIcon has icons for and false for the other 36, e.g.
     * DEVICE_ANTIFREEZE gives true and DEVICE_DATETIME false. This switch and getIcon's are
     * separate, so a constant added to one is not added to the other.
     */
    public boolean shouldSave() {
        switch (this) {
            case DEVICE_OFF:
            case DEVICE_AUTO:
            case DEVICE_MANUAL:
            case DEVICE_ABSENCE:
            case DEVICE_NIGHTREDUCTION:
            case DEVICE_ANTIFREEZE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Maps a text code back to its constant by comparing it case-sensitively with each constant's
     * getValue() in declaration order; all codes are distinct, so at most one branch can match.
     * Unlike valueOf(), it never throws: null and any unknown, differently cased or padded string
     * return null, e.g. "device_off" or "DEVICE_OFF " both give null.
     */
    public static CommandType getFromValue(String value) {
        // Needed because every check below calls equals on the input itself.
        if (value == null) {
            return null;
        }

        if (value.equals(CREATION.getValue())) {
            return CREATION;
        }
        if (value.equals(ADVANCED_SETTINGS.getValue())) {
            return ADVANCED_SETTINGS;
        }
        if (value.equals(GSM_SETTINGS.getValue())) {
            return GSM_SETTINGS;
        }
        if (value.equals(PROGRAM.getValue())) {
            return PROGRAM;
        }
        if (value.equals(ALARMS_SETTINGS.getValue())) {
            return ALARMS_SETTINGS;
        }
        if (value.equals(AUX_ALARMS_SETTINGS.getValue())) {
            return AUX_ALARMS_SETTINGS;
        }
        if (value.equals(REPORT_THERMOREG_TEMP.getValue())) {
            return REPORT_THERMOREG_TEMP;
        }
        if (value.equals(REPORT_PHONES_ALARMS.getValue())) {
            return REPORT_PHONES_ALARMS;
        }
        if (value.equals(REPORT_THRESHOLDS.getValue())) {
            return REPORT_THRESHOLDS;
        }
        if (value.equals(REPORT_THERMO_PARAMS.getValue())) {
            return REPORT_THERMO_PARAMS;
        }
        if (value.equals(REPORT_GSM_PARAMS.getValue())) {
            return REPORT_GSM_PARAMS;
        }
        if (value.equals(REPORT_DEVICE_PARAMS.getValue())) {
            return REPORT_DEVICE_PARAMS;
        }
        if (value.equals(DEVICE_OFF.getValue())) {
            return DEVICE_OFF;
        }
        if (value.equals(DEVICE_MANUAL.getValue())) {
            return DEVICE_MANUAL;
        }
        if (value.equals(DEVICE_ABSENCE.getValue())) {
            return DEVICE_ABSENCE;
        }
        if (value.equals(DEVICE_NIGHTREDUCTION.getValue())) {
            return DEVICE_NIGHTREDUCTION;
        }
        if (value.equals(DEVICE_ANTIFREEZE.getValue())) {
            return DEVICE_ANTIFREEZE;
        }
        if (value.equals(SMSFORWARDING_SETTINGSTATUS.getValue())) {
            return SMSFORWARDING_SETTINGSTATUS;
        }
        if (value.equals(REPORT_OPERATOR_COVERAGE.getValue())) {
            return REPORT_OPERATOR_COVERAGE;
        }
        if (value.equals(REPORT_CREDIT.getValue())) {
            return REPORT_CREDIT;
        }
        if (value.equals(ALL.getValue())) {
            return ALL;
        }
        if (value.equals(DEVICE_DATETIME.getValue())) {
            return DEVICE_DATETIME;
        }
        if (value.equals(SETPOINTS.getValue())) {
            return SETPOINTS;
        }
        if (value.equals(SOUND_ASPECT_SETTINGS.getValue())) {
            return SOUND_ASPECT_SETTINGS;
        }
        if (value.equals(EPROBE_MFIN_SETTINGS.getValue())) {
            return EPROBE_MFIN_SETTINGS;
        }
        if (value.equals(ENERGY_PROBE_SETTINGS.getValue())) {
            return ENERGY_PROBE_SETTINGS;
        }
        if (value.equals(DEVICE_AUTO.getValue())) {
            return DEVICE_AUTO;
        }
        if (value.equals(REPORT_STATUS.getValue())) {
            return REPORT_STATUS;
        }
        if (value.equals(SETPOINTS_SETTINGSTATUS.getValue())) {
            return SETPOINTS_SETTINGSTATUS;
        }
        if (value.equals(REPORT_AUXOUT_STATUS.getValue())) {
            return REPORT_AUXOUT_STATUS;
        }
        if (value.equals(POWERFAULT_SETTINGSTATUS.getValue())) {
            return POWERFAULT_SETTINGSTATUS;
        }
        if (value.equals(CMDLANGUAGE_SETTINGSTATUS.getValue())) {
            return CMDLANGUAGE_SETTINGSTATUS;
        }
        if (value.equals(ADDR_SETTINGSTATUS.getValue())) {
            return ADDR_SETTINGSTATUS;
        }
        if (value.equals(AUXIN_SETTINGSTATUS.getValue())) {
            return AUXIN_SETTINGSTATUS;
        }
        if (value.equals(HTEMP_ALARM_SETTINGSTATUS.getValue())) {
            return HTEMP_ALARM_SETTINGSTATUS;
        }
        if (value.equals(LTEMP_ALARM_SETTINGSTATUS.getValue())) {
            return LTEMP_ALARM_SETTINGSTATUS;
        }
        if (value.equals(AUXOUT_SETTINGSTATUS.getValue())) {
            return AUXOUT_SETTINGSTATUS;
        }
        if (value.equals(REPORT_DEVICE_INFO.getValue())) {
            return REPORT_DEVICE_INFO;
        }
        if (value.equals(CREDIT_SETTINGSTATUS.getValue())) {
            return CREDIT_SETTINGSTATUS;
        }
        if (value.equals(POWER_ALARMS_SETTINGS.getValue())) {
            return POWER_ALARMS_SETTINGS;
        }
        if (value.equals(AUX_OUTPUT_SETTINGS.getValue())) {
            return AUX_OUTPUT_SETTINGS;
        }
        if (value.equals(AUX_INPUT_SETTINGS.getValue())) {
            return AUX_INPUT_SETTINGS;
        }
        // Reached by unknown codes; a constant added to the enum without its own branch above can
        // never be restored from its code and also ends here.
        return null;
    }

}
