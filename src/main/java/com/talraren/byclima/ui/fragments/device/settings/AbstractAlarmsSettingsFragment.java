/*
 * Edits a device's temperature alarms: a lower and a higher alarm, each with an on/off selector
 * and a threshold, plus a DTA value. Subclasses decide where the enabled flags and thresholds live
 * and the threshold range, through abstract getters and setters. The DTA is read and written
 * directly on the device's TempAlarmsSettings. Each threshold view is visible only while its alarm
 * is on, and the DTA view while either alarm is on, and this is recomputed whenever an on/off
 * selector reports a selection. commit copies every field back unconditionally, and validate
 * always accepts.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.view.View;
import android.widget.AdapterView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.TempAlarmsCapableDeviceInterface;
import com.talraren.byclima.model.settings.TempAlarmsSettings;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.AbstractSelectorView;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

/**
 * <p>Fragment which allows user to set temperature alarms.</p>
 */
public abstract class AbstractAlarmsSettingsFragment
		extends AbstractDeviceEditorFragment {

	/**
	 * On/off selector whose Boolean selected item both controls the visibility of the lower
	 * threshold view and is saved by commit.
	 */
	private HorizontalList lowerTemperatureAlarmEnabledSelector;
	private TemperatureSelectorView lowerTemperatureThresholdSelector;
	
	private HorizontalList higherTemperatureAlarmEnabledSelector;
	private TemperatureSelectorView higherTemperatureThresholdSelector;
	
	private TemperatureSelectorView dtaSelector;
	
	/**
	 * Casts the device, so it throws ClassCastException when the edited device does not implement
	 * TempAlarmsCapableDeviceInterface; both reloadData and commit rely on it for the DTA.
	 */
	protected TempAlarmsSettings getTempAlarmsSettings() {
		TempAlarmsCapableDeviceInterface device =
				(TempAlarmsCapableDeviceInterface)this.getDevice();
		
		return device.getTempAlarmsSettings();
	}
	
	/**
	 * The view getters are final so subclasses can reach the bound views but cannot replace them.
	 */
	protected final HorizontalList getLowerTemperatureAlarmEnabledSelector() {
		return this.lowerTemperatureAlarmEnabledSelector;
	}
	
	protected final TemperatureSelectorView getLowerTemperatureThresholdSelector() {
		return this.lowerTemperatureThresholdSelector;
	}
	
	protected final HorizontalList getHigherTemperatureAlarmEnabledSelector() {
		return this.higherTemperatureAlarmEnabledSelector;
	}
	
	protected final TemperatureSelectorView getHigherTemperatureThresholdSelector() {
		return this.higherTemperatureThresholdSelector;
	}
	
	protected final TemperatureSelectorView getDtaSelector() {
		return this.dtaSelector;
	}
	
	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_settings_alarms;
	}
	
	/**
	 * The casts assume the alarms layout declares these ids with these view types.
	 */
	@Override
	protected void bindSubviews(View fragmentView) {
		super.bindSubviews(fragmentView);
		this.lowerTemperatureAlarmEnabledSelector = (HorizontalList)fragmentView
				.findViewById(R.id.field_lower_temp_enabled);
		this.lowerTemperatureThresholdSelector = (TemperatureSelectorView)fragmentView
				.findViewById(R.id.field_lower_temp_threshold);
		
		this.higherTemperatureAlarmEnabledSelector = (HorizontalList)fragmentView
				.findViewById(R.id.field_higher_temp_enabled);
		this.higherTemperatureThresholdSelector = (TemperatureSelectorView)fragmentView
				.findViewById(R.id.field_higher_temp_threshold);
		
		this.dtaSelector = (TemperatureSelectorView)fragmentView
				.findViewById(R.id.field_dta);
	}

	/**
	 * For each on/off selector the adapter is set before the listener and the selection, so the
	 * selected Boolean is resolved against the on/off adapter.
	 */
	@Override
	protected void reloadData() {
		// Lower temp alarm enabling
		this.lowerTemperatureAlarmEnabledSelector.setAdapter(
				new BooleanOnOffHorizontalListAdapter(this.getActivity()));
		this.lowerTemperatureAlarmEnabledSelector.setOnItemSelectedListener(
				this.createOnLowerTemperatureAlarmEnabledSelectorListener());
		this.lowerTemperatureAlarmEnabledSelector.setSelectedItem(
				this.getLowerTemperatureAlarmEnabled());
		
		// Lower temp alarm threshold
		this.lowerTemperatureThresholdSelector.setMeasurementUnit(
				this.getDevice().getSoundAspectSettings().getMeasurementUnit());
		// Both thresholds share one range and step from the subclass, so neither limits the other
		// here.
		this.lowerTemperatureThresholdSelector.setRange(
				this.getMinThresholdValue(),
				this.getMaxThresholdValue());
		this.lowerTemperatureThresholdSelector.setStep(
				this.getThresholdStep());
		this.lowerTemperatureThresholdSelector.setTitle(
				R.string.field_lower_temp_threshold);
		this.lowerTemperatureThresholdSelector.setValue(
				this.getLowerTemperatureAlarmThreshold());
		this.lowerTemperatureThresholdSelector.setOnValueChangeListener(
				this.createOnLowerTemperatureThresholdValueChangeListener());
		
		// Higher temp alarm enabling
		this.higherTemperatureAlarmEnabledSelector.setAdapter(
				new BooleanOnOffHorizontalListAdapter(this.getActivity()));
		this.higherTemperatureAlarmEnabledSelector.setOnItemSelectedListener(
				this.createOnHigherTemperatureAlarmEnabledSelectorListener());
		this.higherTemperatureAlarmEnabledSelector.setSelectedItem(
				this.getHigherTemperatureAlarmEnabled());
		
		// Higher temp alarm threshold
		this.higherTemperatureThresholdSelector.setMeasurementUnit(
				this.getDevice().getSoundAspectSettings().getMeasurementUnit());
		this.higherTemperatureThresholdSelector.setRange(
				this.getMinThresholdValue(),
				this.getMaxThresholdValue());
		this.higherTemperatureThresholdSelector.setStep(
				this.getThresholdStep());
		this.higherTemperatureThresholdSelector.setTitle(
				R.string.field_higher_temp_threshold);
		this.higherTemperatureThresholdSelector.setValue(
				this.getHigherTemperatureAlarmThreshold());
		this.higherTemperatureThresholdSelector.setOnValueChangeListener(
				this.createOnHigherTemperatureThresholdValueChangeListener());
		
		// DTA
		this.dtaSelector.setMeasurementUnit(
				this.getDevice().getSoundAspectSettings().getMeasurementUnit());
		this.dtaSelector.setRange(
				this.getMinDtaValue(),
				this.getMaxDtaValue());
		// The DTA is flagged relative, as a difference rather than an absolute temperature. Its
		// default 0 to 10 range in 0.1 steps gives 101 possible values.
		this.dtaSelector.setRelative(true);
		this.dtaSelector.setStep(this.getDtaStep());
		// The TALRAREN_2906 model uses a different label for the same DTA field.
		if (this.getDevice().getDeviceDescriptor().getModel()
				== DeviceModel.TALRAREN_2906)
			this.dtaSelector.setTitle(R.string.field_dta_2906);
		else
			this.dtaSelector.setTitle(R.string.field_dta);
		// Unlike the thresholds, the DTA bypasses the abstract accessors and comes straight from
		// the alarm settings.
		this.dtaSelector.setValue(this.getTempAlarmsSettings().getDta());
		this.dtaSelector.setOnValueChangeListener(
				this.createOnDtaValueChangeListener());
	}
	
	/**
	 * Each selector gets its own listener instance, but both call the same updateViews, so a
	 * change on either side re-evaluates all three dependent views.
	 */
	protected OnAlarmEnabledSelectorListener createOnHigherTemperatureAlarmEnabledSelectorListener() {
		return new OnAlarmEnabledSelectorListener();
	}
	
	protected OnAlarmEnabledSelectorListener createOnLowerTemperatureAlarmEnabledSelectorListener() {
		return new OnAlarmEnabledSelectorListener();
	}
	
	/**
	 * Subclasses map these to their own model; the getters feed reloadData and the setters are
	 * called only from commit.
	 */
	protected abstract boolean getLowerTemperatureAlarmEnabled();
	protected abstract void setLowerTemperatureAlarmEnabled(
			boolean enabled);
	
	protected abstract float getLowerTemperatureAlarmThreshold();
	protected abstract void setLowerTemperatureAlarmThreshold(
			float threshold);
	
	protected abstract boolean getHigherTemperatureAlarmEnabled();
	protected abstract void setHigherTemperatureAlarmEnabled(
			boolean enabled);
	
	protected abstract float getHigherTemperatureAlarmThreshold();
	protected abstract void setHigherTemperatureAlarmThreshold(
			float threshold);
	
	/**
	 * Used as the range of both threshold selectors.
	 */
	protected abstract float getMinThresholdValue();
	
	protected abstract float getMaxThresholdValue();
	
	/**
	 * Overridable default of 0.1 for both threshold selectors.
	 */
	protected float getThresholdStep() {
		return 0.1f;
	}
	
	/**
	 * The defaults give a DTA range of 0 to 10 in steps of 0.1, overridable per subclass.
	 */
	protected float getMinDtaValue() {
		return 0f;
	}
	
	protected float getMaxDtaValue() {
		return 10f;
	}
	
	protected float getDtaStep() {
		return 0.1f;
	}
	
	/**
	 * Thresholds are written even when their alarm is switched off and their view is hidden, so
	 * the last shown values are kept. A null selected item would throw NullPointerException on
	 * unboxing.
	 */
	@Override
	public void commit(boolean isDeviceAdded) {
		this.setLowerTemperatureAlarmEnabled(
				(Boolean)this.lowerTemperatureAlarmEnabledSelector.getSelectedItem());
		this.setLowerTemperatureAlarmThreshold(
				this.lowerTemperatureThresholdSelector.getValue());
		
		this.setHigherTemperatureAlarmEnabled(
				(Boolean)this.higherTemperatureAlarmEnabledSelector.getSelectedItem());
		this.setHigherTemperatureAlarmThreshold(
				this.higherTemperatureThresholdSelector.getValue());
		
		// The DTA is saved whatever the alarm switches say.
		this.getTempAlarmsSettings().setDta(
				this.dtaSelector.getValue());
	}
	
	/**
	 * Final and always true, so no subclass can reject a commit, and no check that the lower
	 * threshold stays below the higher one is made here.
	 */
	@Override
	public final boolean validate(boolean isDeviceAdded) {
		return true;
	}
	
	/**
	 * The three value-change hooks return null by default, so slider changes only matter at commit
	 * unless a subclass supplies a listener.
	 */
	protected AbstractSelectorView.OnValueChangeListener<Float> createOnLowerTemperatureThresholdValueChangeListener() {
		return null;
	}
	
	protected AbstractSelectorView.OnValueChangeListener<Float> createOnHigherTemperatureThresholdValueChangeListener() {
		return null;
	}
	
	protected AbstractSelectorView.OnValueChangeListener<Float> createOnDtaValueChangeListener() {
		return null;
	}
	
	
	/**
	 * <p>Updates the visibility of the views based on the value of the
	 * temperature alarms enabling.</p>
	 */
	private void updateViews() {
		// Reads both switches at once so the DTA rule can combine them.
		boolean lowerTemperatureAlarmEnabled = (Boolean)
				this.lowerTemperatureAlarmEnabledSelector.getSelectedItem();
		boolean higherTemperatureAlarmEnabled = (Boolean)
				this.higherTemperatureAlarmEnabledSelector.getSelectedItem();
		// Example: lower on and higher off leaves the lower threshold visible, hides the higher
		// one, and keeps the DTA visible. With both off, all three views are GONE.
		boolean dtaEnabled = lowerTemperatureAlarmEnabled
				|| higherTemperatureAlarmEnabled;
		
		if (lowerTemperatureAlarmEnabled)
			this.lowerTemperatureThresholdSelector.setVisibility(
					TemperatureSelectorView.VISIBLE);
		else
			this.lowerTemperatureThresholdSelector.setVisibility(
					TemperatureSelectorView.GONE);
		
		if (higherTemperatureAlarmEnabled)
			this.higherTemperatureThresholdSelector.setVisibility(
					TemperatureSelectorView.VISIBLE);
		else
			this.higherTemperatureThresholdSelector.setVisibility(
					TemperatureSelectorView.GONE);
		
		if (dtaEnabled)
			this.dtaSelector.setVisibility(TemperatureSelectorView.VISIBLE);
		else
			this.dtaSelector.setVisibility(TemperatureSelectorView.GONE);
	}
	
	
	/*
	 * Inner classes
	 */
	
	protected class OnAlarmEnabledSelectorListener
			implements AdapterView.OnItemSelectedListener {
		
		/**
		 * The position and id are ignored; updateViews reads both selectors directly, so it does
		 * not matter which selector fired.
		 */
		@Override
		public void onItemSelected(
				AdapterView<?> parent, View view, int position, long id) {
			AbstractAlarmsSettingsFragment.this.updateViews();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
		
	}
	
}
