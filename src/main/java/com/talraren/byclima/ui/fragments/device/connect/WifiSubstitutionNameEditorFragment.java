/*
 * Name step of the substitution flow, which skips reading from the device and sends the device's
 * remote name once the user moves on. reloadData fills an empty name field with the device's own
 * name. Next validates, commits and saves locally, then starts the helper's save, whose Runnable
 * pushes the substitution network settings fragment.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.view.View;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class WifiSubstitutionNameEditorFragment extends AbstractWifiNameEditorFragment {

    @Override
    protected void doReadData() {
        //nothing to do
    }

    @Override
    protected void doSaveRemoteData() {
        AbstractWiFiDevice device = getDevice();
        WiFiUIHelper wifiUIHelper = getWiFiUIHelper();
        // Because commitRemoteName is empty, this sends whatever remote name the device object
        // already holds; if the command cannot be created, the helper's save is aborted.
        try {
            wifiUIHelper.addPendingCommand(device.setRemoteNameAsync(device.getRemoteName()));
        } catch (AbstractWiFiDevice.AsyncWiFiOperationException re) {
            //TODO: segnalare all'utente
            wifiUIHelper.abortSavingData();
        }
    }

    @Override
    protected void commitRemoteName() {
        //nothing to do, the name is sent to remote in doSaveRemoteData().
    }

    @Override
    protected void doStartReadingData() {
        //nothing to do
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        //se non c'è nessun nome, imposto quello del dispositivo
        if (getNameEditText().getText().toString().isEmpty()) {
            // A name already in the field, for instance one set by the base reload, is kept; only
            // an empty field is filled.
            setDeviceName(getDevice().getName());
        }
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate(true)) {
                    commit(true);
                    save();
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
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        return new OnSubstitutionNetworkSettingsFragment();
    }
}
