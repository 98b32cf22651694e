package com.talraren.byclima.ui.fragments.device;

import android.content.Intent;

import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.activities.HomeActivity;
import com.talraren.byclima.ui.fragments.common.AbstractEditorFragment;

/*
 * Base class for fragment used to create, edit or configure specific devices.
 */
public abstract class AbstractDeviceEditorFragment extends AbstractEditorFragment<AbstractDevice<?>> {
	// PUBLIC METHODS

	/*
	 * Set the device which this fragment operates on.
	 * 
	 * @param device
	 *            the device to set.
	 */
	public void setDevice(final AbstractDevice<?> device) {
		// The device is stored as the edited object of the generic editor, so getDevice returns
		// whatever was set here.
		setEditedObject(device);
	}

	/*
	 * @return the device.
	 */
	protected AbstractDevice<?> getDevice() {
		return getEditedObject();
	}

	// PROTECTED METHODS

	@Override
	protected void prepareActivityFinish() {
		// intentionally do nothing
	}

	@Override
	protected final AbstractDeviceEditorFragment createNextFragment() {
		// With no device, subclasses get a null model and must handle it when choosing the next
		// fragment.
		if (getDevice() != null) {
			return createNextFragment(getDevice().getDeviceDescriptor().getModel());
		} else {
			return createNextFragment(null);
		}
	}

	protected void done() {
		final Intent intent = HomeActivity.getBackToHomeIntent(getActivity());
		// The device id is passed so the home screen can open on this device; getDevice must not
		// be null here.
		intent.putExtra("com.talraren.byclima.HomeActivity.Extra.START_DEVICE_ID", getDevice().getId());
		startActivity(intent);
	}

	protected void save() {
			// Writes the whole device through the shared DaoService instance.
			DaoService.getInstance(getActivity()).updateDevice(getDevice());
	}

	protected abstract AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel);
}
