/*
 * Last wizard screen for a WiFi device. reloadData creates a helper that reads nothing and whose
 * save hook calls doSaveData. It then uses ARG_NETWORK_CONFIGURED to pick between the
 * network-configured text and image, or the no-network image with two texts. transmit calls
 * doEndWizardActions, which requests a device reboot and then runs the base save and done.
 * Subclasses can change doEndWizardActions, doSaveData, or use the helper through getWiFiUIHelper.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.transmit.AbstractDeviceTransmitFragment;

public class WiFiEndWizardFragment extends AbstractDeviceTransmitFragment {

    /**
     * Missing arguments, or a missing key, read as false, which selects the no-network texts.
     */
    public static final String ARG_NETWORK_CONFIGURED = "network_was_configured";

	private TextView upperTextView;
    private ImageView imageView;
	private TextView lowerTextView;

    /**
     * Created in reloadData. onResume and onPause call it without a null check, so reloadData must
     * run first.
     */
    private WiFiUIHelper wifiUIHelper;

    protected WiFiUIHelper getWiFiUIHelper() {
        return wifiUIHelper;
    }

    @Override
    protected AbstractWiFiDevice getDevice() {
        return (AbstractWiFiDevice) super.getDevice();
    }

    @Override
    protected void bindSubviews(View v) {
        super.bindSubviews(v);
        this.upperTextView = (TextView) v.findViewById(android.R.id.text1);
        this.imageView = (ImageView) v.findViewById(android.R.id.icon);
        this.lowerTextView = (TextView) v.findViewById(android.R.id.text2);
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
        // Both read hooks are empty, so this helper reads nothing from the device; only saving is
        // routed to doSaveData.
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
            @Override
            protected void startReadingData() {}
            @Override
            protected void readData() {}
            @Override
            protected void saveData() {
                WiFiEndWizardFragment.this.doSaveData();
            }
        };
        // The helper is assigned before the base reload runs.
        super.reloadData();

        Bundle arguments = getArguments();
        // For example, WiFiPreNetworkWizardFragment passes false, giving the nonet texts with the
        // lower text visible. The more-network step passes true, giving a single text with the
        // lower text hidden.
        boolean networkConfigured = arguments != null ? arguments.getBoolean(ARG_NETWORK_CONFIGURED, false) : false;
        if (networkConfigured) {
            this.upperTextView.setText(R.string.endwizard_wifi_net);
            imageView.setImageResource(R.drawable.transmit_wifi_2);
            this.lowerTextView.setVisibility(View.GONE);
        } else {
            this.upperTextView.setText(R.string.endwizard_wifi_nonet_1);
            imageView.setImageResource(R.drawable.transmit_wifi_2_nonet);
            this.lowerTextView.setText(R.string.endwizard_wifi_nonet_2);
            this.lowerTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_endwizard_wifi);
    }

    @Override
    protected void transmit() {
        doEndWizardActions();
    }

    /**
     * Default implementation of doEndWizardActions: reboot the device, save and end.
     * Can be overriden in derived classes.
     */
    protected void doEndWizardActions() {
        try {
            // A reboot request that fails to queue is ignored; save and done still run.
            getDevice().rebootAsync();
        } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {}
        save();
		done();
    }


    /**
     * Called when the WiFi helper saves data; does nothing here.
     */
    protected void doSaveData() {
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_endwizard_wifi;
    }

}
