/*
 * Contacts list editor that passes the device to its defaults' setDeviceAlarmsGloballyEnabled
 * after the base commit, and supplies its own list header layout.
 */
package com.talraren.byclima.ui.fragments.device;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;

public class ContactsListEditorFragment extends AbstractContactsListEditorFragment {

    public void commit(boolean checkFields) {
        super.commit(checkFields);
        final AbstractGSMDevice device = getDevice();
        device.getDefaults().setDeviceAlarmsGloballyEnabled(device);
    };

    @Override
    protected int getHeaderViewResourceId() {
        return R.layout.view_contact_list_header;
    }
}
