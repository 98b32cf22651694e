/*
 * First screen of WiFi connection, offering three paths: configuring a new device, associating
 * one, or replacing one. reloadData wires each button to push the first search fragment of its
 * flow. It shows the replace button only when the database already holds a WiFi device of the
 * current device's model. Every reload also stops all WiFi communications through the WiFiManager
 * singleton. Navigation happens only through the buttons, so the editor hooks are stubs: there is
 * no next fragment, commit does nothing and validation always passes.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.openvimar.InvalidParametersException;

/**
 * Scelta della modalità di connessione WiFi:
 * - configura, avvia la configurazione di un nuovo dispositivo
 * - associa, esegue l'associazione a un dispositivo
 * - sostituisci, visibile solo se esistono già dispositivi WiFi dello stesso modello
 */
public class WifiConnectModeFragment extends AbstractDeviceEditorFragment {

    /**
     * Bound from the layout in bindSubviews and wired in reloadData, so bindSubviews must run
     * first.
     */
    private Button newDeviceButton;
    private Button connectDeviceButton;
    private Button replaceDeviceButton;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_wifi_newconnection);
    }

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);
        newDeviceButton = (Button) view.findViewById(R.id.button_new);
        connectDeviceButton = (Button) view.findViewById(R.id.button_connect);
        replaceDeviceButton = (Button) view.findViewById(R.id.button_replace);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_wifi_newconnection;
    }

    @Override
    protected void reloadData() {
        newDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pagina di configurazione
                pushEditorFragment(new WifiConfigurationPrepareSearchFragment());
            }
        });

        connectDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pagina di associazione
                pushEditorFragment(new WifiAssociationPrepareSearchFragment());
            }
        });

        // With no device, the replace button's visibility and listener are left as the layout
        // defines them.
        AbstractDevice<?> device = getDevice();
        if (device != null) {
            DeviceModel deviceModel = device.getDeviceDescriptor().getModel();
            //controllo se posso mostrare la funzione di sostituzione
            DaoService dao = DaoService.getInstance(getActivity());
            // For example, one stored WiFi device of the same model gives a count of 1, which
            // shows the button; a count of 0 hides it with GONE, so it takes no space.
            boolean contaAsReplacedDevices = dao.countWiFiDevices(deviceModel) > 0;
            if (contaAsReplacedDevices) {
                replaceDeviceButton.setVisibility(View.VISIBLE);
                replaceDeviceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //pagina di sostituzione
                        pushEditorFragment(new WifiSubstitutionPrepareSearchFragment());
                    }
                });
            } else {
                replaceDeviceButton.setVisibility(View.GONE);
            }
        }
        // Runs on every reload, after the buttons are wired, whether or not a device is present.
        forceStopAllCommunications();
    }

    private void forceStopAllCommunications() {
        //fermo tutte le comunicazioni
        try {
            WiFiManager wifiManager = WiFiManager.getInstance(getActivity());
            wifiManager.stopAllCommunications();
        } catch (InvalidParametersException ie) {
            // The failure is logged and ignored, so reloadData completes either way.
            Log.e("WiFi", "WiFiConnectModeFragment: InvalidParameterException");
        }
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        // No single next step exists, since each button pushes its own fragment.
        return null;
    }

    @Override
    public void commit(boolean annotateModifications) {

    }

    @Override
    public boolean validate(boolean annotateErrors) {
        return true;
    }
}
