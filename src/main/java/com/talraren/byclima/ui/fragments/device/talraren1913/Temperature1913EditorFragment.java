/*
 * Edits the three setpoint temperatures of the 1913 program, which map to the program's comfort,
 * economy and absence values. reloadData creates three selectors, each limited to 5 to 35 in steps
 * of 0.1, seeds them from the program and adds them to the base layout. commit copies their values
 * back. For a device whose id is -1 the next step is the end of the add-device wizard; otherwise
 * it is the transmit step for the PROGRAM command.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractTemperatureEditorFragment;
import com.talraren.byclima.ui.fragments.device.add.GSMEndWizardFragment;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

public class Temperature1913EditorFragment extends AbstractTemperatureEditorFragment {

    private TemperatureSelectorView temperature1Selector;
    private TemperatureSelectorView temperature2Selector;
    private TemperatureSelectorView temperature3Selector;

    @Override
    protected void reloadData() {
        super.reloadData();

        AbstractProgram program = this.getDevice().getProgram();

        // New selectors are created and added on every reload, and the fields are replaced, so
        // commit reads the selectors from the latest reload.
        temperature1Selector = createTemperatureSelectorView();
        temperature1Selector.setRange(5f, 35f);
        temperature1Selector.setTitle(R.string.temperature_1);
        temperature1Selector.setValue(program.getComfort());
        addTemperatureSelectorView(temperature1Selector);

        temperature2Selector = createTemperatureSelectorView();
        temperature2Selector.setRange(5f, 35f);
        temperature2Selector.setTitle(R.string.temperature_2);
        temperature2Selector.setValue(program.getEconomy());
        addTemperatureSelectorView(temperature2Selector);

        temperature3Selector = createTemperatureSelectorView();
        temperature3Selector.setRange(5f, 35f);
        temperature3Selector.setTitle(R.string.temperature_3);
        temperature3Selector.setValue(program.getAbsence());
        addTemperatureSelectorView(temperature3Selector);
    }

    @Override
    public void commit(boolean editor) {
        AbstractProgram program = this.getDevice().getProgram();
        // Selector 1 holds comfort, 2 economy and 3 absence, the same pairing used in reloadData.
        program.setComfort(temperature1Selector.getValue());
        program.setEconomy(temperature2Selector.getValue());
        program.setAbsence(temperature3Selector.getValue());
    }

    @Override
    protected TemperatureSelectorView createTemperatureSelectorView() {
        TemperatureSelectorView view = super.createTemperatureSelectorView();
        // Steps of 0.1 across 5 to 35 give 301 selectable values per setpoint: (35 - 5) / 0.1 + 1.
        view.setStep(0.1f);

        return view;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        // A device with id -1 goes to the wizard's end screen instead of a PROGRAM transmit step.
        if (this.getDevice().getId() == -1) {
            return new GSMEndWizardFragment();
        } else {
            // ask nextFragment
            return FragmentBuilder.getTransmitFragment(device, CommandType.PROGRAM);
        }
    }

}
