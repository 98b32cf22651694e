/*
 * Adds thermoregulation settings to the advanced settings screen: a choice between on/off and PID
 * regulation, the on/off thermic switch, the PID proportional band and period, and a temperature
 * offset. Each override calls the parent first, then binds, loads or commits its own views, so the
 * parent's fields are handled before these. Selecting a regulation type swaps which group of
 * controls is visible, while commit stores every value whichever group is shown. Temperature
 * selectors follow the device's unit, and refreshMeasurementUnit relabels them when the unit
 * changes.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings.RegulationType;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.AbstractSelectorView;
import com.talraren.byclima.ui.views.updownselector.MinuteSelectorView;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

public abstract class AbstractTempRegulationAdvancedSettingsFragment extends AbstractAdvancedSettingsFragment
{
	/**
	 * Views bound in bindSubviews and null until then; the getters below expose them to
	 * subclasses.
	 */
	private HorizontalList                                 thermoregulationAlgorithmSelector;
	private TemperatureSelectorView                        thermicSwitchSelector;
	private LinearLayout                                   pidAlgorithmLayout;
	private TemperatureSelectorView                        propBandSelector;
	private MinuteSelectorView                             periodSelector;
	private TemperatureSelectorView                        tempOffsetSelector;
	
	/**
	 * Shows the thermic switch only for ON_OFF; any other type shows the PID layout instead. It
	 * reads the selector's current item rather than the position. GONE, unlike INVISIBLE, also
	 * frees the hidden control's space, so the screen collapses to one group.
	 */
	protected class OnRegulationTypeItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// on/off algorithm selected?
			RegulationType regulationType = (RegulationType)thermoregulationAlgorithmSelector.getSelectedItem();
			if (regulationType == RegulationType.ON_OFF)
			{
				// show on/off selector, hide pid selector
				thermicSwitchSelector.setVisibility(View.VISIBLE);
				pidAlgorithmLayout.setVisibility(View.GONE);
			} else
			{
				// show pid selector, hide on/off selector
				thermicSwitchSelector.setVisibility(View.GONE);
				pidAlgorithmLayout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			// nothing to do
		}
	}
	
	@Override
	protected void bindSubviews(View view)
	{
		super.bindSubviews(view);
		
		// bind views
		thermoregulationAlgorithmSelector = (HorizontalList)view.findViewById(R.id.field_thermoregulation_algorithm);
		thermicSwitchSelector = (TemperatureSelectorView)view.findViewById(R.id.field_thermic_switch);
		pidAlgorithmLayout = (LinearLayout)view.findViewById(R.id.layout_thermoregulation_algorithm_pid);
		propBandSelector = (TemperatureSelectorView)view.findViewById(R.id.field_prop_band);
		periodSelector = (MinuteSelectorView)view.findViewById(R.id.field_period);
		tempOffsetSelector = (TemperatureSelectorView)view.findViewById(R.id.field_temp_offset);
	}
	
	protected final HorizontalList getThermoregulationAlgorithmSelector()
	{
		return thermoregulationAlgorithmSelector;
	}
	
	protected final TemperatureSelectorView getThermicSwitchSelector()
	{
		return thermicSwitchSelector;
	}
	
	protected final TemperatureSelectorView getPropBandSelector()
	{
		return propBandSelector;
	}
	
	protected final MinuteSelectorView getPeriodSelector()
	{
		return periodSelector;
	}
	
	protected final TemperatureSelectorView getTempOffsetSelector()
	{
		return tempOffsetSelector;
	}
	
	@Override
	protected void reloadData()
	{
		super.reloadData();
		
		// setup regulation type selector (ON/OFF or PID)
		TempRegulationSettings tempRegulationSettings = getDevice().getTempRegulationSettings();
		// The items are every RegulationType value in declaration order; the label is the onoff
		// string for ON_OFF and the pid string for any other value.
		thermoregulationAlgorithmSelector.setAdapter(new AbstractHorizontalListAdapter<RegulationType>(getActivity(), RegulationType.values())
		{
			@Override
			protected String getStringForItem(RegulationType item)
			{
				// return item name
				if (item == RegulationType.ON_OFF)
					return getString(R.string.regulationtype_onoff);
				else
					return getString(R.string.regulationtype_pid);
			}
		});
		thermoregulationAlgorithmSelector.setOnItemSelectedListener(createOnRegulationTypeItemSelectedListener());
		thermoregulationAlgorithmSelector.setSelectedItem(tempRegulationSettings.getRegulationType());
		
		// setup thermic switch selector (relative values)
		thermicSwitchSelector.setMeasurementUnit(getDevice().getSoundAspectSettings().getMeasurementUnit());
		// A range of 0.1 to 1.0 at a step of 0.1 gives ten choices: 0.1, 0.2, up to 1.0.
		thermicSwitchSelector.setRange(0.1f, 1.0f);
		thermicSwitchSelector.setRelative(true);
		thermicSwitchSelector.setStep(0.1f);
		thermicSwitchSelector.setTitle(R.string.field_thermic_switch);
		thermicSwitchSelector.setValue(tempRegulationSettings.getThermicSwitch());
		thermicSwitchSelector.setOnValueChangeListener(createOnThermicSwitchValueChangeListener());
		
		// setup prop band, period, and temp offset selectors
		propBandSelector.setMeasurementUnit(getDevice().getSoundAspectSettings().getMeasurementUnit());
		// Proportional band: 0.5 to 5.0 at a step of 0.1, which is 46 values.
		propBandSelector.setRange(0.5f, 5.0f);
		propBandSelector.setRelative(true);
		propBandSelector.setStep(0.1f);
		propBandSelector.setTitle(R.string.field_prop_band);
		propBandSelector.setValue(tempRegulationSettings.getPropBand());
		propBandSelector.setOnValueChangeListener(createOnPropBandValueChangeListener());
		
		// Period in minutes, 10 to 30 at a step of 1, which is 21 values; it takes no measurement
		// unit.
		periodSelector.setRange(10, 30);
		periodSelector.setStep(1);
		periodSelector.setTitle(R.string.field_period);
		periodSelector.setValue(tempRegulationSettings.getPeriod());
		periodSelector.setOnValueChangeListener(createOnPeriodValueChangeListener());
		
		tempOffsetSelector.setMeasurementUnit(getDevice().getSoundAspectSettings().getMeasurementUnit());
		// The offset may be negative: -3.0 to 3.0 at a step of 0.1 gives 61 values, with 0.0 in
		// the middle.
		tempOffsetSelector.setRange(-3.0f, 3.0f);
		tempOffsetSelector.setRelative(true);
		tempOffsetSelector.setStep(0.1f);
		tempOffsetSelector.setTitle(R.string.field_temp_offset);
		tempOffsetSelector.setValue(tempRegulationSettings.getTempOffset());
		tempOffsetSelector.setOnValueChangeListener(createOnTempOffsetValueChangeListener());
	}
	
	/**
	 * The default listener toggles the two control groups; a subclass that returns its own
	 * listener takes over that toggling.
	 */
	protected AdapterView.OnItemSelectedListener createOnRegulationTypeItemSelectedListener()
	{
		return new OnRegulationTypeItemSelectedListener();
	}
	
	/**
	 * This and the three value-change hooks below return null by default; subclasses supply
	 * listeners to react to live changes.
	 */
	protected AbstractSelectorView.OnValueChangeListener<Float> createOnThermicSwitchValueChangeListener()
	{
		// implement in subclasses
		return null;
	}
	
	protected AbstractSelectorView.OnValueChangeListener<Float> createOnPropBandValueChangeListener()
	{
		// implement in subclasses
		return null;
	}
	
	protected AbstractSelectorView.OnValueChangeListener<Integer> createOnPeriodValueChangeListener()
	{
		// implement in subclasses
		return null;
	}
	
	protected AbstractSelectorView.OnValueChangeListener<Float> createOnTempOffsetValueChangeListener()
	{
		// implement in subclasses
		return null;
	}
	
	@Override
	public void commit(boolean showMessage)
	{
		// Parent settings are written first; then all five regulation values are copied, including
		// the hidden group, so switching type keeps the other group's values as loaded.
		super.commit(showMessage);
		
		// update settings
		TempRegulationSettings tempRegulationSettings = getDevice().getTempRegulationSettings();
		tempRegulationSettings.setRegulationType((RegulationType)thermoregulationAlgorithmSelector.getSelectedItem());
		tempRegulationSettings.setThermicSwitch(thermicSwitchSelector.getValue());
		tempRegulationSettings.setPropBand(propBandSelector.getValue());
		// The period selector's value is converted with intValue before it is stored as an int.
		tempRegulationSettings.setPeriod(periodSelector.getValue().intValue());
		tempRegulationSettings.setTempOffset(tempOffsetSelector.getValue());
	}
	
	/**
	 * Receives the new unit; only the three temperature selectors change, since the period
	 * selector counts minutes.
	 */
	@Override
	protected void refreshMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit measurementUnit)
	{
		// update selectors
		thermicSwitchSelector.setMeasurementUnit(measurementUnit);
		propBandSelector.setMeasurementUnit(measurementUnit);
		tempOffsetSelector.setMeasurementUnit(measurementUnit);
	}
}
