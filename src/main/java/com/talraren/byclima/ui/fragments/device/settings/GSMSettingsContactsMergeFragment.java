/*
 * Shows a contact list editor together with a GSM settings child fragment that depends on the
 * device model. On first creation the child is chosen by model and added to the header container.
 * After a state restore, the child that the fragment manager restored is found and given the
 * device and listener again. Validation, commit, activity results and permission results reach the
 * child whenever it exists. Global alarm toggles reported by the child are pushed into the contact
 * list adapter.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractContactsListEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.talraren1913.FullGSMSettings1913Fragment;
import com.talraren.byclima.ui.fragments.device.talraren2906.FullGSMSettings2906Fragment;

import java.util.List;

public class GSMSettingsContactsMergeFragment extends AbstractContactsListEditorFragment
		implements AbstractFullGSMSettingsFragment.OnGlobalAlarmSettingChangeListener {

    /**
     * Null before onActivityCreated runs, and it stays null for any model other than 1913 and
     * 2906.
     */
    private AbstractFullGSMSettingsFragment gsmSettingsFragment;


    @Override
    protected CharSequence getTitle() {
        return getString(R.string.settings_gsm);
    }


    @Override
    public void setDevice(AbstractDevice<?> device) {
        super.setDevice(device);
        // Can be called before the child exists, in which case the child receives the device later
        // when it is created or reattached.
        if (gsmSettingsFragment != null)
            gsmSettingsFragment.setDevice(device);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null bundle means the child manager has already restored the child, so adding a
        // new one would create a duplicate.
        if (savedInstanceState != null) {
            reattachSubFragments();
        } else {
            addGSMSettingsFragment();
        }
    }

    private void reattachSubFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null)
                for (Fragment fragment : fragments)
                    reattachSubFragment(fragment);
        }
    }


    /**
     * Only children of the full GSM settings type are adopted, and others are ignored. If several
     * such children are found, the last one in the list is kept.
     */
    protected void reattachSubFragment(Fragment fragment) {
        if (fragment instanceof AbstractFullGSMSettingsFragment) {
            gsmSettingsFragment = (AbstractFullGSMSettingsFragment) fragment;
            // The restored child loses its device and listener reference; both are set again here.
            gsmSettingsFragment.setDevice(getDevice());
            gsmSettingsFragment.setOnGlobalAlarmSettingChangeListener(this);
        }
    }


    private void addGSMSettingsFragment() {
        DeviceModel model = getDevice().getDeviceDescriptor().getModel();
        switch (model) {
            case TALRAREN_1913:
                gsmSettingsFragment = new FullGSMSettings1913Fragment();
                break;
            case TALRAREN_2906:
                gsmSettingsFragment = new FullGSMSettings2906Fragment();
                break;
            default:
                // For other models no child is created and gsmSettingsFragment stays null, which
                // validate, commit and the result callbacks check.
                return;
        }

        gsmSettingsFragment.setDevice(getDevice());
        gsmSettingsFragment.setOnGlobalAlarmSettingChangeListener(this);
        // The device and listener are set before the transaction is committed, so the child has
        // both when it starts.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.header_container, gsmSettingsFragment)
                .commit();
    }


	@Override
	public boolean validate(boolean silently) {
	    // Short-circuits, so the child is not checked when the list fails. The child is always
	    // validated silently, whatever the silently flag is.
	    return super.validate(silently) &&
                (gsmSettingsFragment == null || gsmSettingsFragment.validate(true));
	}


	@Override
	public void commit(boolean created) {
        // The list's settings are committed first, then the child's.
        super.commit(created);
        if (gsmSettingsFragment != null)
            gsmSettingsFragment.commit(created);
	}


	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
		return FragmentBuilder.getTransmitFragment(model, CommandType.GSM_SETTINGS);
	}


    @Override
    public void onGlobalAlarmSettingChanged(AbstractGSMDevice.DeviceAlarm alarm, boolean enabled) {
        // Keeps each contact's per-alarm state in step with the global alarm toggle in the child.
        getListAdapter().setDeviceAlarmEnabled(alarm, enabled);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child sees the result before the parent's own handling runs.
        if (gsmSettingsFragment != null)
            gsmSettingsFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (gsmSettingsFragment != null)
            gsmSettingsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results follow the same order: child first, then super.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected int getHeaderViewResourceId() {
        return R.layout.view_contact_list_fragment_container;
    }
}
