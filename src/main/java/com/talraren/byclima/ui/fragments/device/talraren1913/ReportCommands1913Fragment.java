/*
 * Lists the report commands for the 1913 unit as buttons. Six basic reports are always added. Ten
 * more settings and info reports, ending with ALL, are added after them only when the
 * installerMode preference is true.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.ui.fragments.device.AbstractReportCommandsFragment;

public class ReportCommands1913Fragment extends AbstractReportCommandsFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_transmit_report);
    }

    @Override
    protected void reloadData() {
        // installerMode defaults to false when the preference was never stored, so in that case
        // only the six basic reports are added.
        boolean installerMode = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);

        addReportButton(CommandType.REPORT_STATUS);
        addReportButton(CommandType.REPORT_CREDIT);
        addReportButton(CommandType.REPORT_GSM_PARAMS);
        addReportButton(CommandType.SETPOINTS_SETTINGSTATUS);
        addReportButton(CommandType.REPORT_AUXOUT_STATUS);
        addReportButton(CommandType.POWERFAULT_SETTINGSTATUS);

        if (installerMode) {
            addReportButton(CommandType.CMDLANGUAGE_SETTINGSTATUS);
            addReportButton(CommandType.SMSFORWARDING_SETTINGSTATUS);
            addReportButton(CommandType.ADDR_SETTINGSTATUS);
            addReportButton(CommandType.AUXIN_SETTINGSTATUS);
            addReportButton(CommandType.HTEMP_ALARM_SETTINGSTATUS);
            addReportButton(CommandType.LTEMP_ALARM_SETTINGSTATUS);
            addReportButton(CommandType.AUXOUT_SETTINGSTATUS);
            addReportButton(CommandType.REPORT_DEVICE_INFO);
            addReportButton(CommandType.CREDIT_SETTINGSTATUS);
            addReportButton(CommandType.ALL);
        }
    }
}
