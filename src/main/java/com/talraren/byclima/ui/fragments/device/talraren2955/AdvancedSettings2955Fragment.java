/*
 * Extends the parent's advanced settings screen with a PIN code field. bindSubviews finds the
 * field, reloadData fills it from the device's AdvancedSettings, commit writes it back, and
 * validate checks it.
 */
package com.talraren.byclima.ui.fragments.device.talraren2955;

import android.view.View;
import android.widget.EditText;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.model.settings.AdvancedSettings;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.ui.fragments.device.settings.AbstractAntifreezeTimeSyncTempRegulationAdvancedSettingsFragment;

public class AdvancedSettings2955Fragment extends AbstractAntifreezeTimeSyncTempRegulationAdvancedSettingsFragment {
    private EditText pinCodeEditText;

    @Override
    protected void bindSubviews(View parent) {
        super.bindSubviews(parent);
        // The field comes from the fragment_settings_advanced_2955 layout, which must contain
        // field_pin_code.
        pinCodeEditText = (EditText) parent.findViewById(R.id.field_pin_code);
    }

    @Override
    protected void reloadData() {
        super.reloadData();

        AdvancedSettings advancedSettings = ((Talraren2955Device) getDevice()).getAdvancedSettings();

        // The cast assumes the device is a Talraren2955Device.
        pinCodeEditText.setText(advancedSettings.getPinCode());
    }


    @Override
    public void commit(boolean fieldsInEditMode) {
        super.commit(fieldsInEditMode);
        AdvancedSettings advancedSettings = ((Talraren2955Device) getDevice()).getAdvancedSettings();

        // Surrounding whitespace is trimmed before saving, so " 1234 " is stored as "1234".
        advancedSettings.setPinCode(pinCodeEditText.getText().toString().trim());
    }


    @Override
    public boolean validate(boolean showToast) {
        // The result depends only on the PIN field; showToast is not passed on.
        return ValidationUtilities.checkPinCode(getActivity(), pinCodeEditText);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_advanced_2955;
    }

}
