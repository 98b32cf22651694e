/*
 * Entry screen for vocal assistant settings on a Wi-Fi 29xx device. It edits no data: commit and
 * reloadData do nothing, validate always passes, and there is no next fragment. Its enable button
 * pushes the cloud login fragment.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class VocalAssistanceSettingsWiFi29xxFragment extends AbstractDeviceEditorFragment {

    /**
     * Bound in bindSubviews; a click pushes VocalAssistanceSetupVCloudLoginFragment.
     */
    private Button setVocalAssistantButton;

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
        super.bindSubviews(view);

        setVocalAssistantButton = (Button) view.findViewById(R.id.enable_vocal_assistant_B);
        setVocalAssistantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception thrown while creating or pushing the login fragment is logged with
                // its message and not passed on.
                try {
                    VocalAssistanceSetupVCloudLoginFragment vocalAssistanceSetupVCloudLoginFragment = new VocalAssistanceSetupVCloudLoginFragment();
                    pushEditorFragment(vocalAssistanceSetupVCloudLoginFragment);
                } catch (Exception ex) {
                    Log.e("ERROR", ex.getMessage());
                }

            }
        });
    }

    @Override
    protected int getFragmentViewResourceId() {

        return R.layout.fragment_settings_vocal_assistance;
    }
}
