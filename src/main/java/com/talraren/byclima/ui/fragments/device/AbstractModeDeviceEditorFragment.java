/*
 * Shows the active cooling icon when the device is in cooling mode, and the active heating icon
 * for every other mode.
 */
package com.talraren.byclima.ui.fragments.device;

import android.view.View;
import android.widget.ImageView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.TempRegulationSettings.ThermoregulationType;

public abstract class AbstractModeDeviceEditorFragment extends AbstractDeviceEditorFragment {
	
	private ImageView currentModeImageView;
	
	@Override
	protected void bindSubviews(View content) {
		super.bindSubviews(content);
		
		currentModeImageView = (ImageView) content.findViewById(R.id.image_mode);
	}
	
	@Override
	protected void reloadData() {
		if (getDevice().getTempRegulationSettings().getThermoregulationMode() == ThermoregulationType.COOLING)
			currentModeImageView.setImageResource(R.drawable.icon_mode_cooling_active);
		else
			currentModeImageView.setImageResource(R.drawable.icon_mode_heating_active);
	}

}
