/*
 * Talraren1913 variant of the advanced settings step that adds a temperature measurement unit
 * selector and a next button shown only in installer mode. bindSubviews and the app-mode listener
 * both read the installerMode preference to set the button's visibility. reloadData fills the unit
 * list from every TemperatureMeasurementUnit value and preselects the device's current unit.
 * commit writes the chosen unit into the device's SoundAspectSettings after the base commit.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings.TemperatureMeasurementUnit;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.settings.AbstractAdvancedSettingsFragment;
import com.talraren.byclima.ui.views.HorizontalList;

public class AdvancedSettings1913Fragment extends AbstractAdvancedSettingsFragment {
	
	private ImageButton nextButton;
    private HorizontalList temperatureMeasurementUnitSelector;
	
	@Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);
        temperatureMeasurementUnitSelector = (HorizontalList)rootView.findViewById(R.id.field_measurement_unit);
        nextButton = (ImageButton) rootView.findViewById(R.id.button_next);
        boolean installerMode = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);
        nextButton.setVisibility(installerMode ? View.VISIBLE : View.GONE);
    }
	
	@Override
	protected void reloadData() {
	    super.reloadData();
	    
		// The cast assumes the editor was opened for a Talraren1913Device; the same cast is
		// repeated in commit.
		SoundAspectSettings soundAspectSettings = ((Talraren1913Device) getDevice()).getSoundAspectSettings();
		
		// The adapter is recreated on every reload, and each unit is labelled through its own
		// getName using the adapter's context.
		temperatureMeasurementUnitSelector.setAdapter(new AbstractHorizontalListAdapter<TemperatureMeasurementUnit>(getActivity(), TemperatureMeasurementUnit.values()) {
			@Override
			protected String getStringForItem(TemperatureMeasurementUnit item) {
				return item.getName(getContext());
			}
		});
		temperatureMeasurementUnitSelector.setSelectedItem(soundAspectSettings.getMeasurementUnit());
	}

	@Override
	public boolean validate(boolean goingForward) {
		// Always valid: this fragment adds no checks and does not call the base validate.
		return true;
	}

	@Override
	public void commit(boolean goingForward) {
	    super.commit(goingForward);
	    
	    ((Talraren1913Device) getDevice()).getSoundAspectSettings().setMeasurementUnit((TemperatureMeasurementUnit) temperatureMeasurementUnitSelector.getSelectedItem());
	}
	
	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_settings_advanced_1913;
	}

    /**
     * Swaps in the 1913 listener, so each app-mode change also re-reads installerMode and updates
     * the next button.
     */
    @Override
    protected OnAppModeSelectedListener createAppModeOnItemSelectedListener() {
        return new OnAppModeSelectedListener1913();
    }
    
    protected class OnAppModeSelectedListener1913 extends OnAppModeSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            super.onItemSelected(parentView, selectedItemView, position, id);
            boolean installerMode = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);
            nextButton.setVisibility(installerMode ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    }
    
    /**
     * Left empty so that a unit change from the base class has no effect on this screen.
     */
    @Override
    protected void refreshMeasurementUnit(TemperatureMeasurementUnit temperatureMeasurementUnit) {
        // non fare nulla
    }
}
