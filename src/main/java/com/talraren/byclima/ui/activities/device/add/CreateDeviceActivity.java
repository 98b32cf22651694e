/*
 * Builds a new, unsaved device for the create-device flow. The model value passed in the launching
 * intent becomes a fresh device instance, and the editor opens on the name-entry fragment.
 */
package com.talraren.byclima.ui.activities.device.add;

import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.activities.device.AbstractDeviceEditorActivity;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.add.NameEditorFragment;

public class CreateDeviceActivity extends AbstractDeviceEditorActivity {

    public static final String EXTRA_DEVICE_MODEL = "com.talraren.byclima.CreateDeviceActivity.Extra.DEVICE_MODEL";

    @Override
    protected AbstractDevice<?> fetchDevice() {
        // A missing extra, or a model value that getFromValue rejects with
        // UnsupportedDeviceException, gives null instead of a device, so no exception leaves this
        // method.
        String deviceModelString = getIntent().getStringExtra(EXTRA_DEVICE_MODEL);

        if (deviceModelString != null) {
            try {
                return DeviceModel.getFromValue(deviceModelString).createInstance();
            } catch (DeviceModel.UnsupportedDeviceException e) {
                return null;
            }
        }

        return null;
    }

    @Override
    protected AbstractDeviceEditorFragment createContainedEditorFragment() {
        return new NameEditorFragment();
    }
}
