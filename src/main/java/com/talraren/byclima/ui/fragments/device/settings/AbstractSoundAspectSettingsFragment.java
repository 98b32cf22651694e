/*
 * Edits a device's display brightness, name, sound alert switch and temperature unit. bindSubviews
 * looks up and configures the views, reloadData copies the device's sound aspect settings and name
 * into them, and commit writes the widget values back to the same device objects, so bindSubviews
 * must run before reloadData, and reloadData before commit. Listeners come from overridable
 * factory methods, and three of the four return null here, so subclasses decide how live changes
 * are handled. The fragment is also the name field's InputFilter, rejecting symbol characters.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings.TemperatureMeasurementUnit;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.ColorPicker;
import com.talraren.byclima.ui.views.HorizontalList;

public abstract class AbstractSoundAspectSettingsFragment extends AbstractDeviceEditorFragment implements InputFilter
{
	/**
	 * View references filled by bindSubviews; each is null until then, and the getters below hand
	 * them to subclasses.
	 */
	private ColorPicker                                    brightnessColorPicker;
	private View                                           brightnessColorPreview;
	private EditText                                       nameEditText;
	private HorizontalList                                 soundAlertsSelector;
	private HorizontalList                                 temperatureMeasurementUnitSelector;
	
	/**
	 * Default brightness listener that paints the chosen gray into the preview swatch. It assumes
	 * the preview view's background is a layer list holding a gradient shape layer with id
	 * layer_color_preview; any other background makes the casts throw.
	 */
	protected class OnBrightnessChangedListener implements ColorPicker.OnColorChangedListener
	{
		@Override
		public void onColorChanged(ColorPicker v, int color)
		{
			// update preview
			LayerDrawable drawable = (LayerDrawable)brightnessColorPreview.getBackground();
			GradientDrawable colorBackground = (GradientDrawable)drawable.findDrawableByLayerId(R.id.layer_color_preview);
			colorBackground.setColor(color);
		}
	}
	
	@Override
	protected void bindSubviews(View view)
	{
		super.bindSubviews(view);
		
		// bind views
		brightnessColorPicker = (ColorPicker)view.findViewById(R.id.field_display_brightness);
		brightnessColorPreview = view.findViewById(R.id.field_display_brightness_preview);
		nameEditText = (EditText)view.findViewById(R.id.field_name);
		soundAlertsSelector = (HorizontalList)view.findViewById(R.id.field_sound_alerts_enabled);
		temperatureMeasurementUnitSelector = (HorizontalList)view.findViewById(R.id.field_measurement_unit);
		
		// adjust views
		brightnessColorPicker.isGrayScale = true;
		// The picker offers grays only, in 8 steps, and does not paint its own background.
		brightnessColorPicker.fGraySteps = 8.0f;
		brightnessColorPicker.doDrawBackground = false;
		// Installs this fragment's filter method as the name field's only input filter, replacing
		// any filters set from the layout.
		nameEditText.setFilters(new InputFilter[] { this });
	}
	
	protected final ColorPicker getBrightnessColorPicker()
	{
		return brightnessColorPicker;
	}
	
	protected final EditText getNameEditText()
	{
		return nameEditText;
	}
	
	protected final HorizontalList getSoundAlertsSelector()
	{
		return soundAlertsSelector;
	}
	
	protected final HorizontalList getTemperatureMeasurementUnitSelector()
	{
		return temperatureMeasurementUnitSelector;
	}
	
	@Override
	protected void reloadData()
	{
		// access device
		AbstractDevice<?> device = getDevice();
		
		// create on brightness changed listener
		SoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();
		brightnessColorPicker.setOnColorChangedListener(createOnBrightnessChangedListener());
		// The stored brightness is a level, turned into a gray color for the picker; commit turns
		// the picked color back into a level with getBrightnessLevel.
		brightnessColorPicker.setColor(ColorUtilities.getGrayscaleColor(soundAspectSettings.getDisplayBrightness()), true);
		
		// setup name edit text
		nameEditText.setText(device.getName());
		// The base factory returns null, so no watcher is added unless a subclass supplies one.
		TextWatcher nameTextWatcher = createNameTextWatcher();
		if (nameTextWatcher != null)
			nameEditText.addTextChangedListener(nameTextWatcher);
		
		// setup sound alerts selector (on/off)
		soundAlertsSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
		// The on/off adapter supplies the Boolean items that commit later casts the selection back
		// to.
		soundAlertsSelector.setOnItemSelectedListener(createOnSoundAlertsItemSelectedListener());
		soundAlertsSelector.setSelectedItem(soundAspectSettings.isSoundAlertsEnabled());
		
		// setup measurement unit selector (°C / °F)
		temperatureMeasurementUnitSelector.setAdapter(new AbstractHorizontalListAdapter<TemperatureMeasurementUnit>(getActivity(), TemperatureMeasurementUnit.values())
		{
			@Override
			protected String getStringForItem(TemperatureMeasurementUnit item)
			{
				// Each unit labels itself through getName with the adapter's context.
				return item.getName(getContext());
			}
		});
		temperatureMeasurementUnitSelector.setOnItemSelectedListener(createOnMeasurementUnitItemSelectedListener());
		temperatureMeasurementUnitSelector.setSelectedItem(soundAspectSettings.getMeasurementUnit());
	}
	
	/**
	 * Hook for subclasses; a null return leaves the name field without a watcher.
	 */
	protected TextWatcher createNameTextWatcher()
	{
		// implement in subclasses
		return null;
	}
	
	protected ColorPicker.OnColorChangedListener createOnBrightnessChangedListener()
	{
		return new OnBrightnessChangedListener();
	}
	
	/**
	 * Hook for subclasses; the null default is handed straight to the selector as its listener.
	 */
	protected AdapterView.OnItemSelectedListener createOnMeasurementUnitItemSelectedListener()
	{
		// implement in subclasses
		return null;
	}
	
	protected AdapterView.OnItemSelectedListener createOnSoundAlertsItemSelectedListener()
	{
		// implement in subclasses
		return null;
	}
	
	@Override
	public void commit(boolean showMessage)
	{
		// access device
		AbstractDevice<?> device = getDevice();
		
		// update settings
		SoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();
		// Each widget value overwrites the device's stored value, and the name is trimmed, so "
		// Hall " is saved as "Hall". The casts rely on the adapters set in reloadData.
		soundAspectSettings.setDisplayBrightness(ColorUtilities.getBrightnessLevel(brightnessColorPicker.getColor()));
		device.setName(nameEditText.getText().toString().trim());
		soundAspectSettings.setSoundAlertsEnabled((Boolean)soundAlertsSelector.getSelectedItem());
		soundAspectSettings.setMeasurementUnit((TemperatureMeasurementUnit)temperatureMeasurementUnitSelector.getSelectedItem());
	}
	
	/**
	 * Only the name is checked, through ValidationUtilities with the device id passed along;
	 * brightness and the selectors are not checked.
	 */
	@Override
	public boolean validate(boolean showMessage)
	{
		// check name validity
		return ValidationUtilities.checkDeviceName(getActivity(), nameEditText, getDevice().getId());
	}
	
	/**
	 * InputFilter hook, with the inserted source range named dstart..dend and the destination
	 * range dstart2..dend2. It scans only the inserted characters; a single surrogate or
	 * OTHER_SYMBOL character rejects the whole insertion by returning an empty string, so pasting
	 * "Hall" followed by a two-unit emoji inserts nothing, while "Hall" alone passes.
	 */
	@Override
	public CharSequence filter(CharSequence source, int dstart, int dend, Spanned dest, int dstart2, int dend2)
	{
		// scroll to identify rejected characters in this string
		for (int i = dstart; i < dend; i++)
		{
			// get character
			char sourceChar = source.charAt(i);
			int sourceCharType = Character.getType(sourceChar);
			
			// reject surrogates and other symbols (e.g. emoji)
			if (sourceCharType == Character.SURROGATE || sourceCharType == Character.OTHER_SYMBOL)
				return "";
		}
		
		// Null tells the framework to accept the inserted text unchanged.
		return null;
	}
}
