/*
 * Shows two buttons: one opens ModelChooserActivity to add a device, and the other opens
 * SettingsActivity with item editing enabled. Whenever the fragment starts without the
 * notification permission granted, it asks the user for it.
 */
package com.talraren.byclima.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.activities.device.add.ModelChooserActivity;
import com.talraren.byclima.ui.activities.device.settings.SettingsActivity;
import com.talraren.byclima.ui.fragments.common.AbstractByClimaFragment;

/**
 * Home fragment with buttons to add a device and to open the general settings
 */
public class EmptyHomeFragment extends AbstractByClimaFragment {
    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is created. The outcome is only logged.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Log.d("EmptyHomeFragment","Notifications permission OK!");
                }
                else{
                    Log.d("EmptyHomeFragment","Notifications permission denied!");
                }
            });
    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_empty_home;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_add);
    }

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);

        // Button for starting the intent to choose the device type
        ImageButton addButton = view.findViewById(android.R.id.button1);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModelChooserActivity.class);
                startActivity(intent);
            }
        });

        // Button for starting the intent to define general settings
        ImageButton settingsButton = view.findViewById(R.id.button_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                // Turns on item editing in the settings screen opened from here.
                intent.putExtra("com.talraren.byclima.ui.activities.device.settings.Extra.EXTRA_EDITING_ITEMS_ENABLED", true);

                startActivity(intent);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();

        // Checked in every onStart, so the request repeats each time the fragment starts while the
        // permission is still missing.
        if (ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(
                    Manifest.permission.POST_NOTIFICATIONS);
        }
    }



}
