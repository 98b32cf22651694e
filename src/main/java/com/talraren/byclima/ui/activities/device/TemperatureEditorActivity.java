package com.talraren.byclima.ui.activities.device;

import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

/**
 * {@link AbstractDaoDeviceEditorActivity} that allows to manage temperature
 * parameters for a supported device.
 */
public class TemperatureEditorActivity extends AbstractDaoDeviceEditorActivity {

	@Override
	protected AbstractDeviceEditorFragment createContainedEditorFragment() {
		// Needs a loaded device, like the other editors, or this throws on null.
		return FragmentBuilder.getTemperatureEditorFragment(this
				.getDevice().getDeviceDescriptor().getModel());
	} // createContainedEditorFragment

} // TemperatureEditorActivity
