/*
 * Closes the device-replacement wizard by queueing commands for the new WiFi device, sending them,
 * and recording the swap locally. doSaveData reads the current thermoregulation mode and resets
 * the weekly program to defaults for that mode. It then queues on the shared WiFiUIHelper the
 * mode, the three set points, the weekly program and a replacement request, in that order.
 * transmit starts the helper's save and hands it a Runnable that runs the wizard's end actions.
 * save stores the device through the parent and then updates the database so the replaced device's
 * unique id maps to the new one.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.util.Log;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.WiFiWeeklyProgram;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiUIHelper;

public class WiFiSubstitutionEndWizardFragment extends WiFiEndWizardFragment {


    @Override
    protected void doSaveData() {
        WiFiUIHelper helper = getWiFiUIHelper();
        AbstractWiFiDevice device = getDevice();

        // The set points and weekly program queued below are read from this reference.
        WiFiWeeklyProgram deviceProgram = device.getProgram();
        try {
            // The mode is read once and reused by the reset and by every queued command, so all of
            // them agree on the same mode.
            TempRegulationSettings.ThermoregulationType mode = device.getTempRegulationSettings().getThermoregulationMode();

            //imposto il modo di impianto
            device.getDefaults().resetProgram(device.getProgram(), mode);
            // If any async call in this block throws, the commands added before it are already
            // queued, the later ones are never added, and the error is only logged.
            helper.addPendingCommand(device.getTempRegulationSettings().setThermoregulationModeAsync(mode));

            //imposto il programma
            helper.addPendingCommand(deviceProgram.setSetPointsAsync(mode, deviceProgram.getAbsence(), deviceProgram.getEconomy(), deviceProgram.getComfort()));
            helper.addPendingCommand(deviceProgram.setWeeklyProgramAsync(mode));

            //comunico la sostituzione
            helper.addPendingCommand(device.requestReplacementAsync());

        } catch (AbstractWiFiDevice.AsyncWiFiOperationException re) {
            //TODO: segnalare all'utente
            Log.e("WiFi", "WiFiSubstitutionEndWizardFragment:AsyncWiFiOperationException");
        }
    }

    @Override
    protected void transmit() {
        WiFiUIHelper helper = getWiFiUIHelper();
        helper.startSavingData(new Runnable() {
            @Override
            public void run() {
                //azioni di chiusura del wizard
                doEndWizardActions();
            }
        });
    }

    @Override
    protected void save() {
        //salvo il dispositivo nel database
        super.save();

        //aggiorno il database della sostituzione
        NetworkSettings networkSettings = getDevice().getNetworkSettings();
        DaoService dao = DaoService.getInstance(getActivity());
        // Maps the old device's unique id, kept in the new device's network settings, onto the new
        // device's id; this runs after super.save so the device itself is stored first.
        dao.replaceDevice(networkSettings.getReplacedDeviceUniqueId(), networkSettings.getUniqueId());
    }

}
