/*
 * Edits the device program's antifreeze setpoint through the base setpoint-command screen, using
 * the antifreeze layout and temperature selector.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.ui.fragments.device.parameters.AbstractSetpointCommandParametersFragment;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

public class AntifreezeCommand1913ParametersFragment extends AbstractSetpointCommandParametersFragment {
	
	@Override
	protected CommandType getCommandType() {
		return CommandType.DEVICE_ANTIFREEZE;
	}
	
	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_parameters_antifreeze;
	}
	
	@Override
	protected int getTemperatureSelectorViewId() {
		return R.id.temperature_antifreeze;
	}
	
	@Override
	protected void reloadData() {
		super.reloadData();
		
		TemperatureSelectorView temperatureSelectorView = getTemperatureSelectorView();
		// Limits are set before setValue, so the stored antifreeze value is applied against this
		// 4.0 to 15.0 range with 0.1 steps.
		temperatureSelectorView.setRange(4.0f, 15.0f);
		temperatureSelectorView.setStep(0.1f);
		temperatureSelectorView.setTitle(R.string.field_temp_antifreeze);
		temperatureSelectorView.setValue(getDevice().getProgram().getAntifreeze());
	}
	
	@Override
	public void commit(boolean goingForward) {
		// Writes the selector value into the program without calling the base commit.
		getDevice().getProgram().setAntifreeze(getTemperatureSelectorView().getValue());
	}
}
