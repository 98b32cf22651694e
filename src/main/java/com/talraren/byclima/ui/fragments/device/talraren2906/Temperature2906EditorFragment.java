/*
 * Builds and saves the temperature fields of the Talraren2906 editor step. reloadData creates a
 * relative night reduction selector (1 to 6), an antifreeze selector (4 to 10) in heating mode
 * only, and an absence selector (10 to 35) whose extra choice depends on the thermoregulation
 * mode. commit writes night reduction into the multifunctional input settings and absence and
 * antifreeze into the device program. Every selector comes from the overridden factory, so all of
 * them move in 0.1 steps. createNextFragment sends unsaved devices to the end of the add wizard
 * and saved ones to the PROGRAM transmit screen.
 */
package com.talraren.byclima.ui.fragments.device.talraren2906;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractTemperatureEditorFragment;
import com.talraren.byclima.ui.fragments.device.add.GSMEndWizardFragment;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

public class Temperature2906EditorFragment extends AbstractTemperatureEditorFragment {

    private TemperatureSelectorView antifreezeSelector;
    private TemperatureSelectorView absenceSelector;
    private TemperatureSelectorView nightReductionSelector;

    @Override
    protected void reloadData() {
        // The parent runs first, so these selectors are added after whatever the parent adds.
        super.reloadData();

        // The mode is read once and decides both whether antifreeze is shown and which extra value
        // absence offers.
        final TempRegulationSettings.ThermoregulationType thermoregulationMode = getDevice().getTempRegulationSettings().getThermoregulationMode();

        nightReductionSelector = createTemperatureSelectorView();
        nightReductionSelector.setRange(1f, 6f);
        // Relative makes the value an offset rather than an absolute temperature, between 1 and 6
        // in 0.1 steps.
        nightReductionSelector.setRelative(true);
        nightReductionSelector.setTitle(R.string.temperature_night_reduction);
        nightReductionSelector.setValue(getDevice().getMultifunctionalInputSettings().getNightReduction());
        addTemperatureSelectorView(nightReductionSelector);

        final AbstractProgram deviceProgram = getDevice().getProgram();

        // In any other mode antifreezeSelector is not created here, which is why commit checks it
        // for null.
        if (thermoregulationMode == TempRegulationSettings.ThermoregulationType.HEATING) {
            antifreezeSelector = createTemperatureSelectorView();
            antifreezeSelector.setRange(4f, 10f);
            antifreezeSelector.setTitle(R.string.temperature_antifreeze);
            antifreezeSelector.setValue(deviceProgram.getAntifreeze());

            addTemperatureSelectorView(antifreezeSelector);
        }

        absenceSelector = createTemperatureSelectorView();
        absenceSelector.setRange(10f, 35f);

        if (thermoregulationMode == TempRegulationSettings.ThermoregulationType.HEATING) {
            // In heating mode the antifreeze label fills the first extra slot. In cooling mode the
            // off label fills the second slot. Other modes get no extra values.
            absenceSelector.setExtraValues(getString(R.string.function_antifreeze), null);

        } else if (thermoregulationMode == TempRegulationSettings.ThermoregulationType.COOLING) {
            absenceSelector.setExtraValues(null, getString(R.string.function_off));
        }

        absenceSelector.setTitle(R.string.temperature_absence);
        absenceSelector.setValue(deviceProgram.getAbsence());

        addTemperatureSelectorView(absenceSelector);
    }

    @Override
    public void commit(boolean fieldsInEditMode) {
        // commit reads selectors created in reloadData, so it needs reloadData to have run first.
        getDevice().getMultifunctionalInputSettings().setNightReduction(nightReductionSelector.getValue());

        final AbstractProgram deviceProgram = getDevice().getProgram();

        deviceProgram.setAbsence(absenceSelector.getValue());

        // Antifreeze is written back only when its selector exists, which in practice means
        // heating mode.
        if (antifreezeSelector != null) {
            deviceProgram.setAntifreeze(antifreezeSelector.getValue());
        }
    }

    @Override
    protected TemperatureSelectorView createTemperatureSelectorView() {
        final TemperatureSelectorView temperatureSelectorView = super.createTemperatureSelectorView();
        // Every selector made here gets 0.1 steps; for example, absence runs 10.0, 10.1 and so on
        // up to 35.0.
        temperatureSelectorView.setStep(.1f);
        return temperatureSelectorView;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        // A device that has not been saved yet is still in the add wizard
        if (getDevice().getId() == -1L) {
            return new GSMEndWizardFragment();

        } else {
            // A saved device goes to the transmit screen for the PROGRAM command, built from the
            // device parameter.
            return FragmentBuilder.getTransmitFragment(device, CommandType.PROGRAM);
        }
    }
}
