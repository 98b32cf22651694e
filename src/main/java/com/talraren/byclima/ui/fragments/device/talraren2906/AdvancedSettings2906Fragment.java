/*
 * Edits the display brightness, sound alerts, measurement unit, PIN code, user thermal delta and
 * external probe settings of a Talraren2906 device. bindSubviews must run before reloadData and
 * commit, since it looks up every widget they use. reloadData copies the values from the device's
 * SoundAspectSettings and advanced settings into the widgets, and commit writes the widget values
 * back to the same objects. Brightness is shown as a gray colour in a picker and converted by
 * ColorUtilities in both directions. A change of measurement unit is passed through
 * refreshMeasurementUnit to the thermal delta selector and the external probe helper.
 */
package com.talraren.byclima.ui.fragments.device.talraren2906;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren2906.Talraren2906Device;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.settings.AbstractTempRegulationAdvancedSettingsFragment;
import com.talraren.byclima.ui.fragments.device.settings.ExternalProbeUIHelper;
import com.talraren.byclima.ui.views.ColorPicker;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

public class AdvancedSettings2906Fragment extends AbstractTempRegulationAdvancedSettingsFragment {

	private ColorPicker brightnessColorPicker;
	private View brightnessColorPreview;

	private HorizontalList soundAlertsSelector;
	private HorizontalList temperatureMeasurementUnitSelector;

	private EditText pinCodeEditText;

	private TemperatureSelectorView userThermicDeltaSelector;

	/**
	 * The helper owns the external probe widgets; it receives the same bind, reload, commit and
	 * unit-refresh calls as this fragment's own fields, so it must be called in each of them.
	 */
	private ExternalProbeUIHelper externalProbeUIHelper = new ExternalProbeUIHelper();

	@Override
	protected void bindSubviews(View view) {
		super.bindSubviews(view);

		brightnessColorPicker = (ColorPicker) view.findViewById(R.id.field_display_brightness);
		// The picker is set to grayscale with fGraySteps of 8 and no background, so it serves as a
		// brightness scale rather than a full colour chooser.
		brightnessColorPicker.isGrayScale = true;
		brightnessColorPicker.fGraySteps = 8;
		brightnessColorPicker.doDrawBackground = false;
		brightnessColorPreview = view.findViewById(R.id.field_display_brightness_preview);

		soundAlertsSelector = (HorizontalList)view.findViewById(R.id.field_sound_alerts_enabled);
		temperatureMeasurementUnitSelector = (HorizontalList)view.findViewById(R.id.field_measurement_unit);

		pinCodeEditText = (EditText)view.findViewById(R.id.field_pin_code);

		userThermicDeltaSelector = (TemperatureSelectorView) view.findViewById(R.id.field_user_thermic_delta);

		externalProbeUIHelper.bindSubviews(view);
	}

	@Override
	protected void reloadData() {
		super.reloadData();

		Talraren2906Device device = (Talraren2906Device) getDevice();
		SoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();

		// The listener is registered before setColor below, so it is already in place when the
		// stored brightness is applied.
		brightnessColorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(ColorPicker colorPicker, int color) {
				// The preview's background must be a LayerDrawable containing a GradientDrawable
				// under layer_color_preview; otherwise these casts fail when the colour changes.
				GradientDrawable previewBackgroundDrawable = ((GradientDrawable) ((LayerDrawable) brightnessColorPreview
						.getBackground()).findDrawableByLayerId(R.id.layer_color_preview));

				previewBackgroundDrawable.setColor(color);
			}
		});

		// The device stores a brightness level. It is shown as the matching gray here, and commit
		// turns the picked colour back into a level with getBrightnessLevel.
		brightnessColorPicker.setColor(
				ColorUtilities.getGrayscaleColor(soundAspectSettings.getDisplayBrightness()),
				true);

		soundAlertsSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
		soundAlertsSelector.setSelectedItem(soundAspectSettings.isSoundAlertsEnabled());

		temperatureMeasurementUnitSelector.setAdapter(new AbstractHorizontalListAdapter<SoundAspectSettings.TemperatureMeasurementUnit>(getActivity(), SoundAspectSettings.TemperatureMeasurementUnit.values()) {
			@Override
			protected String getStringForItem(SoundAspectSettings.TemperatureMeasurementUnit item) {
				return item.getName(getContext());
			}
		});
		// The listener is registered before the stored unit is selected at the end of this block,
		// so the initial selection can also reach refreshMeasurementUnit.
		temperatureMeasurementUnitSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SoundAspectSettings.TemperatureMeasurementUnit measurementUnit = (SoundAspectSettings.TemperatureMeasurementUnit)temperatureMeasurementUnitSelector.getSelectedItem();
				refreshMeasurementUnit(measurementUnit);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		temperatureMeasurementUnitSelector.setSelectedItem(soundAspectSettings.getMeasurementUnit());

		pinCodeEditText.setText(device.getAdvancedSettings().getPinCode());

		// The delta runs from 0 to 2 in steps of 0.1, giving 21 possible values (0.0, 0.1, … 2.0).
		userThermicDeltaSelector.setRange(0f, 2f);
		userThermicDeltaSelector.setRelative(true);
		userThermicDeltaSelector.setStep(0.1f);
		userThermicDeltaSelector.setTitle(R.string.field_user_thermic_delta);
		userThermicDeltaSelector.setValue(device.getUserThermicDelta());

		externalProbeUIHelper.reloadData(getActivity(), device);
	}

	@Override
	public void commit(boolean validate) {
		super.commit(validate);

		Talraren2906Device device = (Talraren2906Device) getDevice();
		SoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();

		soundAspectSettings.setDisplayBrightness(
				ColorUtilities.getBrightnessLevel(brightnessColorPicker.getColor()));
		// The cast relies on the on/off adapter holding Boolean items, the same values that
		// reloadData passed to setSelectedItem.
		soundAspectSettings.setSoundAlertsEnabled((Boolean)soundAlertsSelector.getSelectedItem());
		soundAspectSettings.setMeasurementUnit((SoundAspectSettings.TemperatureMeasurementUnit)temperatureMeasurementUnitSelector.getSelectedItem());

		// The PIN is trimmed, so the value " 1234 " is stored as "1234".
		device.getAdvancedSettings().setPinCode(pinCodeEditText.getText().toString().trim());

		device.setUserThermicDelta(userThermicDeltaSelector.getValue());

		externalProbeUIHelper.commit(device);
	}

	@Override
	public boolean validate(boolean showErrors) {
		// Only the PIN field decides validity here; the result of checkPinCode is returned
		// unchanged.
		return ValidationUtilities.checkPinCode(getActivity(), pinCodeEditText);
	}

	@Override
	protected void refreshMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit measurementUnit) {
		super.refreshMeasurementUnit(measurementUnit);
		// Keeps the delta selector and the probe helper showing values in the unit chosen in the
		// selector.
		userThermicDeltaSelector.setMeasurementUnit(measurementUnit);

		externalProbeUIHelper.refreshMeasurementUnit(measurementUnit);
	}

	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_settings_advanced_2906;
	}

}
