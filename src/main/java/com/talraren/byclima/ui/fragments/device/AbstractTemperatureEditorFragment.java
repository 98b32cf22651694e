/*
 * Builds an editor screen that holds a container of temperature selector views, each preset to the
 * device's temperature measurement unit. reloadData reads the unit from the device's sound aspect
 * settings, and bindSubviews finds the container. Both must run before subclasses call
 * createTemperatureSelectorView and addTemperatureSelectorView.
 */
package com.talraren.byclima.ui.fragments.device;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

public abstract class AbstractTemperatureEditorFragment extends AbstractModeDeviceEditorFragment {

    private LinearLayout temperatureSelectorsLayout;

    /**
     * Cached by reloadData. A selector created before reloadData runs gets whatever this holds at
     * that time, which starts as null.
     */
    private SoundAspectSettings.TemperatureMeasurementUnit measurementUnit;

    @Override
    public boolean validate(boolean checkFields) {
        return true;
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        measurementUnit = getDevice().getSoundAspectSettings().getMeasurementUnit();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_temperature_editor);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_temperature_editor;
    }

    @Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);
        temperatureSelectorsLayout = (LinearLayout)rootView.findViewById(R.id.layout_temperatures);
    }

    /**
     * Needs bindSubviews to have run first, or temperatureSelectorsLayout is still null and this
     * throws a NullPointerException.
     */
    protected void addTemperatureSelectorView(TemperatureSelectorView temperatureSelectorView) {
        temperatureSelectorsLayout.addView(temperatureSelectorView);
    }

    protected TemperatureSelectorView createTemperatureSelectorView() {
        final TemperatureSelectorView temperatureSelectorView = createTemperatureSelectorViewInstance();
        // Each selector fills the container's width and is only as tall as its content.
        temperatureSelectorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                 ViewGroup.LayoutParams.WRAP_CONTENT));
        temperatureSelectorView.setMeasurementUnit(measurementUnit);
        return temperatureSelectorView;
    }

    /**
     * Subclasses can override this to return a TemperatureSelectorView subtype;
     * createTemperatureSelectorView still applies the layout params and unit to it.
     */
    protected TemperatureSelectorView createTemperatureSelectorViewInstance() {
        return new TemperatureSelectorView(getActivity());
    }
}
