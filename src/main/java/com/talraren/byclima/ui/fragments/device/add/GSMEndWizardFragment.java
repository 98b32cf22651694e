/*
 * Final GSM wizard page: transmit commits and saves the device, then asks it for the creation SMS
 * commands, passing along the installerMode preference. With no commands the wizard finishes at
 * once. Otherwise the commands travel in a Bundle to a GsmEndWizardTransmitFragment, which this
 * page pushes as the next step.
 */
package com.talraren.byclima.ui.fragments.device.add;

import android.content.Context;
import android.os.Bundle;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.PermissionHelper;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

/**
 * GSM device Add wizard, end page fragment.
 */
public class GSMEndWizardFragment extends AbstractEndWizardFragment {

    private PermissionHelper permissionHelper;
    @Override
    protected AbstractGSMDevice getDevice() {
        return (AbstractGSMDevice) super.getDevice();
    }

    @Override
    protected void reloadData() {
        super.reloadData();

        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void transmit() {
        commit(true);
        save();

        Context context = getActivity();
        // installerMode is false when the preference was never stored, and the value is handed on
        // to the device's command builder.
        boolean installerModeEnabled = PreferencesUtilities.getBoolean(context, "installerMode", false);
        String[] commands = getDevice().getCreationSettingsCommand(context, installerModeEnabled);
        if (commands == null || commands.length == 0) {
            // Nothing to do.
            done();
        } else {
            // Pass commands as params to the next fragment.
            Bundle args = new Bundle();
            args.putStringArray(GsmEndWizardTransmitFragment.ARG_SMS_SPLITTED_MESSAGES, commands);

            // Transition to the next step.
            GsmEndWizardTransmitFragment transmitFragment = (GsmEndWizardTransmitFragment) createNextFragment();
            // The cast relies on createNextFragment yielding the GsmEndWizardTransmitFragment
            // built below. The arguments are attached before the push because the next page reads
            // the commands while binding its views.
            transmitFragment.setArguments(args);
            pushEditorFragment(transmitFragment);
        }
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_endwizard_gsm;
    }

    //region AbstractDeviceEditorFragment

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        return new GsmEndWizardTransmitFragment();
    }

    //endregion

}
