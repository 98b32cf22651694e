/*
 * Final wizard page for sound-transmitted devices: transmit commits the edits with validation and
 * pushes the transmit page that FragmentBuilder makes for the device model and the CREATION
 * command.
 */
package com.talraren.byclima.ui.fragments.device.add;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;

/**
 * Wizard page fragment.
 */
public class SoundEndWizardFragment extends AbstractEndWizardFragment {

    @Override
    protected void transmit() {
        commit(true);

        pushEditorFragment(FragmentBuilder.getTransmitFragment(getDevice().getDeviceDescriptor().getModel(), CommandType.CREATION));
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_endwizard_sound;
    }
}
