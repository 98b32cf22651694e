/*
 * Name step of the configuration flow, where the typed name is also written to the WiFi device.
 * commitRemoteName stores the trimmed text as the device's remote name, and doSaveRemoteData
 * queues it as an async rename command. Next validates and commits, then starts the helper's save
 * and pushes the next editor from the Runnable passed to it.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.util.Log;
import android.view.View;

import com.talraren.byclima.model.device.AbstractWiFiDevice;

public class WifiConfigurationNameEditorFragment extends AbstractWifiNameEditorFragment {

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate(true)) {
                    commit(true);
                    getWiFiUIHelper().startSavingData(new Runnable() {
                        @Override
                        public void run() {
                            pushEditorFragment(createNextFragment());
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void commitRemoteName() {
        // Trimming drops leading and trailing spaces, so "  Kitchen " is stored as "Kitchen".
        getDevice().setRemoteName(getNameEditText().getText().toString().trim());
    }

    @Override
    protected void doSaveRemoteData() {
        AbstractWiFiDevice device = getDevice();
        try {
            getWiFiUIHelper().addPendingCommand(device.setRemoteNameAsync(device.getRemoteName()));
        } catch (AbstractWiFiDevice.AsyncWiFiOperationException re) {
            //TODO: segnalare all'utente
            Log.e("WiFi", "WiFiNameEditorFragment:AsyncWiFiOperationException");
            // Aborts the helper's save when the rename command cannot be created.
            getWiFiUIHelper().abortSavingData();
        }
    }

}
