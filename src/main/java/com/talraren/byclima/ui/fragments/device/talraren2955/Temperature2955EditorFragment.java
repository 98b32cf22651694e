package com.talraren.byclima.ui.fragments.device.talraren2955;

import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractEcometerTemperatureEditorFragment;
import com.talraren.byclima.ui.fragments.device.add.ProgrammingTypeFragment;

/**
 * Editor for the comfort, economy and absence set points of the 2955.
 */
public class Temperature2955EditorFragment extends AbstractEcometerTemperatureEditorFragment {

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        // A device that has not been saved yet is still in the add wizard, which goes on to the
        // program.
        if (getDevice().getId() == -1L) {
            return new ProgrammingTypeFragment();
        } else {
            // A saved device sends the new set points at once through the transmit screen.
            return FragmentBuilder.getTransmitFragment(device, CommandType.SETPOINTS);
        }
    }

}
