/*
 * Completion screen for vocal assistant setup on a Wi-Fi 29xx device. It reuses the shared
 * completion layout with the vocal assistant title, commits nothing, always validates and offers
 * no next editor.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class VocalAssistanceSetupCompletedWiFi29xxFragment extends AbstractDeviceEditorFragment {

    @Override
    public void commit(boolean isTemporary) {

    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel) {

        return null;
    }

    @Override
    protected void reloadData() {

    }

    @Override
    public boolean validate(boolean errorMessageMode) {

        return true;
    }


    @Override
    protected CharSequence getTitle() {

        return this.getString(R.string.settings_vocal_assistant);
    }

    @Override
    protected void bindSubviews(View view) {
        // Unlike the PIN-update completion screen, no description text is set, so the layout's own
        // content is shown.
        super.bindSubviews(view);


    }

    @Override
    protected int getFragmentViewResourceId() {

        return R.layout.fragment_settings_vocal_assistance_completed;
    }
}
