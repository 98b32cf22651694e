/*
 * Base for editor steps that let the user pick one temperature setpoint for a command. Subclasses
 * supply the selector view id and the command type; bindSubviews finds the selector, reloadData
 * sets its measurement unit from the device's sound-aspect settings, and createNextFragment asks
 * FragmentBuilder for the transmit fragment matching the model and command type, then adds the
 * chosen temperature to its arguments.
 */
package com.talraren.byclima.ui.fragments.device.parameters;

import android.os.Bundle;
import android.view.View;

import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.transmit.AbstractDeviceTransmitFragment;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

public abstract class AbstractSetpointCommandParametersFragment extends AbstractDeviceEditorFragment {

    private TemperatureSelectorView temperatureSelectorView;

    /**
     * Id of the temperature selector inside the subclass layout; bindSubviews looks it up there.
     */
    protected abstract int getTemperatureSelectorViewId();

    /**
     * Decides both the title text and which transmit fragment follows this step.
     */
    protected abstract CommandType getCommandType();

    protected final TemperatureSelectorView getTemperatureSelectorView() {
        return this.temperatureSelectorView;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        AbstractDeviceTransmitFragment nextFragment = FragmentBuilder.getTransmitFragment(model, getCommandType());

        // When the builder finds no transmit fragment for this model and command, no arguments are
        // added and null is returned as the next step.
        if (nextFragment != null) {
            // The builder's arguments are extended rather than replaced, so this requires the
            // builder to have set a non-null bundle.
            Bundle args = nextFragment.getArguments();
            addNextFragmentArguments(args);
            nextFragment.setArguments(args);
        }

        return nextFragment;
    }

    protected void addNextFragmentArguments(Bundle args) {
        // Stored as a float under the key temperature; subclasses call super and then add their
        // own keys.
        args.putFloat("temperature", this.temperatureSelectorView.getValue());
    }

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);
        this.temperatureSelectorView = (TemperatureSelectorView) view.findViewById(getTemperatureSelectorViewId());
    }

    @Override
    protected void reloadData() {
        TemperatureSelectorView selectorView = getTemperatureSelectorView();
        selectorView.setMeasurementUnit(getDevice().getSoundAspectSettings().getMeasurementUnit());
    }

    @Override
    public boolean validate(boolean next) {
        // Any value the selector allows is accepted, so this step never blocks navigation.
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getCommandType().getName(getActivity());
    }

}
