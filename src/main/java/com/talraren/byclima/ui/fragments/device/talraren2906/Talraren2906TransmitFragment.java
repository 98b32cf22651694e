/*
 * Supplies the title, description and SMS payloads of the GSM transmit screen for a
 * Talraren2906Device. getTitle and getDescription sort the current command into direct commands
 * (night reduction, absence) and report requests, and pick a matching string resource for each
 * group. getSmsMessages maps each command to the device method that builds its messages as a
 * string array. Any command not handled here falls through to the parent class.
 */
package com.talraren.byclima.ui.fragments.device.talraren2906;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren2906.Talraren2906Device;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.ui.fragments.device.transmit.AbstractDeviceTransmitFragment;
import com.talraren.byclima.ui.fragments.device.transmit.GSMDeviceTransmitFragment;

public class Talraren2906TransmitFragment extends GSMDeviceTransmitFragment {

    @Override
    protected Talraren2906Device getDevice() {
        // The cast assumes the device bound to this fragment is a Talraren2906Device; any other
        // device type would throw ClassCastException here.
        return (Talraren2906Device) super.getDevice();
    }


    @Override
    protected CharSequence getTitle() {
        try {
            // getCommandType throws NoCommandSpecifiedException when no command is set; the catch
            // below turns that into a null title.
            final CommandType type = getCommandType();

            switch (type) {
                case DEVICE_NIGHTREDUCTION:
                case DEVICE_ABSENCE:
                    return getString(R.string.title_transmit_command);

                case REPORT_THERMOREG_TEMP:
                case REPORT_CREDIT:
                case REPORT_GSM_PARAMS:
                case REPORT_PHONES_ALARMS:
                case REPORT_THRESHOLDS:
                case REPORT_THERMO_PARAMS:
                case REPORT_DEVICE_PARAMS:
                case REPORT_OPERATOR_COVERAGE:
                    return getString(R.string.title_transmit_report);

                default:
                    // AUX_ALARMS_SETTINGS is handled by getSmsMessages but not in this switch, so
                    // it gets the parent's title.
                    return super.getTitle();
            }

        } catch (AbstractDeviceTransmitFragment.NoCommandSpecifiedException e) {
            // With no command set, callers receive null instead of an exception.
            return null;
        }
    }

    @Override
    protected CharSequence getDescription() {
        try {
            final CommandType type = getCommandType();
            switch (type) {
                case DEVICE_NIGHTREDUCTION:
                case DEVICE_ABSENCE:
                    // The command's localized name is the format argument, so for DEVICE_ABSENCE
                    // the text is transmit_command filled with the absence command's name.
                    return getString(R.string.transmit_command, type.getName(getActivity()));

                case REPORT_THERMOREG_TEMP:
                case REPORT_CREDIT:
                case REPORT_GSM_PARAMS:
                case REPORT_PHONES_ALARMS:
                case REPORT_THRESHOLDS:
                case REPORT_THERMO_PARAMS:
                case REPORT_DEVICE_PARAMS:
                case REPORT_OPERATOR_COVERAGE:
                    // Report requests use the transmit_report template with the report's localized
                    // name, in the same way as commands above.
                    return getString(R.string.transmit_report, type.getName(getActivity()));

                default:
                    return super.getDescription();
            }

        } catch (AbstractDeviceTransmitFragment.NoCommandSpecifiedException e) {
            return null;
        }
    }

    @Override
    protected String[] getSmsMessages(CommandType command) {
        // The device is fetched once through the narrowed getDevice, so each case below can call
        // device-specific builders directly.
        final Talraren2906Device device = getDevice();

        switch (command) {
            case DEVICE_NIGHTREDUCTION:
                return device.getNightReductionCommand(getActivity());

            case DEVICE_ABSENCE:
                return device.getAbsenceCommand(getActivity());

            case REPORT_THERMOREG_TEMP:
                return device.getThermoregulationTemperaturesReportCommand(getActivity());

            case REPORT_CREDIT:
                return device.getCreditReportCommand(getActivity());

            case REPORT_GSM_PARAMS:
                return device.getGSMParamsReportCommand(getActivity());

            case REPORT_PHONES_ALARMS:
                return device.getPhoneAlarmsReportCommand(getActivity());

            case REPORT_THRESHOLDS:
                return device.getAlarmThresholdsReportCommand(getActivity());

            case REPORT_THERMO_PARAMS:
                return device.getThermoregulatorParamsReportCommand(getActivity());

            case REPORT_DEVICE_PARAMS:
                return device.getDeviceParamsReportCommand(getActivity());

            case REPORT_OPERATOR_COVERAGE:
                return device.getOperatorCoverageReportCommand(getActivity());

            // This case sends messages but has no custom title or description above.
            case AUX_ALARMS_SETTINGS:
                return device.getAuxTempAlarmsSettingsCommand(getActivity());

            default:
                // Commands not handled here, such as PROGRAM, are built by the parent.
                return super.getSmsMessages(command);
        }
    }

}
