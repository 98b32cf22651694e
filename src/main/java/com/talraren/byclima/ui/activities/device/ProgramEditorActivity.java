package com.talraren.byclima.ui.activities.device;

import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

/**
 * {@link AbstractDaoDeviceEditorActivity} extension for managing the program
 * settings for a single device.
 */
public class ProgramEditorActivity extends AbstractDaoDeviceEditorActivity {

	@Override
	protected AbstractDeviceEditorFragment createContainedEditorFragment() {
		// The device must be loaded here; with a missing or unsupported device getDevice() is null
		// and this throws.
		return FragmentBuilder.getProgramEditorFragment(this
				.getDevice().getDeviceDescriptor().getModel());
	} // createContainedEditorFragment

} // ProgramEditorActivity
