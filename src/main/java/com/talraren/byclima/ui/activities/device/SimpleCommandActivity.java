package com.talraren.byclima.ui.activities.device;

import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

/**
 * {@link AbstractDaoDeviceEditorActivity} extension for managing simple commands, such as ON and
 * OFF.
 */
public class SimpleCommandActivity extends AbstractDaoDeviceEditorActivity {

	/**
	 * Name of the {@link String} extra indicating name of the command.
	 */
	public static final String EXTRA_COMMAND = "com.talraren.byclima.SimpleCommandActivity.Extra.COMMAND";

	/**
	 * Name of the {@link String} extra indicating the current operation mode for the device.
	 */
	public static final String EXTRA_CURRENT_OPERATION_MODE = "com.talraren.byclima.SimpleCommandActivity.Extra.CURRENT_OPERATION_MODE";

	@Override
	protected AbstractDeviceEditorFragment createContainedEditorFragment() {
		// The fragment depends on both the device model and the command read from EXTRA_COMMAND.
		return FragmentBuilder.getCommandFragment(
				this.getDevice().getDeviceDescriptor()
						.getModel(),
				CommandType.getFromValue(this
						.getIntent().getStringExtra(
								EXTRA_COMMAND)));
	} // createContainedEditorFragment

} // SimpleCommandActivity
