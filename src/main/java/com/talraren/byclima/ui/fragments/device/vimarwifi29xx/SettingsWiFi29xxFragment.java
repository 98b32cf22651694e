/*
 * Builds the settings menu for a 29xx Wi-Fi device. reloadData adds one entry for each settings
 * screen, plus a vocal assistant entry that opens VocalAssistanceActivity for this device. It then
 * hands over to the parent's reload.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.activities.device.settings.vocal_assistance.VocalAssistanceActivity;
import com.talraren.byclima.ui.fragments.device.settings.AbstractWiFiDeviceSettingsFragment;
import com.talraren.byclima.ui.fragments.device.settings.NetworkSettingsFragment;

public class SettingsWiFi29xxFragment extends AbstractWiFiDeviceSettingsFragment
{
    @Override
    protected void reloadData()
    {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        // Read from the launch intent of the hosting activity. When the extra is absent, editing
        // defaults to enabled. The flag is passed to each addSettingsButton entry, while the vocal
        // assistant entry is always added with true.
        boolean editingEnabled = intent.getBooleanExtra("com.talraren.byclima.ui.activities.device.settings.Extra.EXTRA_EDITING_ITEMS_ENABLED", true);

        // UI Settings
        addSettingsButton(R.string.settings_ui, SoundAspectSettingsWiFi29xxFragment.class, editingEnabled);
        //add assistente vocale button
        addButton(getString(R.string.settings_vocal_assistant), new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Any exception while building or starting the intent is caught and dropped, so a
                // failed tap leaves the menu as it is.
                try {
                    Intent intent = new Intent(getActivity(), VocalAssistanceActivity.class);
                    // The device id goes under this extra key for the opened activity.
                    intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", getDevice().getId());
                    startActivity(intent);

                } catch (Exception e) {

                }
            }
        }
        , true);
        // Network Settings
        addSettingsButton(R.string.settings_network, NetworkSettingsFragment.class, editingEnabled);

        // Advanced Settings
        addSettingsButton(R.string.settings_advanced, AdvancedSettingsWiFi29xxFragment.class, editingEnabled);

        // Alarms
        addSettingsButton(R.string.settings_alarms, AlarmsSettingsWiFi29xxFragment.class, editingEnabled);

        // Auxiliary Alarms
        addSettingsButton(R.string.settings_aux_alarms, AuxAlarmsSettingsWiFi29xxFragment.class, editingEnabled);

        // The parent reload runs only after all entries above have been added.
        super.reloadData();
    }
}
