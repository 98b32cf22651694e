/*
 * Supplies the titles, descriptions and SMS payloads for the transmit screen of a Talraren1913
 * device, on top of the generic GSM transmit fragment. getTitle and getDescription sort the
 * current command type into three groups: the automatic-mode command, a fixed set of report and
 * setting-status queries, and everything else, which goes to the parent. getSmsMessages maps each
 * command type to the device method that builds its message array. Manual and off commands read a
 * delay and pick a timed overload only when it is positive, aux-output settings read the stored
 * installer-mode flag, and unhandled types fall back to the parent.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.ui.fragments.device.transmit.AbstractDeviceTransmitFragment;
import com.talraren.byclima.ui.fragments.device.transmit.GSMDeviceTransmitFragment;

public class Talraren1913TransmitFragment extends GSMDeviceTransmitFragment {

	@Override
	protected Talraren1913Device getDevice() {
		// The cast requires the fragment to have been opened for a Talraren1913Device; any other
		// device model throws ClassCastException here.
		return (Talraren1913Device) super.getDevice();
	}

	@Override
	protected CharSequence getTitle() {
		try {
			// getCommandType throws NoCommandSpecifiedException when no command was given; the
			// catch below swallows it, so the method then returns null.
			CommandType commandType = getCommandType();
			switch (commandType) {
				case DEVICE_AUTO:
					return getString(R.string.title_transmit_command);
				case REPORT_STATUS:
				case REPORT_CREDIT:
				case REPORT_GSM_PARAMS:
				case SETPOINTS_SETTINGSTATUS:
				case REPORT_AUXOUT_STATUS:
				case POWERFAULT_SETTINGSTATUS:
				case CMDLANGUAGE_SETTINGSTATUS:
				case SMSFORWARDING_SETTINGSTATUS:
				case ADDR_SETTINGSTATUS:
				case AUXIN_SETTINGSTATUS:
				case HTEMP_ALARM_SETTINGSTATUS:
				case LTEMP_ALARM_SETTINGSTATUS:
				case AUXOUT_SETTINGSTATUS:
				case REPORT_DEVICE_INFO:
				case CREDIT_SETTINGSTATUS:
					return getString(R.string.title_transmit_report);
			}
			// Types not listed above, such as DEVICE_MANUAL or DEVICE_OFF, leave the switch and
			// take the parent's title.
			return super.getTitle();
		} catch (AbstractDeviceTransmitFragment.NoCommandSpecifiedException ex) {
		}

		// Reached only after NoCommandSpecifiedException, so a fragment without a command has no
		// title.
		return null;
	}

	@Override
	protected CharSequence getDescription() {
		try {
			CommandType commandType = getCommandType();

			switch (commandType) {
				case DEVICE_AUTO:
					// The command's localized name is substituted into the format string, so the
					// description names the specific command being sent.
					return getString(R.string.transmit_command, commandType.getName(getActivity()));
				case REPORT_STATUS:
				case REPORT_CREDIT:
				case REPORT_GSM_PARAMS:
				case SETPOINTS_SETTINGSTATUS:
				case REPORT_AUXOUT_STATUS:
				case POWERFAULT_SETTINGSTATUS:
				case CMDLANGUAGE_SETTINGSTATUS:
				case SMSFORWARDING_SETTINGSTATUS:
				case ADDR_SETTINGSTATUS:
				case AUXIN_SETTINGSTATUS:
				case HTEMP_ALARM_SETTINGSTATUS:
				case LTEMP_ALARM_SETTINGSTATUS:
				case AUXOUT_SETTINGSTATUS:
				case REPORT_DEVICE_INFO:
				case CREDIT_SETTINGSTATUS:
					// This list matches the one in getTitle, so a report query gets both the
					// report title and the report description; a type added to one switch and not
					// the other would get mismatched texts.
					return getString(R.string.transmit_report, commandType.getName(getActivity()));
			}

			return super.getDescription();
		} catch (AbstractDeviceTransmitFragment.NoCommandSpecifiedException ex) {
		}

		return null;
	}

	@Override
	protected String[] getSmsMessages(CommandType commandType) {
		Talraren1913Device device = getDevice();
		switch (commandType) {
			case DEVICE_AUTO:
				return device.getAutoCommand(getActivity());
			case REPORT_STATUS:
				return device.getDeviceStatusReportCommand(getActivity());
			case REPORT_CREDIT:
				return device.getCreditReportCommand(getActivity());
			case REPORT_GSM_PARAMS:
				return device.getGSMParamsReportCommand(getActivity());
			case SETPOINTS_SETTINGSTATUS:
				return device.getSetPointSettingStatusCommand(getActivity());
			case REPORT_AUXOUT_STATUS:
				return device.getAuxOutputStatusCommand(getActivity());
			case POWERFAULT_SETTINGSTATUS:
				return device.getPowerFaultSettingStatusCommand(getActivity());
			case CMDLANGUAGE_SETTINGSTATUS:
				return device.getLanguageSettingStatusCommand(getActivity());
			case SMSFORWARDING_SETTINGSTATUS:
				return device.getRedirectSettingStatusCommand(getActivity());
			case ADDR_SETTINGSTATUS:
				return device.getAddressSettingStatusCommand(getActivity());
			case AUXIN_SETTINGSTATUS:
				return device.getInputAlarmSettingStatusCommand(getActivity());
			case HTEMP_ALARM_SETTINGSTATUS:
				return device.getHigherTempAlarmSettingStatusCommand(getActivity());
			case LTEMP_ALARM_SETTINGSTATUS:
				return device.getLowerTempAlarmSettingStatusCommand(getActivity());
			case AUXOUT_SETTINGSTATUS:
				return device.getAuxInputSettingStatusCommand(getActivity());
			case REPORT_DEVICE_INFO:
				return device.getDeviceInfoCommand(getActivity());
			case CREDIT_SETTINGSTATUS:
				return device.getCreditSettingStatusCommand(getActivity());
			case DEVICE_MANUAL: {
				// A delay of 0 or less selects the untimed overload below; for example, delay 0
				// with temperature 20.5 sends the manual command at 20.5 with no duration, while
				// delay 30 passes both values.
				int duration = getDelayParameter();
				float temperature = getTemperatureParameter();
				return duration > 0 ? device.getManualCommand(getActivity(), temperature, duration) :
						device.getManualCommand(getActivity(), temperature);
			}
			case DEVICE_OFF: {
				int duration = getDelayParameter();
				// Same rule as the manual case: the timed off command is built only for a positive
				// delay.
				return duration > 0 ? device.getOffCommand(getActivity(), duration) :
						device.getOffCommand(getActivity());
			}
			case POWER_ALARMS_SETTINGS: {
				return device.getPowerAlarmsSettingsCommand(getActivity());
			}
			case AUX_OUTPUT_SETTINGS: {
				// The installerMode preference defaults to false when it was never stored, and the
				// device receives it to build the aux-output command.
				boolean installerMode = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);
				return device.getAuxOutputSettingsCommand(getActivity(), installerMode);
			}
			case AUX_INPUT_SETTINGS: {
				return device.getAuxInputSettingsCommand(getActivity());
			}
		}

		// Any command type without a case here, including ones handled by other device models, is
		// built by the parent.
		return super.getSmsMessages(commandType);
	}

}
