package com.talraren.byclima.ui.activities.device;

import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.database.DaoService;

/**
 * Abstract {@link AbstractDeviceEditorActivity} extension that exchange data
 * with the database.
 */
public abstract class AbstractDaoDeviceEditorActivity extends
		AbstractDeviceEditorActivity {

	/**
	 * Intent extra.<br> When opening a device editor associated with an existing
	 * {@link AbstractDevice}, this extra will specify the
	 * device id: if it is missing or -1, no device is loaded.
	 */
	public static final String EXTRA_DEVICE_ID = "com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID";

	@Override
	protected AbstractDevice<?> fetchDevice() {
		// A missing extra and -1 both mean that no device is loaded, and getDevice() then returns
		// null.
		long deviceId =
				this.getIntent().getLongExtra(EXTRA_DEVICE_ID, -1L);

		if (deviceId != -1L) {
			DaoService daoService = DaoService.getInstance(this);
			try {
				return daoService.getDeviceById(deviceId);
			} catch (DeviceModel.UnsupportedDeviceException e) {
				// Device models that are not supported are treated the same as a missing device.
				return null;
			}
		} else
			return null;
	}

	@Override
	public void finish() {
		DaoService daoService = DaoService.getInstance(this);
		// Each finish() saves the current device to the database, including a null device when
		// none was loaded.
		daoService.updateDevice(this.getDevice());
		super.finish();
	}

} // AbstractDaoDeviceEditorActivity
