/*
 * Adapts the thermoregulation-mode editor to WiFi devices by pairing it with a WiFiUIHelper that
 * only writes. reloadData builds the helper before calling the base reload. The helper's read
 * hooks do nothing, and its save hook queues the currently selected mode as a single async
 * command. Lifecycle callbacks are forwarded to the helper, and moving on to the thresholds editor
 * goes through the helper's save, with the base navigation run from the Runnable passed to it. The
 * helper is only created in reloadData, so onResume, onPause and pushThresholdsEditorFragment rely
 * on reloadData having run first.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.util.Log;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.ThermoregulationModeEditorFragment;

public class WiFiThermoregulationModeEditorFragment extends ThermoregulationModeEditorFragment {

    private WiFiUIHelper wifiUIHelper;

    @Override
    protected AbstractWiFiDevice getDevice() {
        // Narrows the base device type; a device that is not an AbstractWiFiDevice makes this cast
        // throw ClassCastException.
        return (AbstractWiFiDevice) super.getDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        wifiUIHelper.onResume();
    }

    @Override
    protected void reloadWarningTextView() {
        //disattivo l'avviso dati ancora non scaricati
    }

    @Override
    protected void reloadData() {
        // Each reload replaces any previous helper, and the new one exists before super.reloadData
        // runs.
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
            @Override
            protected void startReadingData() {
                //non faccio niente
            }

            @Override
            protected void readData() {
                //non faccio niente
            }

            @Override
            protected void saveData() {
                AbstractWiFiDevice device = WiFiThermoregulationModeEditorFragment.this.getDevice();
                // Sends the mode currently held in the device's settings object, not a value read
                // from the view here.
                TempRegulationSettings.ThermoregulationType mode = device.getTempRegulationSettings().getThermoregulationMode();
                try {
                    wifiUIHelper.addPendingCommand(device.getTempRegulationSettings().setThermoregulationModeAsync(mode));
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException re) {
                    //TODO: segnalare all'utente
                    Log.e("WiFi", "WiFiSimpleWeeklyProgramEditorFragment:AsyncWiFiOperationException");
                    // Aborts the helper's current save when the mode command cannot be created.
                    this.abortSavingData();
                }
            }
        };
        super.reloadData();
    }

    @Override
    public void onPause() {
        wifiUIHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Null-checked because the helper exists only after reloadData has run.
        if (wifiUIHelper != null) {
            wifiUIHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void pushThresholdsEditorFragment() {
        wifiUIHelper.startSavingData(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches the base navigation from inside the anonymous
                // Runnable, and it runs only when the helper invokes that Runnable.
                WiFiThermoregulationModeEditorFragment.super.pushThresholdsEditorFragment();
            }
        });
    }
}
