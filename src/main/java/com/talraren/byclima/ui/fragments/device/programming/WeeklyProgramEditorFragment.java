package com.talraren.byclima.ui.fragments.device.programming;

import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

/**
 * Weekly program overview of a saved device: the days are edited from the grid, and next goes on
 * to transmit the program.
 */
public class WeeklyProgramEditorFragment extends SimpleWeeklyProgramEditorFragment {

	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel) {
		// Unlike the WiFi variant, next opens the transmit step straight away, with the PROGRAM
		// command.
		return FragmentBuilder.getTransmitFragment(deviceModel, CommandType.PROGRAM);
	}

}
