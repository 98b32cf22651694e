/*
 * Sends a command to a GSM device as SMS texts. transmit commits and saves the editor, then builds
 * the texts for the command type. It records that type in the device's GSM settings in the
 * database and pushes the end-of-wizard fragment with the texts as arguments. The title and
 * description are chosen from the same command type.
 */
package com.talraren.byclima.ui.fragments.device.transmit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.service.PermissionHelper;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.add.GsmEndWizardTransmitFragment;

public class GSMDeviceTransmitFragment extends AbstractDeviceTransmitFragment {

	private PermissionHelper permissionHelper;

	private TextView descriptionTextView;

	@Override
	protected AbstractGSMDevice getDevice() {
		return (AbstractGSMDevice)super.getDevice();
	}

	@Override
	protected void bindSubviews(View rootView) {
		super.bindSubviews(rootView);
		this.descriptionTextView = (TextView) rootView.findViewById(android.R.id.text1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getDescription reads the command from the arguments and formats strings through the
		// activity.
		this.descriptionTextView.setText(getDescription());
	}

	@Override
	protected void reloadData() {
		super.reloadData();
		this.permissionHelper = new PermissionHelper(this);
	}

	@Override
	protected void transmit() {
		commit(true);
		save();
		try {
			CommandType type = getCommandType();
			String[] messages = getSmsMessages(type);

			// A null or empty result, such as for a type getSmsMessages has no case for, ends the
			// screen through done() without recording the command type.
			if (messages != null && messages.length != 0) {
				AbstractGSMDevice device = getDevice();
				GSMSettings settings = device.getGSMSettings();
				settings.setLastCommandType(type);
				// The last command type is written to the database before the next screen appears.
				DaoService.getInstance(getActivity()).updateGSMSettings(settings, device.getId()); // salvo su db
				
				Bundle args = new Bundle();
				// The texts are passed under the key sms_splitted_messages. The cast below relies
				// on createNextFragment returning a GsmEndWizardTransmitFragment, which the
				// override below does.
				args.putStringArray("sms_splitted_messages", messages);
				GsmEndWizardTransmitFragment fragment = (GsmEndWizardTransmitFragment) createNextFragment();
				fragment.setArguments(args);
				pushEditorFragment(fragment);
			} else {
				done();
			}
		} catch (NoCommandSpecifiedException e) {
		}
	}

	@Override
	protected CharSequence getTitle() {
		try {
			int resId;
			// CREATION gets the wizard-end title, and OFF, MANUAL and ANTIFREEZE get the command
			// title. Every other type gets the configuration title, and with no command the title
			// is null.
			switch (getCommandType()) {
				case CREATION:	resId = R.string.title_endwizard;
								break;
				case DEVICE_OFF:
				case DEVICE_MANUAL:
				case DEVICE_ANTIFREEZE:
								return getString(R.string.title_transmit_command);
				default:		resId = R.string.title_transmit_configuration;
			}
			return getString(resId);	
		} catch (NoCommandSpecifiedException e) {
		}
		return null;
	}

	protected CharSequence getDescription() {
		try {
			CommandType type = getCommandType();
			int resId;
			// Unlike getTitle, NIGHTREDUCTION and ABSENCE also get the command text with the
			// command's name filled in. So DEVICE_ABSENCE shows the configuration title above a
			// command description.
			switch (type) {
				case CREATION:	resId = R.string.endwizard_gsm;
								break;
				case DEVICE_OFF:
				case DEVICE_MANUAL:
				case DEVICE_ANTIFREEZE:
				case DEVICE_NIGHTREDUCTION:
				case DEVICE_ABSENCE:
								return getString(R.string.transmit_command, type.getName(getActivity()));
				default:		resId = R.string.transmit_configuration;
			}
			return getString(resId);	
		} catch (NoCommandSpecifiedException e) {
		}
		return null;
	}

	protected String[] getSmsMessages(CommandType type) {
		AbstractGSMDevice device = getDevice();
		// installerMode, false when unset, is passed only for CREATION, ADVANCED_SETTINGS and ALL.
		// MANUAL takes the temperature argument, and types without a case return null.
		boolean installer = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);
		switch (type) {
			case CREATION: 					return device.getCreationSettingsCommand(getActivity(), installer);
			case DEVICE_OFF: 				return device.getOffCommand(getActivity());
			case DEVICE_MANUAL: 			return device.getManualCommand(getActivity(), getTemperatureParameter());
			case DEVICE_ANTIFREEZE: 		return device.getAntifreezeCommand(getActivity());
			case PROGRAM: 					return device.getProgramCommand(getActivity());
			case GSM_SETTINGS: 				return device.getGSMSettingsCommand(getActivity());
			case ADVANCED_SETTINGS: 		return device.getAdvancedSettingsCommand(getActivity(), installer);
			case ALARMS_SETTINGS: 			return device.getTempAlarmsSettingsCommand(getActivity());
			case ALL: 						return device.getAllSettingsCommand(getActivity(), installer);
			default: 			return null;
		}
	}

	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel nextModel) {
		return new GsmEndWizardTransmitFragment();
	}

	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_transmit_gsm;
	}

}
