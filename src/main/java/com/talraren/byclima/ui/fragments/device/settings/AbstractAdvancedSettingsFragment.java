/*
 * Drives the advanced settings screen of a device, with a user/installer app-mode switch and a
 * cooling/heating thermoregulation switch. Views are looked up in bindSubviews, so it must run
 * before reloadData and commit, which both use the fields it sets. The app mode is never stored on
 * the device: reloadData reads it from the "installerMode" preference, and the selection listener
 * writes it back and shows or hides the installer layout at once. The thermoregulation choice only
 * reaches the device in commit, which also resets the program when the mode changes.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.adapters.array.AbstractBooleanHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;

public abstract class AbstractAdvancedSettingsFragment
		extends AbstractDeviceEditorFragment {
	
	/**
	 * App mode selector
	 */
	private HorizontalList appModeSelector;
	
	/**
	 * Layout with controls related to installer mode
	 */
	private LinearLayout installerModeLayout;
	
	/**
	 * Thermoregulation mode selector
	 */
	private HorizontalList thermoregulationModeSelector;
	
	/**
	 * The parent's views are bound first, then the casts take on trust that the layout holds these
	 * view types under these ids.
	 */
	@Override
	protected void bindSubviews(View fragmentView) {
		super.bindSubviews(fragmentView);
		this.appModeSelector = (HorizontalList)fragmentView.findViewById(
				R.id.field_app_mode);
		this.installerModeLayout = (LinearLayout)fragmentView.findViewById(
				R.id.layout_installer);
		this.thermoregulationModeSelector = (HorizontalList)fragmentView
				.findViewById(R.id.field_thermoregulation_mode);
	}

	@Override
	protected void reloadData() {
		// Captured once and used only for the initial selection of the thermoregulation selector
		// further down.
		TempRegulationSettings settings = this.getDevice().getTempRegulationSettings();
		
		// Boolean selector labels: true shows the installer label and false shows the user label.
		this.appModeSelector.setAdapter(new AbstractBooleanHorizontalListAdapter(
				this.getActivity()) {
			@Override
			protected String getStringForItem(Boolean item) {
				if (item.booleanValue())
					return AbstractAdvancedSettingsFragment.this.getString(
							R.string.selector_boolean_appmode_installer);
				else
					return AbstractAdvancedSettingsFragment.this.getString(
							R.string.selector_boolean_appmode_user);
			}
		});
		
		this.appModeSelector.setOnItemSelectedListener(
				this.createAppModeOnItemSelectedListener());
		
		// The preference is app-wide rather than per device, and it defaults to false, so the user
		// mode is selected until installer mode has been chosen once.
		this.appModeSelector.setSelectedItem(PreferencesUtilities.getBoolean(
				this.getActivity(), "installerMode",
				false));
		
		// Offers every ThermoregulationType constant in declaration order.
		this.thermoregulationModeSelector.setAdapter(
				new AbstractHorizontalListAdapter<TempRegulationSettings.ThermoregulationType>(
					this.getActivity(),
					TempRegulationSettings.ThermoregulationType.values()
				) {
					@Override
					protected String getStringForItem(TempRegulationSettings.ThermoregulationType item) {
						// COOLING gets the cooling label, and any other constant falls back to the
						// heating label, HEATING included.
						if (item == TempRegulationSettings.ThermoregulationType.COOLING)
							return AbstractAdvancedSettingsFragment.this.getString(
									R.string.button_cooling);
						else
							return AbstractAdvancedSettingsFragment.this.getString(
									R.string.button_heating);
					}
				});
		this.thermoregulationModeSelector.setOnItemSelectedListener(
				this.createThermoregulationModeOnItemSelectedListener());
		this.thermoregulationModeSelector.setSelectedItem(
				settings.getThermoregulationMode());
	}
	
	/**
	 * <p>Returns the App mode {@link HorizontalList}.</p>
	 */
	protected HorizontalList getAppModeSelector() {
		return this.appModeSelector;
	}
	
	/**
	 * <p>Creates the {@link android.widget.AdapterView.OnItemSelectedListener}
	 * for the application mode selector.</p>
	 */
	protected OnAppModeSelectedListener createAppModeOnItemSelectedListener() {
		return new OnAppModeSelectedListener();
	}
	
	/**
	 * <p>Returns the {@link HorizontalList} of the thermoregulation mode.</p>
	 */
	protected final HorizontalList getThermoregulationModeSelector() {
		return this.thermoregulationModeSelector;
	}
	
	/**
	 * <p>Creates the listener triggered when the user selects a different
	 * item for the thermoregulation mode selector.</p>
	 */
	protected AdapterView.OnItemSelectedListener createThermoregulationModeOnItemSelectedListener() {
		// No listener by default, so a mode change has no effect on the screen until a subclass
		// overrides this, as the antifreeze subclass does.
		return null;
	}
	
	/**
	 * <p>Refreshes the measurement unit-dependent views (those related
	 * to temperatures).</p>
	 * @param measurementUnit The new {@link SoundAspectSettings.TemperatureMeasurementUnit}.
	 */
	protected abstract void refreshMeasurementUnit(
			SoundAspectSettings.TemperatureMeasurementUnit measurementUnit);
	
	@Override
	public void commit(boolean isDeviceAdded) {
		AbstractDevice<?> device = this.getDevice();
		TempRegulationSettings tempRegulationSettings = device
				.getTempRegulationSettings();
		
		TempRegulationSettings.ThermoregulationType newThermoregulationMode =
				(TempRegulationSettings.ThermoregulationType)this.thermoregulationModeSelector
				.getSelectedItem();
		
		// Nothing is written when the selection still equals the stored mode, so the program
		// survives a commit without a mode change.
		if (newThermoregulationMode != tempRegulationSettings
				.getThermoregulationMode()) {
			// The program reset runs first and gets the new mode explicitly, because the settings
			// object still reports the old mode until the next statement.
			device.getDefaults().resetProgram(
					device.getProgram(),
					newThermoregulationMode);
			
			tempRegulationSettings.setThermoregulationMode(
					newThermoregulationMode);
		}
	}
	
	@Override
	protected CharSequence getTitle() {
		return this.getString(R.string.settings_advanced);
	}
	
	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
		// After this screen the editor moves to the transmit fragment with the ADVANCED_SETTINGS
		// command for the given model.
		return FragmentBuilder.getTransmitFragment(model,
				CommandType.ADVANCED_SETTINGS);
	}
	
	
	/*
	 * OnItemSelectedListeners
	 */
	
	public class OnAppModeSelectedListener
			implements AdapterView.OnItemSelectedListener {
		
		/**
		 * Protected, so instances come from createAppModeOnItemSelectedListener or from subclasses
		 * in a position to override it.
		 */
		protected OnAppModeSelectedListener() {
			
		}
		
		@Override
		public void onItemSelected(
				AdapterView<?> parent,
				View view, int position, long id) {
			Boolean installerMode = (Boolean)
					AbstractAdvancedSettingsFragment.this.appModeSelector
						.getSelectedItem();
			
			// The preference is saved as soon as an item is selected, not in commit, so the app
			// mode persists even if the device edit is never committed.
			PreferencesUtilities.putBoolean(
					AbstractAdvancedSettingsFragment.this.getActivity(),
					"installerMode",
					installerMode.booleanValue());
			
			// Installer mode shows the installer-only layout, and user mode removes it with GONE
			// so it also takes up no space.
			if (installerMode) {
				AbstractAdvancedSettingsFragment.this.installerModeLayout
					.setVisibility(LinearLayout.VISIBLE);
			} else {
				AbstractAdvancedSettingsFragment.this.installerModeLayout
					.setVisibility(LinearLayout.GONE);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
		
	}

}
