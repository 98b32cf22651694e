/*
 * Lets the user choose heating or cooling for the device. Each button sets the thermoregulation
 * mode, has the device defaults reset the program for that mode, and then pushes the next editor,
 * which FragmentBuilder picks for the device model. The choice goes straight into the device when
 * a button is tapped. That is why validate always passes and commit does nothing. Which warning
 * text is shown depends on the installer mode preference.
 */
package com.talraren.byclima.ui.fragments.device;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.ui.FragmentBuilder;

public class ThermoregulationModeEditorFragment extends AbstractDeviceEditorFragment {

    private Button heatingButton;
    private Button coolingButton;

    private TextView userWarningTextView;
    private TextView installerWarningTextView;

    @Override
    public boolean validate(boolean checkFields) {
        return true;
    }

    @Override
    public void commit(boolean checkFields) {
    }

    @Override
    protected void reloadData() {
        // Both buttons go through openThresholdsEditor and differ only in the type they pass.
        heatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openThresholdsEditor(TempRegulationSettings.ThermoregulationType.HEATING);
            }
        });
        coolingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openThresholdsEditor(TempRegulationSettings.ThermoregulationType.COOLING);
            }
        });
        reloadWarningTextView();
    }

    protected void reloadWarningTextView() {
        // Reads the installerMode boolean preference, which counts as false when unset. Exactly
        // one of the two warnings is visible.
        if (PreferencesUtilities.getBoolean(getActivity(), "installerMode", false)) {
            userWarningTextView.setVisibility(View.GONE);
            installerWarningTextView.setVisibility(View.VISIBLE);
        }
        else {
            userWarningTextView.setVisibility(View.VISIBLE);
            installerWarningTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_program_type);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_program_type;
    }

    @Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);
        heatingButton = (Button) rootView.findViewById(R.id.button_heating);
        coolingButton = (Button) rootView.findViewById(R.id.button_cooling);
        userWarningTextView = (TextView)rootView.findViewById(R.id.warning_program_type_user);
        installerWarningTextView = (TextView)rootView.findViewById(R.id.warning_program_type_installer);
    }

    /**
     * The mode is set before pushing, so the next editor sees the updated settings.
     */
    private void openThresholdsEditor(final TempRegulationSettings.ThermoregulationType mode) {
        setThermoregulationMode(mode);
        pushThresholdsEditorFragment();
    }

    /**
     * Protected, so subclasses can change how the next editor is shown.
     */
    protected void pushThresholdsEditorFragment() {
        pushEditorFragment(createNextFragment());
    }

    private void setThermoregulationMode(final TempRegulationSettings.ThermoregulationType mode) {
        final AbstractDevice<?> device = getDevice();
        device.getTempRegulationSettings().setThermoregulationMode(mode);
        // The mode is set first, so resetProgram gets the new mode. This runs on every tap, even
        // when the same mode is chosen again.
        device.getDefaults().resetProgram(device.getProgram(), mode);
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(final DeviceModel deviceModel) {
        // The temperature editor type depends on the device model, as chosen by FragmentBuilder.
        return FragmentBuilder.getTemperatureEditorFragment(deviceModel);
    }
}
