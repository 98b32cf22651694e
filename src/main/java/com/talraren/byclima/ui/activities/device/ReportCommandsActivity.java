/*
 * Chooses the report-and-commands fragment for the device loaded by the database-backed editor
 * base, switching on the model taken from the device descriptor.
 */
package com.talraren.byclima.ui.activities.device;

import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.talraren1913.ReportCommands1913Fragment;
import com.talraren.byclima.ui.fragments.device.talraren2906.ReportCommands2906Fragment;
import com.talraren.byclima.ui.fragments.device.talraren2955.QuickTransmissions2955Fragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.AlarmListWiFi29xxFragment;

/**
 * {@link com.talraren.byclima.ui.activities.device.AbstractDaoDeviceEditorActivity} extension that shows the report from
 * a device and its commands.
 */
public class ReportCommandsActivity extends AbstractDaoDeviceEditorActivity {

    @Override
    protected AbstractDeviceEditorFragment createContainedEditorFragment() {
        AbstractDeviceEditorFragment result;

        // The device is already set at this point, since AbstractDeviceEditorActivity fetches or
        // restores it before the base onCreate asks for the fragment.
        DeviceModel deviceModel =
                getDevice().getDeviceDescriptor().getModel();
        switch (deviceModel) {
            case TALRAREN_1913:
                result = new ReportCommands1913Fragment();
                break;

            case TALRAREN_2906:
                result = new ReportCommands2906Fragment();
                break;

            case TALRAREN_2907:
            // TALRAREN_2907 and TALRAREN_2911 share one alarm list fragment.
            case TALRAREN_2911:
                result = new AlarmListWiFi29xxFragment();
                break;

            case TALRAREN_2955:
                result = new QuickTransmissions2955Fragment();
                break;

            // Any model not listed leaves result null, and the base onCreate then adds no
            // fragment, leaving the container empty.
            default:
                result = null;
        }

        return result;
    }
}
