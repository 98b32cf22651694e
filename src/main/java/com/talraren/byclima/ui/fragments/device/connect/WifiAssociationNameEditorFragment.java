/*
 * Name step of the association flow, where the chosen name is kept only in the local database and
 * the device is queued for association through the cloud manager. The Next button validates,
 * commits, saves and finishes in one synchronous pass with no WiFi save step in between, since
 * both remote hooks here are empty.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.util.Log;
import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.service.wifi.WiFiManager;

public class WifiAssociationNameEditorFragment extends AbstractWifiNameEditorFragment {

    @Override
    protected void save() {
        //salvo nel database
        super.save();

        //eseguo l'associazione
        String uniqueId = getDevice().getNetworkSettings().getUniqueId();
        try {
            WiFiManager wifiManager = WiFiManager.getInstance(getActivity());
            // Any exception from getting the manager or from enqueueing is logged at debug level
            // and swallowed, so save returns normally and the click handler still calls done().
            wifiManager.getVCloudManager().enqueueDeviceAssociation(uniqueId);
        } catch (Exception ie) {
            Log.d("WiFi", "WiFiAssociationNameEditorFragment: Exception");
        }
    }

    @Override
    protected View.OnClickListener createNextButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate(true)) {
                    commit(true);
                    //associo
                    save();
                    done();
                }
            }
        };
    }

    @Override
    protected void commitRemoteName() {
        //voglio solo salvare il nome nel database, non dobbiamo scrivere nulla sul dispositivo Wifi
    }

    @Override
    protected void doSaveRemoteData() {
        //non dobbiamo scrivere nulla sul dispositivo Wifi
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_name_wifi;
    }
}
