/*
 * Manual-mode setpoint step: the selector is limited to 10.0 to 35.0 in 0.1 steps, starts from the
 * program's stored manual temperature, and commit writes the chosen value back into the program;
 * the command type is DEVICE_MANUAL.
 */
package com.talraren.byclima.ui.fragments.device.parameters;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

public class ManualCommandParametersFragment extends AbstractSetpointCommandParametersFragment {

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_parameters_manual;
    }

    @Override
    protected void reloadData() {
        // The parent sets the measurement unit first; range, step, title and value are applied
        // afterwards.
        super.reloadData();
        TemperatureSelectorView selectorView = getTemperatureSelectorView();
        selectorView.setRange(10.0f, 35.0f);
        selectorView.setStep(0.1f);
        selectorView.setTitle(R.string.temperature_manual);
        // The stored value is applied after the range and step are configured.
        selectorView.setValue(getDevice().getProgram().getManual());
    }

    @Override
    public void commit(boolean next) {
        // Only the program's manual temperature is updated here; the next fragment reads the
        // temperature from the selector, not from the program.
        getDevice().getProgram().setManual(getTemperatureSelectorView().getValue());
    }

    @Override
    protected int getTemperatureSelectorViewId() {
        return R.id.temperature_manual;
    }

    @Override
    protected CommandType getCommandType() {
        return CommandType.DEVICE_MANUAL;
    }
}
