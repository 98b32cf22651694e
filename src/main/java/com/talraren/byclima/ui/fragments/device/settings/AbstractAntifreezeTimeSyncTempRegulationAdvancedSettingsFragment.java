package com.talraren.byclima.ui.fragments.device.settings;

import android.view.View;
import android.widget.AdapterView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.settings.AdvancedSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.ui.adapters.array.AbstractBooleanHorizontalListAdapter;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.AbstractSelectorView;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

/**
 * <p>Common base class for fragments which allow the user to update the
 * {@link AdvancedSettings} for devices with the temperature regulation
 * capability.</p>
 */
public abstract class AbstractAntifreezeTimeSyncTempRegulationAdvancedSettingsFragment
		extends AbstractTempRegulationAdvancedSettingsFragment {
	
	/**
	 * Selector for the time sync status
	 */
	private HorizontalList timeSyncSelector;
	
	/**
	 * Selector for the antifreeze temperature
	 */
	private TemperatureSelectorView antifreezeTemperatureSelector;
	
	/**
	 * <p>Returns the time sync selector.</p>
	 */
	protected final HorizontalList getTimeSyncSelector() {
		return this.timeSyncSelector;
	}
	
	/**
	 * <p>Returns the antifreeze temperature selector.</p>
	 */
	protected final TemperatureSelectorView getAntifreezeTemperatureSelector() {
		return this.antifreezeTemperatureSelector;
	}
	
	@Override
	protected void bindSubviews(View fragmentView) {
		super.bindSubviews(fragmentView);
		this.timeSyncSelector = (HorizontalList)fragmentView.findViewById(
				R.id.field_time_sync);
		this.antifreezeTemperatureSelector = (TemperatureSelectorView)
				fragmentView.findViewById(R.id.field_temp_antifreeze);
	}
	
	@Override
	protected void reloadData() {
		super.reloadData();
		AbstractDevice<?> device = this.getDevice();
		AdvancedSettings advancedSettings = device.getAdvancedSettings();
		
		this.timeSyncSelector.setAdapter(new AbstractBooleanHorizontalListAdapter(
				this.getActivity()) {
			@Override
			protected String getStringForItem(Boolean item) {
				if (item)
					return AbstractAntifreezeTimeSyncTempRegulationAdvancedSettingsFragment.this.
							getString(R.string.selector_boolean_timesync_on);
				else
					return AbstractAntifreezeTimeSyncTempRegulationAdvancedSettingsFragment.this.
							getString(R.string.selector_boolean_timesync_off);
			}
		});
		this.timeSyncSelector.setOnItemSelectedListener(
				this.createOnTimeSyncItemSelectedListener());
		this.timeSyncSelector.setSelectedItem(advancedSettings.isTimeSync());
		
		this.antifreezeTemperatureSelector.setMeasurementUnit(
				this.getDevice().getSoundAspectSettings().getMeasurementUnit());
		// Antifreeze setpoint fixed at 4.0 to 10.0 in 0.1 steps, giving 61 values; the range is
		// given in the same scale as the other temperature fields and displayed in the chosen
		// unit.
		this.antifreezeTemperatureSelector.setRange(
				4.0f,
				10.0f);
		this.antifreezeTemperatureSelector.setStep(
				0.1f);
		this.antifreezeTemperatureSelector.setTitle(
				R.string.field_temp_antifreeze);
		this.antifreezeTemperatureSelector.setValue(
				device.getProgram().getAntifreeze());
		this.antifreezeTemperatureSelector.setOnValueChangeListener(
				this.createOnAntifreezeTemperatureValueChangeListener());
		
		// Sets the visibility of the antifreeze field based on the thermoregulation mode
		this.setAntifreezeFieldVisibility(device.getTempRegulationSettings()
				.getThermoregulationMode());
	}
	
	/**
	 * <p>Sets the visibility of the antifreeze field based on the thermoregulation mode.</p>
	 * @param thermoregulationMode The current ThermoregulationMode.
	 */
	private void setAntifreezeFieldVisibility(TempRegulationSettings.ThermoregulationType thermoregulationMode) {
		// Antifreeze only matters when heating, so in cooling mode the field is removed from
		// layout.
		if (thermoregulationMode == TempRegulationSettings.ThermoregulationType.HEATING)
			this.antifreezeTemperatureSelector.setVisibility(TemperatureSelectorView.VISIBLE);
		else
			this.antifreezeTemperatureSelector.setVisibility(TemperatureSelectorView.GONE);
	}
	
	@Override
	protected AdapterView.OnItemSelectedListener
			createThermoregulationModeOnItemSelectedListener() {
		// Replaces the base class's null listener so that switching mode immediately shows or
		// hides the antifreeze field.
		return new OnThermoregulationModeItemSelectedListener();
	}
	
	/**
	 * <p>Returns the listener for {@link AbstractSelectorView.OnValueChangeListener} events triggered by the
	 * antifreeze temperature selector.</p>
	 */
	protected AbstractSelectorView.OnValueChangeListener<Float> createOnAntifreezeTemperatureValueChangeListener() {
		return null;
	}
	
	/**
	 * <p>Returns the listener for item selection events for the timeSyncSelector.
	 * </p>
	 */
	protected AdapterView.OnItemSelectedListener createOnTimeSyncItemSelectedListener() {
		return null;
	}
	
	@Override
	public void commit(boolean isDeviceAdded) {
		// super.commit runs first and may reset the program for a new mode; the antifreeze is
		// written afterwards so that reset does not overwrite it.
		super.commit(isDeviceAdded);
		AbstractDevice<?> device = this.getDevice();
		
		// Time sync selector
		device.getAdvancedSettings().setTimeSync((Boolean)
				this.timeSyncSelector.getSelectedItem());
		
		// Antifreeze temperature
		if (device.getTempRegulationSettings().getThermoregulationMode()
				== TempRegulationSettings.ThermoregulationType.HEATING)
			device.getProgram().setAntifreeze(this.antifreezeTemperatureSelector
					.getValue());
	}
	
	@Override
	protected void refreshMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit measurementUnit) {
		// The antifreeze selector is not handled by the parent, so it is refreshed here in
		// addition to the parent's views.
		super.refreshMeasurementUnit(measurementUnit);
		this.antifreezeTemperatureSelector.setMeasurementUnit(measurementUnit);
	}
	
	
	/**
	 * <p>Listener triggered when the user selects a different item in the
	 * thermoregulation mode selector. It regulates the visibility of the antifreeze field based on
	 * that.</p>
	 */
	protected class OnThermoregulationModeItemSelectedListener
			implements AdapterView.OnItemSelectedListener {
		
		protected OnThermoregulationModeItemSelectedListener() {
			
		}
		
		@Override
		public void onItemSelected(
				AdapterView<?> parent, View view,
				int position, long id) {
			// Gets the current thermoregulation mode
			TempRegulationSettings.ThermoregulationType thermoregulationMode =
					(TempRegulationSettings.ThermoregulationType)parent.getAdapter().getItem(position);
			
			// Sets the antifreeze row accordingly
			AbstractAntifreezeTimeSyncTempRegulationAdvancedSettingsFragment.this.
					setAntifreezeFieldVisibility(thermoregulationMode);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
		
	}
	
}
