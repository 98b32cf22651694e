/*
 * Adds a device-name field and two on/off selectors, for the power fault alert and SMS forwarding,
 * on top of the GSM settings editor base class. bindSubviews finds the views. reloadData fills
 * them from the AbstractGSMDevice and installs selection listeners that forward each change to an
 * optional registered listener. validate chains the base check with a device-name check, and
 * commit writes the trimmed name and both booleans back to the device. reloadData, validate and
 * commit dereference the fields bound in bindSubviews, so that method has to run before them.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.AbstractGSMDevice.DeviceAlarm;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.GSMSettingsEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;

import java.lang.ref.WeakReference;

/**
 * Contains base fields for all the {@link AbstractGSMDevice} setting screens.
 *
 */
public abstract class AbstractFullGSMSettingsFragment extends GSMSettingsEditorFragment {

	/** Activity.onActivityResult() request code for the inner address book picker. */
	private static final int INNER_ADDRESS_BOOK_REQUEST_CODE = 9101;

	private EditText nameEditText;
	private HorizontalList powerFaultEnabledSelector;
	private HorizontalList smsForwardingEnabledSelector;

	/**
	 * Held weakly, so registering a listener does not keep it alive; once it is collected, the
	 * getter returns null and changes are no longer reported.
	 */
	private WeakReference<OnGlobalAlarmSettingChangeListener> listener;

	public interface OnGlobalAlarmSettingChangeListener {
		public void onGlobalAlarmSettingChanged(DeviceAlarm alarm, boolean enabled);
	}

	public void setOnGlobalAlarmSettingChangeListener(OnGlobalAlarmSettingChangeListener listener) {
		this.listener = new WeakReference<OnGlobalAlarmSettingChangeListener>(listener);
	}

	protected OnGlobalAlarmSettingChangeListener getOnGlobalAlarmSettingsChangeListener() {
		// Null both when no listener was ever registered and when the referent was collected, so
		// callers must check before use.
		return this.listener != null ? listener.get() : null;
	}

	@Override
	protected Fragment getAddressBookHelperFragment() {
		// Address-book results are handled by the parent fragment; getParentFragment gives null
		// when this fragment is attached directly to an activity.
		return this.getParentFragment();
	}

	@Override
	protected void bindSubviews(View v) {

		// The base class binds its own views first, since its reload and validate logic runs
		// before the logic here.
		super.bindSubviews(v);

		nameEditText = (EditText)v.findViewById(R.id.field_name);
		powerFaultEnabledSelector = (HorizontalList)v.findViewById(R.id.field_power_fault);
		smsForwardingEnabledSelector = (HorizontalList)v.findViewById(R.id.field_sms_forwarding);
	}

	@Override
	protected void reloadData() {

		super.reloadData();

		AbstractGSMDevice device = this.getDevice();

		nameEditText.setText(device.getName());

		// power fault enabled selector
		powerFaultEnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(this.getActivity()));
		powerFaultEnabledSelector.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The adapter is a BooleanOnOffHorizontalListAdapter, so the selected item
						// is a Boolean; the value is read from the selector rather than derived
						// from position.
						Boolean enabled = (Boolean)powerFaultEnabledSelector.getSelectedItem();
						OnGlobalAlarmSettingChangeListener listener = getOnGlobalAlarmSettingsChangeListener();

						if (listener != null)
							listener.onGlobalAlarmSettingChanged(DeviceAlarm.POWER_FAULT, enabled);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		powerFaultEnabledSelector.setSelectedItem(device.getPowerAlarmsSettings().isPowerIssueAlert());

		// sms forwarding enabled selector
		smsForwardingEnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(this.getActivity()));
		smsForwardingEnabledSelector.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Boolean enabled = (Boolean)smsForwardingEnabledSelector.getSelectedItem();
						OnGlobalAlarmSettingChangeListener listener = getOnGlobalAlarmSettingsChangeListener();

						if (listener != null)
							listener.onGlobalAlarmSettingChanged(DeviceAlarm.SMS_FORWARDING, enabled);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		smsForwardingEnabledSelector.setSelectedItem(device.isSmsForwarding());
	}

	@Override
	public boolean validate(boolean addressBookSelectionDialogShown) {

		// A failing base check returns at once, so the name check and its error only appear once
		// the base fields pass.
		if (!super.validate(addressBookSelectionDialogShown))
			return false;

		// The device id is passed with the name field so the check knows which device is being
		// edited.
		return ValidationUtilities.checkDeviceName(
				this.getActivity(),
				this.nameEditText,
				this.getDevice().getId());
	}

	@Override
	public void commit(boolean updateTimestamp) {

		super.commit(updateTimestamp);

		AbstractGSMDevice device = this.getDevice();

		// Trimmed on save, matching the field content that checkDeviceName examined during
		// validate.
		device.setName(this.nameEditText.getText().toString().trim());

		device.getPowerAlarmsSettings().setPowerIssueAlert((Boolean)this.powerFaultEnabledSelector.getSelectedItem());

		device.setSmsForwarding((Boolean)this.smsForwardingEnabledSelector.getSelectedItem());
	}

	@Override
	protected int getAddressBookHelperRequestCode() {
		// Fixed code used to recognise the address book picker result in onActivityResult.
		return INNER_ADDRESS_BOOK_REQUEST_CODE;
	}
}
