/*
 * Programming-type step for WiFi devices. It keeps the base selection logic, adds a WiFiUIHelper
 * that loads the weekly program for the device's thermoregulation mode and saves nothing, and
 * makes the daily editor the WiFi variant. Lifecycle calls are passed to the helper, which
 * reloadData must create before onResume uses it.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.util.Log;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.add.ProgrammingTypeFragment;
import com.talraren.byclima.ui.fragments.device.programming.DailyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.wifi.WiFiDailyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.PopFragmentOnCancelListener;

public class WiFiProgrammingTypeFragment extends ProgrammingTypeFragment {

    /**
     * Created in reloadData. onResume and onPause call it without a null check, unlike onDestroy.
     */
    private WiFiUIHelper wifiUIHelper;

    @Override
    protected AbstractWiFiDevice getDevice() {
        return (AbstractWiFiDevice) super.getDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        wifiUIHelper.onResume();
    }

    @Override
    public void onPause() {
        wifiUIHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (wifiUIHelper != null) wifiUIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void reloadData() {
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
            @Override
            protected void startReadingData() {
                // Cancelling the load progress dialog pops this fragment.
                wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(WiFiProgrammingTypeFragment.this));
            }
            @Override
            protected void readData() {
                AbstractWiFiDevice device = WiFiProgrammingTypeFragment.this.getDevice();
                try {
                    // The mode is read from the device's temperature regulation settings at the
                    // time readData runs. If queuing fails, the error is logged and no command is
                    // added.
                    wifiUIHelper.addPendingCommand(
                            device.getProgram().getWeeklyProgramAsync(device.getTempRegulationSettings().getThermoregulationMode())
                    );
                } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                    Log.e("WiFi", "WiFiProgrammingTypeFragment:AsyncWiFiOperationException");
                }
            }
            @Override
            protected void saveData() {}
        };
        // The helper is assigned before the base reload runs.
        super.reloadData();
    }

    @Override
    protected DailyProgramEditorFragment createDailyProgramEditorFragment() {
        // The daily program editor opened from this step is the WiFi one.
        return new WiFiDailyProgramEditorFragment();
    }

}
