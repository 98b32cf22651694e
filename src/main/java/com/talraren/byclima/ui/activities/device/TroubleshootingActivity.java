/*
 * Hosts a TroubleshootingFragment for the device fetched by the database-backed editor base, which
 * hands that device to the fragment when it attaches.
 */
package com.talraren.byclima.ui.activities.device;

import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.TroubleshootingFragment;

/**
 * {@link com.talraren.byclima.ui.activities.device.AbstractDaoDeviceEditorActivity} extension that shows
 * the {@link TroubleshootingFragment}.
 */
public class TroubleshootingActivity extends AbstractDaoDeviceEditorActivity {

    @Override
    protected AbstractDeviceEditorFragment createContainedEditorFragment() {
        return new TroubleshootingFragment();
    }
}
