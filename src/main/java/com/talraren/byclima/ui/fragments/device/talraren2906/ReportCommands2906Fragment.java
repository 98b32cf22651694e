/*
 * Lists report-command buttons for a 2906: five are always shown, and four more are added only
 * when the stored installerMode preference is true.
 */
package com.talraren.byclima.ui.fragments.device.talraren2906;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.ui.fragments.device.AbstractReportCommandsFragment;

public class ReportCommands2906Fragment extends AbstractReportCommandsFragment {

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_transmit_report);
	}

	@Override
	protected void reloadData() {
		// The preference defaults to false, so without a stored value only the five basic reports
		// appear.
		boolean installerMode = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);

		addReportButton(CommandType.REPORT_THERMOREG_TEMP);
		addReportButton(CommandType.REPORT_CREDIT);
		addReportButton(CommandType.REPORT_GSM_PARAMS);
		addReportButton(CommandType.REPORT_PHONES_ALARMS);
		addReportButton(CommandType.REPORT_THRESHOLDS);

		if (installerMode) {
			// These four buttons, including the ALL command, are installer-only.
			addReportButton(CommandType.REPORT_THERMO_PARAMS);
			addReportButton(CommandType.REPORT_DEVICE_PARAMS);
			addReportButton(CommandType.REPORT_OPERATOR_COVERAGE);
			addReportButton(CommandType.ALL);
		}
	}

}
